/*
 * Copies a rectangle of the GL framebuffer into an upright ARGB Bitmap: glReadPixels fills one
 * array, and a loop writes the flipped, channel-swapped pixels into a second.
 */
package com.lanviza.utils;

import android.graphics.Bitmap;
import android.opengl.GLException;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the pixels of the current GL surface into a Bitmap. Must run on the GL thread.
 */
public final class GlPixelReader {

	private GlPixelReader() {
	}

	/** The w by h area at (x, y) of the surface, upright, or null when it cannot be read. */
	public static Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
		// Each array holds one int per pixel; for 1080 by 1920 that is 2,073,600 ints, about 8 MB
		// each.
		int[] source = new int[w * h];
		int[] upright = new int[w * h];
		IntBuffer buffer = IntBuffer.wrap(source);
		buffer.position(0);
		try {
			gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		} catch (GLException e) {
			// A failed read gives null rather than a blank bitmap.
			return null;
		}
		// GL rows start at the bottom and its RGBA bytes read as ABGR ints: flip the rows and swap
		// red with blue.
		for (int row = 0; row < h; row++) {
			int from = row * w;
			// Row 0 of the read goes to the last bitmap row: with h = 3, rows 0, 1 and 2 land at
			// 2, 1 and 0.
			int to = (h - row - 1) * w;
			for (int col = 0; col < w; col++) {
				int pixel = source[from + col];
				// For 0xFF3322AA, blue becomes 0x33, red 0x00AA0000, and the kept alpha and green
				// 0xFF002200, giving 0xFFAA2233.
				int blue = (pixel >> 16) & 0xff;
				int red = (pixel << 16) & 0x00ff0000;
				upright[to + col] = (pixel & 0xff00ff00) | red | blue;
			}
		}
		return Bitmap.createBitmap(upright, w, h, Bitmap.Config.ARGB_8888);
	}
}
