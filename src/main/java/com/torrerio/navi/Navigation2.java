/*
 * Wraps a native navigation engine reached through a handle. Callers supply datasets, a loaded
 * model, start and end points and barriers, run route analysis and then start guiding; while
 * guiding, GPS fixes or orientation readings flow into the engine and the car is drawn on the map
 * canvas. Incoming fixes pass through encryptGPS before jni_SetGPSData. The callback methods and
 * playInfo store values in fields and post a message code, and the Handler reads those fields and
 * notifies listeners on the thread that built this object. Route analysis is refused until load or
 * loadModel succeeds, and guideType holds the current mode, with -1 meaning not guiding.
 */
package com.torrerio.navi;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.plugin.LocationChangedListener;
import com.torrerio.plugin.LocationManagePlugin;
import com.torrerio.plugin.SpeakPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

public class Navigation2 {
	/**
	 * Native engine handle. Many methods check it for 0 and then do nothing or return null, false
	 * or -1.
	 */
	private long m_handle;// 路径规划指针
	private Context m_Ctx;
	/**
	 * Native map handle, passed only to jni_SetCarUpFront in this class.
	 */
	private long m_pUGCMap;
	private LocationManagePlugin m_gpsManager = null;
	/**
	 * When true and an Encryption is set, encryptGPS transforms each automatic fix.
	 */
	boolean bEncryptGPS = true;

	/**
	 * When null, drawCar loads this from the assets; setCarPicture can replace it.
	 */
	private Bitmap carBmp = null;
	private Bitmap roadBmp = null;
	private Bitmap leftBmp = null;
	private Bitmap rightBmp = null;
	private Bitmap straightBmp = null;
	private Bitmap backBmp = null;
	private Bitmap iconInfoBmp = null;

	/**
	 * Display density, used by drawCar to turn carWidth and carHeight from dp into pixels.
	 */
	private float screenDensity = 1f;
	private float carWidth = 40f;// 设置车的图标的宽度
	private float carHeight = 40f;// 设置车的图标的高度

	int naviInfoAlpha = 220;// - 道路信息背景图片透明度
	int iconInfoAlpha = 220;// - 方向信息背景图片透明度
	int iconInfoX = 10;// - 方向信息图片左上角位置X
	int iconInfoY = 10;// - 方向信息图片左上角位置Y
	int iconInfoWidth = 90;// - 方向信息宽度
	int iconInfoHeight = 90;

	int naviInfoX = 110;// - 道路信息左上角位置X
	int naviInfoY = 10;// - 道路信息左上角位置Y
	int naviInfoWidth = 220;// - 道路信息图片宽度
	int naviInfoHeight = 90;// - 道路信息图片高度

	boolean isNaviInfoVisible = true;// - 道路信息是否可见
	boolean isIconInfoVisible = true;// - 方向信息是否可见

	private boolean isModelLoaded = false; // 标识当前路径规划模型是否已经成功加载

	/**
	 * startGuide sets this for modes above 1. getCarAngle then returns the sensor azimuth instead
	 * of the engine angle.
	 */
	private boolean bSensorAngle = false;// 是否使用传感器角度
	/**
	 * drawCar draws the accuracy circle only in mode 2. updateNaviInfo derives a remaining time
	 * only for modes 0, 1 and 3.
	 */
	private int guideType = -1;// 导航方式，-1 表示未导航
	private SensorManager m_sensorManager;
	private float m_fAngle = 0;// 传感器角度
	/**
	 * Angle of the last orientation reading that triggered a refresh. Readings within 3 degrees of
	 * it are ignored.
	 */
	private float m_fLastAngle = -90f;// 上一次传感器的角度
	/**
	 * Car angle last posted through the azimuth message. The Handler reads this field at dispatch,
	 * so listeners get the newest value rather than the value at posting time.
	 */
	private float m_fLastCarAngle = 0;// 上一次车的角度
	private Sensor m_sensor;

	// 通知外界接口实例
	private ClimbChangeListener m_climbListener = null;
	private DistanceChangeListener m_distanceListener = null;
	private AzimuthChangeListener m_azimuthListener = null;

	private NavigationStatusListener m_statusListener = null;

	/**
	 * Listeners are notified in insertion order.
	 */
	private Vector<NaviListener> m_vNaviListeners = new Vector<NaviListener>();

	// 坡度、剩余距离缓存
	private double m_dClimb = 0;
	/**
	 * The callbacks fill these and the Handler reads them later, so a value overwritten before
	 * dispatch is not delivered.
	 */
	private double m_dAltitude = 0;
	private double m_dDistance = 0;

	// 是否自动更新gps数据
	private boolean m_bAutoNavi = true;
	// 车头朝上
	boolean bCarUp = false;

	Encryption m_encryption = null;// 设置加密接口

	// 导航时是否自动平移
	boolean m_panOnGuideEnabled = true;

	// 车位置的点大小
	private int m_carRadius = 0;

