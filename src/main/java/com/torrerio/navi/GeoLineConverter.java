package com.torrerio.navi;

/**
 * 由导航引擎返回的路线句柄得到路线几何对象
 */
class GeoLineConverter {

	/**
	 * @return 二维引擎返回 GeoLine，三维引擎返回 GeoLine3D；未知句柄返回 null
	 */
	static Object fromHandle(long handle) {
		return NativeHandles.getObject(handle);
	}
}
