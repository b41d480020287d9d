/*
 * Undo action that detaches an inserted wrapper from whatever ViewGroup parent it has when remove
 * runs.
 */
package com.lanviza.modules.capture;

import android.view.View;
import android.view.ViewGroup;

public class ViewRemover implements ViewAction {
	private View view;

	public ViewRemover(View view){
		this.view = view;
	}

	@Override
	public void remove() {
		ViewGroup surfaceViewParent = (ViewGroup) view.getParent();
		surfaceViewParent.removeView(view);
	}
	
}
