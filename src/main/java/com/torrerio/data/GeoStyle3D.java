/*
 * Mutable holder of 3D display settings: altitude mode, line color and width, and a marker image
 * with its scale and anchor point. Each setter only stores its value.
 */
package com.torrerio.data;

/**
 * 三维几何对象的风格
 */
public class GeoStyle3D {
	private AltitudeMode altitudeMode;
	private Color lineColor;
	private float lineWidth;
	/**
	 * Starts at 1, while the other fields start at null or 0 until their setters run.
	 */
	private double markerScale = 1;
	private String markerFile;
	private Point2D markerAnchorPoint;

	public void setAltitudeMode(AltitudeMode altitudeMode) {
		this.altitudeMode = altitudeMode;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setMarkerScale(double markerScale) {
		this.markerScale = markerScale;
	}

	public void setMarkerFile(String markerFile) {
		this.markerFile = markerFile;
	}

	public void setMarkerAnchorPoint(Point2D markerAnchorPoint) {
		this.markerAnchorPoint = markerAnchorPoint;
	}
}
