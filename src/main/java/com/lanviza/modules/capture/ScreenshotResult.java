/*
 * Pairs a captured bitmap with its view tree. Either may be null, as given to the constructor.
 */
package com.lanviza.modules.capture;

import android.graphics.Bitmap;

import com.lanviza.utils.ViewTree;

public class ScreenshotResult {
	private Bitmap bitmap = null;
	private ViewTree tree = null;
	
	public ScreenshotResult(Bitmap b , ViewTree t){
		this.bitmap = b;
		this.tree	= t;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public ViewTree getTree() {
		return tree;
	}
	
}
