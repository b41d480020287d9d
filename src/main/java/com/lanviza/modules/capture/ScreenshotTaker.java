/*
 * Declares the single call through which a screenshot of a set of windows is requested.
 */
package com.lanviza.modules.capture;

import android.view.View;

/**
 * Takes one screenshot of the given windows.
 */
public interface ScreenshotTaker {
	void takeScreenshot(View[] windows);
}
