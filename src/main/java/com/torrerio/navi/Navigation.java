/*
 * Wraps a navigation engine addressed by a long handle. Route setup (start, destination, way and
 * barrier points), route analysis, guidance control and status queries are forwarded to
 * NavigationNative, and most of these return a default when the handle is zero. The constructor
 * opens GPS, registers a location listener and registers this object through jni_RegisterCallback.
 * GPS fixes pass through the optional Encryption before reaching the engine. The callback methods
 * (naviInfoCallBack, naviStatusCallBack, playInfo) post messages to a Handler, so NaviListeners
 * are notified on the Looper thread that created this object; updateInfo refills one shared
 * NaviInfo instance that every onNaviInfoUpdate call receives.
 */
package com.torrerio.navi;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Point2D;
import com.torrerio.plugin.LocationChangedListener;
import com.torrerio.plugin.LocationManagePlugin;
import com.torrerio.plugin.SpeakPlugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 导航总控类，用于导航功能的控制。
 */
public class Navigation {

	/**
	 * <p>
	 * Title: 语音播报的设置
	 * </p>
	 * <p>
	 * Description: 封装语音播报的相关设置参数
	 * </p>
	 */
	public static class SpeechParam implements Serializable {
		/**
		 * <p>
		 * 是否播报路段信息，如主辅路信息，是否为快速路。true ： 播报true为播报路段信息。<br>
		 * false ：不播报路段信息
		 * </p>
		 */
		public boolean bRoadDirection;

		/**
		 * Copies the single flag into a new instance.
		 */
		@Override
		protected Object clone() {
			SpeechParam speechParam = new SpeechParam();
			speechParam.bRoadDirection = this.bRoadDirection;
			return speechParam;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof SpeechParam == false)
				return false;

			SpeechParam speechParam = (SpeechParam) o;
			if (this.bRoadDirection == speechParam.bRoadDirection)
				return true;

