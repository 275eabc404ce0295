/*
 * Runs four scripted sessions in one Robolectric test and prints what happens: Navigation driven
 * by locations from the shadow location service, then Navigation2, Navigation3 and Navigation3D in
 * simulated guidance. Each session attaches a printing listener, sets data and points, plans,
 * prints the steps and totals, starts guidance and advances the main looper a second at a time. It
 * asserts nothing; the output is the result.
 */
package com.torrerio.navi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.realspace.Camera;
import com.torrerio.realspace.SceneControl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: plans and guides with each of the four navigation classes, doing the part of the
 * library's map and scene controls and of the user. Run it with mvn -B test -Dtest=NaviExample.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviExample {
	/**
	 * Robolectric's application provides the Context the navigation classes and the shadow system
	 * services need.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Registers a fresh Object in NativeHandles and keeps its non-zero handle, which Navigation2
	 * and Navigation3 receive as their third createInstance argument.
	 */
	private final long map = NativeHandles.getHandle(new Object());

	@Test
	public void run() throws Exception {
		// Grants fine location permission on the shadow application before any session runs, so
		// location requests made during them are permitted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The sessions run in sequence on the same application and main looper, each with its own
		// navigation object and listener.
		navigationWithGps();
		navigation2Simulated();
		navigation3Indoor();
		navigation3DInScene();
	}

	private void navigationWithGps() throws Exception {
		System.out.println("== Navigation: navigation data, guided by GPS fixes");
		// Takes a new NavigationExNative handle and the application; unlike Navigation2 and
		// Navigation3, no map handle is passed.
		Navigation navigation = Navigation.createInstance(NavigationExNative.jni_New(), app);
		navigation.addNaviInfoListener(printer("Navigation"));
		// An empty temporary file serves as the navigation data path and is removed when the JVM
		// exits; connectNaviData's result is printed, not checked.
		File data = File.createTempFile("city", ".navi");
		data.deleteOnExit();
		System.out.println("connectNaviData: " + navigation.connectNaviData(data.getPath()));
		// Start, way point and destination form an L: east along latitude 39.9000 to 116.3950,
		// then north to 39.9040, with the way point at the corner.
		navigation.setStartPoint(116.3900, 39.9000);
		navigation.setDestinationPoint(116.3950, 39.9040);
		navigation.addWayPoint(116.3950, 39.9000);
		System.out.println("routeAnalyst: " + navigation.routeAnalyst(0));
		print(navigation.getNaviPath());
		System.out.println("startGuide(0): " + navigation.startGuide(0));
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Each row is one leg as start longitude, start latitude, end longitude, end latitude,
		// matching the L set above.
		double[][] legs = { { 116.3900, 39.9000, 116.3950, 39.9000 },
				{ 116.3950, 39.9000, 116.3950, 39.9040 } };
		for (double[] leg : legs) {
			// Four positions per leg at quarter steps; the inner loop stops as soon as isGuiding
			// returns false.
			for (int i = 1; i <= 4 && navigation.isGuiding(); i++) {
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				// Linear interpolation: for i = 2 on the first leg, longitude is 116.3900 + 0.0050
				// × 2 / 4 = 116.3925 and latitude stays 39.9000.
				fix.setLongitude(leg[0] + (leg[2] - leg[0]) * i / 4);
				fix.setLatitude(leg[1] + (leg[3] - leg[1]) * i / 4);
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				// simulateLocation passes the location to listeners registered on the shadow
				// manager; idling the main looper a second then lets queued callbacks and timers
				// run before the next position.
				shadowOf(gps).simulateLocation(fix);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
		}
	}

	private void navigation2Simulated() {
		System.out.println("== Navigation2: network dataset, simulated guidance (mode 2)");
		// Navigation2 also takes the shared map handle as its third argument.
		Navigation2 navigation = Navigation2.createInstance(NavigationExNative.jni_New(), app, map);
		navigation.addNaviInfoListener(printer("Navigation2"));
		// The network dataset goes in before load; Navigation2Test expects load to fail without
		// one.
		navigation.setNetworkDataset(new DatasetVector());
		System.out.println("load: " + navigation.load());
		navigation.setStartPoint(116.4000, 39.9100);
		navigation.setDestinationPoint(116.4060, 39.9130);
		// Navigation2's routeAnalyst takes no argument, unlike Navigation's.
		System.out.println("routeAnalyst: " + navigation.routeAnalyst());
		print(navigation.getNaviPath());
		// Speed is set only after startGuide, because Navigation2Test expects setSimulationSpeed
		// to return false before guidance starts.
		System.out.println("startGuide(2): " + navigation.startGuide(2));
		navigation.setSimulationSpeed(90);
		// Each pass idles the looper one second; the loop ends only when isGuiding returns false.
		for (int second = 0; navigation.isGuiding(); second++) {
			// At second 3, while the simulation still runs, onDraw renders onto a fresh 480×800
			// overlay and the shadow bitmap's description lists what was drawn.
			if (second == 3) {
				Bitmap overlay = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
				Navigation2.onDraw(navigation, new Canvas(overlay), 0);
				System.out.println("onDraw drew: " + shadowOf(overlay).getDescription());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	private void navigation3Indoor() {
		System.out.println("== Navigation3: indoor route over two floors, simulated guidance");
		// Navigation3 gets its handle from its own native class, Navigation3Native.
		Navigation3 navigation = Navigation3.createInstance(Navigation3Native.jni_New(), app, map);
		navigation.addNaviInfoListener(printer("Navigation3"));
		// Prints each floor change; the route starts on F1 and ends on F2, so a change is expected
		// along the way.
		navigation.setFloorChangeListener(new FloorChangeListener() {
			public void floorChange(Object source, String floorId) {
				System.out.println("Navigation3 floor: " + floorId);
			}
		});
		// Navigation3 reads a Datasource rather than a network dataset, and needs no load call
		// here.
		navigation.setDatasource(new Datasource());
		// Each point carries a floor ID: a corner way point on F1, then the destination 0.0004
		// east and 0.0003 north of the start on F2.
		navigation.setStartPoint(116.3000, 39.8000, "F1");
		navigation.setDestinationPoint(116.3004, 39.8003, "F2");
		navigation.addWayPoint(116.3004, 39.8000, "F1");
		System.out.println("routeAnalyst: " + navigation.routeAnalyst());
		print(navigation.getNaviPath());
		// Unlike the Navigation2 session, the overlay is drawn after planning but before guidance
		// starts.
		Bitmap overlay = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Navigation3.onDraw(navigation, new Canvas(overlay), 0);
		System.out.println("onDraw drew: " + shadowOf(overlay).getDescription());
		System.out.println("startGuide(2): " + navigation.startGuide(2));
		navigation.setSimulationSpeed(20);
		while (navigation.isGuiding()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	private void navigation3DInScene() {
		System.out.println("== Navigation3D: route in a 3D scene, simulated guidance");
		// Built with the constructor rather than createInstance, so neither an engine nor a map
		// handle is passed.
		Navigation3D navigation = new Navigation3D(app);
		// The scene control supplies the scene whose first-person camera and tracking layer are
		// read during and after guidance.
		SceneControl sceneControl = new SceneControl(app);
		navigation.setSceneControl(sceneControl);
		navigation.addNaviInfoListener(printer("Navigation3D"));
		navigation.setDatasource(new Datasource());
		// The third value of each point becomes its z; Navigation3DTest reads 46.0 back as the way
		// point's z on the planned line.
		navigation.setStartPoint(116.5000, 39.9500, 40.0);
		navigation.setDestinationPoint(116.5000, 39.9520, 52.0);
		navigation.addWayPoint(116.5010, 39.9510, 46.0);
		System.out.println("routeAnalyst: " + navigation.routeAnalyst());
		print(navigation.getNaviPath());
		System.out.println("startGuide(2): " + navigation.startGuide(2));
		navigation.setSimulationSpeed(40);
		while (navigation.isGuiding()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The camera is read after every simulated second, so the printout traces it following
			// the car.
			Camera camera = sceneControl.getScene().getFirstPersonCamera();
			System.out.printf("Navigation3D camera at %.6f, %.6f, %.1f m, heading %.0f%n",
					camera.getLongitude(), camera.getLatitude(), camera.getAltitude(),
					camera.getHeading());
		}
		// The tracking layer count after guidance ends shows how many items remain in the scene.
		System.out.println("tracking layer items: " + sceneControl.getScene().getTrackingLayer().getCount());
	}

	/**
	 * Prints each step's point, turn code, length and time, then the path totals; NaviPathTest
	 * shows the totals are sums over the steps.
	 */
	private static void print(NaviPath path) {
		ArrayList<NaviStep> steps = path.getStep();
		for (int i = 0; i < steps.size(); i++) {
			NaviStep step = steps.get(i);
			System.out.printf("  step %d at %.4f, %.4f: turn %d, %.0f m, %.0f s %s%n", i,
					step.getPoint().getX(), step.getPoint().getY(), step.getToSwerve(),
					step.getLength(), step.getTime(), step.getName());
		}
		System.out.printf("  route: %.0f m, %.0f s%n", path.getLength(), path.getTime());
	}

	/**
	 * Returns a listener that prefixes every line with the session name so interleaved output can
	 * be told apart.
	 */
	private static NaviListener printer(final String name) {
		return new NaviListener() {
			public void onNaviInfoUpdate(NaviInfo info) {
				// SegRemainDis, RouteRemainDis and IconType go through %d, so they must be
				// integral; RouteRemainTime is printed with one decimal.
				System.out.printf("%s info: %d m to go, %d m to the next turn, icon %d, time %.1f%n",
						name, info.RouteRemainDis, info.SegRemainDis, info.IconType,
						info.RouteRemainTime);
			}

			public void onStartNavi() {
				System.out.println(name + ": guidance started");
			}

			public void onStopNavi() {
				System.out.println(name + ": guidance stopped");
			}

			public void onAarrivedDestination() {
				System.out.println(name + ": arrived at the destination");
			}

			public void onPlayNaviMessage(String message) {
				System.out.println(name + " says: " + message);
			}

			public void onAdjustFailure() {
				System.out.println(name + ": off the route");
			}
		};
	}
}
