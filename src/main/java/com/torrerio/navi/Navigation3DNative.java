/*
 * Declares static native navigation bindings whose bodies all live in native code reached through
 * JNI, so the class holds no Java state and each call goes straight across. Apart from jni_New and
 * jni_EncryptGPS, every method takes a long handle as its first argument. Position queries hand
 * back their values in arrays the caller passes in, while status comes back as a boolean or int.
 * JNI binds each method by package, class and method name, so renaming any of them, odd spellings
 * included, makes the call throw UnsatisfiedLinkError.
 */
package com.torrerio.navi;

import com.torrerio.plugin.LocationManagePlugin;

// // C++ JNI导航类
public class Navigation3DNative {
	// //设置起点，终点，途经点
	public static native void jni_SetStartPoint(long handle, double px, double py,
			String scenename);

	public static native void jni_SetDestinationtPoint(long handle, double px,
			double py, String scenename);

	public static native void jni_AddWayPoint(long handle, double px, double py,
			String scenename);

	/**
	 * This overload replaces the scene name with a third double. Because the method name is
	 * overloaded, JNI resolves it through a symbol that also encodes the argument types, so
	 * changing any parameter type here means the native export must change too.
	 */
	public static native void jni_SetStartPoint(long handle, double x, double y,
			double z);

	public static native void jni_SetDestinationtPoint(long handle, double x,
			double y, double z);

	public static native void jni_AddWayPoint(long handle, double x, double y,
			double z);

	// // 路线分析
	public static native int jni_RouteAnalyst(long handle,
			int routeAnalystMethod);

	// //获取最佳路径
	public static native long jni_GetRoute(long handle);

	// //获取路径Num
	public static native int jni_GetRouteCount(long handle);

	// //获取路径数组
	public static native void jni_GetRouteHandles(long handle,
			long[] out);

	// //开始导航
	public static native boolean jni_StartGuide(long handle, int guideMode);

	// //获取动态箭头角度
	public static native double jni_GetCarAngle(long handle);

	// //经纬度形式返回动态箭头位置
	public static native boolean jni_GetCarPosition(long handle, double[] degree);

	// //象素形式返回动态箭头位置(当前视图下)
	public static native boolean jni_GetCarPiexl(long handle, int[] xy);

	// //获取所有的途径点经纬度数（包括起点，终点）
	public static native int jni_GetWayPointCount(long handle);

	// //输入索引值获取结点像素坐标
	public static native void jni_GetWayPoint(long handle, long PathHandle,
			int[] X, int[] Y, int count);

	// //预定方向
	public static native void jni_EnablePanOnGuide(long handle, boolean bState);

	// //是否处于导航状态
	public static native boolean jni_IsGuiding(long handle);

	// //清除当前Path项目内容（包括路线，起始点，途经点，相关路径中间变量设置，并非单纯指清除目录树中Path项，而是Path中的所有项，但不清除模型数据）
	public static native boolean jni_CleanPath(long handle);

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
	public static native void jni_SetGPSDataEx(long handle,
			LocationManagePlugin.GPSData gpsData_Ex);

	// //注册相关的导航回调函数
	public static native void jni_RegisterCallback(long handle,
			Navigation3D callback);

	/**
	 * Takes no handle and returns a long, unlike nearly every other binding in this class.
	 */
	public static native long jni_New();

	public static native boolean jni_LoadModel(long handle);

	public static native boolean jni_LoadModelFromFile(long handle,
			String filepath);

	/**
	 * The datasource arrives as a bare long beside the handle, so the compiler cannot catch the
	 * two being swapped, and argument order must be kept by hand.
	 */
	public static native void jni_SetDatasource(long handle, long datasource);

	public static native void jni_SetCurrentFloorId(long handle, String floorId);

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
	 * Returns the id of the path being guided.
	 */
	public static native int jni_GetParhID(long handle);

	/**
	 * mapHandle is a second raw long after the boolean, so the same care over argument order
	 * applies.
	 */
	public static native boolean jni_SetCarUpFront(long handle,
			boolean bUpFront, long mapHandle);

	public static native void jni_SetSpeedField(long handle, String strSpeedField);

	public static native void jni_SetBarrierNodes(long handle, int[] barrierNodes);

	public static native void jni_SetBarrierEdges(long handle, int[] barrierEdges);

	/**
	 * The X and Y coordinates of the barrier points come in as two separate double arrays rather
	 * than as point objects.
	 */
	public static native void jni_SetBarrierPoints(long handle, double[] barrierPtxs,
			double[] barrierPtys);

	public static native void jni_SetRouteStyle(long handle, long style);

	public static native void jni_SetHintRouteStyle(long handle, long style);

	public static native void jni_ResumeGuide(long handle);

	public static native void jni_PauseGuide(long handle);

	public static native boolean jni_SetSimulationSpeed(long handle, double gpsSpeed);

	public static native boolean jni_SetSimulationInterval(long handle, int gpsInterval);

	public static native void jni_SetDeviateTolerance(long handle, double tolerance);

	/**
	 * Unlike the position queries, which fill arrays supplied by the caller, this returns its
	 * NaviStep array directly.
	 */
	public static native NaviStep[] jni_GetPathInfo(long handle);
}
