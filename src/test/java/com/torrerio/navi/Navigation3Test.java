/*
 * Drives the indoor Navigation3 binding the way a map would. Each test binds it to a native handle
 * and registers one NaviTesting listener for info and floor changes. It then plans a route from F1
 * to F2, guides along it and checks three things: the events the listener recorded, the state of
 * the engine that NaviEngine.of(handle) returns for that handle, and what onDraw paints. Simulated
 * mode 2 is advanced by idling the main looper; the other modes are advanced by feeding fixes.
 */
package com.torrerio.navi;

import static com.torrerio.navi.NaviTesting.AZIMUTHS;
import static com.torrerio.navi.NaviTesting.ICONS;
import static com.torrerio.navi.NaviTesting.TURNS;
import static com.torrerio.navi.NaviTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;

import com.torrerio.data.Datasource;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Point;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Navigation3Test {
	/**
	 * Collects callbacks as text events in listener.events and keeps the latest info for
	 * lastInfo(). JUnit builds a new test instance per test, so events never mix between tests.
	 */
	private final NaviTesting listener = new NaviTesting();
	/**
	 * NaviEngine.of on this same value gives the engine state that the assertions inspect.
	 */
	private final long handle = Navigation3Native.jni_New();
	private Navigation3 navigation;

	@Before
	public void createAsTheMapDoes() {
		navigation = Navigation3.createInstance(handle, NaviTesting.app(), 77);
		// Both listener roles go to the one NaviTesting object, so speech, floor and arrival
		// events land in one ordered list.
		navigation.addNaviInfoListener(listener);
		navigation.setFloorChangeListener(listener);
	}

	/**
	 * Start is on F1, while the way point and destination are on F2. The route therefore runs east
	 * at the start's latitude and then north. The Datasource must come first: without one,
	 * routeAnalyst fails, as the first test shows.
	 */
	private void planAcrossFloors() {
		navigation.setDatasource(new Datasource());
		navigation.setStartPoint(116.3000, 39.8000, "F1");
		navigation.setDestinationPoint(116.3004, 39.8003, "F2");
		navigation.addWayPoint(116.3004, 39.8000, "F2");
		assertTrue(navigation.routeAnalyst());
	}

	@Test
	public void plansAnIndoorRouteAcrossTwoFloors() {
		// With no Datasource set, the test expects the engine to count two stops after these three
		// calls, and expects the analysis to fail.
		navigation.addWayPoint(116.3004, 39.8000, "F1");
		navigation.setStartPoint(116.3000, 39.8000, "F1");
		navigation.setDestinationPoint(116.3004, 39.8003, "F2");
		assertEquals(2, NaviEngine.of(handle).wayPointCount());
		assertFalse(navigation.routeAnalyst());

		// planAcrossFloors adds its own points to this same instance, then plans with a
		// Datasource.
		planAcrossFloors();
		NaviPath path = navigation.getNaviPath();
		assertEquals(2, path.getStep().size());
		assertEquals("F1", path.getStep().get(0).getName());
		assertEquals("F2", path.getStep().get(1).getName());
		// Step 0 is 0.0004° of longitude at 39.8° north, about 34.2 m. Step 1 is 0.0003° of
		// latitude, about 33.4 m. The path length is their sum, hence the wider tolerance.
		assertEquals(34.2, path.getStep().get(0).getLength(), 0.1);
		assertEquals(34.2 + 33.4, path.getLength(), 0.2);
	}

	@Test
	public void guidanceReportsTheFloorChange() {
		planAcrossFloors();
		// Mode 2 moves the car on a timer, so the loop idles one second at a time until guidance
		// stops. The 30-second cap makes a stuck run fail instead of hang.
		assertTrue(navigation.startGuide(2));
		for (int second = 0; navigation.isGuiding() && second < 30; second++) {
			idle(1);
		}
		ArrayList<String> floors = new ArrayList<String>();
		for (String event : listener.events) {
			// Only speech, floor and arrival events are kept, so other events such as start do not
			// enter the comparison.
			if (event.startsWith("floor") || event.startsWith("say") || event.equals("arrive")) {
				floors.add(event);
			}
		}
		// The first leg heads east and the second north, a 90° counter-clockwise change, which is
		// announced as a left turn. The switch to F2 is reported before that second announcement.
		assertEquals(Arrays.asList("say Go straight and go 34 metres on F1", "floor F2",
				"say Turn left and go 33 metres on F2", "arrive"), floors);
		assertEquals(0, listener.lastInfo().RouteRemainDis);
	}

	@Test
	public void gpsFixesAreEncryptedOnlyWhileEncryptionIsOn() {
		// Encryption is configured but switched off for GPS, so the first fix must be used as
		// given.
		navigation.setEncryption(NaviTesting.EAST);
		navigation.setIsEncryptGPS(false);
		planAcrossFloors();
		navigation.startGuide(0);
		// 116.3002 at 39.8000 lies on the first leg, so matching it to the route keeps its
		// longitude.
		NaviTesting.fix(LocationManager.GPS_PROVIDER, 116.3002, 39.8000);
		assertEquals(116.3002, navigation.getCarPosition().getX(), 1e-9);
		navigation.setIsEncryptGPS(true);
		// With encryption on, the expected position is the fix moved 0.001° east: 116.2993 + 0.001
		// = 116.3003, which is again on the first leg.
		NaviTesting.fix(LocationManager.GPS_PROVIDER, 116.2993, 39.8000);
		assertEquals(116.3003, navigation.getCarPosition().getX(), 1e-9);
	}

	@Test
	public void onDrawDrawsStartWayAndEndIconsAtTheEnginePixels() {
		planAcrossFloors();
		// Robolectric records drawing calls on this bitmap as text, which the assertions search.
		Bitmap overlay = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Navigation3.onDraw(navigation, new Canvas(overlay), 0);
		String drawn = shadowOf(overlay).getDescription();
		ArrayList<Point> pixels = navigation.getWayPointPixels();
		assertEquals(3, pixels.size());
		// Each 28×38 icon is drawn with its bottom centre on the engine pixel, so left = x − 14
		// and top = y − 38.
		for (Point pixel : pixels) {
			assertTrue(drawn.contains(" at (" + (pixel.getX() - 14) + "," + (pixel.getY() - 38)
					+ ") with height=38 and width=28"));
		}
		// Start and way point differ in longitude, so distinct pixels show the icons are really
		// placed rather than all drawn at one spot.
		assertNotEquals(pixels.get(0).getX(), pixels.get(1).getX());
		assertFalse(drawn.contains("height=40.0"));
	}

	@Test
	public void routeStylesCarSizeAndPictureReachTheDrawing() {
		NaviEngine engine = NaviEngine.of(handle);
		GeoStyle style = new GeoStyle();
		navigation.setRouteStyle(style);
		navigation.setHintRouteStyle(style);
		// The engine receives non-zero handles for both styles, but not the style's own handle.
		// Nothing is registered behind the route style's handle.
		assertTrue(engine.routeStyle != 0 && engine.hintRouteStyle != 0);
		assertNull(NativeHandles.getObject(engine.routeStyle));
		assertNotEquals(NativeHandles.getHandle(style), engine.hintRouteStyle);
		// Clearing the hint style with null resets its engine handle to zero.
		navigation.setHintRouteStyle(null);
		assertEquals(0, engine.hintRouteStyle);
		assertTrue(navigation.setCarUpFront(true));

		planAcrossFloors();
		navigation.startGuide(0);
		// The 5×5 picture is drawn scaled to 20×30 and centred on the engine's car pixel. That
		// gives x − 10 and y − 15, written as floats in the drawing text.
		navigation.setCarSize(20, 30);
		navigation.setCarPicture(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
		Bitmap overlay = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Navigation3.onDraw(navigation, new Canvas(overlay), 0);
		int[] car = new int[3];
		// carPixel fills x, y and a third slot, so the array needs three entries.
		engine.carPixel(car);
		assertTrue(shadowOf(overlay).getDescription().contains("Bitmap (5 x 5) at ("
				+ (car[0] - 10f) + "," + (car[1] - 15f) + ") with height=30.0 and width=20.0"));
	}

	@Test
	public void naviInfoMapsTurnsToIconsAndTimePerGuideMode() {
		// TURNS holds five coordinate pairs, all placed on F1: start, three way points and
		// destination.
		navigation.setDatasource(new Datasource());
		navigation.setStartPoint(TURNS[0][0], TURNS[0][1], "F1");
		navigation.setDestinationPoint(TURNS[4][0], TURNS[4][1], "F1");
		for (int i = 1; i < 4; i++) {
			navigation.addWayPoint(TURNS[i][0], TURNS[i][1], "F1");
		}
		assertTrue(navigation.routeAnalyst());
		// In mode 1, legs are checked by feeding fixes through setGPSData and comparing the
		// results with the expected icons and car angles.
		navigation.startGuide(1);
		listener.checkLegs(navigation::setGPSData, navigation::getCarAngle, ICONS, AZIMUTHS, 60);
		// Restarting in mode 2 replaces the mode-1 run. In that mode the remaining time is
		// expected to be zero.
		navigation.startGuide(2);
		idle(0);
		assertEquals(0, listener.lastInfo().RouteRemainTime, 0);
	}
}
