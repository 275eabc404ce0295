package com.torrerio.navi;

import com.torrerio.data.Point2D;

/**
 * 路径规划过程中分析得到的行驶步骤信息的封装类
 * 
 */
public class NaviStep {
	private String m_StrName = null;// 道路名称
	private int m_iDirToSwerve = 0;// 转弯方向
	private double m_dx = 0.0;// 导航点的X坐标
	private double m_dy = 0.0;// 导航点的y坐标
	/**
	 * NaviPath adds this and m_dTime into its route totals.
	 */
	private double m_dRouteLength = 0.0;// 在该导航点转弯后到下一个转弯前的路段长度
	private double m_dTime = 0.0;// 在该导航点转弯到下一个转弯前的路段行驶预计花费时间

	public double getLength() {
		return m_dRouteLength;
	}

	/**
	 * 设置导航步骤的路段的长度
	 * 
	 * @param length
	 * @return void
	 */
	public void setLength(double length) {
		this.m_dRouteLength = length;
	}

	/**
	 * 获得在 该导航点的转弯方向
	 * 
	 * @return int
	 */
	public int getToSwerve() {
		return m_iDirToSwerve;
	}

	/**
	 * 设置在 该点的转弯方向
	 * 
	 * @param toSwerve
	 * @return void
	 */
	public void setToSwerve(int toSwerve) {
		this.m_iDirToSwerve = toSwerve;
	}

	/**
	 * 获得该导航段的名称
	 * 
	 * @return String
	 */
	public String getName() {
		return m_StrName;
	}

	/**
	 * 设置该导航段的名称
	 * 
	 * @param name
	 * @return void
	 */
	public void setName(String name) {
		this.m_StrName = name;
	}

	/**
	 * 获得导航点的坐标
	 * 
	 * @return Point2D
	 */
	public Point2D getPoint() {
		// Builds a new Point2D on each call, so changing the returned point leaves this step
		// unchanged.
		return new Point2D(m_dx, m_dy);
	}

	/**
	 * 设置导航点的坐标
	 * 
	 * @param point
	 * @return void
	 */
	public void SetPoint(Point2D point) {
		// Copies x and y, so later changes to the passed point do not affect this step. A null
		// point throws.
		this.m_dx = point.getX();
		this.m_dy = point.getY();
	}

	/**
	 * 获得在 该导航点转弯后到下一个转弯前路段预计行驶时间
	 * 
	 * @return double
	 */
	public double getTime() {
		return m_dTime;
	}

	/**
	 * 设置 该导航点转弯后到下一个转弯前路段预计行驶时间
	 * 
	 * @param time
	 * @return void
	 */
	public void setTime(double time) {
		this.m_dTime = time;
	}
}
