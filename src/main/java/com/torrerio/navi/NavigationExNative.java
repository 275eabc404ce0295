/*
 * Declares static JNI bindings for navigation over network data, with start and destination given
 * as two doubles and no waypoint or scene-name forms. The native side is given network, turn and
 * point datasets, plus navigation data by URI. Each of these calls is keyed by the long handle
 * that every method but jni_New and jni_EncryptGPS takes first. Callbacks are registered with a
 * Navigation2 object.
 */
package com.torrerio.navi;

import com.torrerio.plugin.LocationManagePlugin;

/**
 * JNI looks these methods up by the fully qualified name com.torrerio.navi.NavigationExNative, so
 * moving or renaming the class breaks every binding.
 */
public class NavigationExNative {
	// //设置起点，终点
	public static native void jni_SetStartPoint(long handle, double px, double py);

	public static native void jni_SetDestinationtPoint(long handle, double px,
			double py);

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

	// //象素形式返回动态箭头位置(当前视图下)
	public static native boolean jni_GetCarPiexl(long handle, int[] xy);

	// //设置导航数据(需包含鸣笛、红绿灯信息)
	public static native boolean jni_ConnectNaviData(long handle, String uri);

	// //断开与导航数据库链接，若成功返回true，否则false
	public static native boolean jni_DisconnectNaviData(long handle);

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

	// //添加GPS信息(扩展）
	public static native void jni_SetGPSDataEx(long handle, LocationManagePlugin.GPSData gpsData_Ex);

	// //注册相关的导航回调函数
	public static native void jni_RegisterCallback(long handle, Navigation2 callback);

	/**
	 * Needs no handle and returns a long; besides jni_EncryptGPS, it is the only binding here that
	 * skips the handle.
	 */
	public static native long jni_New();

	// 加载模型
	public static native boolean jni_LoadModel(long handle);

	public static native boolean jni_LoadModelFromFile(long handle, String filepath);

	/**
	 * 设置路网数据集
	 */
	public static native void jni_SetDatasetNetwork(long handle, long datasetHandle);

	/**
	 * 设置转向数据集
	 */
	public static native void jni_SetDatasetTurn(long handle, long datasetHandle);

	/**
	 * jni_FindPath reports success as a boolean, while jni_RouteAnalyst above returns an int.
	 */
	public static native boolean jni_FindPath(long handle);

	public static native int jni_GetTurnInfo(long handle);

	public static native double jni_GetToNextRoute(long handle);

	public static native double jni_GetToFinal(long handle);

	public static native String jni_GetRouteName(long handle);

	public static native String jni_GetNextRouteName(long handle);

	public static native void jni_RefreshMap(long handle);

	public static native void jni_LocateMap(long handle);

	public static native boolean jni_IsPanOnGuide(long handle);

	public static native boolean jni_IsPanOnGuideInside(long handle);

	/**
	 * Like the network and turn datasets, the point dataset is passed as a raw long beside the
	 * handle, so the two longs must not be swapped.
	 */
	public static native void jni_SetDatasetPoint(long handle, long pointDatasetHandle);

	/**
	 * Returns the id of the path being guided.
	 */
	public static native int jni_GetParhID(long handle);

	/**
	 * mapHandle is a second long, placed after the boolean.
	 */
	public static native boolean jni_SetCarUpFront(long handle, boolean bUpFront,
			long mapHandle);

	public static native void jni_SetSpeedField(long handle, String strSpeedField);

	public static native void jni_SetBarrierNodes(long handle, int[] barrierNodes);

	public static native void jni_SetBarrierEdges(long handle, int[] barrierEdges);

	/**
	 * Barrier points arrive as separate x and y double arrays.
	 */
	public static native void jni_SetBarrierPoints(long handle, double[] barrierPtxs,
			double[] barrierPtys);

	public static native void jni_SetRouteStyle(long handle, long style);

	/**
	 * Resume and pause return void, so they report no status.
	 */
	public static native void jni_ResumeGuide(long handle);

	public static native void jni_PauseGuide(long handle);

	public static native boolean jni_SetSimulationSpeed(long handle, double gpsSpeed);

	public static native boolean jni_SetSimulationInterval(long handle, int gpsInterval);

	public static native void jni_SetDeviateTolerance(long handle, double tolerance);

	/**
	 * Returns the path steps as a NaviStep array rather than through a caller array.
	 */
	public static native NaviStep[] jni_GetPathInfo(long handle);
}
