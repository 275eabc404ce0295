/*
 * 3D line geometry whose vertex array is stored and returned by reference.
 */
package com.torrerio.data;

/**
 * 三维线几何对象
 */
public class GeoLine3D extends Geometry3D {
	private GeoPoint3D[] points;

	public GeoLine3D(GeoPoint3D[] points) {
		this.points = points;
	}

	public GeoPoint3D[] getPoints() {
		return points;
	}
}
