/*
 * Stand-in for the library's 3D scene (part of the renderer, not of this module): it keeps the
 * tracking layer and the first-person camera, and draws nothing.
 */
package com.torrerio.realspace;

public class Scene {
	private TrackingLayer3D trackingLayer = new TrackingLayer3D();
	private Camera firstPersonCamera = null;

	public TrackingLayer3D getTrackingLayer() {
		return trackingLayer;
	}

	/**
	 * 停止相机的惯性移动；这里的相机没有惯性
	 */
	public void stopCameraInteria() {
	}

	public void setFirstPersonCamera(Camera camera) {
		firstPersonCamera = camera;
	}

	public Camera getFirstPersonCamera() {
		return firstPersonCamera;
	}
}
