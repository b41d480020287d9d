/*
 * Unlike the other restorers it saves no earlier state: remove() always sets the will-not-draw
 * flag to true, whatever it was before.
 */
package com.lanviza.modules.capture;

import android.view.SurfaceView;

/**
 * Sets a SurfaceView back to not drawing itself.
 */
public class SurfaceViewRestorer implements ViewAction {
	private final SurfaceView surfaceView;

	public SurfaceViewRestorer(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	@Override
	public void remove() {
		surfaceView.setWillNotDraw(true);
	}
}
