/*
 * Holds a name, the view it describes and its screen bounds. captureBitmap uses it to report each
 * surface's position.
 */
package com.lanviza.modules.capture;

import android.graphics.Rect;
import android.view.View;

public class ViewInfo {

	private final Rect bounds;
	private final String name;
	private final View view;

	public ViewInfo(String name, View view, Rect bounds) {
		this.bounds = bounds;
		this.name = name;
		this.view = view;
	}

	public String getName() {
		return name;
	}

	public Rect getBounds() {
		return bounds;
	}

	public View getView() {
		return view;
	}
	
}
