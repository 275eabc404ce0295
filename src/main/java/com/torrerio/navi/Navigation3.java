/*
 * Wraps a native navigation engine, addressed by nativePtr, for an Android map view. Route setup
 * (datasource, start, destination, way points, styles) and routeAnalyst are forwarded to
 * Navigation3Native, and startGuide begins guidance, optionally opening GPS through the location
 * plugin and registering the orientation sensor. GPS fixes reach locationListener, are passed
 * through encryptGPS, and are handed to the engine. The engine calls back into playInfo,
 * floorChangeCallBack, naviStatusCallBack and diatanceCallBack, which post numbered messages that
 * messageHandler fans out to registered listeners. onDraw paints the car and route markers from
 * pixel positions the engine reports.
 */
package com.torrerio.navi;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrerio.data.Datasource;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.plugin.LocationChangedListener;
import com.torrerio.plugin.LocationManagePlugin;
import com.torrerio.plugin.SpeakPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

public class Navigation3 {

	/**
	 * Handle of the native engine; zero means there is none, and the guarded methods then return
	 * null, false or -1, or do nothing.
	 */
	private long nativePtr;
	/**
	 * Passed along only to the way-point and car-up calls, alongside nativePtr.
	 */
	private long nativeContext;
	/**
	 * 定位插件
	 */
	private LocationManagePlugin locationPlugin = null;
	
	/**
	 * encryptGPS transforms a point only when this is true and an Encryption has been set, so by
	 * default points pass through unchanged.
	 */
	boolean isEncryptGps = true;
	/**
	 * Converts dp sizes to pixels: a 40-unit car at density 2 is drawn 80 pixels wide.
	 */
	private float screenDensity = 1;//屏幕密度信息
	private float carWidth = 40;
	private float carHeight = 40;
	/**
	 * These bitmaps are filled on first draw from the assets folder; setCarPicture can replace the
	 * car image beforehand.
	 */
	private Bitmap carBitmap = null;
	private Bitmap startIconBitmap = null;
	private Bitmap endIconBitmap = null;
	private Bitmap wayIconBitmap = null;
	boolean pathVisible = true;
	boolean autoZoom = true;
	private boolean modelLoaded=false;
	/**
	 * Set by startGuide when the mode is above 1; getCarAngle then returns the raw sensor reading
	 * instead of the engine angle.
	 */
	private boolean useSensorAzimuth=false;	
	/**
	 * Stays -1 outside guidance; mode 2 draws the translucent car circle and keeps the remaining
	 * time at 0.
	 */
	private int guideMode = -1;

	private float sensorAzimuth = 0;
	/**
	 * The -90 start lets the first 0 to 360 reading pass the 3-degree change filter, so the map
	 * refreshes on the first sensor event.
	 */
	private float lastSensorAzimuth = -90;
	/**
	 * Last car angle for which an azimuth message was posted; handleMessage also reads it when
	 * dispatching.
	 */
	private float lastCarAngle = 0;
	private SensorManager sensorManager;
	private Sensor azimuthSensor;
	
	private Context context;
	private AzimuthChangeListener azimuthListener = null;

	/**
	 * Entries are only ever added, never removed, and they are called from messageHandler rather
	 * than from the engine's calling thread.
	 */
	private Vector<NaviListener> naviListeners = new Vector<NaviListener>();
	private Vector<FloorChangeListener> floorChangeListeners = new Vector<FloorChangeListener>();
	
	/**
	 * When true, startGuide opens the GPS device; when false, positions have to be supplied
	 * through setGPSData.
	 */
	private boolean autoNavi =true;
	boolean carUpFront = false;	
	Encryption encryption = null;
	/**
	 * Field initializers such as locationListener and messageHandler run before this body, so the
	 * listener is non-null when it is added below. Speech plugin failures are logged and do not
	 * stop construction. Registering this object with the engine lets it call the callback methods
	 * further down.
	 */
	private Navigation3(long pointer, Context context, long nativeContext) {
		this.nativePtr = pointer;
		this.context = context;
		this.nativeContext = nativeContext;

		try {
			SpeakPlugin.getInstance().laugchPlugin();
		} catch (Exception ex) {
			Log.i("Navigation", ex.toString());
		}

		locationPlugin = new LocationManagePlugin();
		locationPlugin.addLocationChangedListener(locationListener);
		Navigation3Native.jni_RegisterCallback(pointer, this);

		screenDensity = context.getResources().getDisplayMetrics().density;

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		azimuthSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Only this constructor sets the context, sensors, location plugin and naviInfo.
		naviInfo = new NaviInfo();
	}

