/*
 * Relays Android location updates to listeners: one LocationListener is registered with the GPS
 * provider, and the network provider when the manager lists it, using a 1000 ms minimum interval
 * and 0 m minimum distance. Each update becomes a GPSData and goes, with the prior one and a
 * from-GPS flag, to the listeners in the order added.
 */
package com.torrerio.plugin;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Vector;

/**
 * 定位插件：监听 Android 的 GPS 定位（以及网络定位，如果有），把每次定位转给所有监听器
 */
public class LocationManagePlugin {

	/**
	 * 一次定位的数据
	 */
	public static class GPSData {
		public double dLongitude;
		public double dLatitude;
	}

	private LocationManager locationManager = null;
	private GPSData lastData = null;
	private Vector<LocationChangedListener> listeners = new Vector<LocationChangedListener>();

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			GPSData data = new GPSData();
			data.dLongitude = location.getLongitude();
			data.dLatitude = location.getLatitude();
			// The previous value is taken before lastData is replaced, so the first update passes
			// null as the previous location.
			GPSData prevData = lastData;
			lastData = data;
			boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).locationChanged(prevData, data, gps);
			}
		}
	};

	public void addLocationChangedListener(LocationChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * 打开定位设备，需要定位权限
	 */
	public void openGpsDevice(LocationManager manager) {
		locationManager = manager;
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
				locationListener);
		if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
					locationListener);
		}
	}

	/**
	 * 关闭定位设备，未打开时不做任何事
	 */
	public void closeGpsDevice() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			// Clearing the manager makes a repeated close do nothing; openGpsDevice must run again
			// to resume updates.
			locationManager = null;
		}
	}
}
