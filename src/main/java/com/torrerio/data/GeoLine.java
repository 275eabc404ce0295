/*
 * Wraps a Point2Ds as a 2D line, keeping the given reference.
 */
package com.torrerio.data;

/**
 * 二维线几何对象
 */
public class GeoLine {
	private Point2Ds points;

	public GeoLine(Point2Ds points) {
		this.points = points;
	}

	public Point2Ds getPoints() {
		return points;
	}
}
