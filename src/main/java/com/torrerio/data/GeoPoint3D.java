/*
 * 3D point geometry set at construction; it exposes x and z and inherits its style slot from
 * Geometry3D.
 */
package com.torrerio.data;

/**
 * 三维点几何对象
 */
public class GeoPoint3D extends Geometry3D {
	private double x;
	private double y;
	private double z;

	public GeoPoint3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getZ() {
		return z;
	}
}
