/*
 * Stand-in for the 3D scene's tracking layer (part of the renderer, not of this module): a list
 * of tagged geometries, drawn by nobody.
 */
package com.torrerio.realspace;

import com.torrerio.data.Geometry3D;

import java.util.ArrayList;

public class TrackingLayer3D {
	private ArrayList<Geometry3D> geometries = new ArrayList<Geometry3D>();
	private ArrayList<String> tags = new ArrayList<String>();

	public int add(Geometry3D geometry, String tag) {
		geometries.add(geometry);
		tags.add(tag);
		return geometries.size() - 1;
	}

	public int getCount() {
		return geometries.size();
	}

	public Geometry3D get(int index) {
		return geometries.get(index);
	}

	public String getTag(int index) {
		return tags.get(index);
	}

	public boolean remove(int index) {
		geometries.remove(index);
		tags.remove(index);
		return true;
	}

	public int indexOf(String tag) {
		return tags.indexOf(tag);
	}

	public boolean set(int index, Geometry3D geometry) {
		geometries.set(index, geometry);
		return true;
	}
}
