/*
 * View placed above a SurfaceView that repaints the last frame buffered by its
 * BufferedSurfaceHolder. With no holder set, or before any frame exists, it draws only the base
 * View.
 */
package com.lanviza.modules.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class SurfaceHolderWrapperView extends View {

	private BufferedSurfaceHolder surfaceHolder;

	public SurfaceHolderWrapperView(Context context) {
		super(context);
	}

	public void setSurfaceHolder(BufferedSurfaceHolder surfaceHolderWrapper) {
		surfaceHolder = surfaceHolderWrapper;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(surfaceHolder != null) {
			surfaceHolder.drawBufferTo(canvas);
		}
	}

}
