/*
 * View that paints a TextureView's current contents as a bitmap at its own origin, so a software
 * canvas capture shows what the texture displays. With no texture view set, a null bitmap, or any
 * Exception or OutOfMemoryError while copying, only the base View drawing remains.
 */
package com.lanviza.modules.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.TextureView;
import android.view.View;

public class TextureViewWrapper extends View {
	private TextureView textureView;

	public TextureViewWrapper(Context context) {
		super(context);
	}

	public void setTextureView(TextureView textureView) {
		this.textureView = textureView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			if (textureView != null) {
				Bitmap map = textureView.getBitmap();
				if (map != null) {
					canvas.drawBitmap(map, new Matrix(), new Paint());
				}
			}
		} catch (OutOfMemoryError ome) {
		} catch (Exception ex) {
		}
	}
}
