/*
 * Exercises Navigation3D against a SceneControl whose tracking layer receives the route line and
 * point markers, found by tag. Most cases use the plain constructor and plan a route 0.002° east
 * whose height goes from 40 to 52. One case uses createInstance with an engine handle and drives
 * the car with locations from the GPS provider. Others check camera placement, marker cleanup and
 * turn icons per guide mode.
 */
package com.torrerio.navi;

import static com.torrerio.navi.NaviTesting.AZIMUTHS;
import static com.torrerio.navi.NaviTesting.ICONS;
import static com.torrerio.navi.NaviTesting.TURNS;
import static com.torrerio.navi.NaviTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import com.torrerio.data.Datasource;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.realspace.Camera;
import com.torrerio.realspace.SceneControl;
import com.torrerio.realspace.TrackingLayer3D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Navigation3DTest {
	/**
	 * Tag of the car marker in the tracking layer.
	 */
	private static final String CAR = "navi_car_point.png";
	private final NaviTesting listener = new NaviTesting();
	private final SceneControl sceneControl = new SceneControl(NaviTesting.app());
	/**
	 * The same layer is read in every case through count, get and indexOf.
	 */
	private final TrackingLayer3D layer = sceneControl.getScene().getTrackingLayer();
	private Navigation3D navigation;

	@Before
	public void createWithTheScene() {
		navigation = new Navigation3D(NaviTesting.app());
		navigation.setSceneControl(sceneControl);
		navigation.addNaviInfoListener(listener);
		navigation.setAzimuthChangeListener(listener);
		navigation.setDatasource(new Datasource());
	}

	/**
	 * Counts layer entries whose tag equals the given one.
	 */
	private int count(String tag) {
		int count = 0;
		for (int i = 0; i < layer.getCount(); i++) {
			count += layer.getTag(i).equals(tag) ? 1 : 0;
		}
		return count;
	}

	private void planEastward() {
		navigation.setStartPoint(116.500, 39.950, 40.0);
		navigation.setDestinationPoint(116.502, 39.950, 52.0);
		assertTrue(navigation.routeAnalyst());
		// Runs queued main-looper work without advancing time, so anything planning queued is done
		// before the scene is read.
		idle(0);
	}

	@Test
	public void routeLineAndMarkersGoIntoTheSceneAndCleanPathRemovesThem() {
		planEastward();
		navigation.addWayPoint(116.501, 39.951, 46.0);
		assertTrue(navigation.routeAnalyst());
		idle(0);
		// With one marker of each kind present, 1 + 1 − 1 = 1.
		assertEquals(1, count("navi_start_point.png") + count("navi_way_point.png")
				- count("navi_end_point.png"));
		assertEquals(1, count("3d_navi_line"));
		// The route's second point carries the way point's 46.0 as z, and the layer holds that
		// same GeoLine3D object.
		GeoLine3D route = navigation.getRoutes()[0];
		assertSame(route, layer.get(layer.indexOf("3d_navi_line")));
		assertEquals(46.0, route.getPoints()[1].getZ(), 0);

		// After cleanPath, setting only a new start leaves just that start marker in the layer.
		navigation.cleanPath();
		navigation.setStartPoint(116.500, 39.950, 40.0);
		idle(0);
		assertEquals(1, layer.getCount());
		assertEquals(1, count("navi_start_point.png"));
	}

	@Test
	public void guidanceOnGpsFixesMovesTheCarAndTheCamera() {
		// Built from an engine handle with map handle 77, then wired like createWithTheScene plus
		// an encryption.
		navigation = Navigation3D.createInstance(NavigationExNative.jni_New(), NaviTesting.app(), 77);
		navigation.setSceneControl(sceneControl);
		navigation.setAzimuthChangeListener(listener);
		navigation.addNaviInfoListener(listener);
		navigation.setDatasource(new Datasource());
		// Encryption is set but switched off, so the car stays at the raw 116.501.
		navigation.setEncryption(NaviTesting.EAST);
		navigation.setIsEncryptGPS(false);
		planEastward();
		assertTrue(navigation.setCarUpFront(true));
		assertTrue(navigation.startGuide(0));
		NaviTesting.fix(LocationManager.GPS_PROVIDER, 116.501, 39.950);
		GeoPoint3D car = (GeoPoint3D) layer.get(layer.indexOf(CAR));
		assertEquals(116.501, car.getX(), 1e-9);
		assertEquals(46.5, car.getZ(), 0.01);
		Camera camera = sceneControl.getScene().getFirstPersonCamera();
		assertEquals(39.950, camera.getLatitude(), 1e-9);
		// With car-up-front on, the camera is west of the car, behind it on an eastward heading.
		assertTrue(camera.getLongitude() < 116.501);
		assertTrue(listener.events.contains("azimuth 90"));

		// A location at 116.502, the destination, removes the car marker and ends with an arrival
		// event.
		NaviTesting.fix(LocationManager.GPS_PROVIDER, 116.502, 39.950);
		assertEquals(-1, layer.indexOf(CAR));
		assertEquals("arrive", listener.events.get(listener.events.size() - 1));
	}

	@Test
	public void tileAndHeightPlaceTheCameraBehindTheCar() {
		planEastward();
		navigation.setTile(45);
		navigation.setHeight(100);
		navigation.startGuide(0);
		navigation.setGPSData(NaviTesting.gps(116.501, 39.950));
		idle(0);
		Camera camera = sceneControl.getScene().getFirstPersonCamera();
		// The camera is 100 m behind the car: 100 / 6378137 rad ≈ 0.000898°, subtracted from
		// 116.501 with no latitude factor; altitude is route height 46 plus 100, tilt 45, heading
		// 90 for east.
		assertEquals(116.501 - 100 / 6378137.0 / Math.PI * 180, camera.getLongitude(), 1e-9);
		assertEquals(46 + 100, camera.getAltitude(), 0.01);
		assertEquals(45, camera.getTilt(), 0);
		assertEquals(90, camera.getHeading(), 1e-9);
	}

	@Test
	public void naviInfoMapsTurnsToIconsAndTimePerGuideMode() {
		// Way points go through Navigation3D itself at height 0; mode 1 is checked against
		// AZIMUTHS with time = distance / 60.
		navigation.setStartPoint(TURNS[0][0], TURNS[0][1], 0.0);
		navigation.setDestinationPoint(TURNS[4][0], TURNS[4][1], 0.0);
		for (int i = 1; i < 4; i++) {
			navigation.addWayPoint(TURNS[i][0], TURNS[i][1], 0.0);
		}
		assertTrue(navigation.routeAnalyst());
		navigation.startGuide(1);
		listener.checkLegs(navigation::setGPSData, navigation::getCarAngle, ICONS, AZIMUTHS, 60);
		// Switching to mode 2 reports zero remaining time once the looper runs.
		navigation.startGuide(2);
		idle(0);
		assertEquals(0, listener.lastInfo().RouteRemainTime, 0);
	}
}
