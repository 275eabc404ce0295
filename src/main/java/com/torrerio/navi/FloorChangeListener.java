package com.torrerio.navi;

/**
 * 楼层变化的监听器
 */
public interface FloorChangeListener {
	/**
	 * @param source
	 *            保留参数，导航类传入 null
	 * @param floorId
	 *            车所在的新楼层 ID
	 */
	void floorChange(Object source, String floorId);
}
