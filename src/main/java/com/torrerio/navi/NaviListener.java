package com.torrerio.navi;

/**
 * 导航信息监听器
 */
public interface NaviListener {
	/**
	 * 导航信息刷新
	 */
	void onNaviInfoUpdate(NaviInfo naviInfo);

	/**
	 * 开始导航
	 */
	void onStartNavi();

	/**
	 * 停止导航
	 */
	void onStopNavi();

	/**
	 * 到达目的地
	 */
	void onAarrivedDestination();

	/**
	 * 播报导航语音
	 */
	void onPlayNaviMessage(String message);

	/**
	 * 偏航后纠正失败
	 */
	void onAdjustFailure();
}
