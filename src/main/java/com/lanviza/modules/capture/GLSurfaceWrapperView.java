package com.lanviza.modules.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.lanviza.LanviZaConstants;
import com.lanviza.utils.GlPixelReader;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Delegates screenshot generation to a target GLSurfaceView, so could be painted on our original view
 */
public class GLSurfaceWrapperView extends GLSurfaceView {

	private GLSurfaceView mGlSurfaceView;
	private final Object lock = new Object();
	// set by the callback, guarded by lock, so a notify sent before waiting is not lost
	private boolean callbackDone;
	// identifies the draw a callback belongs to, guarded by lock, so a late callback is ignored
	private int drawId;
	private static final long CALLBACK_TIMEOUT_MS = 1000;

	public GLSurfaceWrapperView(Context context) {
		super(context);
	}

	public GLSurfaceWrapperView(Context context, GLSurfaceView glSurfaceView) {
		super(context);
		mGlSurfaceView = glSurfaceView;
	}

	public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
		mGlSurfaceView = glSurfaceView;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Surfaces not yet laid out are skipped. mGlSurfaceView must be set before this runs.
		if(mGlSurfaceView.getWidth() <= 0 || mGlSurfaceView.getHeight() <= 0) {
			return;
		}

		final int id;
		synchronized (lock) {
			// Reset before queuing, so a result left from an earlier draw cannot end this wait.
			callbackDone = false;
			id = ++drawId;
		}

		drawGLSurfaceView(mGlSurfaceView, new BitmapCallback() {

			@Override
			public void onBitmap(Bitmap bitmap) {
				synchronized (lock) {
					if (id != drawId) {
						return;
					}
					canvas.drawBitmap(bitmap, new Matrix(), new Paint());
					callbackDone = true;
					lock.notify();
				}
			}

			@Override
			public void onError(String message) {
				Log.d(LanviZaConstants.LOG_TAG, message);
				synchronized (lock) {
					if (id != drawId) {
						return;
					}
					callbackDone = true;
					lock.notify();
				}
			}
		});

		// Blocks the drawing thread until one of the callbacks fires, so the bitmap reaches the
		// canvas before onDraw returns. An interrupt or a timeout ends the wait without it.
		synchronized (lock) {
			try {
				long deadline = System.currentTimeMillis() + CALLBACK_TIMEOUT_MS;
				while (!callbackDone) {
					long remaining = deadline - System.currentTimeMillis();
					if (remaining <= 0) {
						break;
					}
					lock.wait(remaining);
				}
			} catch (InterruptedException e) { }
			drawId++;
		}
	}

	/**
	 * The pixel read is queued onto the GL render thread, where the surface's EGL context is
	 * current. A failure to queue still goes through onError, so the wait in onDraw is released.
	 */
	private void drawGLSurfaceView(final GLSurfaceView surfaceView, final BitmapCallback callback) {
		try {
			surfaceView.queueEvent(new Runnable() {

				@Override
				public void run() {
					EGL10 egl = (EGL10) EGLContext.getEGL();
					GL10 gl = (GL10)egl.eglGetCurrentContext().getGL();
					Bitmap bitmap = GlPixelReader.createBitmapFromGLSurface(0, 0, surfaceView.getWidth(), surfaceView.getHeight(), gl);
					if(bitmap == null) {
						callback.onError("createBitmapFromGLSurface returned null");
					} else {
						callback.onBitmap(bitmap);
					}
				}
			});
		}catch (Exception ex) {
			callback.onError("drawGLSurfaceViewOnTheCanvas Exception, " + ex.getMessage());
		} catch (OutOfMemoryError ome) {
			callback.onError("drawGLSurfaceViewOnTheCanvas OutOfMemoryError, " + ome.getMessage());
		}
	}
	
	/**
	 * Every path in drawGLSurfaceView ends in one of these, and both must release the waiting
	 * thread.
	 */
	public interface BitmapCallback {
		void onBitmap(Bitmap bitmap);
		void onError(String message);
	}	
}
