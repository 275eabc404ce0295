/*
 * Produces a resized ARGB_8888 copy of a held bitmap by drawing it onto a new canvas.
 */
package com.torrerio.navi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 把位图缩放为新的位图，原位图可随后回收
 */
class BitmapScaler {
	private Bitmap source;

	BitmapScaler(Bitmap source) {
		this.source = source;
	}

	Bitmap scale(int width, int height) {
		Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// A null source rectangle draws the whole source, stretched to fill the destination
		// rectangle.
		new Canvas(scaled).drawBitmap(source, null, new Rect(0, 0, width, height), paint);
		return scaled;
	}
}
