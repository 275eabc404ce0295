package com.torrerio.navi;

/**
 * 导航过程过程中路线的相关信息：
 */
public class NaviInfo {
	/**
	 * 路线剩余距离
	 */
	public int RouteRemainDis;
	/**
	 * 到达此行驶段路的剩余距离
	 */
	public int SegRemainDis;
	/**
	 * 当前道路的名称
	 */
	public String CurRoadName;
	/**
	 * 下一道路的名称
	 */
	public String NextRoadName;
	
	/**
	 * 到达目的地的估计剩余时间
	 */
	public double RouteRemainTime;
	
	/**
	 * 类型
	 */
	public int IconType;
	
	/**
	 * 车辆方向,用于显示车辆行驶时的角度
	 */
	public double Direction;
}
