/*
 * Wraps a SurfaceHolder so that drawing goes into an offscreen ARGB bitmap the size of the locked
 * canvas. On unlockCanvasAndPost that bitmap is copied onto the real canvas and posted.
 * drawBufferTo lets another view repaint the last frame, and every other SurfaceHolder call passes
 * straight to the delegate. Each unlock uses the buffer and canvas stored by the latest lock, so a
 * lock must come before its unlock.
 */
package com.lanviza.modules.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class BufferedSurfaceHolder implements SurfaceHolder{


	private SurfaceHolder delegate;

	/**
	 * The last frame drawn. It is kept after posting so drawBufferTo can reuse it, and it stays
	 * null until a lock first creates it.
	 */
	private Bitmap buffer;
	private Canvas bufferCanvas;
	/**
	 * The delegate's real canvas, held until unlock so the buffer can be copied onto it and
	 * posted.
	 */
	private Canvas lockedCanvas;

	public BufferedSurfaceHolder(SurfaceHolder delegate) {
		this.delegate = delegate;
	}

	@Override
	public void addCallback(Callback callback) {
		delegate.addCallback(callback);
	}

	@Override
	public void removeCallback(Callback callback) {
		delegate.removeCallback(callback);
	}

	@Override
	public boolean isCreating() {
		return delegate.isCreating();
	}

	@Override
	@Deprecated
	public void setType(int i) {
		delegate.setType(i);
	}

	@Override
	public void setFixedSize(int i, int i2) {
		delegate.setFixedSize(i, i2);
	}

	@Override
	public void setSizeFromLayout() {
		delegate.setSizeFromLayout();
	}

	@Override
	public void setFormat(int i) {
		delegate.setFormat(i);
	}

	@Override
	public void setKeepScreenOn(boolean b) {
		delegate.setKeepScreenOn(b);
	}

	@Override
	public Canvas lockCanvas() {
		lockedCanvas = delegate.lockCanvas();
		// A null from the delegate means the surface could not be locked, and it is returned as
		// is.
		if (lockedCanvas == null) {
			return null;
		}
		try {
			buffer = Bitmap.createBitmap(lockedCanvas.getWidth(), lockedCanvas.getHeight(), Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			return bufferCanvas;

		} catch (Exception ex) {
			return lockedCanvas;
		} catch (OutOfMemoryError e) {
			return lockedCanvas;
		}
	}

	@Override
	public Canvas lockCanvas(Rect rect) {
		lockedCanvas = delegate.lockCanvas(rect);

		try {
			buffer = Bitmap.createBitmap(lockedCanvas.getWidth(), lockedCanvas.getHeight(), Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			return bufferCanvas;
		} catch (Exception ex) {
			return lockedCanvas;
		} catch (OutOfMemoryError e) {
			return lockedCanvas;
		}
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {

		// The identity check tells whether the caller drew into the buffer or straight onto the
		// delegate's canvas.
		if(canvas == bufferCanvas) {
			lockedCanvas.drawBitmap(buffer, new Matrix(), new Paint());
			delegate.unlockCanvasAndPost(lockedCanvas);
		}else {
			delegate.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public Rect getSurfaceFrame() {
		return delegate.getSurfaceFrame();
	}

	@Override
	public Surface getSurface() {
		return delegate.getSurface();
	}

	public void drawBufferTo(Canvas canvas) {
		// The buffer is null until a lock has created it, and then nothing is drawn.
		if(buffer != null) {
			canvas.drawBitmap(buffer, new Matrix(), new Paint());
		}
	}
}
