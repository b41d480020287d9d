/*
 * Holds the bitmap for one rectangle of a rendered document page, together with its render
 * lifecycle. state moves from NEW to RENDERING and then to RENDERED or FAILED, and release() can
 * move it to RELEASED from any state. render() does the slow drawing outside the lock and checks
 * state before and after, while release() and draw() hold the same lock. A released tile stays
 * released, and callers swap in replacement().
 */
package com.radaee.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.radaee.pdf.BMP;
import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

/**
 * One block of a TiledPage: the page area at (x, y) of size w by h, in pixels of the page scaled
 * by scale, with y growing downwards from the page's top.
 */
public class Tile
{
	/**
	 * RELEASED is final: no code moves state away from it.
	 */
	private static final int NEW = 0, RENDERING = 1, RENDERED = 2, FAILED = 3, RELEASED = -1;

	private final Document doc;
	private final int pno;
	private final float scale;
	private final int x, y, w, h;
	/**
	 * volatile, so isStale, isFinished and isRendered can read it without the lock.
	 */
	private volatile int state = NEW;
	private Page page;
	private Bitmap bitmap;
	/**
	 * Set by touch(); zero until the first touch.
	 */
	private long lastUsed;

	public Tile(Document doc, int pno, float scale, int x, int y, int w, int h)
	{
		this.doc = doc;
		this.pno = pno;
		this.scale = scale;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public final int getX() { return x; }
	public final int getY() { return y; }
	public final int getWidth() { return w; }
	public final int getHeight() { return h; }

	/** A released tile cannot render again; the grid takes its replacement instead. */
	public final boolean isStale()
	{
		return state == RELEASED;
	}

	/** A fresh tile of the same area. */
	public final Tile replacement()
	{
		return new Tile(doc, pno, scale, x, y, w, h);
	}

	/** Marks the tile as used now. */
	public final void touch()
	{
		lastUsed = System.currentTimeMillis();
	}

	public final long lastUsed()
	{
		return lastUsed;
	}

	/** The render ended, with or without a result. */
	public final boolean isFinished()
	{
		return state == RENDERED || state == FAILED;
	}

	/** The tile's bitmap is ready to draw. */
	public final boolean isRendered()
	{
		return state == RENDERED;
	}

	/** Renders the tile's area of the page; called by a visitor, usually off the UI thread. */
	public final void render()
	{
		synchronized (this)
		{
			// Only a NEW tile renders, so a second render() call, or one made after release(),
			// returns at once.
			if (state != NEW) return;
			state = RENDERING;
			page = doc.GetPage(pno);
		}
		Bitmap bmp = null;
		// Scales by scale, flips y and shifts so that the tile's corner lands at (0, 0): with
		// scale 2, page height 800 and y 400, page y 600 maps to row 0 and page y 400 to row 400.
		Matrix mat = new Matrix(scale, -scale, -x, doc.GetPageHeight(pno) * scale - y);
		try
		{
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			page.RenderPrepare(bmp);
			page.RenderToBmp(bmp, mat);
		}
		catch (RuntimeException e)
		{
			// A RuntimeException from creating or rendering recycles the partial bitmap, and the
			// null bmp then marks the tile FAILED.
			if (bmp != null) bmp.recycle();
			bmp = null;
		}
		finally
		{
			// The matrix is destroyed on every path.
			mat.Destroy();
		}
		synchronized (this)
		{
			// page is closed under the lock, so release() never calls RenderCancel on a closed
			// page.
			page.Close();
			page = null;
			// A tile released while rendering throws the result away.
			if (state == RELEASED)
			{
				if (bmp != null) bmp.recycle();
				return;
			}
			bitmap = bmp;
			state = bmp != null ? RENDERED : FAILED;
		}
	}

	/** Stops a render in progress and frees the bitmap; the tile is stale afterwards. */
	public final synchronized void release()
	{
		// While a render runs, page is non-null, so this cancels it; render then sees RELEASED and
		// recycles its own bitmap.
		if (page != null) page.RenderCancel();
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		state = RELEASED;
	}

	/** Copies the tile into bmp with its top-left corner at (x, y); an unrendered tile is white. */
	public final void draw(BMP bmp, int x, int y)
	{
		// Draws at the tile's own size, one pixel to one pixel.
		draw(bmp, x, y, w, h);
	}

	/** Copies the tile into bmp, scaled to the w by h rectangle at (x, y). */
	public final synchronized void draw(BMP bmp, int x, int y, int w, int h)
	{
		Bitmap target = bmp.getBitmap();
		// A BMP without a bitmap is left untouched.
		if (target == null) return;
		Canvas canvas = new Canvas(target);
		Rect dst = new Rect(x, y, x + w, y + h);
		// A null source rect stretches the whole tile bitmap into dst; a tile that is unrendered,
		// failed or released is filled white instead.
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, dst, null);
		else
		{
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			canvas.drawRect(dst, paint);
		}
	}
}
