/*
 * Screenshot taker that hands each capture to an externally supplied Runnable and records when the
 * attempt started. Any Throwable from the Runnable is logged, and the same windows are passed to
 * the fallback taker.
 */
package com.lanviza.modules.capture;

import android.util.Log;
import android.view.View;

import com.lanviza.LanviZaConstants;

public class ExternalScreenshotTaker implements ScreenshotTaker {
    private final Runnable    externalProvider;
    private final ScreenshotTaker fallback;
    private final ScreenshotCallback fallbackCallback;

    private long lastCaptureTime 	 = 0;

    public ExternalScreenshotTaker(Runnable externalProvider, ScreenshotTaker fallback, ScreenshotCallback fallbackCallback) {
        this.externalProvider    = externalProvider;
        this.fallback            = fallback;
        this.fallbackCallback    = fallbackCallback;
    }

    /**
     * Runs the external provider; if it fails, the fallback taker is used instead.
     */
    @Override
    public void takeScreenshot(View[] windows) {
        try {
			// The time is stored before the provider runs, so it marks the start of every attempt,
			// including failed ones.
			lastCaptureTime = System.currentTimeMillis();
            externalProvider.run();
		} catch (Throwable t) {
			Log.e(LanviZaConstants.LOG_TAG, "Error during taking screenshots by external provider.", t);
            fallback.takeScreenshot(windows);
		}
    }
}
