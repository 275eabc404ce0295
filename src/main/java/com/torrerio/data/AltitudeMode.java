package com.torrerio.data;

/**
 * 三维对象的高度模式
 */
public enum AltitudeMode {
	/**
	 * 绝对高度
	 */
	ABSOLUTE
}
