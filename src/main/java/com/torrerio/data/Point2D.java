/*
 * Immutable pair of double coordinates, read through getX and getY.
 */
package com.torrerio.data;

/**
 * 二维点，x 为经度，y 为纬度
 */
public class Point2D {
	private double x;
	private double y;

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
