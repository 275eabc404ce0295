/*
 * Stand-in for the 3D scene's camera (part of the renderer, not of this module): the position,
 * heading and tilt it is given.
 */
package com.torrerio.realspace;

import com.torrerio.data.AltitudeMode;

public class Camera {
	private double longitude;
	private double latitude;
	private double altitude;
	private AltitudeMode altitudeMode;
	private double heading;
	private double tilt;

	public Camera(double longitude, double latitude, double altitude,
			AltitudeMode altitudeMode, double heading, double tilt) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.altitudeMode = altitudeMode;
		this.heading = heading;
		this.tilt = tilt;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getHeading() {
		return heading;
	}

	public double getTilt() {
		return tilt;
	}
}
