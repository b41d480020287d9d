/*
 * View that draws a WebView by reflectively invoking the onDraw declared on its exact runtime
 * class, onto the wrapper's canvas. A class with no onDraw declaration of its own makes
 * getDeclaredMethod throw. That case, like any other Exception or an OutOfMemoryError, leaves
 * nothing drawn.
 */
package com.lanviza.modules.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebVieWrapper extends View {
	private WebView originalView;

	public WebVieWrapper(Context context) {
		super(context);
	}

	void setOriginalView(WebView originalView) {
		this.originalView = originalView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (originalView != null) {
				Class originalClass = originalView.getClass();
				Method onDrawMethod = originalClass.getDeclaredMethod("onDraw", Canvas.class);
				onDrawMethod.setAccessible(true);
				onDrawMethod.invoke(originalView, canvas);
			}
		} catch (final OutOfMemoryError ome) {
		} catch (Exception ex) {
		}
	}
}
