/*
 * Single-method callback that receives an updated azimuth as a double.
 */
package com.torrerio.navi;

/**
 * 车的方位角变化的监听器，方位角以正北为 0，单位为度
 */
public interface AzimuthChangeListener {
	void azimuthChange(double azimuth);
}
