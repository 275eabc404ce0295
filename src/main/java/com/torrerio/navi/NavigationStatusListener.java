/*
 * Three callbacks for guidance start, stop and arrival, all given the path ID.
 */
package com.torrerio.navi;

/**
 * 导航状态监听器，参数为导航路径的 ID
 */
public interface NavigationStatusListener {
	void startGuide(int guideId);

	void stopGuide(int guideId);

	void arrive(int guideId);
}