	/**
	 * Creates a fresh engine through jni_New and leaves every other field at its default value.
	 */
	protected Navigation3() {
		this.nativePtr = Navigation3Native.jni_New();
	}

	protected static Navigation3 createInstance(long pointer, Context context, long nativeContext) {
		return new Navigation3(pointer, context, nativeContext);
	}

	/**
	 * Copies the engine's step array into a list; returns null when there is no engine or the
	 * engine reports no steps.
	 */
	public NaviPath getNaviPath() {
		NaviStep[] datas = null;
		NaviPath naviPath = null;

		if (nativePtr != 0) {
			datas = Navigation3Native.jni_GetPathInfo(nativePtr);
			if (datas == null) {
				return null;
			}
			ArrayList<NaviStep> list = new ArrayList<NaviStep>();
			for (int i = 0; i < datas.length; i++) {
				list.add(datas[i]);
			}
			naviPath = new NaviPath(list);
		}
		return naviPath;
	}

	/**
	 * 开始引导
	 * 
	 * @return
	 */
	public boolean startGuide(int guideMode) {

		// The previous values are reset so the first sensor event triggers a refresh and the first
		// draw compares against angle 0.
		if (guideMode > 1) {//导航模式大于1时，启动方向传感器
			useSensorAzimuth = true;
			if (sensorManager != null && azimuthSensor != null) {
				sensorManager.registerListener(sensorListener, azimuthSensor, SensorManager.SENSOR_DELAY_NORMAL);
				lastSensorAzimuth = -90;
				lastCarAngle = 0;
			}
		}else{
			useSensorAzimuth = false;
		}

		if (nativePtr != 0) {
			if(autoNavi){
				LocationManager lm = (LocationManager) this.context.getSystemService(
						Context.LOCATION_SERVICE);
				locationPlugin.openGpsDevice(lm);
			}
			// The mode is stored before the engine call, so it holds even when jni_StartGuide
			// returns false.
			this.guideMode = guideMode;
			return Navigation3Native.jni_StartGuide(nativePtr, guideMode);
		}
		return false;
	}