	// 导航路径消息传递结构体
	NaviInfo m_naviInfo = null;

	// 路径分析参数
	private int[] barrierNodes = null;
	/**
	 * These hold copies of the arrays last passed to the setters, so later changes to the caller's
	 * arrays do not affect them.
	 */
	private int[] barrierEdges = null;
	private Point2Ds barrierPoints = null;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructed this object. Each message code maps to one notify method, and unknown codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65281:
				notifyClimbChange();
				break;
			case 65282:
				notifyDistanceChange();
				break;
			case 65283:
				notifyNaviStatus(msg.arg1, msg.arg2);
				break;
			case 65284:
				notifyAzimuthChange(m_fLastCarAngle);
				break;
			case 65285:
				notifyNaviInfoUpdate();
				break;
			case 65286:
				// obj is the text that playInfo posted.
				notifyNaviMessage(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// m_fAngle is updated before the threshold test, so getCarAngle sees every reading
			// even when no refresh follows. Example: last 10 and new 11.5 differ by 1.5, so the
			// method returns early; new 14 differs by 4, becomes the last angle and refreshes the
			// map.
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				m_fAngle = event.values[0];
				if (Math.abs(m_fAngle - m_fLastAngle) < 3.0f) {
					return;
				}
				m_fLastAngle = m_fAngle;
				NavigationExNative.jni_RefreshMap(m_handle);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	private LocationChangedListener locationListener = new LocationChangedListener() {

		// Only the three-argument overload forwards fixes; this one ignores them.
		@Override
		public void locationChanged(LocationManagePlugin.GPSData gpsLastData, LocationManagePlugin.GPSData gpsData) {
		}

		@Override
		public void locationChanged(LocationManagePlugin.GPSData gpsLastData, LocationManagePlugin.GPSData gpsData,
				boolean gpsLocation) {
			double x = gpsData.dLongitude;
			double y = gpsData.dLatitude;

			// The converted coordinates are written back into the passed GPSData object itself
			// before it goes to the engine.
			Point2D pt2D = encryptGPS(x, y);

			gpsData.dLongitude = pt2D.getX();
			gpsData.dLatitude = pt2D.getY();

			NavigationExNative.jni_SetGPSData(m_handle, gpsData);
		}
	};

	/**
	 * A failure to launch the speech plugin is logged and construction continues. The location
	 * listener is attached here, but only startGuide opens the GPS device.
	 */
	private Navigation2(long handle, Context context, long ugcmap) {
		m_handle = handle;
		m_Ctx = context;
		m_pUGCMap = ugcmap;
		try {
			SpeakPlugin.getInstance().laugchPlugin();
		} catch (Exception e) {
			Log.i("Navigation", e.toString());
		}

		m_gpsManager = new LocationManagePlugin();

		m_gpsManager.addLocationChangedListener(locationListener);

		// 注册jni回调的接口
		NavigationExNative.jni_RegisterCallback(handle, this);

		screenDensity = m_Ctx.getResources().getDisplayMetrics().density;

		m_sensorManager = (SensorManager) m_Ctx
				.getSystemService(Context.SENSOR_SERVICE);
		m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		m_naviInfo = new NaviInfo();
	}

	/**
	 * Creates only a native handle. Context, GPS manager, sensors and NaviInfo stay unset, so
	 * methods that use them need an instance from createInstance.
	 */
	protected Navigation2() {
		m_handle = NavigationExNative.jni_New();
	}

	protected static Navigation2 createInstance(long navi, Context ctx,
			long resourcehandle) {
		return new Navigation2(navi, ctx, resourcehandle);
	}

	/**
	 * 获取导航线路
	 */
	public GeoLine getRoute() {
		if (m_handle == 0) {
			return null;
		}
		long ret = NavigationExNative.jni_GetRoute(m_handle);
		// A zero route handle from the engine yields null.
		return ret != 0 ? (GeoLine) GeoLineConverter.fromHandle(ret) : null;
	}

	/**
	 * 获取导航路径信息
	 */
	public NaviPath getNaviPath() {
		if (m_handle == 0) {
			return null;
		}
		NaviStep[] ret = NavigationExNative.jni_GetPathInfo(m_handle);
		if (ret == null)
			return null;
		// An empty step array gives a path with no steps.
		ArrayList<NaviStep> steps = new ArrayList<NaviStep>();
		for (int i = 0; i < ret.length; i++) {
			steps.add(ret[i]);
		}
		return new NaviPath(steps);
	}

	/**
	 * 开始导航
	 * 
	 * @param mode
	 *            导航模式
	 */
	public boolean startGuide(int mode) {
		// Modes above 1 take the car angle from the orientation sensor. Resetting the last angles
		// makes the first reading compare with -90 and 0 rather than with values left from an
		// earlier guide.
		if (mode > 1) {
			bSensorAngle = true;
			if (m_sensorManager != null && m_sensor != null) {
				m_sensorManager.registerListener(sensorListener, m_sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
				m_fLastAngle = -90;
				m_fLastCarAngle = 0;
			}
		} else {
			bSensorAngle = false;
		}
		if (m_handle != 0) {
			// Automatic mode opens the GPS device. With setIsAutoNavi(false), fixes must come
			// through setGPSData.
			if (m_bAutoNavi) {
				LocationManager locationManager = (LocationManager) m_Ctx
						.getSystemService(Context.LOCATION_SERVICE);
				m_gpsManager.openGpsDevice(locationManager);
			}

			// guideType changes only when a handle exists.
			guideType = mode;
			return NavigationExNative.jni_StartGuide(m_handle, mode);
		}
		return false;
	}

	/**
	 * 获取车的角度
	 */
	public double getCarAngle() {
		if (bSensorAngle) {
			return m_fAngle;
		}
		double fAngle = 0.0;
		if (m_handle != 0) {
			// The engine angle becomes 90 minus itself and is wrapped into positive degrees.
			// Example: engine 30 gives 60; engine 120 gives -30, then 330.
			fAngle = 90 - NavigationExNative.jni_GetCarAngle(m_handle);
		}

		if (fAngle < 0)
			fAngle += 360;
		return fAngle;
	}

	/**
	 * 获取车的位置
	 */
	public Point2D getCarPosition() {
		Point2D carPosition = null;
		if (m_handle != 0) {
			double[] arCarPos = new double[2];
			// The engine fills index 0 with x and index 1 with y.
			NavigationExNative.jni_GetCarPosition(m_handle, arCarPos);
			carPosition = new Point2D(arCarPos[0], arCarPos[1]);
		}
		return carPosition;
	}

	/**
	 * 获取导航路由ID
	 */
	public int getPathID() {
		if (m_handle != 0) {
			return NavigationExNative.jni_GetParhID(m_handle);
		}
		return -1;
	}

	/**
	 * 获取车在屏幕上的位置
	 */
	private Point getCarPixel() {
		if (m_handle != 0) {
			int[] center = new int[3];
			// The engine fills x, y and a radius. The radius is kept in m_carRadius for the circle
			// drawn in mode 2.
			NavigationExNative.jni_GetCarPiexl(m_handle, center);
			Point pt = new Point(center[0], center[1]);
			m_carRadius = center[2];
			return pt;
		}
		return null;
	}

	/**
	 * 设置导航时是否自动跟随车进行平移
	 * 
	 * @param enabled
	 *            true:自动平移;false:不平移，默认为true
	 */
	public void enablePanOnGuide(boolean enabled) {
		if (m_handle != 0) {
			NavigationExNative.jni_EnablePanOnGuide(m_handle, enabled);
			// The field changes only when a handle exists, so it stays in step with the engine
			// setting that drawCar checks.
			m_panOnGuideEnabled = enabled;
		}
	}

	/**
	 * 定位车所在的图层
	 */
	public void locateMap() {
		if (m_handle != 0) {
			NavigationExNative.jni_LocateMap(m_handle);
		}
	}

	/**
	 * 是否正在导航
	 */
	public boolean isGuiding() {
		if (m_handle != 0) {
			return NavigationExNative.jni_IsGuiding(m_handle);
		}
		return false;
	}

	/**
	 * 清除上一次的路径规划结果
	 */
	public void cleanPath() {
		if (m_handle != 0) {

			NavigationExNative.jni_CleanPath(m_handle);
		}
	}

	/**
	 * 停止导航
	 */
	public boolean stopGuide() {
		// The sensor listener is removed before the handle check. Setting guideType to -1 makes
		// updateNaviInfo report a remaining time of 0.
		if (m_sensorManager != null && m_sensor != null) {
			m_sensorManager.unregisterListener(sensorListener, m_sensor);
		}

		if (m_handle != 0) {

			m_gpsManager.closeGpsDevice();
			guideType = -1;
			return NavigationExNative.jni_StopGuide(m_handle);
		}
		return false;
	}

	/**
	 * 播放导航信息
	 */
	protected void playInfo(String strMsg) {
		try {
			// An exception from speaking is swallowed. Listeners still get the message.
			SpeakPlugin.getInstance().playSound(strMsg);
		} catch (Exception e) {

		}

		Message msg = new Message();
		msg.what = 65286;
		msg.obj = strMsg;
		handler.sendMessage(msg);
	}

	/**
	 * Runs on the Handler's thread, once per listener in list order.
	 */
	private void notifyNaviMessage(String strMsg) {
		for (int i = 0; i < m_vNaviListeners.size(); i++) {
			m_vNaviListeners.get(i).onPlayNaviMessage(strMsg);
		}
	}

	/**
	 * 设置路径是否可视
	 */
	public void setPathVisible(boolean visible) {
		if (m_handle != 0) {

			NavigationExNative.jni_SetPathView(m_handle, visible);
		}
	}

	public void setEncryption(Encryption encryption) {
		m_encryption = encryption;
	}

	/**
	 * Null is ignored. The data reaches the engine unchanged, without passing through encryptGPS.
	 */
	public void setGPSData(LocationManagePlugin.GPSData gpsData) {
		if (gpsData == null) {
			return;
		}
		NavigationExNative.jni_SetGPSData(m_handle, gpsData);
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the GPS device when the object is collected.
		m_gpsManager.closeGpsDevice();

		super.finalize();
	}

	/**
	 * 设置网络数据集
	 */
	public void setNetworkDataset(DatasetVector dataset) {
		// Passes the dataset's native handle, with no check of m_handle.
		NavigationExNative.jni_SetDatasetNetwork(m_handle, NativeHandles.getHandle(dataset));
	}

	/**
	 * 设置转向表数据集
	 */
	public void setTurnDataset(DatasetVector dataset) {
		long handle = NativeHandles.getHandle(dataset);
		NavigationExNative.jni_SetDatasetTurn(m_handle,handle);
	}

	/**
	 * 设置点数据集
	 */
	public void setDatasetPoint(DatasetVector dataset) {
		long handle = NativeHandles.getHandle(dataset);
		NavigationExNative.jni_SetDatasetPoint(m_handle, handle);
	}

	public boolean load() {
		// isModelLoaded mirrors the latest load attempt, so a failed reload blocks routeAnalyst
		// until a load succeeds again.
		boolean loaded = NavigationExNative.jni_LoadModel(m_handle);
		if (loaded) {
			isModelLoaded = true;
		} else {
			isModelLoaded = false;
		}
		return loaded;
	}

	/**
	 * 加载路径规化模型
	 * 
	 * @param strFilePath
	 *            保存模型内容的文件，它一般是之前保存的路径规划模型结果文件。
	 */
	public boolean loadModel(String strFilePath) {
		boolean ok = NavigationExNative.jni_LoadModelFromFile(m_handle,
				strFilePath);
		if (ok) {
			isModelLoaded = true;
		} else {
			isModelLoaded = false;
		}
		return ok;
	}

	/**
	 * 设置用于路径规划的起点
	 * 
	 * @param dPointX
	 *            起点所在坐标的 x 值
	 * @param dPointY
	 *            起点所在坐标的 y 值
	 */
	public void setStartPoint(double dPointX, double dPointY) {
		if (m_handle != 0) {
			NavigationExNative.jni_SetStartPoint(m_handle, dPointX, dPointY);
		}
	}

	/**
	 * 设置用于路径规划的终点
	 * 
	 * @param dPointX
	 *            终点所在坐标的 x 值
	 * @param dPointY
	 *            终点所在坐标的 y 值
	 */
	public void setDestinationPoint(double dPointX, double dPointY) {
		if (m_handle != 0) {
			NavigationExNative.jni_SetDestinationtPoint(m_handle, dPointX, dPointY);
		}
	}

	/**
	 * 进行路径规划
	 */
	public boolean routeAnalyst() {
		boolean bOk = false;

		// The && short-circuit skips jni_FindPath when no model is loaded. A successful search
		// still returns false if the engine yields no route.
		if (isModelLoaded && NavigationExNative.jni_FindPath(m_handle)) {
			if (getRoute() != null) {
				bOk = true;
			}
		}

		return bOk;
	}

	public void setIsEncryptGPS(boolean bEncrypt) {
		bEncryptGPS = bEncrypt;
	}

	public Point2D encryptGPS(double x, double y) {
		Point2D pt2D = new Point2D(x, y);
		// Without an Encryption, or with encryption turned off, a new point with the same
		// coordinates is returned.
		if (bEncryptGPS && m_encryption != null)
			return m_encryption.encryptGPS(pt2D);
		else
			return pt2D;
	}

	/**
	 * Static drawing entry point that passes on the map canvas and its current rotation.
	 */
	protected static void onDraw(Navigation2 nav, Canvas locCanvas,
			double mapAngle) {
		nav.drawGuide(locCanvas, mapAngle);
	}

	private void drawGuide(Canvas locCanvas, double mapAngle) {
		// Nothing is drawn unless the engine reports guiding and a car pixel can be read.
		if (!isGuiding()) {
			return;
		}
		Point pt = getCarPixel();
		if (pt == null || locCanvas == null) {
			return;
		}

		drawCar(locCanvas, pt, mapAngle);
	}

	// 描绘车
	private void drawCar(Canvas locCanvas, Point pt, double mapAngle) {

		float sx = pt.getX();
		float sy = pt.getY();

		Paint paint = new Paint();
		// The faint circle uses the radius that getCarPixel just stored.
		if (guideType == 2) {
			paint.setAntiAlias(true);
			paint.setColor(Color.rgb(0, 0x99, 0xff));
			paint.setAlpha(35);
			locCanvas.drawCircle(sx, sy, m_carRadius, paint);
		}
		// The asset load is retried on each draw while the bitmap is still null. Without a bitmap,
		// only the circle is drawn.
		if (carBmp == null) {
			carBmp = loadAssetBitmap("res/car.png");
		}
		if (carBmp == null) {
			return;
		}
		float fCarAngle = (float) getCarAngle();
		// Azimuth listeners hear only changes above 1 degree. From 10 to 10.8 nothing is sent;
		// from 10 to 11.5 the field becomes 11.5 and a message is posted.
		if (Math.abs(fCarAngle - m_fLastCarAngle) > 1f) {
			m_fLastCarAngle = fCarAngle;
			Message msg = new Message();
			msg.what = 65284;
			handler.sendMessage(msg);
		}
		// save and restore keep the rotation to the car icon, so later drawing on this canvas is
		// not rotated.
		locCanvas.save();

		if (!bCarUp) {// 根据车的方向计算角度来旋转车的图标
			locCanvas.rotate(fCarAngle, pt.getX(), pt.getY());// 旋转画布
		} else {
			// In car-up mode the map canvas is already rotated by mapAngle, so only the difference
			// is applied. Without the sensor, and with no pan inside, the icon is drawn unrotated.
			if (bSensorAngle) {
				fCarAngle = (float) (fCarAngle - mapAngle);
				locCanvas.rotate(fCarAngle, pt.getX(), pt.getY());// 旋转画布
			} else if (m_panOnGuideEnabled
					&& NavigationExNative.jni_IsPanOnGuideInside(m_handle)) {
				fCarAngle = (float) (fCarAngle - mapAngle);
				locCanvas.rotate(fCarAngle, pt.getX(), pt.getY());// 旋转画布
			}
		}

		// 画车
		RectF locRectf = new RectF(sx - carWidth / 2f * screenDensity, sy
				- carHeight / 2f * screenDensity, sx + carWidth / 2f
				* screenDensity, sy + carHeight / 2f * screenDensity);
		// The rectangle is carWidth by carHeight dp, scaled by density, centred on the car pixel:
		// 40 dp at density 2 spans from sx-40 to sx+40. Alpha returns to 255 because the mode 2
		// circle lowered it.
		paint.setAlpha(255);
		paint.setAntiAlias(true);
		locCanvas.drawBitmap(carBmp, null, locRectf, paint);

		locCanvas.restore();

	}

	/**
	 * 设置导航符号
	 * 
	 * @param bitmap
	 *            位图
	 * 
	 */
	public void setCarPicture(Bitmap bitmap) {
		// Passing null makes drawCar load the asset image again.
		carBmp = bitmap;
	}

	/**
	 * 向左转符号
	 * 
	 * @param bitmap
	 *            位图
	 */
	@Deprecated
	public void setTurnLeftBmp(Bitmap bitmap) {
		leftBmp = bitmap;
	}

	/**
	 * 向右转符号
	 * 
	 * @param bitmap
	 *            位图
	 */
	@Deprecated
	public void setTurnRightBmp(Bitmap bitmap) {
		rightBmp = bitmap;
	}

	/**
	 * 直行符号
	 * 
	 * @param bitmap
	 *            位图
	 */
	@Deprecated
	public void setStraightBmp(Bitmap bitmap) {
		straightBmp = bitmap;
	}

	/**
	 * 掉头符号
	 * 
	 * @param bitmap
	 *            位图
	 */
	@Deprecated
	public void setBackBmp(Bitmap bitmap) {
		backBmp = bitmap;
	}

	/**
	 * 设置道路信息透明度
	 * 
	 * @param naviAlpha
	 *            道路信息透明度
	 * 
	 */
	@Deprecated
	public void setRoadInfoAlpha(int naviAlpha) {
		naviInfoAlpha = naviAlpha;
	}

	/**
	 * 设置方向信息透明度
	 * 
	 * @param iconAlpha
	 *            图标透明度
	 * 
	 */
	@Deprecated
	public void setTurnInfoAlpha(int iconAlpha) {
		iconInfoAlpha = iconAlpha;
	}

	// 从asset中加载图片
	private Bitmap loadAssetBitmap(String name) {
		AssetManager am = m_Ctx.getAssets();
		Bitmap bitmap = null;
		// try-with-resources closes the stream. An IOException leaves the result null.
		try (InputStream stream = am.open(name)) {
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 设置方向信息偏移量
	 * 
	 * @param x
	 *            int 方向信息偏移量x
	 * 
	 * @param y
	 *            int 方向信息偏移量y
	 * 
	 */
	@Deprecated
	public void setTurnInfoPosition(int x, int y) {
		iconInfoX = x;
		iconInfoY = y;
	}

	/**
	 * 设置方向信息大小
	 * 
	 * @param width
	 *            int 方向信息宽度
	 * 
	 * @param height
	 *            int 方向信息高度
	 * 
	 */

	@Deprecated
	public void setTurnInfoSize(int width, int height) {
		// Values below 80 are ignored and the previous size is kept; for example, 60 leaves the
		// width at 90.
		if (width >= 80) {
			iconInfoWidth = width;
		}

		if (height >= 80) {
			iconInfoHeight = height;
		}
	}

	/**
	 * 设置导航信息偏移量
	 * 
	 * @param x
	 *            int 导航信息偏移量x
	 * 
	 * @param y
	 *            int 导航信息偏移量y
	 * 
	 */
	@Deprecated
	public void setRoadInfoPosition(int x, int y) {
		naviInfoX = x;
		naviInfoY = y;
	}

	/**
	 * 设置导航信息大小
	 * 
	 * @param width
	 *            int 导航信息宽度
	 * 
	 * @param height
	 *            int 导航信息高度
	 * 
	 */
	@Deprecated
	public void setRoadInfoSize(int width, int height) {
		// Widths below 200 and heights below 80 are ignored.
		if (width >= 200) {
			naviInfoWidth = width;
		}

		if (height >= 80) {
			naviInfoHeight = height;
		}
	}

	/**
	 * 设置导航信息显示与隐藏
	 * 
	 * @param bVisible
	 *            boolean true为显示 false为隐藏
	 * 
	 */
	@Deprecated
	public void setRoadInfoVisibie(boolean bVisible) {
		isNaviInfoVisible = bVisible;
	}

	/**
	 * 设置方向信息显示与隐藏
	 * 
	 * @param bVisible
	 *            boolean true为显示 false为隐藏
	 * 
	 */
	@Deprecated
	public void setTurnInfoVisibie(boolean bVisible) {
		isIconInfoVisible = bVisible;
	}

	/**
	 * 获取当前车所在位置的高程值
	 * 
	 * @ 参数 altitude: 高程值 climb_rate: 爬坡率
	 */
	protected void altitudeCallBack(double altitude, double climb_rate) {
		// The values are stored first so the Handler can read them when it dispatches the message.
		m_dAltitude = altitude;
		m_dClimb = climb_rate;

		Message msg = new Message();
		msg.what = 65281;
		handler.sendMessage(msg);
	}

	/**
	 * 设置地面高程值及爬坡率变化的监听器
	 * 
	 * @ 参数 ClimbChangeListener 监听类
	 */
	public void setClimbChangeListener(ClimbChangeListener listener) {
		m_climbListener = listener;
	}

	private void notifyClimbChange() {
		if (m_climbListener != null) {
			m_climbListener.climbChange(m_dAltitude, m_dClimb);
		}
	}

	/**
	 * 获取车所在位置距离终点的距离值（米）
	 * 
	 * @ 参数 distance: 本次导航剩余的距离值，单位 米。
	 */
	protected void diatanceCallBack(double distance) {
		// The distance message is posted before updateNaviInfo, which queries the engine on the
		// calling thread and posts its own message.
		m_dDistance = distance;
		Message msg = new Message();
		msg.what = 65282;
		handler.sendMessage(msg);

		// 更新NaviInfo结构体
		updateNaviInfo();
	}

	/**
	 * 设置剩余距离变化的监听器
	 * 
	 * @ 参数 DistanceChangeListener 监听类
	 */
	@Deprecated
	public void setDistanceChangeListener(DistanceChangeListener listener) {
		m_distanceListener = listener;
	}

	private void notifyDistanceChange() {
		if (m_distanceListener != null) {
			m_distanceListener.distanceChange(m_dDistance);
		}
	}

	/**
	 * 设置车的方向变化监听器
	 * 
	 * @ 参数 AzimuthChangeListener 监听类
	 */
	public void setAzimuthChangeListener(AzimuthChangeListener listener) {
		m_azimuthListener = listener;
	}

	private void notifyAzimuthChange(double azimuth) {
		if (m_azimuthListener != null) {
			m_azimuthListener.azimuthChange(azimuth);
		}
	}

	/**
	 * 是否为自动导航（即自动获取GPS数据）
	 * 
	 * @param bAuto
	 *            如果不是自动获取GPS数据，需要自行调用函数setGPSData()为导航提供GPS数据。
	 */
	public void setIsAutoNavi(boolean bAuto) {
		// Only startGuide reads this, so changing it during guiding does not open or close the GPS
		// device.
		m_bAutoNavi = bAuto;
	}

	/**
	 * 设置导航状态回调
	 */

	protected void naviStatusCallBack(int guide_id, int status) {
		Message msg = new Message();
		msg.what = 65283;
		msg.arg1 = guide_id;
		msg.arg2 = status;
		handler.sendMessage(msg);
	}

	private void notifyNaviStatus(int guide_id, int status) {

		// Status 0 means start, 1 stop and 2 arrival; other values notify nobody. The single
		// status listener is called before the list listeners, and a stop also resets guideType to
		// -1.
		switch (status) {
		case 0:
			if (m_statusListener != null) {
				m_statusListener.startGuide(guide_id);
			}
			break;
		case 1:
			if (m_statusListener != null) {
				m_statusListener.stopGuide(guide_id);
			}
			guideType = -1;
			break;
		case 2:
			if (m_statusListener != null) {
				m_statusListener.arrive(guide_id);
			}
			break;
		default:
			break;
		}

		switch (status) {
		case 0:
			for (int i = 0; i < m_vNaviListeners.size(); i++) {
				m_vNaviListeners.get(i).onStartNavi();
			}
			break;
		case 1:
			for (int i = 0; i < m_vNaviListeners.size(); i++) {
				m_vNaviListeners.get(i).onStopNavi();
			}
			break;
		case 2:
			for (int i = 0; i < m_vNaviListeners.size(); i++) {
				m_vNaviListeners.get(i).onAarrivedDestination();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置导航状态监听器
	 * 
	 * @ 参数 NavigationStatusListener 监听类
	 */
	@Deprecated
	public void setNavigationStatusListener(NavigationStatusListener listener) {
		m_statusListener = listener;
	}

	/**
	 * 设置导航车显示大小 单位：dp
	 */
	public void setCarSize(float width, float height) {
		carWidth = width;
		carHeight = height;
	}

	/**
	 * 设置车头朝上
	 * 
	 * @param carUp
	 *            是否车头朝上
	 */
	public boolean setCarUpFront(boolean carUp) {
		// bCarUp changes only when the engine accepts the mode. On failure the previous mode stays
		// and a message is logged.
		if (NavigationExNative.jni_SetCarUpFront(m_handle, carUp, m_pUGCMap)) {
			bCarUp = carUp;
			return true;
		} else {
			Log.i("Navigation2", "设置车头向上失败，网络地图不支持地图旋转。");
		}
		return false;
	}

	/**
	 * 获取车头向上的模式
	 */
	public boolean getCarUpFront() {
		return bCarUp;
	}

	/**
	 * 设置用于车速模拟的字段名
	 * 
	 * @param strFieldName
	 *            模拟速度的字段名
	 */
	public void setSpeedField(String strFieldName) {
		NavigationExNative.jni_SetSpeedField(m_handle, strFieldName);
	}

	/**
	 * 设置障碍结点
	 */
	public void setBarrierNodes(int[] nodes) {
		// The array is copied element by element. Null clears the stored copy and sends an empty
		// array to the engine.
		if (nodes == null) {
			barrierNodes = null;
		} else {
			int length = nodes.length;
			barrierNodes = new int[length];
			for (int i = 0; i < length; i++) {
				barrierNodes[i] = nodes[i];
			}
		}
		if (barrierNodes != null) {
			NavigationExNative.jni_SetBarrierNodes(m_handle, barrierNodes);
		} else {
			NavigationExNative.jni_SetBarrierNodes(m_handle, new int[0]);
		}
	}

	/**
	 * 获取障碍边的副本
	 */
	public int[] getBarrierEdges() {
		if (barrierEdges != null) {
			// Returns a clone, so callers cannot change the stored edges.
			return barrierEdges.clone();
		}
		return null;
	}

	/**
	 * 获取障碍点的副本
	 */
	public Point2Ds getBarrierPoints() {
		if (barrierPoints != null) {
			return barrierPoints.clone();
		}
		return null;
	}

	/**
	 * 设置障碍点
	 */
	public void setBarrierPoints(Point2Ds points) {
		if (points == null) {
			barrierPoints = null;
		} else {
			// The stored collection is reused, cleared and refilled from the caller's points.
			if (barrierPoints == null) {
				barrierPoints = new Point2Ds();
			}
			barrierPoints.clear();
			barrierPoints.addRange(points.toArray());
		}
		// Null or empty sends two empty arrays. Otherwise the points are split into parallel
		// arrays; for example, (1,2) and (3,4) become xs {1,3} and ys {2,4}.
		if (barrierPoints != null && barrierPoints.getCount() != 0) {
			int count = barrierPoints.getCount();
			double[] xs = new double[count];
			double[] ys = new double[count];
			for (int i = 0; i < count; i++) {
				xs[i] = barrierPoints.getItem(i).getX();
				ys[i] = barrierPoints.getItem(i).getY();
			}
			NavigationExNative.jni_SetBarrierPoints(m_handle, xs, ys);
		} else {
			NavigationExNative.jni_SetBarrierPoints(m_handle, new double[0], new double[0]);
		}
	}

	/**
	 * 设置障碍边
	 */
	public void setBarrierEdges(int[] edges) {
		if (edges == null) {
			barrierEdges = null;
		} else {
			int length = edges.length;
			barrierEdges = new int[length];
			for (int i = 0; i < length; i++) {
				barrierEdges[i] = edges[i];
			}
		}
		if (barrierEdges != null) {
			NavigationExNative.jni_SetBarrierEdges(m_handle, barrierEdges);
		} else {
			NavigationExNative.jni_SetBarrierEdges(m_handle, new int[0]);
		}
	}

	/**
	 * 设置导航路线风格，为 null 时清除
	 */
	public void setRouteStyle(GeoStyle style) {
		// Null clears the style with handle 0. A style without a native handle is ignored and
		// leaves the current style in place. Otherwise the handle of a clone is passed, and the
		// clone is disposed right after the call.
		if (style == null) {
			NavigationExNative.jni_SetRouteStyle(m_handle, 0L);
		} else {
			if (NativeHandles.getHandle(style) == 0L) {
				return;
			}
			GeoStyle styleCopy = style.clone();
			long styleHandle = NativeHandles.getHandle(styleCopy);
			NavigationExNative.jni_SetRouteStyle(m_handle, styleHandle);
			styleCopy.dispose();
		}
	}

	/**
	 * Direction gets the raw native angle, not the value from getCarAngle.
	 */
	private void updateNaviInfo() {
		double remainTime = 0.0;// 全程剩余时间
		double routeRemainDis = NavigationExNative.jni_GetToFinal(m_handle);
		double segRemainDis = NavigationExNative.jni_GetToNextRoute(m_handle);// 下一转折点的剩余距离
		String curRoadName = NavigationExNative.jni_GetRouteName(m_handle);// 当前道路名
		String nextRoadName = NavigationExNative.jni_GetNextRouteName(m_handle);// 下一道路名

		int turnInfo = NavigationExNative.jni_GetTurnInfo(m_handle);

		double fCarAngle = NavigationExNative.jni_GetCarAngle(m_handle);

		// 把转向信息转成图标类型
		int newTurnType;
		// Turn codes 1, 2, 3 and 4 become icon types 3, 4, 0 and 7; any other code becomes 0.
		switch (turnInfo) {
		case 1:
			newTurnType = 3;
			break;
		case 2:
			newTurnType = 4;
			break;
		case 3:
			newTurnType = 0;
			break;
		case 4:
			newTurnType = 7;
			break;
		default:
			newTurnType = 0;
		}

		// Remaining time is the route distance divided by 1000 for modes 0 and 1, and by 80 for
		// mode 3. For example, 5000 gives 5.0 and 4000 gives 50.0. In mode 2, or when not guiding,
		// it stays 0.
		if (guideType == 0 || guideType == 1) {
			remainTime = routeRemainDis / 1000.0;
		}
		if (guideType == 3) {
			remainTime = routeRemainDis / 80.0;
		}

		// Distances are truncated to int. The same NaviInfo object is refilled each time and
		// handed to listeners, so a held reference shows later updates.
		m_naviInfo.RouteRemainDis = (int) routeRemainDis;
		m_naviInfo.SegRemainDis = (int) segRemainDis;
		m_naviInfo.CurRoadName = curRoadName;
		m_naviInfo.NextRoadName = nextRoadName;
		m_naviInfo.IconType = newTurnType;
		m_naviInfo.Direction = fCarAngle;

		m_naviInfo.RouteRemainTime = remainTime;

		Message msg = new Message();
		msg.what = 65285;
		handler.sendMessage(msg);
	}

	private void notifyNaviInfoUpdate() {
		for (int i = 0; i < m_vNaviListeners.size(); i++) {
			m_vNaviListeners.get(i).onNaviInfoUpdate(m_naviInfo);
		}
	}

	// 添加路径应用信息接口回调
	public void addNaviInfoListener(NaviListener listener) {
		// Null is ignored. Duplicates are not checked, so a listener added twice is notified
		// twice.
		if (listener != null) {
			m_vNaviListeners.add(listener);
		}
	}

	// 导航控制
	/**
	 * 导航启动后，继续导航
	 */
	public void resumeGuide() {
		// These control calls go straight to the engine without checking the handle.
		NavigationExNative.jni_ResumeGuide(m_handle);
	}

	/**
	 * 暂停导航
	 */
	public void pauseGuide() {
		NavigationExNative.jni_PauseGuide(m_handle);
	}

	/**
	 * 设置模拟导航的速度
	 * 
	 * @param speed
	 *            -- 速度(km/h)
	 * 
	 * @return -- TRUE：成功设置; FALSE 设置失败(导航未启动，或者参数错误等)。
	 */
	public boolean setSimulationSpeed(double speed) {
		return NavigationExNative.jni_SetSimulationSpeed(m_handle, speed);
	}

	/**
	 * 设置模拟导航的刷新间隔
	 * 
	 * @param interval
	 *            -- (ms)
	 * 
	 * @return -- true：成功设置; FALSE 设置失败(导航未启动，或者参数错误等)。
	 */
	public boolean setSimulationInterval(int interval) {
		return NavigationExNative.jni_SetSimulationInterval(m_handle, interval);
	}

	/**
	 * 电子导航偏航距离容限的设置
	 * 
	 * @param deviate
	 *            -- 偏航距离的容限，单位为米
	 * 
	 */
	public void setDeviateTolerance(double deviate) {
		NavigationExNative.jni_SetDeviateTolerance(m_handle, deviate);
	}
}