			// Reached only when the flags differ; this falls back to Object identity comparison.
			return super.equals(o);
		}
	}

	/**
	 * Zero means no engine. Only the protected no-arg constructor leaves it at zero, and most
	 * public methods then skip the native call.
	 */
	private long nativeHandle;

	private LocationManagePlugin locationPlugin = null;
	boolean carUpFront = false;
	Encryption encryption = null;
	boolean panOnGuideEnabled = true;
	/**
	 * Stays -1 until startGuide stores a mode; updateInfo reads it to choose how remaining time is
	 * derived.
	 */
	private int guideMode = -1;
	NaviInfo naviInfo = null;
	private Vector<NaviListener> listeners = new Vector<NaviListener>();

	// 消息编号：65281 导航状态变化，65282 导航信息刷新，65283 语音播报
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65282:
				naviInfoUpdate();
				break;
			case 65281:
				naviStatusChange(msg.arg1, msg.arg2);
				break;
			case 65283:
				updateMessage(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private Navigation(long nativeHandle, Context context) {
		this.nativeHandle = nativeHandle;
		// Failure to launch the speech plugin is only logged, so construction continues without
		// speech.
		try {
			SpeakPlugin.getInstance().laugchPlugin();
		} catch (Exception e) {
			Log.i("Navigation", e.toString());
		}

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		locationPlugin = new LocationManagePlugin();
		locationPlugin.openGpsDevice(locationManager);

		// locationListener is declared below, but field initializers run before the constructor
		// body, so it is already set here.
		locationPlugin.addLocationChangedListener(locationListener);

		// After this call the engine holds this object for its status, info and speech callbacks.
		NavigationNative.jni_RegisterCallback(nativeHandle, this);
		naviInfo = new NaviInfo();
	}

	private LocationChangedListener locationListener = new LocationChangedListener() {

		@Override
		public void locationChanged(LocationManagePlugin.GPSData prevLastLocation,
				LocationManagePlugin.GPSData lastLocation) {
		}

		// Only this three-argument overload forwards data, and only for GPS fixes; the
		// two-argument overload ignores every update.
		@Override
		public void locationChanged(LocationManagePlugin.GPSData prevLastLocation,
				LocationManagePlugin.GPSData lastLocation, boolean gpsLocation) {

			if (gpsLocation) {
				double dGpsX = lastLocation.dLongitude;
				double dGpsY = lastLocation.dLatitude;

				Point2D point = Navigation.this.encryptGPS(dGpsX, dGpsY);

				// Rewrites the caller's GPSData in place, so anyone else holding this object sees
				// the converted coordinates.
				lastLocation.dLongitude = point.getX();
				lastLocation.dLatitude = point.getY();

				NavigationNative.jni_SetGPSData(nativeHandle, lastLocation);
			}
		}

	};

	protected static Navigation createInstance(long handle, Context context) {
		return new Navigation(handle, context);
	}

	protected Navigation() {
	}

	/**
	 * 设置导航操作的起点
	 * 
	 * @param x
	 *            起点的x坐标，经过度值
	 * @param y
	 *            起点的y坐标，纬度值
	 * @return void
	 */
	public void setStartPoint(double x, double y) {
		if (nativeHandle != 0)
			NavigationNative.jni_SetStartPoint(nativeHandle, x, y);
	}

	/**
	 * 设置导航操作的终点
	 * 
	 * @param x
	 *            终点的x坐标，经过度值
	 * @param y
	 *            终点的y坐标，纬度值
	 * @return void
	 */
	public void setDestinationPoint(double x, double y) {
		if (nativeHandle != 0)
			NavigationNative.jni_SetDestinationtPoint(nativeHandle, x, y);
	}

	/**
	 * 添加途经点
	 * 
	 * @param x
	 *            途经点的x坐标，经过度值
	 * @param y
	 *            途经点的y坐标，纬度值
	 * @return 添加是否成功
	 */
	public boolean addWayPoint(double x, double y) {
		boolean result = false;
		if (nativeHandle != 0)
			result = NavigationNative.jni_AddWayPoint(nativeHandle, x, y);

		return result;
	}

	/**
	 * 路径规划分析，可以根据路径分析类型做不同的分析
	 * 
	 * @param analystType
	 *            路径分析的类型
	 * @return 分析结果，导航对象无效时返回0
	 */
	public int routeAnalyst(int analystType) {
		int routeResult = 0;
		if (nativeHandle != 0)
			routeResult = NavigationNative.jni_RouteAnalyst(nativeHandle,
					analystType);

		return routeResult;
	}

	/**
	 * 获得进行最近一次路径规划分析的路线
	 * 
	 * @return GeoLine
	 */
	public GeoLine getRoute() {
		GeoLine route = null;
		if (nativeHandle != 0) {
			// A zero handle means no route is available, so null is returned.
			long handle = NavigationNative.jni_GetRoute(nativeHandle);
			if (handle != 0)
				route = (GeoLine) GeoLineConverter.fromHandle(handle);
		}

		return route;
	}

	/**
	 * 获得最近一次分析的路径详细信息
	 * 
	 * @return NaviPath
	 */
	public NaviPath getNaviPath() {
		// Returns null both when the handle is zero and when the engine returns no step array.
		NaviStep[] pRouteInfo = null;
		NaviPath naviPath = null;
		if (nativeHandle != 0) {
			pRouteInfo = NavigationNative.jni_GetPathInfo(nativeHandle);
			if (pRouteInfo == null) {
				return null;
			}

			ArrayList<NaviStep> steps = new ArrayList<NaviStep>();
			for (int i = 0; i < pRouteInfo.length; i++) {
				steps.add(pRouteInfo[i]);
			}
			// The NaviPath constructor sums the steps' lengths and times into the path totals.
			naviPath = new NaviPath(steps);
		}

		return naviPath;

	}

	/**
	 * 开始地图导航，根据导航的模拟或实际来判断导航方式。
	 * 
	 * @param mode
	 *            导航方式
	 * @return 是否成功开始导航
	 */
	public boolean startGuide(int mode) {
		if (nativeHandle != 0) {
			// The mode is stored before the start is attempted, so it is kept even if
			// jni_StartGuide returns false.
			this.guideMode = mode;
			// The engine is resumed first and then started with the mode.
			NavigationNative.jni_ResumeGuide(nativeHandle);
			return NavigationNative.jni_StartGuide(nativeHandle, mode);
		}
		return false;

	}

	/**
	 * 获得导航的车头方向
	 * 
	 * @return double 返回当前车头的角度(单位为度)
	 */
	public double getCarAngle() {
		if (nativeHandle != 0)
			return NavigationNative.jni_GetCarAngle(nativeHandle);

		return 0.0;
	}

	/**
	 * 获得车辆的当前位置坐标
	 * 
	 * @return 返回车辆的当前位置，车辆的位置，一个坐标数组，x和y
	 */
	public Point2D getCarPosition() {
		if (nativeHandle != 0) {
			// The engine fills the array with x at index 0 and y at index 1.
			double[] xy = new double[2];
			NavigationNative.jni_GetCarPosition(nativeHandle, xy);

			return new Point2D(xy[0], xy[1]);
		}

		return null;
	}

	public boolean connectNaviData(String path) {
		if (nativeHandle != 0)
			return NavigationNative.jni_ConnectNaviData(nativeHandle, path);

		return false;

	}

	/**
	 * 导航状态下对地图进行平移操作在n秒内启动地图随GPS移动的方式<br>
	 * 运行时效果是，平移地图后一定时间内又回到GPS当前的位置中心<br>
	 * 
	 * @param enable
	 *            是否启用 PanOnGuide 功能
	 * 
	 * @return void
	 */
	public void enablePanOnGuide(boolean enable) {
		if (nativeHandle != 0) {
			NavigationNative.jni_EnablePanOnGuide(nativeHandle, enable);
			// The local flag changes only when the handle is nonzero; isPanOnGuideInside combines
			// it with the engine's own answer.
			this.panOnGuideEnabled = enable;
		}
	}

	/**
	 * 获取是否正在导航<br>
	 * 
	 * @return boolean
	 */
	public boolean isGuiding() {
		if (nativeHandle != 0)
			return NavigationNative.jni_IsGuiding(nativeHandle);

		return false;
	}

	/**
	 * 清除路径规划产生的路径<br>
	 * 
	 * @return void
	 */
	public void cleanPath() {
		if (nativeHandle != 0)
			NavigationNative.jni_CleanPath(nativeHandle);
	}

	/**
	 * 停止车辆导航
	 * 
	 * @return 是否成功停止导航
	 */
	public boolean stopGuide() {
		if (nativeHandle != 0)
			return NavigationNative.jni_StopGuide(nativeHandle);

		return false;
	}

	protected static boolean isPanOnGuideInside(Navigation navigation) {
		return navigation.isPanOnGuideInside();
	}

	protected boolean isPanOnGuideInside() {
		// No zero-handle check here. The result is true only when the engine reports inside and
		// the feature has not been turned off through enablePanOnGuide.
		boolean onGuideInside = NavigationNative.jni_IsPanOnGuideInside(nativeHandle);

		return onGuideInside && panOnGuideEnabled;
	}

	/**
	 * 设置视图大小
	 * 
	 * @param width
	 *            视图宽度
	 * @param height
	 *            视图高度
	 * @return 是否设置成功
	 */
	public boolean setViewSize(int width, int height) {
		if (nativeHandle != 0) {
			return NavigationNative.jni_SetViewSize(nativeHandle, width, height);
		}
		return false;
	}

	/**
	 * 播放语音信息，并通知导航信息监听器
	 * 
	 * @param info
	 *            播报的文字
	 */
	protected void playInfo(String info) {
		// Listeners are notified after playSound returns. If it throws, the exception is dropped
		// and listeners still get the message.
		try {
			// Sound is played on the calling thread; the listener notification that follows is
			// posted to the handler thread.
			SpeakPlugin.getInstance().playSound(info);
		} catch (Exception e) {

		}
		Message msg = new Message();
		msg.what = 65283;
		msg.obj = info;
		handler.sendMessage(msg);
	}

	private void updateMessage(String info) {
		// Runs on the handler thread via message 65283.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onPlayNaviMessage(info);
		}
	}

	/**
	 * 设置路径是否可见。请注意完成路径规划且路径显示完成之后再调用该方法。
	 * 
	 * @param visible
	 *            路径是否可见。
	 */
	public void setPathVisible(boolean visible) {
		if (nativeHandle != 0) {
			NavigationNative.jni_SetPathView(nativeHandle, visible);
		}
	}

	/**
	 * 进行GPS坐标加密
	 * 
	 * @param Longitude
	 *            经度值
	 * @param Latitude
	 *            纬度值
	 * @return 返回加密过后的结果
	 */
	public Point2D encryptGPS(double Longitude, double Latitude) {
		Point2D point2d = new Point2D(Longitude, Latitude);
		// With no Encryption set, the input coordinates come back unchanged in a new Point2D.
		if (encryption != null) {
			return encryption.encryptGPS(point2d);
		} else {
			return point2d;
		}
	}

	/**
	 * 设置加密类对象
	 * 
	 * @param encryption
	 * @return void
	 */
	public void setEncryption(Encryption encryption) {
		this.encryption = encryption;
	}

	/**
	 * 设置GPS数据<br>
	 * 
	 * @param data
	 *            GPS相关数据
	 * @return void
	 */
	public void setGPSData(LocationManagePlugin.GPSData data) {
		if (data == null) {
			return;
		}

		// Unlike locationListener, this passes the data straight to the engine without encryptGPS.
		NavigationNative.jni_SetGPSData(nativeHandle, data);
	}

	/**
	 * 设置导航时，车头是否始终指向上方。
	 * 
	 * @param carUpFront
	 *            是否车头向上。true车头始终指向上方，false正北向上。
	 * @return 方法是否成功执行，如果网络地图不支持地图旋转，则不会成功执行。
	 */
	public boolean setCarUpFront(boolean carUpFront) {
		if (NavigationNative.jni_SetCarUpFront(nativeHandle, carUpFront)) {
			// The cached flag changes only when the engine accepts the setting, so getCarUpFront
			// keeps the last accepted value.
			this.carUpFront = carUpFront;
			return true;
		}

		Log.i("Navigation2", "设置车头向上失败，网络地图不支持地图旋转。");
		return false;
	}

	/**
	 * 获取车头是否向上。
	 * 
	 * @return 车头是否向上。true车头向上，false正北向上。
	 */
	public boolean getCarUpFront() {
		return carUpFront;
	}

	@Override
	protected void finalize() throws Throwable {
		locationPlugin.closeGpsDevice();
		super.finalize();
	}

	/**
	 * 设置导航线段的样式。
	 * 
	 * @param style
	 *            导航线段的样式。
	 */
	public void setRouteStyle(GeoStyle style) {
		if (style == null) {
			// A null style sends handle 0 to the engine.
			NavigationNative.jni_SetRouteStyle(nativeHandle, 0);
			return;
		}

		long styleHandle = NativeHandles.getHandle(style);
		// A style without a handle is ignored and the current route style stays as it was.
		if (styleHandle == 0) {
			return;
		}

		// The engine receives the clone's handle, not the caller's, and the clone is disposed
		// right after the call.
		GeoStyle styleClone = style.clone();
		styleHandle = NativeHandles.getHandle(styleClone);
		NavigationNative.jni_SetRouteStyle(nativeHandle, styleHandle);

		styleClone.dispose();
	}

	protected void naviInfoCallBack() {
		// The refresh happens on the calling thread; listeners are reached later through the
		// handler.
		updateInfo();
	}

	public double getDisToDestination() {
		double disToDestination = 0;
		if (nativeHandle != 0)
			disToDestination = NavigationNative.jni_GetDisToDestination(nativeHandle);

		return disToDestination;
	}

	public double getDisToSwerve() {
		double disToSwerve = 0;
		if (nativeHandle != 0)
			disToSwerve = NavigationNative.jni_GetDisToSwerve(nativeHandle);
		return disToSwerve;
	}

	public String getCurRoadName() {
		String roadName = "";
		if (nativeHandle != 0)
			roadName = NavigationNative.jni_GetCurRoadName(nativeHandle);
		return roadName;
	}

	public String getNextRoadName() {
		String roadName = "";
		if (nativeHandle != 0)
			roadName = NavigationNative.jni_GetNextRoadName(nativeHandle);

		return roadName;
	}

	public int getNaviAction() {
		int naviAction = 0;
		if (nativeHandle != 0)
			naviAction = NavigationNative.jni_GetNaviAction(nativeHandle);

		return naviAction;
	}

	private void updateInfo() {
		double RouteRemainDis = NavigationNative.jni_GetDisToDestination(nativeHandle);
		double SegRemainDis = NavigationNative.jni_GetDisToSwerve(nativeHandle);
		String CurRoadName = NavigationNative.jni_GetCurRoadName(nativeHandle);
		String NextRoadName = NavigationNative.jni_GetNextRoadName(nativeHandle);
		int IconType = NavigationNative.jni_GetNaviAction(nativeHandle);
		double Direction = NavigationNative.jni_GetCarAngle(nativeHandle);
		double time = 0;
		// Modes 0 and 1 divide the remaining distance by 1000 and mode 3 by 80; any other mode
		// leaves 0. For a distance of 5000, modes 0 and 1 give 5 and mode 3 gives 62.5.
		if (guideMode == 0 || guideMode == 1) {
			time = RouteRemainDis / 1000;
		}

		if (guideMode == 3) {
			time = RouteRemainDis / 80;
		}

		// The casts to int truncate, so 1234.9 is stored as 1234.
		naviInfo.RouteRemainDis = (int) RouteRemainDis;
		naviInfo.SegRemainDis = (int) SegRemainDis;
		naviInfo.CurRoadName = CurRoadName;
		naviInfo.NextRoadName = NextRoadName;
		naviInfo.IconType = IconType;
		naviInfo.Direction = Direction;
		naviInfo.RouteRemainTime = time;

		// The same naviInfo object is reused for every update, so a listener that reads it later
		// sees whatever the most recent refresh wrote.
		Message message = new Message();
		message.what = 65282;
		handler.sendMessage(message);
	}

	private void naviInfoUpdate() {
		// Runs on the handler thread and passes every listener the same shared NaviInfo instance.
		for (int i = 0; i < listeners.size(); i++) {
			// 通过回调接口监听监听
			listeners.get(i).onNaviInfoUpdate(naviInfo);
		}
	}

	public int getTimeToDestination(double dis) {
		// Like the other pass-through methods below, this calls the engine without checking for a
		// zero handle.
		return NavigationNative.jni_GetTimeToDestination(nativeHandle, dis);
	}

	public int getPathRoadLevel() {
		return NavigationNative.jni_GetPathRoadLevel(nativeHandle);
	}

	public int getSecondaryAction() {
		return NavigationNative.jni_GetSecondaryAction(nativeHandle);
	}

	public boolean addBarrierPoint(double x, double y) {
		return NavigationNative.jni_AddBarrierPoint(nativeHandle, x, y);
	}

	public boolean clearBarrierPoints() {
		return NavigationNative.jni_ClearBarrierPoints(nativeHandle);
	}

	public boolean addBarrierBound(double x1, double y1, double x2, double y2) {
		return NavigationNative.jni_AddBarrierBound(nativeHandle, x1, y1, x2, y2);
	}

	public boolean clearBarrierBound() {
		return NavigationNative.jni_ClearBarrierBound(nativeHandle);
	}

	public int getAdjust() {
		return NavigationNative.jni_GetAdjustEX(nativeHandle);
	}

	public boolean setSimulationSpeed(double speed) {
		return NavigationNative.jni_SetSimulationSpeed(nativeHandle, speed);
	}

	public boolean setSimulationInterval(int interval) {
		return NavigationNative.jni_SetSimulationInterval(nativeHandle, interval);
	}

	/**
	 * 设置导航语音参数 <br/>
	 * 
	 * @param param
	 *            <p>
	 *            语音播报的详细参数
	 *            </p>
	 */
	public boolean setSpeechParam(SpeechParam param) {
		if (param == null) {
			return false;
		}
		return NavigationNative.jni_SetSpeechParam(nativeHandle, param);
	}

	/**
	 * 添加导航信息监听器
	 * 
	 * @param listener
	 *            导航信息监听器
	 * @return void
	 */
	public void addNaviInfoListener(NaviListener listener) {
		// A null listener is ignored; the same listener can be added more than once and is then
		// called once per registration.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	protected void naviStatusCallBack(int iEventID, int iErrorID) {
		Message message = new Message();
		message.what = 65281;
		// The event ID travels in arg1 and the error ID in arg2; handleMessage passes them to
		// naviStatusChange in that order.
		message.arg1 = iEventID;
		message.arg2 = iErrorID;
		handler.sendMessage(message);
	}

	private void naviStatusChange(int result, int NavigationStatus) {
		// The switch is on the second argument: 0 start, 1 stop, 2 arrival; any other value
		// notifies no one.
		switch (NavigationStatus) {

		case 0:// 开始导航
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onStartNavi();
				// When the first argument is 2, each listener gets onAdjustFailure immediately
				// after its own onStartNavi.
				if (result == 2)
				{
					listeners.get(i).onAdjustFailure();
				}
			}
			break;

		case 1:// 停止导航
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onStopNavi();
			}
			break;

		case 2:
			// 到达终点
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onAarrivedDestination();
			}
			break;
		}
	}

	public void resumeGuide() {
		// Unlike startGuide, this resumes without checking for a zero handle.
		NavigationNative.jni_ResumeGuide(nativeHandle);
	}

	public void pauseGuide() {
		NavigationNative.jni_PauseGuide(nativeHandle);
	}

	public void locateMap() {

		// Only this method in this group checks for a zero handle; pauseGuide and resumeGuide
		// above do not.
		if (nativeHandle != 0) {
			NavigationNative.jni_LocateMap(nativeHandle);
		}
	}
}
