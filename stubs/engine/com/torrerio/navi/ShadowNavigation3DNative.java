/*
 * Stand-in for the native navigation engine behind Navigation3DNative (see NaviEngine): a
 * Robolectric shadow that hands each native that Navigation3D calls on to the engine of its
 * handle. The station id of a point is its floor id; routes come back as GeoLine3D.
 */
package com.torrerio.navi;

import com.torrerio.plugin.LocationManagePlugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method looks up the engine of its handle through NaviEngine.of and forwards its arguments,
 * while plain setters write engine fields directly. Points given with a height are stored without
 * a floor, and points given with a floor are stored at height 0.
 */
@Implements(value = Navigation3DNative.class, isInAndroidSdk = false)
public class ShadowNavigation3DNative {
	@Implementation protected static long jni_New() { return NaviEngine.create(); }
	@Implementation protected static void jni_SetStartPoint(long h, double x, double y, String floor) { NaviEngine.of(h).setStart(x, y, 0, floor); }
	@Implementation protected static void jni_SetDestinationtPoint(long h, double x, double y, String floor) { NaviEngine.of(h).setDestination(x, y, 0, floor); }
	@Implementation protected static void jni_AddWayPoint(long h, double x, double y, String floor) { NaviEngine.of(h).addWay(x, y, 0, floor); }
	@Implementation protected static void jni_SetStartPoint(long h, double x, double y, double z) { NaviEngine.of(h).setStart(x, y, z, null); }
	@Implementation protected static void jni_SetDestinationtPoint(long h, double x, double y, double z) { NaviEngine.of(h).setDestination(x, y, z, null); }
	@Implementation protected static void jni_AddWayPoint(long h, double x, double y, double z) { NaviEngine.of(h).addWay(x, y, z, null); }
	@Implementation protected static int jni_GetWayPointCount(long h) { return NaviEngine.of(h).wayPointCount(); }
	@Implementation protected static void jni_SetDatasource(long h, long datasource) { NaviEngine.of(h).datasource = datasource; }
	@Implementation protected static void jni_SetCurrentFloorId(long h, String floorId) { NaviEngine.of(h).currentFloorId = floorId; }
	@Implementation protected static boolean jni_LoadModel(long h) { return NaviEngine.of(h).loadModel(); }
	@Implementation protected static boolean jni_FindPath(long h) { return NaviEngine.of(h).findPath(); }
	@Implementation protected static int jni_GetRouteCount(long h) { return NaviEngine.of(h).routeCount(); }
	/**
	 * Only out[0] is written, because the engine holds at most one route.
	 */
	@Implementation protected static void jni_GetRouteHandles(long h, long[] out) { out[0] = NaviEngine.of(h).routeHandle(true); }
	@Implementation protected static NaviStep[] jni_GetPathInfo(long h) { return NaviEngine.of(h).pathInfo(); }
	@Implementation protected static void jni_RegisterCallback(long h, Navigation3D callback) { NaviEngine.of(h).callback = callback; }
	@Implementation protected static boolean jni_StartGuide(long h, int mode) { return NaviEngine.of(h).startGuide(mode); }
	@Implementation protected static boolean jni_StopGuide(long h) { return NaviEngine.of(h).stopGuide(); }
	@Implementation protected static void jni_ResumeGuide(long h) { NaviEngine.of(h).resumeGuide(); }
	@Implementation protected static void jni_PauseGuide(long h) { NaviEngine.of(h).pauseGuide(); }
	@Implementation protected static boolean jni_IsGuiding(long h) { return NaviEngine.of(h).guiding; }
	@Implementation protected static int jni_GetParhID(long h) { return NaviEngine.of(h).pathId; }
	@Implementation protected static void jni_SetGPSData(long h, LocationManagePlugin.GPSData data) { NaviEngine.of(h).setGPSData(data.dLongitude, data.dLatitude); }
	@Implementation protected static boolean jni_SetSimulationSpeed(long h, double speed) { return NaviEngine.of(h).setSimulationSpeed(speed); }
	@Implementation protected static boolean jni_SetSimulationInterval(long h, int interval) { return NaviEngine.of(h).setSimulationInterval(interval); }
	@Implementation protected static void jni_SetDeviateTolerance(long h, double tolerance) { NaviEngine.of(h).deviateTolerance = tolerance; }
	@Implementation protected static double jni_GetCarAngle(long h) { return NaviEngine.of(h).carAngle(); }
	@Implementation protected static boolean jni_GetCarPosition(long h, double[] degree) { return NaviEngine.of(h).carPosition(degree); }
	@Implementation protected static double jni_GetToFinal(long h) { return NaviEngine.of(h).toFinal(); }
	@Implementation protected static double jni_GetToNextRoute(long h) { return NaviEngine.of(h).toNextRoute(); }
	@Implementation protected static String jni_GetRouteName(long h) { return NaviEngine.of(h).routeName(); }
	@Implementation protected static String jni_GetNextRouteName(long h) { return NaviEngine.of(h).nextRouteName(); }
	@Implementation protected static int jni_GetTurnInfo(long h) { return NaviEngine.of(h).turnInfo(); }
	@Implementation protected static boolean jni_CleanPath(long h) { return NaviEngine.of(h).cleanPath(); }
	@Implementation protected static void jni_EnablePanOnGuide(long h, boolean state) { NaviEngine.of(h).panOnGuide = state; }
	@Implementation protected static void jni_SetPathView(long h, boolean view) { NaviEngine.of(h).pathView = view; }
	@Implementation protected static boolean jni_SetCarUpFront(long h, boolean upFront, long map) { return NaviEngine.of(h).setCarUpFront(upFront, map); }
	@Implementation protected static void jni_SetRouteStyle(long h, long style) { NaviEngine.of(h).routeStyle = style; }
	@Implementation protected static void jni_SetHintRouteStyle(long h, long style) { NaviEngine.of(h).hintRouteStyle = style; }
	/**
	 * Empty in this stub, so nothing is drawn or moved.
	 */
	@Implementation protected static void jni_RefreshMap(long h) { }
	@Implementation protected static void jni_LocateMap(long h) { }
}
