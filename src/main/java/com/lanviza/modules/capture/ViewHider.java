/*
 * Captures the alpha in the constructor, so it must be made before the view is faded; remove()
 * writes that value back whatever alpha the view has by then.
 */
package com.lanviza.modules.capture;

import android.view.View;

/**
 * Gives a view back the alpha it had when this was made.
 */
public class ViewHider implements ViewAction {
	private final View view;
	private final float alpha;

	public ViewHider(View view) {
		this.view = view;
		this.alpha = view.getAlpha();
	}

	@Override
	public void remove() {
		view.setAlpha(alpha);
	}
}
