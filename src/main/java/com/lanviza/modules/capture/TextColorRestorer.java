/*
 * Saves a TextView's whole colour state list in the constructor, so it must be made before the
 * colour is changed; remove() puts that list back, which restores the colour of every state.
 */
package com.lanviza.modules.capture;

import android.content.res.ColorStateList;
import android.widget.TextView;

/**
 * Gives a TextView back the text colours it had when this was made.
 */
public class TextColorRestorer implements ViewAction {
	private final TextView textView;
	private final ColorStateList colors;

	public TextColorRestorer(TextView textView) {
		this.textView = textView;
		this.colors = textView.getTextColors();
	}

	@Override
	public void remove() {
		textView.setTextColor(colors);
	}
}
