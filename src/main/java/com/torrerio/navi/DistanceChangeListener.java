/*
 * Single-method callback receiving the updated remaining distance as a double.
 */
package com.torrerio.navi;

/**
 * 剩余距离变化的监听器，距离单位为米
 */
public interface DistanceChangeListener {
	void distanceChange(double distance);
}
