package com.torrerio.navi;

import com.torrerio.data.Point2D;

/**
 * GPS 坐标加密（纠偏）接口，由调用者实现并通过 setEncryption 设置
 */
public interface Encryption {
	/**
	 * 加密一个 GPS 坐标
	 * 
	 * @param point
	 *            经纬度坐标
	 * @return 加密后的坐标
	 */
	Point2D encryptGPS(Point2D point);
}
