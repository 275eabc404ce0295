/*
 * Wraps a native 3D navigation engine held in naviHandle, passing route setup, route analysis and
 * guidance control to Navigation3DNative and drawing the results into a SceneControl's tracking
 * layer. A usual order is setSceneControl and setDatasource, then start, destination and way
 * points, then routeAnalyst, then startGuide and later stopGuide. GPS fixes from
 * LocationManagePlugin may go through an Encryption before reaching the engine, and in guide modes
 * above 1 the orientation sensor's azimuth replaces the engine's car angle. Protected callback
 * methods either move the car marker and camera through posted runnables or post numbered messages
 * to a Handler, whose switch fans them out to NaviListener, FloorChangeListener and
 * AzimuthChangeListener. Tracking-layer items are found by tag strings: the image names for
 * markers and "3d_navi_line" for routes.
 */
package com.torrerio.navi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torrerio.data.AltitudeMode;
import com.torrerio.data.Color;
import com.torrerio.data.Datasource;
import com.torrerio.data.Environment;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.GeoStyle3D;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.plugin.LocationChangedListener;
import com.torrerio.plugin.LocationManagePlugin;
import com.torrerio.plugin.SpeakPlugin;
import com.torrerio.realspace.Camera;
import com.torrerio.realspace.Scene;
import com.torrerio.realspace.SceneControl;

import java.util.ArrayList;
import java.util.Vector;

public class Navigation3D {
	/**
	 * Created in every constructor with locationListener attached; startGuide opens its GPS device
	 * only when autoNavi is true, and stopGuide and finalize close it.
	 */
	private LocationManagePlugin locationPlugin = null;
	// 是否对GPS数字进行加密
	boolean encryptGps = true;
	// 车点图片名称
	private String carPointImage = "navi_car_point.png";
	// 起点图片名称
	private String startPointImage = "navi_start_point.png";
	// 终点图片名称
	private String endPointImage = "navi_end_point.png";
	// 途经点图片名称
	private String wayPointImage = "navi_way_point.png";
	private SceneControl sceneControl = null;
	private Scene scene = null;
	boolean autoRefresh = true;
	boolean pathVisible = true;

	// 方位传感器，用于获取方位信息。
	private SensorManager sensorManager;
	private Sensor orientationSensor;

	// 保存构造该对象的上下文信息
	private Context context;

	// 路网模型是否已加载
	private boolean modelLoaded = false;

	// 方位信息监听器，用于当方位变化时传递新的方位信息，用于设置车头向上等操作。
	private AzimuthChangeListener azimuthListener = null;

	// 导航监听器集合
	private Vector<NaviListener> naviListeners = new Vector<NaviListener>();
	// 用于保存当前导航过程使用的楼层切换监听器
	private Vector<FloorChangeListener> floorChangeListeners = new Vector<FloorChangeListener>();
	/**
	 * When false, startGuide leaves the GPS device closed, so position data has to come in some
	 * other way, such as setGPSData.
	 */
	private boolean autoNavi = true;
	// 车头是否向上
	boolean carUpFront = false;

	/**
	 * Optional; while null, encryptGPS hands back the raw coordinates whatever encryptGps says.
	 */
	Encryption encryption = null;

	/**
	 * Display density from the public constructor, used to scale route line width (10 * density)
	 * and marker size (density / 1.5, so density 3 gives 2.0); the private constructor leaves it
	 * at 1.0.
	 */
	private float density = 1.0f;
	/**
	 * Camera tilt in degrees, used by moveCameraTo both for the horizontal camera offset and as
	 * the Camera's tilt argument.
	 */
	private double tile = 57;
	/**
	 * Camera height added to the car altitude in moveCameraTo; together with tile it sets how far
	 * behind the car the camera sits.
	 */
	private double height = 30;
	boolean panOnGuide = true;
	// 是否已经设置起点
	boolean startPointSet = false;
	private int pathSerial = 0;
	/**
	 * One shared object that refreshNaviInfo overwrites on each update and then hands by reference
	 * to every NaviListener.
	 */
	NaviInfo naviInfo = null;
	ArrayList<Point> points = new ArrayList<Point>();

