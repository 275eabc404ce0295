/*
 * Stand-in for the native navigation engine behind NavigationNative, NavigationExNative,
 * Navigation3Native and Navigation3DNative, which cannot be had here. Their Robolectric shadows
 * hand each native call on to the one engine that stands behind its handle. The route runs
 * straight through the start, the way points and the destination in order; guidance moves the car
 * along it on a timer (mode 2, simulated) or on each GPS fix, and calls the registered object back.
 */
package com.torrerio.navi;

import android.os.Handler;
import android.os.Looper;

import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * Keeps one engine per handle in a static map, so every native call for a handle reaches the same
 * state. Stops are set first; connectNaviData or loadModel marks the data ready; findPath then
 * joins the stops with straight legs, refusing when a barrier bound or point meets a leg, and
 * stores each stop's cumulative distance in along. Guidance keeps position as metres along that
 * route. moveTo clamps it, fires the callbacks of whichever Navigation class registered, announces
 * each new leg, and ends guidance with status 2 once less than half a metre remains.
 */
class NaviEngine {
	static final double EARTH_RADIUS = 6378137;
	static final int LEFT = 1, RIGHT = 2, STRAIGHT = 3, U_TURN = 4;
	private static final String[] TURN_WORDS = { "", "Turn left", "Turn right", "Go straight",
			"Make a U-turn" };
	/** A barrier point blocks the legs that pass within this many degrees of it (about a metre). */
	private static final double BARRIER_POINT_SIZE = 1e-5;
	private static final HashMap<Long, NaviEngine> engines = new HashMap<Long, NaviEngine>();
	private static int lastPathId = 99;

	static class Stop {
		final double x, y, z;
		final String floor;