	/**
	 * Converts the engine angle to an azimuth with 0 at north, for example 30 becomes 60 and 120
	 * becomes -30, which then wraps to 330; the sensor value is returned without wrapping.
	 */
	public double getCarAngle() {
		double angle = 0;
		
		if(useSensorAzimuth){
			//直接返回传感器方向
			return sensorAzimuth;
		}else if(nativePtr != 0){
			//引擎角度转换为以正北为0的方位角
			angle = 90 - Navigation3Native.jni_GetCarAngle(nativePtr);
		}
		
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	public Point2D getCarPosition() {
		double[] pointsData = null;
		if (nativePtr != 0) {
			pointsData = new double[2];

			Navigation3Native.jni_GetCarPosition(nativePtr, pointsData);

			return new Point2D(pointsData[0], pointsData[1]);
		}
		return null;
	}

	public int getPathID()
	{
		if (nativePtr != 0) {
			return Navigation3Native.jni_GetParhID(nativePtr);
		}
		return -1;	
	}
	
	/**
	 * The engine fills x, y and a radius; the radius is kept in carRadius, which drawCarIcon uses
	 * for the mode-2 circle, so drawOverlay calls this before drawing the car.
	 */
	private Point getCarPixel() {
		if (nativePtr != 0) {
			int[] pData = new int[3];
			Navigation3Native.jni_GetCarPiexl(nativePtr, pData);

			Point point = new Point(pData[0], pData[1]);
			carRadius = pData[2];
			return point;
		}
		return null;
	}
	
	/**
	 * Reused on every call: getWayPointPixels clears and refills it, so a returned list changes on
	 * the next call.
	 */
	ArrayList<Point> wayPointPixels = new ArrayList<Point>();

	/**
	 * 获取途经点像素坐标点集合
	 * @return
	 */
	ArrayList<Point> getWayPointPixels() {
		int[] xInts = null;
		int[] yInts = null;
		// The arrays are sized from the engine's count, and jni_GetWayPoint fills exactly that
		// many entries.
		int wayPointCount = Navigation3Native.jni_GetWayPointCount(nativePtr);
		xInts = new int[wayPointCount];
		yInts = new int[wayPointCount];

		Navigation3Native.jni_GetWayPoint(nativePtr, nativeContext, xInts, yInts, wayPointCount);

		wayPointPixels.clear();
		for (int i = 0; i < wayPointCount; i++) {
			wayPointPixels.add(new Point(xInts[i], yInts[i]));
		}
		return wayPointPixels;
	}

	private int carRadius=0;
	boolean panOnGuide = true;
	/**
	 * 设置导航时地图是否跟随中心点移动。
	 * @param pan=true 导航时地图移动;false 导航时地图不移动
	 */
	public void enablePanOnGuide(boolean pan){
		// panOnGuide changes only when an engine exists, so it tracks what was actually sent to
		// the engine.
		if(nativePtr!=0){
			Navigation3Native.jni_EnablePanOnGuide(nativePtr, pan);
			panOnGuide = pan;
		}
	}
	
	/**
	 * 在导航状态设置地图中心点为当前位置点
	 */
	public void locateMap(){
		if(nativePtr!=0)
			Navigation3Native.jni_LocateMap(nativePtr);
	}

	/**
	 * 是否正在导航
	 * @return
	 */
	public boolean isGuiding(){
		if(nativePtr!=0)
			return Navigation3Native.jni_IsGuiding(nativePtr);
		return false;
	}
	
	public void cleanPath(){
		// Refreshes the map and clears hasStartPoint only when the engine reports that the path
		// was cleared.
		if(nativePtr!=0 && Navigation3Native.jni_CleanPath(nativePtr))
		{
			Navigation3Native.jni_RefreshMap(nativePtr);
			System.out.println("cleanPath");
			hasStartPoint = false;
		}
	}
	/**
	 * 停止引导
	 * @return
	 */
	public boolean stopGuide() {

		// The sensor listener is unregistered whatever mode guidance was started with.
		if (sensorManager != null && azimuthSensor != null) {
			sensorManager.unregisterListener(sensorListener, azimuthSensor);
		}
		if (nativePtr != 0) {
			// The GPS device is closed even when autoNavi was false and it was never opened here.
			locationPlugin.closeGpsDevice();
			guideMode = -1;
			return Navigation3Native.jni_StopGuide(nativePtr);
		}
		return false;
	}

	/**
	 * 播放提示msg
	 * 
	 * @return
	 */
	protected void playInfo(String msg) {
		// If speech throws, the exception is swallowed and listeners still get the message.
		try {
			SpeakPlugin.getInstance().playSound(msg);
		} catch (Exception ex) {
		}
		// Posting through the handler means listeners run on the handler's thread, not on the
		// thread the engine calls from.
		Message message = messageHandler.obtainMessage();
		// The code values 65282 to 65286 must match the cases in messageHandler.handleMessage.
		message.what = 65286;//分发导航提示消息
		message.obj = msg;
		messageHandler.sendMessage(message);
	}

	private void dispatchNaviMessage(String msg) {
		for (int i = 0; i < naviListeners.size(); i++) {
			naviListeners.get(i).onPlayNaviMessage(msg);
		}
	}

	/**
	 * 设置是否显示移动过的路径
	 * @param visible
	 */
	public void setPathVisible(boolean visible) {
		if(nativePtr!=0){
			Navigation3Native.jni_SetPathView(nativePtr, visible);
		}
		
	}

	/**
	 * 设置加偏参数实例
	 * @param encryption
	 */
	public void setEncryption(Encryption encryption) {
		this.encryption = encryption;
	}
	
	/**
	 * 设置GPS数据
	 * @param gpsdata
	 */
	public void setGPSData(LocationManagePlugin.GPSData gpsdata){
		if(gpsdata==null)
			return;
		// Null data is ignored; anything else goes straight to the engine with no encryptGPS step,
		// unlike locationListener.
		NavigationExNative.jni_SetGPSData(nativePtr, gpsdata);
	}



	/**
	 * Closes GPS when the object is collected, in case stopGuide was never called.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (locationPlugin != null) {
			locationPlugin.closeGpsDevice();
		}
		super.finalize();
	}

	public void setDatasource(Datasource datasource) {
		Navigation3Native.jni_SetDatasource(nativePtr,
				NativeHandles.getHandle(datasource));
	}

	/**
	 * Decides whether the first marker uses the start icon; setStartPoint sets it and a successful
	 * cleanPath clears it.
	 */
	boolean hasStartPoint = false;
	
	public void setStartPoint(double x, double y, String floorId) {
		if (nativePtr != 0) {
			hasStartPoint = true;
			Navigation3Native.jni_SetStartPoint(nativePtr,x, y, floorId);
			Navigation3Native.jni_RefreshMap(nativePtr);
		}
	}
	

	public void setDestinationPoint(double x, double y,String floorId) {
		if(nativePtr!=0){
			Navigation3Native.jni_SetDestinationtPoint(nativePtr,x, y,floorId);
			Navigation3Native.jni_RefreshMap(nativePtr);
		}
	}
	
	public void addWayPoint(double x, double y, String floorId) {
		if(nativePtr!=0){
			//需要先有起点，才能再添加途经点
			int count = Navigation3Native.jni_GetWayPointCount(nativePtr);
			// Returns without adding anything while the engine reports fewer than two points.
			if(count<2)
				return;
			Navigation3Native.jni_AddWayPoint(nativePtr, x, y, floorId);
			Navigation3Native.jni_RefreshMap(nativePtr);
		}
	}

	/**
	 * 设置当前楼层数据集名
	 */
	public void setCurrentFloorId(String floorId){
		Navigation3Native.jni_SetCurrentFloorId(nativePtr, floorId);
	}
	
	/**
	 * Records the result in modelLoaded; routeAnalyst reloads the model on every call.
	 */
	private boolean loadModel(){
		boolean ret = Navigation3Native.jni_LoadModel(nativePtr);
		if(!ret){
			modelLoaded = false;
			System.out.println("网络模型加载失败");
		}else{
			modelLoaded = true;
		}
		return ret;
	}
	
	/**
	 * The map is refreshed only when the engine finds a path; a failed model load or path search
	 * returns false without a refresh.
	 */
	public boolean routeAnalyst() {
		loadModel();
		if(!modelLoaded)
		{
			return false;
		}
		if (Navigation3Native.jni_FindPath(nativePtr)) {
			Navigation3Native.jni_RefreshMap(nativePtr);
			return true;
		} 
		return false;
	}	
	
	public void setIsEncryptGPS(boolean isEncrypt) {
		isEncryptGps = isEncrypt;
	}

	/**
	 * Returns a new point with the given coordinates unless encryption is active.
	 */
	public Point2D encryptGPS(double x, double y) {
		Point2D point = new Point2D(x, y);
		if (isEncryptGps && encryption != null) {
			return encryption.encryptGPS(point);
		}
		return point;
	}

	
	/**
	 * Static entry point the map drawing code calls with its canvas and current rotation.
	 */
	protected static void onDraw(Navigation3 navigation, Canvas canvas, double mapAngle) {
		navigation.drawOverlay(canvas, mapAngle);
		
	}

	
	/**
	 * The car is drawn only while guiding; if the car pixel or canvas is null at that point, the
	 * way-point icons are skipped as well.
	 */
	private void drawOverlay(Canvas canvas, double mapAngle){
		if(this.isGuiding()){
			Point carPoint = this.getCarPixel();
			if (carPoint == null || canvas == null) {
				return;
			}		
			drawCarIcon(canvas, carPoint, mapAngle);
		}
		
		
		drawWayPointIcons(canvas);

	}
	
	private void drawCarIcon(Canvas canvas,Point carPoint,double mapAngle){
		float x = carPoint.getX();
		float y =  carPoint.getY();
		
		Paint paint = new Paint();

		//模拟导航，绘制车位置圆圈
		if(guideMode==2){
			paint.setAntiAlias(true);
			paint.setColor(Color.rgb(0, 153, 255));
			paint.setAlpha(35);
			canvas.drawCircle(x, y, carRadius, paint);
		}
		
		if(carBitmap==null){
			String picturePath = "res/car.png";
			carBitmap = loadAssetBitmap(picturePath);
		}

		if (null != carBitmap) {

			float carAngle = (float) getCarAngle();
			// Posts an azimuth message only when the angle has moved more than 1 degree: going
			// from 10 to 10.5 posts nothing, while going to 12 posts one and stores 12.
			if (Math.abs(carAngle - this.lastCarAngle) > 1) {
				lastCarAngle = carAngle;
				Message message = messageHandler.obtainMessage();
				message.what = 65284;//分发方位角变化
				messageHandler.sendMessage(message);
			}
			canvas.save();
			// With the car facing up, the map is already rotated by mapAngle, so the icon turns by
			// the difference: a car at 100 on a map at 30 turns by 70.
			if (!carUpFront) {
				//车头不向上时，只要旋转车方向角
				canvas.rotate(carAngle, carPoint.getX(), carPoint.getY());
			} else {
				//车头向上时地图旋转角度为mapAngle，车图片旋转车方向角与地图旋转角之差
				if (useSensorAzimuth) {
					canvas.rotate((float) (carAngle - mapAngle), carPoint.getX(), carPoint.getY());
				} else {
					canvas.rotate((float) (carAngle - mapAngle), carPoint.getX(),
							carPoint.getY());
				}
			}
			// A rectangle centred on the car: 40 by 40 at density 2 around (100,100) spans 60 to
			// 140 on both axes.
			RectF carRect = new RectF(x - carWidth / 2 * screenDensity, y - carHeight / 2 * screenDensity, x + carWidth
					/ 2 * screenDensity, y + carHeight / 2 * screenDensity);

			paint.setAlpha(255);
			paint.setAntiAlias(true);
			canvas.drawBitmap(carBitmap, null, carRect, paint);

			canvas.restore();
		}
	
	}
	
	private void drawWayPointIcons(Canvas canvas) {
		ArrayList<Point> wayPoints = getWayPointPixels();
		for (int i = 0; i < wayPoints.size(); i++) {
			Point point = wayPoints.get(i);

			int x = point.getX();
			int y = point.getY();
			// Icons are 28 by 38 dp, which is 84 by 114 pixels at density 3.
			int width = (int) (28 * screenDensity);
			int height = (int) (38 * screenDensity);

			// Each icon is scaled once, at its first draw; the scaled copy is cached and the
			// unscaled source is recycled.
			if (startIconBitmap == null) {
				String picturePath = "res/icon_track_navi_start.png";
				Bitmap bm = loadAssetBitmap(picturePath);
				BitmapScaler scaler = new BitmapScaler(bm);
				startIconBitmap = scaler.scale(width, height);
				bm.recycle();
			}
			if (endIconBitmap == null) {
				String picturePath = "res/icon_track_navi_end.png";
				Bitmap bm = loadAssetBitmap(picturePath);
				BitmapScaler scaler = new BitmapScaler(bm);
				endIconBitmap = scaler.scale(width, height);
				bm.recycle();
			}
			if (wayIconBitmap == null) {
				String picturePath = "res/icon_track_navi_way.png";
				Bitmap bm = loadAssetBitmap(picturePath);
				BitmapScaler scaler = new BitmapScaler(bm);
				wayIconBitmap = scaler.scale(width, height);
				bm.recycle();
			}
			Bitmap vectorImage = null;
			// With three points and a start set, the icons are start, way, end; without a start
			// they are way, way, end; a single point with a start set gets the start icon.
			if (i == 0&&hasStartPoint) {
				vectorImage = startIconBitmap;
			} else {
				if (i == wayPoints.size() - 1) {
					vectorImage = endIconBitmap;
				} else {
					vectorImage = wayIconBitmap;
				}
			}
			Paint p = new Paint();
			if (null != vectorImage) {
				canvas.save();
				// 从中下位置绘制，增量为图片宽的一半和图片高度
				canvas.drawBitmap(vectorImage, null, new Rect(x - width / 2, y
						- height, x + width / 2, y), p);
				canvas.restore();
			}
		}
	
	}
	
	public void setCarPicture(Bitmap bitmap){
		this.carBitmap = bitmap;
	}
	
	/**
	 * Returns null if the asset cannot be opened or decoded; the stream is closed either way.
	 */
	private Bitmap loadAssetBitmap(String path){
		AssetManager am = context.getAssets();
		Bitmap bitmap=null;
		try (InputStream stream = am.open(path)) {
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * Adds to the list rather than replacing; null is ignored.
	 */
	public void setFloorChangeListener(FloorChangeListener floorChangeListener){
		if(floorChangeListener!=null)
			this.floorChangeListeners.add(floorChangeListener);
	}
	
	protected void floorChangeCallBack(String floorId) {
		Message message = messageHandler.obtainMessage();
		message.what = 65282;//分发楼层变化
		message.obj = floorId;
		messageHandler.sendMessage(message);
		
	}
	

	private void dispatchFloorChange(String floorId) {

		for (int i = 0; i < floorChangeListeners.size(); i++) {
			// Every listener receives null as the first argument and the engine's floor id as the
			// second.
			floorChangeListeners.get(i).floorChange(null,floorId);
		}

	}
	
	/**
	 * Rebuilds naviInfo entirely from engine state and posts an update message.
	 */
	protected void diatanceCallBack(double distance){
		updateNaviInfo();
	}

	/**
	 * Holds a single listener; each call replaces the previous one.
	 */
	public void setAzimuthChangeListener(AzimuthChangeListener listener) {
		azimuthListener = listener;
	}

	private void dispatchAzimuthChange(double azimuth) {

		if (azimuthListener != null) {
			azimuthListener.azimuthChange(azimuth);
		}
	}

	public void setIsAutoNavi(boolean autoNavi)
	{
		this.autoNavi = autoNavi;
	}

	protected void naviStatusCallBack(int type, int status) {
		Message message = messageHandler.obtainMessage();
		message.what = 65283;//分发导航状态
		message.arg1 = type;
		message.arg2 = status;
		messageHandler.sendMessage(message);

	}

	private void dispatchNaviStatus(int type, int status) {
		
		// Only status selects the listener method: 0 calls onStartNavi, 1 onStopNavi, 2
		// onAarrivedDestination, and any other value notifies no one.
		switch (status) {
		case 0://开始导航
			for(int i=0;i<naviListeners.size();i++){
				naviListeners.get(i).onStartNavi();
			}
			break;
		case 1://停止导航
			for(int i=0;i<naviListeners.size();i++){
				naviListeners.get(i).onStopNavi();
			}
			break;
		case 2://到达目的地
			for(int i=0;i<naviListeners.size();i++){
				naviListeners.get(i).onAarrivedDestination();
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 设置车图片尺寸，实际大小屏幕尺寸
	 */
	public void setCarSize(float width, float height) {
		this.carWidth = width;
		this.carHeight = height;
	}

	/**
	 * 设置车头向上
 	 * @param carHead
	 * @return
	 */
	public boolean setCarUpFront(boolean carHead) {
		// carUpFront changes only when the engine accepts the setting; a refusal is logged and
		// false is returned.
		if (Navigation3Native.jni_SetCarUpFront(nativePtr, carHead, nativeContext)) {
			carUpFront = carHead;
			return true;
		} else {
			Log.i("Navigation2", "设置车头向上失败，网络地图不支持地图旋转。");
		}
		
		return false;
	}
	
	public boolean getCarUpFront()
	{
		return carUpFront;
	}

	/**
	 * Null passes handle 0 to the engine; a style whose handle is 0 is ignored. Otherwise the
	 * engine receives a clone's handle, and the clone is disposed right after the call, so the
	 * caller's object is not the one passed.
	 */
	public void setRouteStyle(GeoStyle routeStyle){
		if(routeStyle==null){
			Navigation3Native.jni_SetRouteStyle(nativePtr, 0);
		}else{
			long handle = NativeHandles.getHandle(routeStyle);
			if(handle==0){
				return;
			}
			routeStyle = routeStyle.clone();
			handle=NativeHandles.getHandle(routeStyle);
			Navigation3Native.jni_SetRouteStyle(nativePtr, handle);
			routeStyle.dispose();
		}
	}
	
	public void setHintRouteStyle(GeoStyle hintRouteStyle){
		if(hintRouteStyle==null){
			Navigation3Native.jni_SetHintRouteStyle(nativePtr, 0);
		}else{
			long handle = NativeHandles.getHandle(hintRouteStyle);
			if(handle==0){
				return;
			}
			hintRouteStyle = hintRouteStyle.clone();
			handle=NativeHandles.getHandle(hintRouteStyle);
			Navigation3Native.jni_SetHintRouteStyle(nativePtr, handle);
			hintRouteStyle.dispose();
		}
	}

	NaviInfo naviInfo = null;
	/**
	 * Reads every value from the engine and writes it into the one shared naviInfo, so listeners
	 * get that same instance, which can change again before they run.
	 */
	private void updateNaviInfo()
	{
		//得到当前路段信息
		double toFinal = Navigation3Native.jni_GetToFinal(nativePtr);
		double toNextRoute = Navigation3Native.jni_GetToNextRoute(nativePtr);
		String curRouteName = Navigation3Native.jni_GetRouteName(nativePtr);
		String nextRouteName = Navigation3Native.jni_GetNextRouteName(nativePtr);
		int turnInfo = Navigation3Native.jni_GetTurnInfo(nativePtr);
		double azimuth = Navigation3Native.jni_GetCarAngle(nativePtr);
		
		int iconType = turnInfo;
		// Turn codes 1, 2, 3 and 4 become icon types 3, 4, 0 and 7; any other code is used
		// unchanged.
		switch(turnInfo){
			case 1:
				iconType = 3;
				break;
			case 2:
				iconType = 4;
				break;
			case 3:
				iconType = 0;
				break;
			case 4:
				iconType = 7;
				break;
			default:
		}
			
		double remainTime =0;
		if(guideMode==2){//该模式下剩余时间保持为0
			
		}else{
			// For example, 1200 remaining gives 20.
			remainTime = toFinal/60;
		}
		
		//更新成员变量，发消息，在主线程发广播
		naviInfo.RouteRemainDis = (int)toFinal;//路线剩余距离（米）
		naviInfo.SegRemainDis=(int)toNextRoute;//当前路段剩余距离（米）
		naviInfo.CurRoadName=curRouteName;//当前路段名称
		naviInfo.NextRoadName=nextRouteName;//下一路段
		naviInfo.IconType=iconType;//图标
		// Stores the raw engine angle, not the north-based azimuth that getCarAngle computes.
		naviInfo.Direction=azimuth;//方向角
		naviInfo.RouteRemainTime=remainTime;
		
		Message message = messageHandler.obtainMessage();
		message.what = 65285;//分发导航信息更新
		messageHandler.sendMessage(message);

	}
	
	private void dispatchNaviInfoUpdate() {

		for(int i=0;i<naviListeners.size();i++){
			naviListeners.get(i).onNaviInfoUpdate(naviInfo);
		}
	}
	
	public void addNaviInfoListener(NaviListener naviListener){
		if(naviListener!=null)naviListeners.add(naviListener);
	}
	
	public void resumeGuide() {
		Navigation3Native.jni_ResumeGuide(nativePtr);
	}
	
	public void pauseGuide() {
		Navigation3Native.jni_PauseGuide(nativePtr);
	}
	
	public boolean setSimulationSpeed(double speed) {
		return Navigation3Native.jni_SetSimulationSpeed(nativePtr, speed);
	}
	public boolean setSimulationInterval(int milliSecond) {
		return Navigation3Native.jni_SetSimulationInterval(nativePtr, milliSecond);
	}
	
	public void setDeviateTolerance(double meter){
		Navigation3Native.jni_SetDeviateTolerance(nativePtr, meter);
	}
	
	
	
	/**
	 * Created without an explicit Looper, so it posts to the looper of the thread that builds this
	 * object, which must therefore have one.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65282://楼层变化
				dispatchFloorChange((String) msg.obj);
				break;
			case 65283://导航状态
				dispatchNaviStatus(msg.arg1, msg.arg2);
				break;
			case 65284://方位角变化
				// Sends lastCarAngle as it stands at dispatch time, which may be newer than when
				// the message was posted.
				dispatchAzimuthChange(lastCarAngle);
				break;
			case 65285://导航信息更新
				dispatchNaviInfoUpdate();
				break;
			case 65286://导航提示消息
				dispatchNaviMessage(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent event) {
			Sensor sensor = event.sensor;
			if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
				sensorAzimuth = event.values[0];// 记录偏移角，
				if (Math.abs(sensorAzimuth - lastSensorAzimuth) < 3)
					return;
				lastSensorAzimuth = sensorAzimuth;
				Navigation3Native.jni_RefreshMap(nativePtr);
			}
		}
	};

	private LocationChangedListener locationListener = new LocationChangedListener() {
		// Overwrites the coordinates of cur in place with the result of encryptGPS before handing
		// it to the engine.
		public void locationChanged(LocationManagePlugin.GPSData pre, LocationManagePlugin.GPSData cur, boolean updateMapZoom) {

			double dLongitude = cur.dLongitude;
			double dLatitude = cur.dLatitude;

			Point2D currentPoint = encryptGPS(dLongitude, dLatitude);// 纠偏算法

			cur.dLongitude = currentPoint.getX();
			cur.dLatitude = currentPoint.getY();

			Navigation3Native.jni_SetGPSData(nativePtr, cur);
		}

		@Override
		public void locationChanged(LocationManagePlugin.GPSData pre, LocationManagePlugin.GPSData cur) {

		}
	};
}
