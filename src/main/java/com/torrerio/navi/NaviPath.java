package com.torrerio.navi;

import java.util.ArrayList;

/**
 * 路径规划的信息封装类
 */
public class NaviPath {
	private double length = 0.0;// 路线长度
	private double time = 0.0;// 路线行驶估计时间
	private ArrayList<NaviStep> steps = null;// 行驶步骤信息的集合

	NaviPath(ArrayList<NaviStep> steps_) {
		setStep(steps_);
	}

	/**
	 * Replaces the totals with the sums of the length and time of each non-null step. A null list
	 * leaves the totals unchanged.
	 */
	private void accumulateTotals() {
		if (steps == null) {
			return;
		}
		length = 0.0;
		time = 0.0;
		for (int i = 0; i < steps.size(); i++) {
			NaviStep totalStep = steps.get(i);
			if (totalStep == null) {
				continue;
			}

			length += totalStep.getLength();
			time += totalStep.getTime();
		}
	}

	/**
	 * 获得路径所包含的行驶步骤集合
	 * 
	 * @return ArrayList<NaviStep>行驶步骤集合
	 */
	public ArrayList<NaviStep> getStep() {
		// Returns the stored list itself. Editing it does not update length or time.
		return steps;
	}

	/**
	 * 设置路径包含的行驶步骤集合
	 * 
	 * @param steps
	 * @return void
	 */
	public void setStep(ArrayList<NaviStep> steps) {
		this.steps = steps;
		accumulateTotals();
	}

	/**
	 * 设置路径的总长度
	 * 
	 * @param length
	 * @return void
	 */
	public void setLength(double length) {
		// Overwrites the total, which a later setStep call then replaces.
		this.length = length;

	}

	/**
	 * 获得路径总长度
	 * 
	 * @return double
	 */
	public double getLength() {
		return length;
	}

	/**
	 * 获得路径总时间
	 * 
	 * @return double
	 */
	public double getTime() {
		return time;
	}

	/**
	 * 设置路径的总时间
	 * 
	 * @param time
	 * @return void
	 */
	public void setTime(double time) {
		this.time = time;

	}
}