		Stop(double x, double y, double z, String floor) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.floor = floor;
		}
	}

	Object callback;

	Stop start, destination;
	final ArrayList<Stop> ways = new ArrayList<Stop>();
	boolean dataReady;
	long datasource, networkDataset, turnDataset, pointDataset;
	final ArrayList<double[]> barrierBounds = new ArrayList<double[]>();
	/** Barrier points, each kept as the small bound {minX, minY, maxX, maxY} around it. */
	final ArrayList<double[]> barrierPoints = new ArrayList<double[]>();
	int[] barrierNodes = new int[0], barrierEdges = new int[0];

	private Stop[] route;
	private double[] along;
	private Object routeGeometry;

	boolean guiding, paused;
	int mode, pathId, adjustFailures;
	double position;
	private int leg;
	private String floor;
	double simulationSpeed = 60, deviateTolerance = 30;
	int simulationInterval = 1000;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private final Runnable step = new Runnable() {
		public void run() {
			if (guiding && !paused) {
				moveTo(position + simulationSpeed / 3.6 * simulationInterval / 1000.0);
				if (guiding) {
					timer.postDelayed(step, simulationInterval);
				}
			}
		}
	};

	int viewWidth = 480, viewHeight = 800;
	boolean panOnGuide = true, pathView = true, carUpFront;
	long routeStyle, hintRouteStyle;
	Navigation.SpeechParam speechParam;
	String speedField, currentFloorId;

	/** The engine behind a handle; handle 0 stands for no engine and gets a throwaway one. */
	static NaviEngine of(long handle) {
		// Handle 0 gets a fresh engine that is not stored, so anything set through it is lost at
		// once.
		if (handle == 0) {
			return new NaviEngine();
		}
		synchronized (engines) {
			NaviEngine engine = engines.get(handle);
			if (engine == null) {
				engine = new NaviEngine();
				engines.put(handle, engine);
			}
			return engine;
		}
	}

	static long create() {
		NaviEngine engine = new NaviEngine();
		long handle = NativeHandles.getHandle(engine);
		synchronized (engines) {
			engines.put(handle, engine);
		}
		return handle;
	}

	// ---- points and data

	void setStart(double x, double y, double z, String floor) {
		start = new Stop(x, y, z, floor);
	}

	void setDestination(double x, double y, double z, String floor) {
		destination = new Stop(x, y, z, floor);
	}

	boolean addWay(double x, double y, double z, String floor) {
		ways.add(new Stop(x, y, z, floor));
		return true;
	}

	int wayPointCount() {
		return stops().size();
	}

	private ArrayList<Stop> stops() {
		ArrayList<Stop> stops = new ArrayList<Stop>();
		if (start != null) {
			stops.add(start);
		}
		stops.addAll(ways);
		if (destination != null) {
			stops.add(destination);
		}
		return stops;
	}

	boolean connectNaviData(String path) {
		// Data counts as ready whenever the path names an existing file; the file itself is never
		// read.
		dataReady = path != null && new File(path).isFile();
		return dataReady;
	}

	boolean loadModelFromFile(String path) {
		return connectNaviData(path);
	}

	boolean loadModel() {
		// Ready as soon as a datasource or network dataset handle is non-zero; no data behind the
		// handle is read.
		dataReady = datasource != 0 || networkDataset != 0;
		return dataReady;
	}

	boolean cleanPath() {
		stopTimer();
		guiding = false;
		start = null;
		destination = null;
		ways.clear();
		setRoute(null);
		return true;
	}

	// ---- barriers

	boolean addBarrierPoint(double x, double y) {
		double d = BARRIER_POINT_SIZE;
		return barrierPoints.add(new double[] { x - d, y - d, x + d, y + d });
	}

	boolean clearBarrierPoints() {
		barrierPoints.clear();
		return true;
	}

	void setBarrierPoints(double[] xs, double[] ys) {
		barrierPoints.clear();
		for (int i = 0; i < xs.length; i++) {
			addBarrierPoint(xs[i], ys[i]);
		}
	}

	boolean addBarrierBound(double x1, double y1, double x2, double y2) {
		return barrierBounds.add(new double[] { Math.min(x1, x2), Math.min(y1, y2),
				Math.max(x1, x2), Math.max(y1, y2) });
	}

	boolean clearBarrierBound() {
		barrierBounds.clear();
		return true;
	}

	private boolean blocked(Stop a, Stop b) {
		for (ArrayList<double[]> bounds : Arrays.asList(barrierBounds, barrierPoints)) {
			for (double[] bound : bounds) {
				if (crosses(a.x, a.y, b.x, b.y, bound)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the segment meets the bound {minX, minY, maxX, maxY} (Liang-Barsky clipping). */
	static boolean crosses(double x0, double y0, double x1, double y1, double[] bound) {
		double[] p = { x0 - x1, x1 - x0, y0 - y1, y1 - y0 };
		double[] q = { x0 - bound[0], bound[2] - x0, y0 - bound[1], bound[3] - y0 };
		double t0 = 0, t1 = 1;
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0) {
					return false;
				}
			} else if (p[i] < 0) {
				t0 = Math.max(t0, q[i] / p[i]);
			} else {
				t1 = Math.min(t1, q[i] / p[i]);
			}
		}
		return t0 <= t1;
	}

	// ---- route

	boolean findPath() {
		setRoute(null);
		if (start == null || destination == null || !dataReady) {
			return false;
		}
		ArrayList<Stop> stops = stops();
		for (int i = 1; i < stops.size(); i++) {
			if (blocked(stops.get(i - 1), stops.get(i))) {
				return false;
			}
		}
		// The route is the stops joined by straight legs in order, and no road network is
		// searched, so findPath fails only on a missing stop, unready data or a barrier.
		setRoute(stops.toArray(new Stop[stops.size()]));
		return true;
	}

	private void setRoute(Stop[] stops) {
		NativeHandles.release(routeGeometry);
		routeGeometry = null;
		route = stops;
		if (stops != null) {
			along = new double[stops.length];
			for (int i = 1; i < stops.length; i++) {
				along[i] = along[i - 1] + length(stops[i - 1], stops[i]);
			}
		}
	}

	int routeCount() {
		return route == null ? 0 : 1;
	}

	/** Registers the route as a GeoLine (a GeoLine3D for the 3D binding); 0 when there is none. */
	long routeHandle(boolean in3D) {
		if (route == null) {
			return 0;
		}
		if (routeGeometry == null) {
			Point2Ds points = new Point2Ds();
			GeoPoint3D[] points3D = new GeoPoint3D[route.length];
			for (int i = 0; i < route.length; i++) {
				points.addRange(new Point2D[] { new Point2D(route[i].x, route[i].y) });
				points3D[i] = new GeoPoint3D(route[i].x, route[i].y, route[i].z);
			}
			routeGeometry = in3D ? new GeoLine3D(points3D) : new GeoLine(points);
		}
		return NativeHandles.getHandle(routeGeometry);
	}

	NaviStep[] pathInfo() {
		if (route == null) {
			return null;
		}
		NaviStep[] steps = new NaviStep[route.length - 1];
		for (int i = 0; i < steps.length; i++) {
			double length = along[i + 1] - along[i];
			steps[i] = new NaviStep();
			steps[i].SetPoint(new Point2D(route[i].x, route[i].y));
			steps[i].setLength(length);
			steps[i].setTime(length / (simulationSpeed / 3.6));
			steps[i].setToSwerve(turnAt(i));
			steps[i].setName(name(i));
		}
		return steps;
	}

	/** Great-circle metres between two points, with the height difference where there is one. */
	static double length(Stop a, Stop b) {
		double lat1 = Math.toRadians(a.y), lat2 = Math.toRadians(b.y);
		double sinLat = Math.sin((lat2 - lat1) / 2);
		double sinLon = Math.sin(Math.toRadians(b.x - a.x) / 2);
		double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
		double ground = 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
		return Math.hypot(ground, b.z - a.z);
	}

	/** Heading from a to b in degrees, east = 0, counter-clockwise. */
	static double heading(Stop a, Stop b) {
		double east = (b.x - a.x) * Math.cos(Math.toRadians((a.y + b.y) / 2));
		return Math.toDegrees(Math.atan2(b.y - a.y, east));
	}

	/** The turn at route point i: straight at both ends. */
	int turnAt(int i) {
		if (route == null || i <= 0 || i >= route.length - 1) {
			return STRAIGHT;
		}
		double change = heading(route[i], route[i + 1]) - heading(route[i - 1], route[i]);
		change = ((change % 360) + 540) % 360 - 180;
		if (Math.abs(change) < 30) {
			return STRAIGHT;
		}
		if (Math.abs(change) > 150) {
			return U_TURN;
		}
		return change > 0 ? LEFT : RIGHT;
	}

	private String name(int i) {
		return route == null || i >= route.length || route[i].floor == null ? ""
				: route[i].floor;
	}

	// ---- guidance

	boolean startGuide(int mode) {
		if (route == null) {
			return false;
		}
		stopTimer();
		guiding = true;
		paused = false;
		this.mode = mode;
		pathId = ++lastPathId;
		adjustFailures = 0;
		leg = -1;
		floor = route[0].floor;
		status(pathId, 0);
		moveTo(0);
		if (mode == 2 && guiding) {
			timer.postDelayed(step, simulationInterval);
		}
		return true;
	}

	boolean stopGuide() {
		if (!guiding) {
			return false;
		}
		stopTimer();
		guiding = false;
		status(pathId, 1);
		return true;
	}

	void pauseGuide() {
		if (guiding) {
			paused = true;
			stopTimer();
		}
	}

	void resumeGuide() {
		if (guiding && paused) {
			paused = false;
			if (mode == 2) {
				timer.postDelayed(step, simulationInterval);
			}
		}
	}

	private void stopTimer() {
		timer.removeCallbacks(step);
	}

	boolean setSimulationSpeed(double speed) {
		if (!guiding || speed <= 0) {
			return false;
		}
		simulationSpeed = speed;
		return true;
	}

	boolean setSimulationInterval(int interval) {
		if (!guiding || interval <= 0) {
			return false;
		}
		simulationInterval = interval;
		return true;
	}

	/** A GPS fix moves the car to the nearest point of the route, unless it is off the route. */
	void setGPSData(double longitude, double latitude) {
		// In simulated mode 2 GPS fixes are ignored, and only the timer moves the car.
		if (!guiding || paused || mode == 2) {
			return;
		}
		Stop fix = new Stop(longitude, latitude, 0, null);
		double best = Double.MAX_VALUE, bestAlong = 0;
		double metresPerDegree = EARTH_RADIUS * Math.PI / 180;
		for (int i = 0; i + 1 < route.length; i++) {
			Stop a = route[i], b = route[i + 1];
			double kx = Math.cos(Math.toRadians(a.y)) * metresPerDegree;
			double bx = (b.x - a.x) * kx, by = (b.y - a.y) * metresPerDegree;
			double px = (fix.x - a.x) * kx, py = (fix.y - a.y) * metresPerDegree;
			double squared = bx * bx + by * by;
			double t = squared == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / squared));
			Stop nearest = new Stop(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), 0, null);
			double off = length(fix, nearest);
			if (off < best) {
				best = off;
				bestAlong = along[i] + t * (along[i + 1] - along[i]);
			}
		}
		// A fix more than deviateTolerance metres (30 by default) off the route moves nothing: it
		// counts a failure and reports naviStatusCallBack(2, 0).
		if (best > deviateTolerance) {
			adjustFailures++;
			status(2, 0);
			return;
		}
		moveTo(bestAlong);
	}

	private void moveTo(double distance) {
		position = Math.min(distance, along[along.length - 1]);
		int passed = passed();
		if (callback instanceof Navigation) {
			((Navigation) callback).naviInfoCallBack();
		} else if (callback instanceof Navigation2) {
			int i = currentLeg();
			double run = along[i + 1] - along[i];
			double climb = run == 0 ? 0 : (route[i + 1].z - route[i].z) / run;
			((Navigation2) callback).altitudeCallBack(carPoint().z, climb);
			((Navigation2) callback).diatanceCallBack(toFinal());
		} else if (callback instanceof Navigation3) {
			((Navigation3) callback).diatanceCallBack(toFinal());
		} else if (callback instanceof Navigation3D) {
			Stop car = carPoint();
			((Navigation3D) callback).naviRefreshCallBack(car.x, car.y, car.z, carAngle());
			((Navigation3D) callback).diatanceCallBack(toFinal());
		}
		if (!Objects.equals(route[passed].floor, floor)) {
			floor = route[passed].floor;
			if (callback instanceof Navigation3) {
				((Navigation3) callback).floorChangeCallBack(floor);
			} else if (callback instanceof Navigation3D) {
				((Navigation3D) callback).floorChangeCallBack(floor);
			}
		}
		if (passed != leg && passed < route.length - 1) {
			leg = passed;
			playInfo(TURN_WORDS[turnAt(leg)] + " and go "
					+ Math.round(along[leg + 1] - along[leg]) + " metres"
					+ (name(leg).isEmpty() ? "" : " on " + name(leg)));
		}
		if (toFinal() < 0.5) {
			stopTimer();
			guiding = false;
			status(pathId, 2);
		}
	}

	private void status(int id, int status) {
		if (callback instanceof Navigation) {
			((Navigation) callback).naviStatusCallBack(id, status);
		} else if (callback instanceof Navigation2) {
			((Navigation2) callback).naviStatusCallBack(id, status);
		} else if (callback instanceof Navigation3) {
			((Navigation3) callback).naviStatusCallBack(id, status);
		} else if (callback instanceof Navigation3D) {
			((Navigation3D) callback).naviStatusCallBack(id, status);
		}
	}

	private void playInfo(String text) {
		if (callback instanceof Navigation) {
			((Navigation) callback).playInfo(text);
		} else if (callback instanceof Navigation2) {
			((Navigation2) callback).playInfo(text);
		} else if (callback instanceof Navigation3) {
			((Navigation3) callback).playInfo(text);
		} else if (callback instanceof Navigation3D) {
			((Navigation3D) callback).playInfo(text);
		}
	}

	// ---- queries

	/** Index of the last route point that the car has reached. */
	private int passed() {
		int i = 0;
		while (i + 1 < route.length && along[i + 1] <= position) {
			i++;
		}
		return i;
	}

	private int currentLeg() {
		return Math.min(passed(), route.length - 2);
	}

	Stop carPoint() {
		if (route == null) {
			return new Stop(0, 0, 0, null);
		}
		int i = currentLeg();
		double run = along[i + 1] - along[i];
		double t = run == 0 ? 0 : (position - along[i]) / run;
		Stop a = route[i], b = route[i + 1];
		return new Stop(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), a.z + t * (b.z - a.z),
				a.floor);
	}

	boolean carPosition(double[] degree) {
		Stop car = carPoint();
		degree[0] = car.x;
		degree[1] = car.y;
		return route != null;
	}

	double carAngle() {
		if (route == null) {
			return 0;
		}
		int i = currentLeg();
		return heading(route[i], route[i + 1]);
	}

	double toFinal() {
		return route == null ? 0 : along[along.length - 1] - position;
	}

	double toNextRoute() {
		return route == null ? 0 : along[currentLeg() + 1] - position;
	}

	String routeName() {
		return route == null ? "" : name(currentLeg());
	}

	String nextRouteName() {
		return route == null ? "" : name(currentLeg() + 1);
	}

	int turnInfo() {
		return route == null ? 0 : turnAt(currentLeg() + 1);
	}

	/** The turn after the next one; 0 when there is none. */
	int secondaryAction() {
		return route == null || currentLeg() + 2 >= route.length - 1 ? 0 : turnAt(currentLeg() + 2);
	}

	/** The stand-in's data has no road classes. */
	int pathRoadLevel() {
		return 0;
	}

	int timeToDestination(double speed) {
		return (int) (toFinal() / (speed / 3.6));
	}

	// ---- display

	boolean setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		return true;
	}

	/** Pixel of a point in the view, which shows the bounding box of all points. */
	private int[] pixel(double x, double y) {
		double minX = x, minY = y, maxX = x, maxY = y;
		for (Stop stop : stops()) {
			minX = Math.min(minX, stop.x);
			maxX = Math.max(maxX, stop.x);
			minY = Math.min(minY, stop.y);
			maxY = Math.max(maxY, stop.y);
		}
		double kx = Math.cos(Math.toRadians((minY + maxY) / 2));
		double scale = Math.min((viewWidth - 80) / ((maxX - minX) * kx),
				(viewHeight - 80) / (maxY - minY));
		if (Double.isInfinite(scale)) {
			scale = 0;
		}
		return new int[] {
				(int) Math.round(viewWidth / 2.0 + (x - (minX + maxX) / 2) * kx * scale),
				(int) Math.round(viewHeight / 2.0 - (y - (minY + maxY) / 2) * scale),
				(int) Math.round(deviateTolerance / (EARTH_RADIUS * Math.PI / 180) * scale) };
	}

	/** The car's pixel, and in the third slot the deviation tolerance in pixels. */
	boolean carPixel(int[] xy) {
		Stop car = carPoint();
		System.arraycopy(pixel(car.x, car.y), 0, xy, 0, 3);
		return route != null;
	}

	/** Pixels of the first count points: start, way points, destination. */
	void wayPointPixels(int[] xs, int[] ys, int count) {
		ArrayList<Stop> stops = stops();
		for (int i = 0; i < count && i < stops.size(); i++) {
			int[] p = pixel(stops.get(i).x, stops.get(i).y);
			xs[i] = p[0];
			ys[i] = p[1];
		}
	}

	/** The bindings that take a map or style handle need one to turn the map. */
	boolean setCarUpFront(boolean upFront, long map) {
		// Only a non-zero map handle is checked and the flag stored; no map is turned.
		if (map == 0) {
			return false;
		}
		carUpFront = upFront;
		return true;
	}
}
