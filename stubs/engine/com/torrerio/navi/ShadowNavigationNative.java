/*
 * Stand-in for the native navigation engine behind NavigationNative (see NaviEngine): a
 * Robolectric shadow that hands each native that Navigation calls on to the engine of its handle.
 * The handle comes from the map; the engine takes any non-zero one.
 */
package com.torrerio.navi;

import com.torrerio.plugin.LocationManagePlugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native looks up the engine for handle h through NaviEngine.of and calls one of its methods
 * or writes one of its fields; no native here creates a handle. jni_RouteAnalyst ignores its
 * method argument and turns the engine's findPath result into 1 or 0. jni_SetDestinationtPoint and
 * jni_SetSpeechParam always return true. jni_SetCarUpFront passes h itself as the map handle, and
 * jni_LocateMap does nothing.
 */
@Implements(value = NavigationNative.class, isInAndroidSdk = false)
public class ShadowNavigationNative {
	@Implementation protected static void jni_SetStartPoint(long h, double x, double y) { NaviEngine.of(h).setStart(x, y, 0, null); }
	@Implementation protected static boolean jni_SetDestinationtPoint(long h, double x, double y) { NaviEngine.of(h).setDestination(x, y, 0, null); return true; }
	@Implementation protected static boolean jni_AddWayPoint(long h, double x, double y) { return NaviEngine.of(h).addWay(x, y, 0, null); }
	@Implementation protected static int jni_RouteAnalyst(long h, int method) { return NaviEngine.of(h).findPath() ? 1 : 0; }
	@Implementation protected static long jni_GetRoute(long h) { return NaviEngine.of(h).routeHandle(false); }
	@Implementation protected static boolean jni_StartGuide(long h, int mode) { return NaviEngine.of(h).startGuide(mode); }
	@Implementation protected static double jni_GetCarAngle(long h) { return NaviEngine.of(h).carAngle(); }
	@Implementation protected static boolean jni_GetCarPosition(long h, double[] degree) { return NaviEngine.of(h).carPosition(degree); }
	@Implementation protected static boolean jni_ConnectNaviData(long h, String uri) { return NaviEngine.of(h).connectNaviData(uri); }
	@Implementation protected static void jni_EnablePanOnGuide(long h, boolean state) { NaviEngine.of(h).panOnGuide = state; }
	@Implementation protected static boolean jni_IsGuiding(long h) { return NaviEngine.of(h).guiding; }
	@Implementation protected static void jni_CleanPath(long h) { NaviEngine.of(h).cleanPath(); }
	@Implementation protected static boolean jni_StopGuide(long h) { return NaviEngine.of(h).stopGuide(); }
	@Implementation protected static boolean jni_SetViewSize(long h, int w, int height) { return NaviEngine.of(h).setViewSize(w, height); }
	@Implementation protected static void jni_SetPathView(long h, boolean view) { NaviEngine.of(h).pathView = view; }
	@Implementation protected static void jni_SetGPSData(long h, LocationManagePlugin.GPSData data) { NaviEngine.of(h).setGPSData(data.dLongitude, data.dLatitude); }
	@Implementation protected static void jni_RegisterCallback(long h, Navigation callback) { NaviEngine.of(h).callback = callback; }
	@Implementation protected static boolean jni_SetCarUpFront(long h, boolean upFront) { return NaviEngine.of(h).setCarUpFront(upFront, h); }
	@Implementation protected static void jni_SetRouteStyle(long h, long style) { NaviEngine.of(h).routeStyle = style; }
	@Implementation protected static double jni_GetDisToDestination(long h) { return NaviEngine.of(h).toFinal(); }
	@Implementation protected static double jni_GetDisToSwerve(long h) { return NaviEngine.of(h).toNextRoute(); }
	@Implementation protected static String jni_GetCurRoadName(long h) { return NaviEngine.of(h).routeName(); }
	@Implementation protected static String jni_GetNextRoadName(long h) { return NaviEngine.of(h).nextRouteName(); }
	@Implementation protected static int jni_GetNaviAction(long h) { return NaviEngine.of(h).turnInfo(); }
	@Implementation protected static void jni_ResumeGuide(long h) { NaviEngine.of(h).resumeGuide(); }
	@Implementation protected static void jni_PauseGuide(long h) { NaviEngine.of(h).pauseGuide(); }
	@Implementation protected static void jni_LocateMap(long h) { }
	@Implementation protected static boolean jni_IsPanOnGuideInside(long h) { return NaviEngine.of(h).panOnGuide; }
	@Implementation protected static NaviStep[] jni_GetPathInfo(long h) { return NaviEngine.of(h).pathInfo(); }
	@Implementation protected static int jni_GetSecondaryAction(long h) { return NaviEngine.of(h).secondaryAction(); }
	@Implementation protected static int jni_GetTimeToDestination(long h, double speed) { return NaviEngine.of(h).timeToDestination(speed); }
	@Implementation protected static int jni_GetPathRoadLevel(long h) { return NaviEngine.of(h).pathRoadLevel(); }
	@Implementation protected static boolean jni_AddBarrierPoint(long h, double x, double y) { return NaviEngine.of(h).addBarrierPoint(x, y); }
	@Implementation protected static boolean jni_ClearBarrierPoints(long h) { return NaviEngine.of(h).clearBarrierPoints(); }
	@Implementation protected static boolean jni_AddBarrierBound(long h, double sx, double sy, double ex, double ey) { return NaviEngine.of(h).addBarrierBound(sx, sy, ex, ey); }
	@Implementation protected static boolean jni_ClearBarrierBound(long h) { return NaviEngine.of(h).clearBarrierBound(); }
	@Implementation protected static int jni_GetAdjustEX(long h) { return NaviEngine.of(h).adjustFailures; }
	@Implementation protected static boolean jni_SetSimulationSpeed(long h, double speed) { return NaviEngine.of(h).setSimulationSpeed(speed); }
	@Implementation protected static boolean jni_SetSimulationInterval(long h, int interval) { return NaviEngine.of(h).setSimulationInterval(interval); }
	@Implementation protected static boolean jni_SetSpeechParam(long h, Navigation.SpeechParam param) { NaviEngine.of(h).speechParam = param; return true; }
}
