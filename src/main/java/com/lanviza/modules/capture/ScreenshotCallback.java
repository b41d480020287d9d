package com.lanviza.modules.capture;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.lanviza.utils.ViewTree;

import java.util.List;
import java.util.Set;

/**
 * Receives the screenshots of a ScreenshotTaker.
 */
public interface ScreenshotCallback {

	/**
	 * A finished screenshot; all arguments are null when it failed. The tree and the ids are null
	 * unless they were asked for.
	 */
	void onScreenshot(Bitmap bitmap, ViewTree tree, Set<String> ids, List<ViewInfo> surfaces);

	/** A holder that keeps the frames drawn through the given one (a BufferedSurfaceHolder). */
	SurfaceHolder wrapSurfaceHolder(SurfaceHolder holder);
}
