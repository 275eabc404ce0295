/*
 * 2D style whose clone is a new default instance; dispose drops its registered handle through
 * NativeHandles.
 */
package com.torrerio.data;

import com.torrerio.navi.NativeHandles;

/**
 * 几何对象的风格
 */
public class GeoStyle {

	@Override
	public GeoStyle clone() {
		return new GeoStyle();
	}

	/**
	 * 释放该风格，其句柄随之失效
	 */
	public void dispose() {
		NativeHandles.release(this);
	}
}
