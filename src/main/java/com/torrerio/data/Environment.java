/*
 * Builds the config directory path under Android's external storage root, always ending in a
 * slash.
 */
package com.torrerio.data;

/**
 * 运行环境的设置
 */
public class Environment {

	/**
	 * 获取配置文件所在目录，以 / 结尾
	 */
	public static String getConfigFileDirectory() {
		return android.os.Environment.getExternalStorageDirectory().getPath()
				+ "/torrerio/config/";
	}
}
