/*
 * ArrayList-backed Point2D list; clone builds a new list holding the same point objects.
 */
package com.torrerio.data;

import java.util.ArrayList;

/**
 * 二维点集合
 */
public class Point2Ds {
	private ArrayList<Point2D> points = new ArrayList<Point2D>();

	public void clear() {
		points.clear();
	}

	public void addRange(Point2D[] range) {
		for (int i = 0; i < range.length; i++) {
			points.add(range[i]);
		}
	}

	public Point2D[] toArray() {
		// An array sized to the count lets toArray fill it instead of allocating another.
		return points.toArray(new Point2D[points.size()]);
	}

	public int getCount() {
		return points.size();
	}

	public Point2D getItem(int index) {
		return points.get(index);
	}

	@Override
	public Point2Ds clone() {
		Point2Ds copy = new Point2Ds();
		copy.addRange(toArray());
		return copy;
	}
}
