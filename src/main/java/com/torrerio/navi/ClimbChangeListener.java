/*
 * Callback taking the ground altitude and the climb rate together.
 */
package com.torrerio.navi;

/**
 * 地面高程值及爬坡率变化的监听器
 */
public interface ClimbChangeListener {
	void climbChange(double altitude, double climbRate);
}
