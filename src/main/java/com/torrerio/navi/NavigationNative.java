/*
 * Declares JNI bindings with two-double start, destination and waypoint setters, plus queries for
 * distances, road names, actions and travel time. Barriers are built up point by point or bound by
 * bound and cleared with separate calls, rather than set as arrays. Every method takes a long
 * handle first except jni_EncryptGPS. Callbacks go through a Navigation object, and speech
 * settings go through Navigation.SpeechParam.
 */
package com.torrerio.navi;

import com.torrerio.plugin.LocationManagePlugin;

// // C++ JNI导航类
class NavigationNative {
	// //设置起点，终点，途经点
	public static native void jni_SetStartPoint(long handle, double px, double py);

	/**
	 * This class is package-private, so only code in com.torrerio.navi can call these bindings.
	 * Unlike jni_SetStartPoint, setting the destination and adding a waypoint return a boolean.
	 */
	public static native boolean jni_SetDestinationtPoint(long handle, double px,
			double py);

	public static native boolean jni_AddWayPoint(long handle, double px, double py);

	// // 路线分析
	public static native int jni_RouteAnalyst(long handle, int routeAnalystMethod);

	// //获取最佳路径
	public static native long jni_GetRoute(long handle);

	// //开始导航
	public static native boolean jni_StartGuide(long handle, int guideMode);

	// //获取动态箭头角度
	public static native double jni_GetCarAngle(long handle);

	// //经纬度形式返回动态箭头位置
	public static native boolean jni_GetCarPosition(long handle, double[] degree);

	// //设置导航数据(需包含鸣笛、红绿灯信息)
	public static native boolean jni_ConnectNaviData(long handle, String uri);

	public static native void jni_EnablePanOnGuide(long handle, boolean bState);

	// //是否处于导航状态
	public static native boolean jni_IsGuiding(long handle);

	// //清除当前Path项目内容（包括路线，起始点，途经点，并非单纯指清除目录树中Path项，而是Path中的所有项，但不清除模型数据）
	public static native void jni_CleanPath(long handle);

	// //停止导航
	public static native boolean jni_StopGuide(long handle);

	// //设置场景View大小
	public static native boolean jni_SetViewSize(long handle, int w, int h);

	public static native void jni_SetPathView(long handle, boolean bPathView);

	// //经度度转化为3dmax值
	public static native boolean jni_EncryptGPS(double[] osGps);

	// //添加GPS信息
	public static native void jni_SetGPSData(long handle, LocationManagePlugin.GPSData gpsData);

	// //注册相关的导航回调函数
	public static native void jni_RegisterCallback(long handle, Navigation callback);

	/**
	 * Takes no map handle, unlike the jni_SetCarUpFront of the other navigation bindings.
	 */
	public static native boolean jni_SetCarUpFront(long handle, boolean bUpFront);

	public static native void jni_SetRouteStyle(long handle, long style);

	/**
	 * The distance to the destination and the distance to the next swerve come back as doubles,
	 * and the road names below come back as strings.
	 */
	public static native double jni_GetDisToDestination(long handle);

	public static native double jni_GetDisToSwerve(long handle);

	public static native String jni_GetCurRoadName(long handle);

	public static native String jni_GetNextRoadName(long handle);
	
	/**
	 * The navigation action is an int code. Its meaning is set on the native side, and
	 * jni_GetSecondaryAction below returns a second int.
	 */
	public static native int jni_GetNaviAction(long handle);

	public static native void jni_ResumeGuide(long handle);

	public static native void jni_PauseGuide(long handle);

	public static native void jni_LocateMap(long handle);

	public static native boolean jni_IsPanOnGuideInside(long handle);

	/**
	 * The path steps come back directly as a NaviStep array.
	 */
	public static native NaviStep[] jni_GetPathInfo(long handle);

	public static native int jni_GetSecondaryAction(long handle);

	// 以当前行驶点并按照所给的行驶速度和路网数据来计算到达目的地点的时间，单位为秒
	public static native int jni_GetTimeToDestination(long handle, double speed);

	public static native int jni_GetPathRoadLevel(long handle);

	// 设置障碍物点
	public static native boolean jni_AddBarrierPoint(long handle, double sx, double sy);

	public static native boolean jni_ClearBarrierPoints(long handle);
	
	/**
	 * A barrier bound takes a start pair sx, sy and an end pair ex, ey as four doubles.
	 */
	public static native boolean jni_AddBarrierBound(long handle, double sx,
			double sy, double ex, double ey);

	public static native boolean jni_ClearBarrierBound(long handle);

	public static native int jni_GetAdjustEX(long handle);
	
	/**
	 * Both simulation setters return a boolean that the caller can check.
	 */
	public static native boolean jni_SetSimulationSpeed(long handle,double speed);
	
	public static native boolean jni_SetSimulationInterval(long handle,int interval);
	
	/**
	 * Speech settings are passed as one Navigation.SpeechParam object rather than as separate
	 * values.
	 */
	public static native boolean jni_SetSpeechParam(long handle,Navigation.SpeechParam param);
}
