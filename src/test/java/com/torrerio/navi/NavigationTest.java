/*
 * Checks the outdoor Navigation binding against route data in a temporary file. It covers
 * connecting data, planning through a way point, barriers, guidance on GPS and network fixes,
 * display settings reaching the engine, and status events reaching the listener. Each test binds a
 * fresh Navigation to a handle and registers one NaviTesting listener, whose events list and
 * lastInfo() the assertions read. NaviEngine.of(handle) exposes the engine state behind that
 * handle. Data must be connected and both ends set before routeAnalyst returns 1.
 */
package com.torrerio.navi;

import static com.torrerio.navi.NaviTesting.TURNS;
import static com.torrerio.navi.NaviTesting.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoStyle;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * Gives each test its own folder, so city.navi is a real, empty file and the data check on it
	 * passes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final NaviTesting listener = new NaviTesting();
	/**
	 * The handle of any registered object serves as the map handle; NaviEngine.of creates the
	 * engine for it on first use.
	 */
	private final long handle = NativeHandles.getHandle(new Object());
	private Navigation navigation;

	@Before
	public void createAsTheMapDoes() {
		navigation = Navigation.createInstance(handle, NaviTesting.app());
		navigation.addNaviInfoListener(listener);
	}

	/**
	 * Leaves the route unplanned so tests can add barriers or change settings first. The first leg
	 * runs 0.005° east at 39.9° north and the second runs 0.004° north.
	 */
	private void planThroughWayPoint() throws Exception {
		assertTrue(navigation.connectNaviData(folder.newFile("city.navi").getPath()));
		navigation.setStartPoint(116.390, 39.900);
		navigation.setDestinationPoint(116.395, 39.904);
		assertTrue(navigation.addWayPoint(116.395, 39.900));
	}

	@Test
	public void plansRouteThroughWayPointOnConnectedData() throws Exception {
		navigation.setStartPoint(116.390, 39.900);
		navigation.setDestinationPoint(116.395, 39.904);
		// A path to a file that does not exist leaves the data unconnected. As a result,
		// routeAnalyst reports 0 routes and getRoute gives null even with both ends set.
		assertFalse(navigation.connectNaviData(new File(folder.getRoot(), "none").getPath()));
		assertEquals(0, navigation.routeAnalyst(0));
		assertNull(navigation.getRoute());

		planThroughWayPoint();
		assertEquals(1, navigation.routeAnalyst(0));
		GeoLine route = navigation.getRoute();
		// The points are start, way point and destination in that order, so item 1 is the way
		// point.
		assertEquals(3, route.getPoints().getCount());
		assertEquals(116.395, route.getPoints().getItem(1).getX(), 1e-9);
		NaviPath path = navigation.getNaviPath();
		assertEquals(2, path.getStep().size());
		// 0.005° of longitude at 39.9° north is about 427.0 m and 0.004° of latitude about 445.3
		// m, 872.3 m together. East then north is a 90° counter-clockwise change, reported as
		// LEFT.
		assertEquals(427.0, path.getStep().get(0).getLength(), 1);
		assertEquals(445.3, path.getStep().get(1).getLength(), 1);
		assertEquals(NaviEngine.LEFT, path.getStep().get(1).getToSwerve());
		assertEquals(872.3, path.getLength(), 1);
		// At 36 km/h, which is 10 m/s, 872.3 m takes 87.2 s, truncated to 87.
		assertEquals(87, navigation.getTimeToDestination(36));
		assertEquals(path.getStep().get(0).getTime() + path.getStep().get(1).getTime(),
				path.getTime(), 1e-9);
	}

	@Test
	public void guidesOnEncryptedGpsFixesUntilArrival() throws Exception {
		// With encryption on, the expected car positions are the fixes moved 0.001° east.
		navigation.setEncryption(NaviTesting.EAST);
		planThroughWayPoint();
		navigation.routeAnalyst(0);
		assertTrue(navigation.startGuide(0));
		idle(0);
		assertEquals("start", listener.events.get(0));
		// Nothing has been covered yet, so the remaining distance is the whole 872.3 m, reported
		// as 872.
		assertEquals(872, listener.lastInfo().RouteRemainDis);

		// Shifted to 116.393, this fix lies on the first leg 0.003° east of the start, about 256 m
		// along the route.
		NaviTesting.fix(LocationManager.GPS_PROVIDER, 116.392, 39.900);
		assertEquals(116.393, navigation.getCarPosition().getX(), 1e-9);
		assertEquals(872 - 256, listener.lastInfo().RouteRemainDis, 1);
		// A network fix leaves the car where the last GPS fix put it.
		NaviTesting.fix(LocationManager.NETWORK_PROVIDER, 116.394, 39.900);
		assertEquals(116.393, navigation.getCarPosition().getX(), 1e-9);

		// Shifted east, these fixes fall on the second leg at 116.395, and the last one is at the
		// destination. That ends guidance with an arrive event.
		NaviTesting.fix(LocationManager.GPS_PROVIDER, 116.394, 39.902);
		NaviTesting.fix(LocationManager.GPS_PROVIDER, 116.394, 39.904);
		assertEquals(0, listener.lastInfo().RouteRemainDis);
		assertTrue(listener.events.contains("say Turn left and go 445 metres"));
		assertEquals("arrive", listener.events.get(listener.events.size() - 1));
		assertFalse(navigation.isGuiding());
	}

	@Test
	public void barrierOnTheRouteFailsAnalysisUntilCleared() throws Exception {
		planThroughWayPoint();
		// The point lies halfway up the second leg, so that leg is blocked and analysis finds no
		// route.
		assertTrue(navigation.addBarrierPoint(116.395, 39.902));
		assertEquals(0, navigation.routeAnalyst(0));
		assertTrue(navigation.clearBarrierPoints());
		assertEquals(1, navigation.routeAnalyst(0));
		// This box ends at latitude 39.8995, south of the first leg at 39.900, so the route still
		// passes.
		assertTrue(navigation.addBarrierBound(116.392, 39.899, 116.393, 39.8995));
		assertEquals(1, navigation.routeAnalyst(0));
		// Reaching 39.901, this box spans the first leg between 116.392 and 116.393 and blocks it.
		assertTrue(navigation.addBarrierBound(116.392, 39.899, 116.393, 39.901));
		assertEquals(0, navigation.routeAnalyst(0));
		// Removing the bounds restores the route; the barrier points were already cleared.
		assertTrue(navigation.clearBarrierBound());
		assertEquals(1, navigation.routeAnalyst(0));
	}

	@Test
	public void displaySettingsReachTheEngine() {
		NaviEngine engine = NaviEngine.of(handle);
		assertTrue(navigation.setCarUpFront(true));
		assertTrue(engine.carUpFront && navigation.getCarUpFront());
		// Built without createInstance, this instance has no map to turn, so car-up-front is
		// refused and reads back false.
		Navigation unbound = new Navigation();
		assertFalse(unbound.setCarUpFront(true));
		assertFalse(unbound.getCarUpFront());

		// Turning panning off must clear both the engine flag and the binding's own view of it.
		navigation.enablePanOnGuide(false);
		assertFalse(engine.panOnGuide || navigation.isPanOnGuideInside());

		GeoStyle style = new GeoStyle();
		// The engine gets a non-zero handle other than the style's own, with no object registered
		// behind it; passing null clears it to zero.
		navigation.setRouteStyle(style);
		assertNotEquals(0, engine.routeStyle);
		assertNotEquals(NativeHandles.getHandle(style), engine.routeStyle);
		assertNull(NativeHandles.getObject(engine.routeStyle));
		navigation.setRouteStyle(null);
		assertEquals(0, engine.routeStyle);

		// The size goes to the engine as given, width first.
		assertTrue(navigation.setViewSize(320, 240));
		assertArrayEquals(new int[] { 320, 240 }, new int[] { engine.viewWidth, engine.viewHeight });
		navigation.setPathVisible(false);
		assertFalse(engine.pathView);
		// A null speech parameter is rejected, while a default one is accepted.
		assertFalse(navigation.setSpeechParam(null));
		assertTrue(navigation.setSpeechParam(new Navigation.SpeechParam()));
	}

	@Test
	public void naviInfoTellsTurnsAnglesAndTimePerGuideMode() throws Exception {
		assertTrue(navigation.connectNaviData(folder.newFile("city.navi").getPath()));
		navigation.setStartPoint(TURNS[0][0], TURNS[0][1]);
		navigation.setDestinationPoint(TURNS[4][0], TURNS[4][1]);
		for (int i = 1; i < 4; i++) {
			navigation.addWayPoint(TURNS[i][0], TURNS[i][1]);
		}
		navigation.routeAnalyst(0);
		// Right after starting, the turn after the next one is expected to be a right turn.
		navigation.startGuide(0);
		assertEquals(NaviEngine.RIGHT, navigation.getSecondaryAction());
		int[] turns = { NaviEngine.LEFT, NaviEngine.RIGHT, NaviEngine.U_TURN, NaviEngine.STRAIGHT };
		// One expected turn and one car angle for each of the four legs through the five TURNS
		// points.
		double[] angles = { 0, 90, 0, 165.57 };
		// Modes 0, 1 and 3 all take GPS fixes, so each run checks the same legs; mode 3 is given
		// its own last argument.
		for (int mode : new int[] { 0, 1, 3 }) {
			navigation.startGuide(mode);
			listener.checkLegs(navigation::setGPSData, navigation::getCarAngle, turns, angles,
					mode == 3 ? 80 : 1000);
		}
		// Guidance in mode 2 is expected to report no remaining time.
		navigation.startGuide(2);
		idle(0);
		assertEquals(0, listener.lastInfo().RouteRemainTime, 0);
	}

	@Test
	public void statusEventsReachListenersByTheirCode() throws Exception {
		planThroughWayPoint();
		navigation.routeAnalyst(0);
		navigation.startGuide(0);
		// This fix lies far off the route, beyond the deviation tolerance. It counts one adjust
		// failure and leaves the car and guidance as they were.
		navigation.setGPSData(NaviTesting.gps(116.0, 39.0));
		assertEquals(1, navigation.getAdjust());
		// Feeds a status pair straight into the callback, with an id and code other than those the
		// engine sends during this run.
		navigation.naviStatusCallBack(7, 9);
		// Guidance is still running after the off-route fix, so stopping it succeeds and adds the
		// stop event.
		assertTrue(navigation.stopGuide());
		idle(0);
		// Index 1 is not checked. The other four events must appear in this order, and the total
		// of five rules out any further events.
		assertEquals(Arrays.asList("start", "start", "adjust failure", "stop"),
				Arrays.asList(listener.events.get(0), listener.events.get(2),
						listener.events.get(3), listener.events.get(4)));
		assertEquals(5, listener.events.size());
	}
}
