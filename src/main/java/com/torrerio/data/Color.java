/*
 * Holds an RGB color as three int channels, set only by the constructor.
 */
package com.torrerio.data;

/**
 * RGB 颜色
 */
public class Color {
	private int red;
	private int green;
	private int blue;

	public Color(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
