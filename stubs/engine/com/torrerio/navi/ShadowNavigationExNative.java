/*
 * Stand-in for the native navigation engine behind NavigationExNative (see NaviEngine): a
 * Robolectric shadow that hands each native that Navigation2 (and setGPSData of Navigation3 and
 * Navigation3D) calls on to the engine of its handle.
 */
package com.torrerio.navi;

import com.torrerio.plugin.LocationManagePlugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native looks up the engine for handle h through NaviEngine.of, then calls one of its
 * methods or writes one of its fields, such as the datasets, barriers, speed field, callback and
 * route style. jni_New is the only native that makes a handle, through NaviEngine.create. Start
 * and destination points are passed on with a zero and a null as the engine's last two arguments.
 * GPS data is cut down to its longitude and latitude. jni_RefreshMap and jni_LocateMap do nothing
 * here.
 */
@Implements(value = NavigationExNative.class, isInAndroidSdk = false)
public class ShadowNavigationExNative {
	@Implementation protected static long jni_New() { return NaviEngine.create(); }
	@Implementation protected static void jni_SetStartPoint(long h, double x, double y) { NaviEngine.of(h).setStart(x, y, 0, null); }
	@Implementation protected static void jni_SetDestinationtPoint(long h, double x, double y) { NaviEngine.of(h).setDestination(x, y, 0, null); }
	@Implementation protected static boolean jni_FindPath(long h) { return NaviEngine.of(h).findPath(); }
	@Implementation protected static long jni_GetRoute(long h) { return NaviEngine.of(h).routeHandle(false); }
	@Implementation protected static NaviStep[] jni_GetPathInfo(long h) { return NaviEngine.of(h).pathInfo(); }
	@Implementation protected static boolean jni_LoadModel(long h) { return NaviEngine.of(h).loadModel(); }
	@Implementation protected static boolean jni_LoadModelFromFile(long h, String path) { return NaviEngine.of(h).loadModelFromFile(path); }
	@Implementation protected static void jni_SetDatasetNetwork(long h, long dataset) { NaviEngine.of(h).networkDataset = dataset; }
	@Implementation protected static void jni_SetDatasetTurn(long h, long dataset) { NaviEngine.of(h).turnDataset = dataset; }
	@Implementation protected static void jni_SetDatasetPoint(long h, long dataset) { NaviEngine.of(h).pointDataset = dataset; }
	@Implementation protected static void jni_SetBarrierNodes(long h, int[] nodes) { NaviEngine.of(h).barrierNodes = nodes; }
	@Implementation protected static void jni_SetBarrierEdges(long h, int[] edges) { NaviEngine.of(h).barrierEdges = edges; }
	@Implementation protected static void jni_SetBarrierPoints(long h, double[] xs, double[] ys) { NaviEngine.of(h).setBarrierPoints(xs, ys); }
	@Implementation protected static void jni_SetSpeedField(long h, String field) { NaviEngine.of(h).speedField = field; }
	@Implementation protected static void jni_RegisterCallback(long h, Navigation2 callback) { NaviEngine.of(h).callback = callback; }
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
	@Implementation protected static boolean jni_GetCarPiexl(long h, int[] xy) { return NaviEngine.of(h).carPixel(xy); }
	@Implementation protected static double jni_GetToFinal(long h) { return NaviEngine.of(h).toFinal(); }
	@Implementation protected static double jni_GetToNextRoute(long h) { return NaviEngine.of(h).toNextRoute(); }
	@Implementation protected static String jni_GetRouteName(long h) { return NaviEngine.of(h).routeName(); }
	@Implementation protected static String jni_GetNextRouteName(long h) { return NaviEngine.of(h).nextRouteName(); }
	@Implementation protected static int jni_GetTurnInfo(long h) { return NaviEngine.of(h).turnInfo(); }
	@Implementation protected static void jni_CleanPath(long h) { NaviEngine.of(h).cleanPath(); }
	@Implementation protected static void jni_EnablePanOnGuide(long h, boolean state) { NaviEngine.of(h).panOnGuide = state; }
	@Implementation protected static boolean jni_IsPanOnGuideInside(long h) { return NaviEngine.of(h).panOnGuide; }
	@Implementation protected static void jni_SetPathView(long h, boolean view) { NaviEngine.of(h).pathView = view; }
	@Implementation protected static boolean jni_SetCarUpFront(long h, boolean upFront, long map) { return NaviEngine.of(h).setCarUpFront(upFront, map); }
	@Implementation protected static void jni_SetRouteStyle(long h, long style) { NaviEngine.of(h).routeStyle = style; }
	@Implementation protected static void jni_RefreshMap(long h) { }
	@Implementation protected static void jni_LocateMap(long h) { }
}
