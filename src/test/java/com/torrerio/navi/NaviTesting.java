package com.torrerio.navi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.torrerio.data.Point2D;
import com.torrerio.plugin.LocationManagePlugin;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the tests share: a listener that records, and the user's and the device's part. */
class NaviTesting implements NaviListener, NavigationStatusListener, DistanceChangeListener,
		AzimuthChangeListener, FloorChangeListener, ClimbChangeListener {
	/** Start, three way points, destination: left, right and U-turn, legs east, north, east, west. */
	static final double[][] TURNS = { { 116.000, 39.000 }, { 116.002, 39.000 },
			{ 116.002, 39.002 }, { 116.004, 39.002 }, { 116.003, 39.0022 } };
	/** A point in the middle of each leg of TURNS. */
	static final double[][] MIDDLES = { { 116.001, 39.000 }, { 116.002, 39.001 },
			{ 116.003, 39.002 }, { 116.0035, 39.0021 } };
	/** getCarAngle in each leg of TURNS: 90 - the leg's heading, wrapped into 0..360. */
	static final double[] AZIMUTHS = { 90, 0, 90, 284.43 };
	/** NaviInfo.IconType in each leg of TURNS, where the turn codes become icon types. */
	static final int[] ICONS = { 3, 4, 7, 0 };
	/** The caller's GPS encryption: a thousandth of a degree east. */
	static final Encryption EAST = new Encryption() {
		public Point2D encryptGPS(Point2D point) {
			return new Point2D(point.getX() + 0.001, point.getY());
		}
	};

	final ArrayList<String> events = new ArrayList<String>();
	final ArrayList<NaviInfo> infos = new ArrayList<NaviInfo>();
	final ArrayList<Double> distances = new ArrayList<Double>();

	static Application app() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		return app;
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** A fix from the device's location provider. */
	static void fix(String provider, double longitude, double latitude) {
		idle(1);
		Location fix = new Location(provider);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		idle(0);
	}

	static LocationManagePlugin.GPSData gps(double longitude, double latitude) {
		LocationManagePlugin.GPSData data = new LocationManagePlugin.GPSData();
		data.dLongitude = longitude;
		data.dLatitude = latitude;
		return data;
	}

	/** Gives the device an orientation sensor; returns a way to report an azimuth from it. */
	static SensorManager addOrientationSensor() {
		SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		return manager;
	}

	static void turnDevice(SensorManager manager, float azimuth) {
		SensorEvent event = ReflectionHelpers.callConstructor(SensorEvent.class,
				ClassParameter.from(int.class, 3));
		event.sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		event.values[0] = azimuth;
		shadowOf(manager).sendSensorEventToListeners(event);
	}

	/** Drives the car to the middle of each leg of TURNS; checks NaviInfo and the angle there. */
	void checkLegs(Consumer<LocationManagePlugin.GPSData> setGPSData, DoubleSupplier carAngle,
			int[] icons, double[] angles, double timeDivisor) {
		for (int leg = 0; leg < 4; leg++) {
			setGPSData.accept(gps(MIDDLES[leg][0], MIDDLES[leg][1]));
			idle(0);
			assertEquals(icons[leg], lastInfo().IconType);
			assertEquals(angles[leg], carAngle.getAsDouble(), 0.01);
			assertEquals(lastInfo().RouteRemainDis / timeDivisor, lastInfo().RouteRemainTime, 0.02);
		}
	}

	NaviInfo lastInfo() {
		return infos.get(infos.size() - 1);
	}

	public void onNaviInfoUpdate(NaviInfo info) {
		NaviInfo copy = new NaviInfo();
		copy.RouteRemainDis = info.RouteRemainDis;
		copy.SegRemainDis = info.SegRemainDis;
		copy.IconType = info.IconType;
		copy.RouteRemainTime = info.RouteRemainTime;
		copy.CurRoadName = info.CurRoadName;
		infos.add(copy);
	}

	public void onStartNavi() {
		events.add("start");
	}

	public void onStopNavi() {
		events.add("stop");
	}

	public void onAarrivedDestination() {
		events.add("arrive");
	}

	public void onPlayNaviMessage(String message) {
		events.add("say " + message);
	}

	public void onAdjustFailure() {
		events.add("adjust failure");
	}

	public void startGuide(int guideId) {
		events.add("status start " + guideId);
	}

	public void stopGuide(int guideId) {
		events.add("status stop " + guideId);
	}

	public void arrive(int guideId) {
		events.add("status arrive " + guideId);
	}

	public void distanceChange(double distance) {
		distances.add(distance);
	}

	public void azimuthChange(double azimuth) {
		events.add("azimuth " + Math.round(azimuth));
	}

	public void floorChange(Object source, String floorId) {
		events.add("floor " + floorId);
	}

	public void climbChange(double altitude, double climbRate) {
		events.add("climb " + climbRate);
	}
}
