/*
 * Abstract base for 3D geometries, holding an optional GeoStyle3D set through setStyle3D.
 */
package com.torrerio.data;

/**
 * 三维几何对象，可放入场景的跟踪图层
 */
public abstract class Geometry3D {
	private GeoStyle3D style3D;

	public void setStyle3D(GeoStyle3D style3D) {
		this.style3D = style3D;
	}
}