	private double lastLongitude = 0, lastLatitude = 0, lastX = 0, lastY = 0;
	/**
	 * 用于界面相关的消息
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message codes are local to this class: each case matches the what value set by
			// one sender below, and handling runs on the Looper of the thread that built this
			// object, because the Handler was created without an explicit Looper.
			switch (msg.what) {
			case 65285:
				notifyNaviInfoUpdate();
				break;

			case 65282:
				notifyFloorChange((String) msg.obj);
				break;

			case 65283:
				dispatchNaviStatus(msg.arg1, msg.arg2);
				break;

			case 65286:
				playNaviMessage(msg.obj.toString());
				break;

			case 65284:
				notifyAzimuth(azimuth);
				break;
			}
		}
	};

	/**
	 * Last raw compass reading; getCarAngle returns it directly while sensorAzimuthEnabled is set.
	 */
	private float sensorAzimuth = 0f;
	/**
	 * Starts at -90 so the first compass reading (0 to 360) is always at least 90 away and
	 * triggers a refresh; startGuide resets it to -90 for the same reason.
	 */
	private float lastAzimuth = -90;
	/**
	 * Last angle that was reported to the azimuth listener; naviRefreshCallBack compares against
	 * it and the 65284 handler case reads it when the message is handled.
	 */
	private float azimuth = 0f;
	private boolean sensorAzimuthEnabled = false;
	/**
	 * -1 means not guiding; refreshNaviInfo checks for mode 2 to decide whether to estimate
	 * remaining time.
	 */
	private int guideMode = -1;
	private SensorEventListener sensorListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				sensorAzimuth = event.values[0];
				// Drops jitter: with lastAzimuth 100, a reading of 102 is ignored, while 104 is
				// stored and makes the native map redraw.
				if (Math.abs(sensorAzimuth - lastAzimuth) < 3) {
					return;
				}
				lastAzimuth = sensorAzimuth;
				Navigation3DNative.jni_RefreshMap(naviHandle);
			}
		}
	};
	/**
	 * GPS设备位置变化回调接口。
	 */
	private LocationChangedListener locationListener = new LocationChangedListener() {
		@Override
		public void locationChanged(LocationManagePlugin.GPSData gpsdata, LocationManagePlugin.GPSData tempData) {
		}

		@Override
		public void locationChanged(LocationManagePlugin.GPSData oldGpsData, LocationManagePlugin.GPSData newGpsData,
				boolean locationSuc) {

			// The coordinates are written back into newGpsData itself, so the caller's object
			// holds the encrypted values after this returns.
			double dlongitude = newGpsData.dLongitude;
			double dlatitude = newGpsData.dLatitude;
			Point2D gps = encryptGPS(dlongitude, dlatitude);
			dlongitude = gps.getX();
			dlatitude = gps.getY();
			newGpsData.dLongitude = dlongitude;
			newGpsData.dLatitude = dlatitude;
			Navigation3DNative.jni_SetGPSData(naviHandle, newGpsData);
		}
	};

	/**
	 * 0 stands for "no engine"; most public methods check for it and return a neutral value (null,
	 * false or -1) instead of calling native code.
	 */
	private long naviHandle;
	private long mapHandle;

	/**
	 * Wraps an engine handle that already exists instead of calling jni_New, and keeps mapHandle
	 * for setCarUpFront; density stays at its default here.
	 */
	private Navigation3D(long navi, Context context, long mapHandle) {
		this.naviHandle = navi;
		this.context = context;
		this.mapHandle = mapHandle;
		try {
			SpeakPlugin.getInstance().laugchPlugin();
		} catch (Exception ex) {
			Log.i("Navigation", ex.toString());
		}
		locationPlugin = new LocationManagePlugin();
		locationPlugin.addLocationChangedListener(locationListener);
		Navigation3DNative.jni_RegisterCallback(naviHandle, this);
		sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		naviInfo = new NaviInfo();
	}

	/**
	 * 构造一个三维导航对象。
	 * 
	 * @param context
	 */
	public Navigation3D(Context context) {
		// Creates a fresh native engine; because mapHandle is never set here, it stays 0 for
		// instances built this way.
		this.naviHandle = Navigation3DNative.jni_New();
		this.context = context;
		try {
			SpeakPlugin.getInstance().laugchPlugin();
		} catch (Exception ex) {
			Log.i("Navigation", ex.toString());
		}
		// Density is read here, before any route or marker is drawn, so the first styles already
		// use it.
		density = this.context.getResources().getDisplayMetrics().density;
		locationPlugin = new LocationManagePlugin();
		locationPlugin.addLocationChangedListener(locationListener);
		Navigation3DNative.jni_RegisterCallback(naviHandle, this);
		sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		naviInfo = new NaviInfo();
		Navigation3DNative.jni_RegisterCallback(naviHandle, this);
	}

	/**
	 * Factory for the private constructor, for callers that already hold native engine and map
	 * handles.
	 */
	protected static Navigation3D createInstance(long navi, Context context,
			long mapHandle) {
		return new Navigation3D(navi, context, mapHandle);
	}

	/**
	 * Must run before anything draws routes or markers, since those runnables use scene and
	 * sceneControl directly; only clearRoutes checks scene for null.
	 */
	public void setSceneControl(SceneControl sceneControl) {
		this.sceneControl = sceneControl;
		this.scene = this.sceneControl.getScene();
	}

	/**
	 * 刷新行车路线
	 */
	private void showRoutes() {
		// Routes are fetched on the calling thread; only the scene edits are posted to the scene
		// control.
		final GeoLine3D[] routes = getRoutes();
		if (routes == null) {
			Toast.makeText(context, "附近没有道路，分析失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		// clearRoutes posts its removal before the add runnable below is posted, so old route
		// lines are queued to go before the new ones are added.
		clearRoutes();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// A single style object is shared by every route line in this batch.
				GeoStyle3D geoStyle3D = new GeoStyle3D();
				geoStyle3D.setAltitudeMode(AltitudeMode.ABSOLUTE);
				geoStyle3D.setLineColor(new Color(0, 255, 255));
				geoStyle3D.setLineWidth(10 * density);
				for (int i = 0; i < routes.length; i++) {
					GeoLine3D geoLine3D = routes[i];
					geoLine3D.setStyle3D(geoStyle3D);
					scene.getTrackingLayer().add(geoLine3D, "3d_navi_line");
				}
			}
		};
		sceneControl.postRunnable(runnable);
	}

	/**
	 * 清除/删除GeoLine
	 */
	private void clearRoutes() {
		if (this.scene == null) {
			return;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Walks from the end so removing item i does not shift the indexes still to be
				// checked.
				for (int i = scene.getTrackingLayer().getCount() - 1; i >= 0; i--) {
					if (scene.getTrackingLayer().getTag(i)
							.equals("3d_navi_line")) {
						scene.getTrackingLayer().remove(i);
					}
				}

			}
		};
		sceneControl.postRunnable(runnable);
	}

	public GeoLine3D[] getRoutes() {
		if (naviHandle == 0) {
			return null;
		}

		GeoLine3D[] routes = null;
		// Result is null both when there is no engine and when the count is 0 or less, so callers
		// can't tell those two cases apart.
		int routeCount = Navigation3DNative.jni_GetRouteCount(naviHandle);
		if (routeCount > 0) {
			long[] handles = new long[routeCount];
			Navigation3DNative.jni_GetRouteHandles(naviHandle, handles);
			routes = new GeoLine3D[routeCount];
			for (int i = 0; i < routeCount; i++) {
				// A zero handle leaves a null slot in the array rather than shortening it.
				if (handles[i] != 0) {
					routes[i] = (GeoLine3D) GeoLineConverter.fromHandle(handles[i]);
				}
			}
		}
		return routes;
	}

	public NaviPath getNaviPath() {
		NaviPath naviPath = null;
		if (naviHandle != 0l) {
			NaviStep[] naviSteps = Navigation3DNative
					.jni_GetPathInfo(naviHandle);
			// Copies the native step array into a list for NaviPath; a null from native gives a
			// null path instead of an empty one.
			if (naviSteps == null) {
				return null;
			}
			ArrayList<NaviStep> steps = new ArrayList<NaviStep>();
			for (int i = 0; i < naviSteps.length; i++) {
				steps.add(naviSteps[i]);
			}
			naviPath = new NaviPath(steps);
		}
		return naviPath;
	}

	/**
	 * 开始导航
	 */
	public boolean startGuide(int guideMode) {
		// Modes above 1 use the device compass for the car angle; modes 0 and 1 use the engine's
		// angle in getCarAngle.
		if (guideMode > 1) {
			sensorAzimuthEnabled = true;
			if (sensorManager != null && orientationSensor != null) {
				sensorManager.registerListener(sensorListener,
						orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
				// Reset so the first compass reading after start always refreshes and
				// naviRefreshCallBack reports the next angle that differs from 0 by more than 1.
				lastAzimuth = -90;
				azimuth = 0f;
			}
		} else {
			sensorAzimuthEnabled = false;
		}
		if (naviHandle != 0l) {
			if (autoNavi) {
				locationPlugin.openGpsDevice((LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE));
			}
			// guideMode is stored only when the engine exists, just before the native start call.
			this.guideMode = guideMode;
			return Navigation3DNative.jni_StartGuide(naviHandle, guideMode);
		}
		return false;
	}

	public double getCarAngle() {
		// In compass mode the raw sensor value is returned untouched, with no 90-degree shift.
		if (sensorAzimuthEnabled) {
			return sensorAzimuth;
		}
		double carAngle = 0;
		if (naviHandle != 0l) {
			// Turns the engine angle into a heading by 90 minus the angle: an engine angle of 0
			// gives 90, and 120 gives -30, which the step below turns into 330.
			carAngle = 90 - Navigation3DNative.jni_GetCarAngle(naviHandle);
		}
		// Only negative results are shifted by 360; positive results pass through unchanged.
		if (carAngle < 0) {
			carAngle += 360;
		}
		return carAngle;
	}

	/**
	 * 获取当前的车位置。
	 * 
	 * @return
	 */
	public Point2D getCarPosition() {
		if (naviHandle != 0l) {
			// The native call fills a two-element array in x, y order.
			double[] position = new double[2];
			Navigation3DNative.jni_GetCarPosition(naviHandle, position);
			return new Point2D(position[0], position[1]);
		} else {
			return null;
		}
	}

	/**
	 * 获取当前导航路线的ID。
	 * 
	 * @return
	 */
	public int getPathID() {
		if (naviHandle != 0l) {
			return Navigation3DNative.jni_GetParhID(naviHandle);
		} else {
			return -1;
		}
	}

	/**
	 * 控制在导航过程中车位置是否在地图居中显示
	 * 
	 * @param enabled
	 */
	public void enablePanOnGuide(boolean enabled) {
		if (naviHandle != 0l) {
			Navigation3DNative.jni_EnablePanOnGuide(naviHandle, enabled);
			panOnGuide = enabled;
		}
	}

	/**
	 * 定位地图，即让地图把小车控制在显示范围的中心
	 */
	public void locateMap() {
		if (naviHandle != 0l) {
			Navigation3DNative.jni_LocateMap(naviHandle);
		}
	}

	/**
	 * 获取一个值，该值说明当前导航状态是否已开始，即调用了StartGuide方法但没调用StopGuide
	 * 
	 * @return
	 */
	public boolean isGuiding() {
		if (naviHandle != 0l) {
			return Navigation3DNative.jni_IsGuiding(naviHandle);
		} else {
			return false;
		}

	}

	/**
	 * 清空目标路线，包括起点、wayPoint以及终点
	 */
	public void cleanPath() {
		if (naviHandle != 0l) {
			// Markers, routes and the startPointSet flag are reset only when the native clean
			// reports success, so after a failure the drawings stay as they were.
			if (Navigation3DNative.jni_CleanPath(naviHandle)) {
				removeTrackingItem(startPointImage);
				removeTrackingItem(endPointImage);
				removeTrackingItem(wayPointImage);
				clearRoutes();
				startPointSet = false;
			}

		}
	}

	/**
	 * 终止导航
	 */
	public boolean stopGuide() {
		// The sensor listener is unregistered even when there is no engine, which undoes the
		// registration startGuide makes before it checks the handle.
		if (sensorManager != null && orientationSensor != null) {
			sensorManager.unregisterListener(sensorListener, orientationSensor);
		}
		if (naviHandle != 0l) {
			locationPlugin.closeGpsDevice();
			guideMode = -1;
			return Navigation3DNative.jni_StopGuide(naviHandle);
		} else {
			return false;
		}

	}

	protected void playInfo(String info) {
		// When playSound throws, the exception is swallowed and listeners still get the message.
		try {
			SpeakPlugin.getInstance().playSound(info);
		} catch (Exception e) {
		}
		// Posting to the handler makes onPlayNaviMessage run on the handler's thread, whatever
		// thread called playInfo.
		Message message = messageHandler.obtainMessage();
		message.what = 65286;
		message.obj = info;
		messageHandler.sendMessage(message);
	}

	private void playNaviMessage(final String msg) {
		for (int i = 0; i < naviListeners.size(); i++) {
			naviListeners.get(i).onPlayNaviMessage(msg);
		}
	}

	/**
	 * 设置路线是否可见，true表示可见。
	 * 
	 * @param visible
	 */
	public void setPathVisible(boolean visible) {
		if (naviHandle != 0l) {
			Navigation3DNative.jni_SetPathView(naviHandle, visible);
		}
	}

	public void setEncryption(Encryption encryption) {
		this.encryption = encryption;
	}

	/**
	 * 设置导航时使用的GPS数据。
	 * 
	 * @param gpsData
	 */
	public void setGPSData(LocationManagePlugin.GPSData gpsData) {
		if (gpsData == null) {
			return;
		}
		NavigationExNative.jni_SetGPSData(naviHandle, gpsData);
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs only when the garbage collector finalizes this object, so callers that need the GPS
		// closed promptly should call stopGuide.
		locationPlugin.closeGpsDevice();
		super.finalize();
	}

	/**
	 * 设置存储路网的数据源。
	 * 
	 * @param datasource
	 */
	public void setDatasource(Datasource datasource) {
		// The datasource is passed to the engine by its native handle only.
		long datasourceHandle = NativeHandles.getHandle(datasource);
		Navigation3DNative.jni_SetDatasource(naviHandle, datasourceHandle);
	}

	/**
	 * 在地图上设置一个路径导航的出发点
	 * 
	 * @param x
	 *            点的X坐标
	 * @param y
	 *            点的Y坐标
	 * @param stationID
	 *            点的ID
	 */
	public void setStartPoint(double x, double y, String stationID) {
		// This overload redraws the map natively and does not add a start marker to the scene; the
		// x, y, z overload does the opposite.
		if (naviHandle != 0l) {
			startPointSet = true;
			Navigation3DNative.jni_SetStartPoint(naviHandle, x, y, stationID);
			Navigation3DNative.jni_RefreshMap(naviHandle);
		}
	}

	/**
	 * 在地图上设置一个路径导航的目标点
	 * 
	 * @param x
	 *            点的X坐标
	 * @param y
	 *            点的Y坐标
	 * @param stationID
	 *            点的ID
	 */
	public void setDestinationPoint(double x, double y, String stationID) {
		if (naviHandle != 0l) {
			Navigation3DNative.jni_SetDestinationtPoint(naviHandle, x, y,
					stationID);
			Navigation3DNative.jni_RefreshMap(naviHandle);
		}
	}

	/**
	 * 在地图上设置一个途经点
	 * 
	 * @param x
	 *            点的X坐标
	 * @param y
	 *            点的Y坐标
	 * @param stationID
	 *            点的ID
	 */
	public void addWayPoint(double x, double y, String stationID) {
		if (naviHandle != 0l) {
			if (Navigation3DNative.jni_GetWayPointCount(naviHandle) < 2)
				return;
			Navigation3DNative.jni_AddWayPoint(naviHandle, x, y, stationID);
			Navigation3DNative.jni_RefreshMap(naviHandle);
		}
	}

	/**
	 * 在地图上设置一个路径导航的出发点
	 * 
	 * @param x
	 *            点的X坐标
	 * @param y
	 *            点的Y坐标
	 * @param z
	 *            点的Z坐标
	 */
	public void setStartPoint(double x, double y, double z) {
		if (naviHandle != 0l) {
			startPointSet = true;
			// The marker is drawn at the given coordinates with the start image's file name as its
			// tag, which cleanPath later uses to remove it.
			Navigation3DNative.jni_SetStartPoint(naviHandle, x, y, z);
			drawPointMarker(x, y, z, startPointImage);
		}
	}

	/**
	 * 在地图上设置一个路径导航的目标点
	 * 
	 * @param x
	 *            点的X坐标
	 * @param y
	 *            点的Y坐标
	 * @param z
	 *            点的Z坐标
	 */
	public void setDestinationPoint(double x, double y, double z) {
		if (naviHandle != 0l) {
			Navigation3DNative.jni_SetDestinationtPoint(naviHandle, x, y, z);
			drawPointMarker(x, y, z, endPointImage);
		}
	}

	/**
	 * 在地图上设置一个途经点
	 * 
	 * @param x
	 *            点的X坐标
	 * @param y
	 *            点的Y坐标
	 * @param z
	 *            点的Z坐标
	 */
	public void addWayPoint(double x, double y, double z) {
		if (naviHandle != 0l) {
			if (Navigation3DNative.jni_GetWayPointCount(naviHandle) < 2)
				return;
			Navigation3DNative.jni_AddWayPoint(naviHandle, x, y, z);
			drawPointMarker(x, y, z, wayPointImage);
		}
	}

	/**
	 * 设置当前楼层ID
	 * 
	 * @param floorId
	 */
	public void setCurrentFloorId(String floorId) {
		Navigation3DNative.jni_SetCurrentFloorId(naviHandle, floorId);
	}

	/**
	 * loadModel 加载路网模型
	 */
	private boolean loadModel() {
		// Records the outcome in modelLoaded, which routeAnalyst checks afterwards.
		boolean loadModelFlag = Navigation3DNative.jni_LoadModel(naviHandle);
		if (loadModelFlag) {
			modelLoaded = true;
		} else {
			modelLoaded = false;
			System.out.println("网络模型加载失败");
		}
		return loadModelFlag;
	}

	public boolean routeAnalyst() {
		// The model is loaded again on each analysis, and showRoutes runs only if both the load
		// and the path search succeed.
		loadModel();
		if (modelLoaded) {
			if (Navigation3DNative.jni_FindPath(naviHandle)) {
				showRoutes();
				return true;
			}
		}
		return false;
	}

	public void setIsEncryptGPS(boolean isEncryptGps) {
		this.encryptGps = isEncryptGps;
	}

	public Point2D encryptGPS(double dLongitude, double dLatitude) {
		Point2D gps = new Point2D(dLongitude, dLatitude);
		// When no Encryption is set, or encryption is turned off, the coordinates are returned
		// unchanged.
		if (encryptGps && encryption != null) {
			gps = encryption.encryptGPS(gps);
		}
		return gps;
	}

	public void setTile(double tile) {
		this.tile = tile;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getTile() {
		return tile;
	}

	/**
	 * 从当前跟踪图层中移除指定tag的对象。
	 * 
	 * @param tag
	 */
	private void removeTrackingItem(final String tag) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Removes every item with this tag, looking up the index again after each removal,
				// because removing shifts later items and the same tag can appear more than once.
				int index = scene.getTrackingLayer().indexOf(tag);
				while (index != -1) {
					scene.getTrackingLayer().remove(index);
					index = scene.getTrackingLayer().indexOf(tag);
				}
			}
		};
		sceneControl.postRunnable(runnable);
	}

	protected void naviRefreshCallBack(double longitude, double latitude,
			double altitude, double zOrientation) {
		// Runs the marker and camera update through a posted runnable, then checks the heading for
		// the azimuth listener on the calling thread.
		moveCameraTo(longitude, latitude, altitude, zOrientation);
		float carAngle = (float) getCarAngle();
		// Reports only changes of more than 1 degree: with azimuth 45, an angle of 45.8 is skipped
		// and 46.5 is stored and posted.
		if (Math.abs(carAngle - azimuth) > 1) {
			azimuth = carAngle;
			messageHandler.sendEmptyMessage(65284);
		}
	}

	private void moveCameraTo(final double longitude, final double latitude,
			final double altitude, final double azimuth) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The car marker is drawn inside the same posted runnable as the camera move, so
				// the two change together on the scene thread.
				drawCarMarker(longitude, latitude, altitude, azimuth,
						carPointImage);
				double height = Navigation3D.this.height;
				double tile = Navigation3D.this.tile;
				// 根据视线高度和倾角计算相机相对车位置的经纬度偏移
				double tempAngle = height * Math.tan((tile / 180) * Math.PI)
						/ 6378137 / Math.PI * 180;
				// Worked case with height 30 and tile 57: tan(57°) is about 1.540, so tempAngle is
				// 30 × 1.540 / 6378137 × 180 / π, about 0.000415; with azimuth 90 the angle (90 -
				// 90) is 0, so dx is 0 and dy is about 0.000415, and the camera sits that much
				// lower in latitude than the car.
				double dx = Math.sin(((90 - azimuth) / 180) * Math.PI)
						* tempAngle;
				double dy = Math.cos(((90 - azimuth) / 180) * Math.PI)
						* tempAngle;
				double cameraLongitude = longitude - dx;
				double cameraLatitude = latitude - dy;
				// Stops any inertia movement before the camera is replaced, so leftover motion
				// does not pull the view away from the car.
				scene.stopCameraInteria();
				// The camera is raised height above the car's altitude, faces 90 - azimuth and
				// tilts by tile.
				Camera camera = new Camera(cameraLongitude, cameraLatitude,
						altitude + height, AltitudeMode.ABSOLUTE,
						90 - azimuth, tile);
				scene.setFirstPersonCamera(camera);
			}
		};
		sceneControl.postRunnable(runnable);
	}

	private void drawCarMarker(double longitude, double latitude,
			double altitude, double orientation, final String markerName) {
		String carPointImageFileName = Environment.getConfigFileDirectory()
				+ "Resource/"
				+ markerName;
		// Lifted 0.5 above the given altitude; drawPointMarker uses the altitude as given.
		GeoPoint3D carPointIcon = new GeoPoint3D(longitude, latitude,
				altitude + 0.5);
		GeoStyle3D geoStyle3D = new GeoStyle3D();

		geoStyle3D.setAltitudeMode(AltitudeMode.ABSOLUTE);
		geoStyle3D.setMarkerScale(density / 1.5);
		geoStyle3D.setMarkerFile(carPointImageFileName);
		geoStyle3D.setMarkerAnchorPoint(new Point2D(0.5, 0.5));
		carPointIcon.setStyle3D(geoStyle3D);
		// Replaces an existing item with the same tag instead of adding one, so repeated refreshes
		// keep a single car marker in the layer.
		int index = scene.getTrackingLayer().indexOf(markerName);

		if (index != -1) {
			scene.getTrackingLayer().set(index, carPointIcon);
		} else {
			scene.getTrackingLayer().add(carPointIcon, markerName);
		}

	}

	/**
	 * 该方法在路径规划时用于在路径的地图上绘制出发点、中间点及终点标记。
	 * 
	 * @param longitude
	 *            经度。
	 * @param latitude
	 *            纬度。
	 * @param altitude
	 *            高度。
	 * @param imageName
	 *            标记点图片名称。
	 */
	private void drawPointMarker(double longitude, double latitude,
			double altitude, final String imageName) {
		String pointImageFileName = Environment.getConfigFileDirectory()
				+ "Resource/"
				+ imageName;
		final GeoPoint3D pointIcon = new GeoPoint3D(longitude, latitude, altitude);
		GeoStyle3D geoStyle3D = new GeoStyle3D();

		geoStyle3D.setAltitudeMode(AltitudeMode.ABSOLUTE);
		geoStyle3D.setMarkerScale(density / 1.5);
		geoStyle3D.setMarkerFile(pointImageFileName);
		// The anchor's second value is 0 here, against 0.5 for the car marker.
		geoStyle3D.setMarkerAnchorPoint(new Point2D(0.5, 0));
		pointIcon.setStyle3D(geoStyle3D);
		// Added through postRunnable, after any removal that cleanPath queued. Unlike
		// drawCarMarker it never replaces an existing marker: repeated calls stack markers under
		// the same tag.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				scene.getTrackingLayer().add(pointIcon, imageName);
			}
		};
		sceneControl.postRunnable(runnable);
	}

	public void setFloorChangeListener(FloorChangeListener floorListener) {
		// Null is ignored, and the same listener added twice is notified twice.
		if (floorListener != null) {
			floorChangeListeners.add(floorListener);
		}
	}

	protected void floorChangeCallBack(String floorId) {
		// Like naviStatusCallBack, this only queues a message; listeners are called later from the
		// handler.
		Message message = messageHandler.obtainMessage();
		message.what = 65282;
		message.obj = floorId;
		messageHandler.sendMessage(message);
	}

	private void notifyFloorChange(String floorId) {
		for (int i = 0; i < floorChangeListeners.size(); i++) {
			// Each floor listener gets null as its first argument and the floor id as its second.
			floorChangeListeners.get(i).floorChange(null, floorId);
		}
	}

	protected void diatanceCallBack(double distance) {
		// The distance argument is not used; every figure is read again from the engine in
		// refreshNaviInfo.
		refreshNaviInfo();
	}

	/**
	 * 设置导航时车点方位信息监听器，可用于设置车头向上等操作。
	 * 
	 * @param azimuthListener
	 */
	public void setAzimuthChangeListener(AzimuthChangeListener azimuthListener) {
		this.azimuthListener = azimuthListener;
	}

	private void notifyAzimuth(double azimuth) {
		// Without a listener the azimuth message is dropped and nothing else happens.
		if (azimuthListener != null) {
			azimuthListener.azimuthChange(azimuth);
		}
	}

	public void setIsAutoNavi(boolean isContinuousNavi) {
		autoNavi = isContinuousNavi;
	}

	protected void naviStatusCallBack(int guideStatus, int info) {
		Message message = messageHandler.obtainMessage();
		// The status goes in arg1 and the detail code in arg2; only arg2 decides which listener
		// method runs.
		message.what = 65283;
		message.arg1 = guideStatus;
		message.arg2 = info;
		messageHandler.sendMessage(message);
	}

	private void dispatchNaviStatus(int guideStatus, int info) {
		// Cases 0, 1 and 2 mean start, stop and arrival; any other value notifies nobody.
		switch (info) {
		case 0:// 启动导航
			for (int i = 0; i < naviListeners.size(); i++) {
				naviListeners.get(i).onStartNavi();
			}
			break;
		case 1:// 停止导航
			for (int i = 0; i < naviListeners.size(); i++) {
				naviListeners.get(i).onStopNavi();
			}
			// Once navigation stops, the car marker tag is removed from the tracking layer;
			// arrival below does the same.
			removeTrackingItem(carPointImage);
			break;
		case 2:// 到达目的地
			for (int i = 0; i < naviListeners.size(); i++) {
				naviListeners.get(i).onAarrivedDestination();
			}
			removeTrackingItem(carPointImage);
			break;
		}
	}

	/**
	 * 设置车头向上。
	 * 
	 * @param isCarUpFront
	 */
	public boolean setCarUpFront(boolean isCarUpFront) {
		// carUpFront changes only when the native call succeeds; with the public constructor,
		// mapHandle is passed as 0.
		if (Navigation3DNative.jni_SetCarUpFront(naviHandle, isCarUpFront,
				mapHandle)) {
			carUpFront = isCarUpFront;
			return true;
		} else {
			Log.i("Navigation2", "设置车头向上失败，网络地图不支持地图旋转。");
			return false;
		}
	}

	public boolean getCarUpFront() {
		return carUpFront;
	}

	/**
	 * 设置导航路线风格。
	 * 
	 * @param routeStyle
	 *            路线风格。
	 */
	public void setRouteStyle(GeoStyle routeStyle) {
		// Null resets the engine's route style by passing a 0 handle.
		if (routeStyle == null) {
			Navigation3DNative.jni_SetRouteStyle(naviHandle, 0);
		} else {
			long geoStyleHandle = NativeHandles.getHandle(routeStyle);
			// A style with no native handle is ignored and the current style stays.
			if (geoStyleHandle == 0) {
				return;
			}
			// A clone is handed to the engine and disposed as soon as the native call returns, so
			// the caller's style object is never passed to it.
			GeoStyle style = routeStyle.clone();
			geoStyleHandle = NativeHandles.getHandle(style);
			Navigation3DNative.jni_SetRouteStyle(naviHandle, geoStyleHandle);
			style.dispose();
		}
	}

	/**
	 * 设置引导路线风格。
	 * 
	 * @param hintRouteStyle
	 *            路线风格。
	 */
	public void setHintRouteStyle(GeoStyle hintRouteStyle) {
		// Same steps as setRouteStyle: null resets with 0, a style without a handle is ignored,
		// and otherwise a temporary clone is passed and then disposed.
		if (hintRouteStyle == null) {
			Navigation3DNative.jni_SetHintRouteStyle(naviHandle, 0);
		} else {
			long geoStyleHandle = NativeHandles.getHandle(hintRouteStyle);
			if (geoStyleHandle == 0) {
				return;
			}
			GeoStyle style = hintRouteStyle.clone();
			geoStyleHandle = NativeHandles.getHandle(style);
			Navigation3DNative.jni_SetHintRouteStyle(naviHandle, geoStyleHandle);
			style.dispose();
		}
	}

	private void refreshNaviInfo() {
		double RouteRemainDis;
		double SegRemainDis;
		String CurRoadName;
		String NextRoadName;
		int TurnIcon;
		double Direction;
		double RouteRemainTime = 0;
		// All values are read from the engine on the calling thread, stored into the shared
		// naviInfo, and only the listener notification is posted to the handler.
		RouteRemainDis = Navigation3DNative.jni_GetToFinal(naviHandle);
		SegRemainDis = Navigation3DNative.jni_GetToNextRoute(naviHandle);
		CurRoadName = Navigation3DNative.jni_GetRouteName(naviHandle);
		NextRoadName = Navigation3DNative.jni_GetNextRouteName(naviHandle);
		TurnIcon = Navigation3DNative.jni_GetTurnInfo(naviHandle);
		Direction = Navigation3DNative.jni_GetCarAngle(naviHandle);
		// Maps engine turn codes to icon types: 1 becomes 3, 2 becomes 4, 3 becomes 0, 4 becomes
		// 7, and any other code passes through unchanged.
		switch (TurnIcon) {
		case 1:
			TurnIcon = 3;
			break;
		case 2:
			TurnIcon = 4;
			break;
		case 3:
			TurnIcon = 0;
			break;
		case 4:
			TurnIcon = 7;
			break;
		default:
			break;
		}
		// In guide mode 2 the remaining time stays 0; otherwise it is the remaining distance
		// divided by 60, so 1200 gives 20.
		if (guideMode != 2) {
			RouteRemainTime = RouteRemainDis / 60;
		}

		// The int casts drop fractions, so 1234.9 is stored as 1234.
		naviInfo.RouteRemainDis = (int) RouteRemainDis;
		naviInfo.SegRemainDis = (int) SegRemainDis;
		naviInfo.CurRoadName = CurRoadName;
		naviInfo.NextRoadName = NextRoadName;
		naviInfo.IconType = TurnIcon;
		naviInfo.Direction = Direction;
		naviInfo.RouteRemainTime = RouteRemainTime;
		Message message = messageHandler.obtainMessage();
		message.what = 65285;
		messageHandler.sendMessage(message);
	}

	private void notifyNaviInfoUpdate() {
		// Every listener gets the same naviInfo object, which the next refreshNaviInfo call
		// overwrites.
		for (int i = 0; i < naviListeners.size(); i++) {
			naviListeners.get(i).onNaviInfoUpdate(naviInfo);
		}
	}

	/**
	 * 添加导航监听器
	 * 
	 * @param naviListener
	 */
	public void addNaviInfoListener(NaviListener naviListener) {
		// Null is ignored and duplicates are kept, so a listener added twice gets each event
		// twice.
		if (naviListener != null) {
			naviListeners.add(naviListener);
		}
	}

	public void resumeGuide() {
		Navigation3DNative.jni_ResumeGuide(naviHandle);
	}

	public void pauseGuide() {
		Navigation3DNative.jni_PauseGuide(naviHandle);
	}

	public boolean setSimulationSpeed(double speed) {
		return Navigation3DNative.jni_SetSimulationSpeed(naviHandle, speed);
	}

	public boolean setSimulationInterval(int interval) {
		return Navigation3DNative.jni_SetSimulationInterval(naviHandle,
				interval);
	}
	
    public void setDeviateTolerance(double deviateTolerance){
		Navigation3DNative.jni_SetDeviateTolerance(naviHandle, deviateTolerance);
    }

}
