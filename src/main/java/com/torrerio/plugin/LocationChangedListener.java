package com.torrerio.plugin;

/**
 * 位置变化的监听器
 */
public interface LocationChangedListener {
	void locationChanged(LocationManagePlugin.GPSData prevLastLocation,
			LocationManagePlugin.GPSData lastLocation);

	/**
	 * @param gpsLocation
	 *            true 为 GPS 定位，false 为其他方式（如网络）定位
	 */
	void locationChanged(LocationManagePlugin.GPSData prevLastLocation,
			LocationManagePlugin.GPSData lastLocation, boolean gpsLocation);
}
