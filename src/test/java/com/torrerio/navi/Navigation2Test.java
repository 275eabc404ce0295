/*
 * Exercises Navigation2 on a NavigationExNative handle under Robolectric, with NaviTesting
 * recording callbacks and playing the user and device. Setup creates it with map handle 77 and an
 * eastward route from 116.400 to 116.406 at latitude 39.910; plan() then sets a network dataset,
 * loads and plans. The cases cover loading order, simulated guidance with pause and resume,
 * drawing the car, barrier copies, GPS encryption, turn icons and info box minimums.
 */
package com.torrerio.navi;

import static com.torrerio.navi.NaviTesting.AZIMUTHS;
import static com.torrerio.navi.NaviTesting.ICONS;
import static com.torrerio.navi.NaviTesting.TURNS;
import static com.torrerio.navi.NaviTesting.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.location.LocationManager;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class Navigation2Test {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final NaviTesting listener = new NaviTesting();
	/**
	 * One native handle per test instance; several cases read the engine state back through
	 * NaviEngine.of(handle).
	 */
	private final long handle = NavigationExNative.jni_New();
	private SensorManager sensors;
	private Navigation2 navigation;

	@Before
	public void createAsTheMapDoes() {
		// The orientation sensor is added before createInstance; turnDevice later reports azimuths
		// through it.
		sensors = NaviTesting.addOrientationSensor();
		navigation = Navigation2.createInstance(handle, NaviTesting.app(), 77);
		navigation.addNaviInfoListener(listener);
		// 0.006° of longitude at 39.91° north is about 0.006 × 111,320 × cos 39.91° ≈ 512 m,
		// matching the 512.6 ± 1 m checked below.
		navigation.setStartPoint(116.400, 39.910);
		navigation.setDestinationPoint(116.406, 39.910);
	}

	/**
	 * Order matters: dataset, then load, then routeAnalyst, each asserted to succeed.
	 */
	private void plan() {
		navigation.setNetworkDataset(new DatasetVector());
		assertTrue(navigation.load());
		assertTrue(navigation.routeAnalyst());
	}

	@Test
	public void loadsTheNetworkModelBeforePlanning() throws Exception {
		// Without a dataset, planning and loading both fail.
		assertFalse(navigation.routeAnalyst());
		assertFalse(navigation.load());
		plan();
		// The straight eastward route comes back as a two-point line.
		assertEquals(2, navigation.getRoute().getPoints().getCount());
		assertEquals(512.6, navigation.getNaviPath().getLength(), 1);
		// After loadModel fails on a missing file, routeAnalyst is expected to fail even though
		// load succeeded earlier.
		assertFalse(navigation.loadModel(folder.getRoot() + "/missing.model"));
		assertFalse(navigation.routeAnalyst());
		// An existing but empty file from TemporaryFolder is enough for loadModel to succeed and
		// planning to work again.
		assertTrue(navigation.loadModel(folder.newFile("saved.model").getPath()));
		assertTrue(navigation.routeAnalyst());
	}

	@Test
	public void simulatedGuidanceCallsListenersUntilArrival() {
		// The same recorder serves all four optional listeners, so their events interleave in one
		// list in call order.
		navigation.setDistanceChangeListener(listener);
		navigation.setNavigationStatusListener(listener);
		navigation.setAzimuthChangeListener(listener);
		navigation.setClimbChangeListener(listener);
		plan();
		// Speed is rejected before guidance starts, then zero speed and a negative interval are
		// rejected while 72 and 500 are accepted.
		assertFalse(navigation.setSimulationSpeed(72));
		assertTrue(navigation.startGuide(2));
		assertFalse(navigation.setSimulationSpeed(0));
		assertFalse(navigation.setSimulationInterval(-1));
		assertTrue(navigation.setSimulationSpeed(72));
		assertTrue(navigation.setSimulationInterval(500));
		// An orientation event of 45 makes getCarAngle return 45, and an "azimuth 45" event is
		// expected later.
		NaviTesting.turnDevice(sensors, 45);
		assertEquals(45, navigation.getCarAngle(), 0);
		// onDraw is called once while the simulation runs; its output isn't checked here.
		Navigation2.onDraw(navigation, new Canvas(Bitmap.createBitmap(480, 800,
				Bitmap.Config.ARGB_8888)), 0);
		idle(2);
		// Pausing freezes progress: five idle seconds add no distance callbacks until resumeGuide.
		navigation.pauseGuide();
		int moves = listener.distances.size();
		idle(5);
		assertEquals(moves, listener.distances.size());
		navigation.resumeGuide();
		// The 60-second cap bounds the loop; the assertion after it requires guidance to have
		// ended.
		for (int second = 0; navigation.isGuiding() && second < 60; second++) {
			idle(1);
		}
		assertFalse(navigation.isGuiding());
		int id = navigation.getPathID();
		// The status listener's start is the first event recorded, ahead of all the others.
		assertEquals("status start " + id, listener.events.get(0));
		assertTrue(listener.events.contains("azimuth 45"));
		assertTrue(listener.events.contains("climb 0.0"));
		assertEquals("arrive", listener.events.get(listener.events.size() - 1));
		assertTrue(listener.events.contains("status arrive " + id));
		// Consecutive distance callbacks differ by 10 m, consistent with 72 km/h = 20 m/s over a
		// 500 ms interval.
		assertEquals(10, listener.distances.get(2) - listener.distances.get(3), 1e-6);
		// Guidance ends at zero distance and zero remaining time, with one NaviInfo per distance
		// callback.
		assertEquals(0, listener.distances.get(listener.distances.size() - 1), 1e-6);
		assertEquals(listener.distances.size(), listener.infos.size());
		assertEquals(0, listener.lastInfo().RouteRemainTime, 0);
	}

	@Test
	public void onDrawDrawsTheCarPictureWhileGuiding() {
		plan();
		Bitmap overlay = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Navigation2.onDraw(navigation, new Canvas(overlay), 0);
		// Before guidance no bitmap is drawn on the overlay.
		assertFalse(shadowOf(overlay).getDescription().contains("Bitmap at"));

		navigation.startGuide(0);
		int[] car = new int[3];
		// carPixel fills three ints: the first two place the car picture, and the third is
		// compared with the drawn circle's radius below.
		NaviEngine.of(handle).carPixel(car);
		Navigation2.onDraw(navigation, new Canvas(overlay), 0);
		// In mode 0 the car picture is 40×40 centred on the car pixel, hence the 20 px offsets.
		assertTrue(shadowOf(overlay).getDescription().contains("Bitmap at (" + (car[0] - 20f)
				+ "," + (car[1] - 20f) + ") with height=40.0 and width=40.0"));

		// In mode 2 a circle is drawn instead, its radius the third carPixel value, which must be
		// positive.
		navigation.startGuide(2);
		Canvas canvas = new Canvas(overlay);
		Navigation2.onDraw(navigation, canvas, 0);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		assertEquals(car[2], shadow.getDrawnCircle(0).radius, 0);
		assertTrue(car[2] > 0);
	}

	@Test
	public void barriersArePrivateCopiesAndNullClears() {
		NaviEngine engine = NaviEngine.of(handle);
		int[] nodes = { 4, 5 };
		// setBarrierNodes keeps its own copy: changing the caller's array afterwards doesn't reach
		// the engine, and null sends an empty array.
		navigation.setBarrierNodes(nodes);
		nodes[0] = 9;
		assertArrayEquals(new int[] { 4, 5 }, engine.barrierNodes);
		navigation.setBarrierNodes(null);
		assertEquals(0, engine.barrierNodes.length);

		int[] edges = { 7 };
		navigation.setBarrierEdges(edges);
		edges[0] = 8;
		// getBarrierEdges also returns a copy, so writing into it leaves the stored edges
		// unchanged.
		navigation.getBarrierEdges()[0] = 8;
		assertArrayEquals(new int[] { 7 }, engine.barrierEdges);
		assertArrayEquals(new int[] { 7 }, navigation.getBarrierEdges());
		navigation.setBarrierEdges(null);
		// After null the getter returns null while the engine holds an empty array.
		assertNull(navigation.getBarrierEdges());
		assertEquals(0, engine.barrierEdges.length);

		Point2Ds points = new Point2Ds();
		points.addRange(new Point2D[] { new Point2D(116.403, 39.910) });
		// Barrier points are copied too: clearing the caller's Point2Ds still leaves one point.
		navigation.setBarrierPoints(points);
		points.clear();
		assertEquals(1, navigation.getBarrierPoints().getCount());
		// The barrier sits at 116.403, between 116.400 and 116.406 on the same latitude;
		// routeAnalyst is expected to fail until setBarrierPoints(null).
		navigation.setNetworkDataset(new DatasetVector());
		navigation.load();
		assertFalse(navigation.routeAnalyst());
		navigation.setBarrierPoints(null);
		assertNull(navigation.getBarrierPoints());
		assertTrue(navigation.routeAnalyst());
	}

	@Test
	public void onlyTheGpsDevicePathEncrypts() {
		navigation.setEncryption(NaviTesting.EAST);
		plan();
		navigation.startGuide(0);
		// setGPSData places the car at the given 116.402, but a location through the device's GPS
		// provider is shifted by EAST to 116.403; after stopGuide device locations no longer move
		// it.
		navigation.setGPSData(NaviTesting.gps(116.402, 39.910));
		assertEquals(116.402, navigation.getCarPosition().getX(), 1e-9);
		NaviTesting.fix(LocationManager.GPS_PROVIDER, 116.402, 39.910);
		assertEquals(116.403, navigation.getCarPosition().getX(), 1e-9);
		navigation.stopGuide();
		NaviTesting.fix(LocationManager.GPS_PROVIDER, 116.401, 39.910);
		assertEquals(116.403, navigation.getCarPosition().getX(), 1e-9);
	}

	@Test
	public void naviInfoMapsTurnsToIconsAndTimePerGuideMode() {
		navigation.setStartPoint(TURNS[0][0], TURNS[0][1]);
		navigation.setDestinationPoint(TURNS[4][0], TURNS[4][1]);
		for (int i = 1; i < 4; i++) {
			// The three way points go straight to the engine through NaviEngine rather than
			// through Navigation2.
			NaviEngine.of(handle).addWay(TURNS[i][0], TURNS[i][1], 0, null);
		}
		plan();
		// Modes 0, 1 and 3 reuse one plan: mode 3 expects all angles 0 and time = distance / 80,
		// the others AZIMUTHS and distance / 1000.
		for (int mode : new int[] { 0, 1, 3 }) {
			navigation.startGuide(mode);
			listener.checkLegs(navigation::setGPSData, navigation::getCarAngle, ICONS,
					mode == 3 ? new double[4] : AZIMUTHS, mode == 3 ? 80 : 1000);
		}
	}

	@Test
	public void infoBoxSizesKeepTheirMinimums() {
		// Sizes under a minimum are raised to it: turn width 79 becomes 90, road width 199 becomes
		// 220, road height 79 becomes 120; turn height 80 and road width 200 are kept.
		navigation.setTurnInfoSize(79, 80);
		assertArrayEquals(new int[] { 90, 80 },
				new int[] { navigation.iconInfoWidth, navigation.iconInfoHeight });
		navigation.setRoadInfoSize(199, 120);
		assertArrayEquals(new int[] { 220, 120 },
				new int[] { navigation.naviInfoWidth, navigation.naviInfoHeight });
		navigation.setRoadInfoSize(200, 79);
		assertArrayEquals(new int[] { 200, 120 },
				new int[] { navigation.naviInfoWidth, navigation.naviInfoHeight });
	}
}
