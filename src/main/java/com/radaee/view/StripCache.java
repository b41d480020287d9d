/*
 * Renders one page as a row of strips, so that a coarse picture of the whole page can be built and
 * drawn piece by piece. Each strip is one bitmap covering a band along the page's longer side, and
 * its thickness spans the full shorter side. initSlots divides the scaled page into Slot entries.
 * Callers lock a slot with acquireSlot, fill it with Slot.render, and detach it with recycleSlot.
 * A slot's state goes 0 (new), 1 (acquired), 2 (rendered), or -1 (released), and a detached or
 * released slot is replaced in the array by a fresh copy with the same geometry. drawSlots maps a
 * page-space rectangle onto the strips under it and copies their parts to a canvas.
 */
package com.radaee.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

/**
 * 按条带渲染的页面缓存。
 */
public class StripCache
{
	/**
	 * 条带类
	 *
	 */
	public class Slot
	{
		public int getPageIndex() {
			return pageIndex;
		}

		/**
		 * For a wide page origin is the strip's start in pixels along x, and for a tall page
		 * offset is its start along y; the other one stays 0. extent is the strip's length along
		 * that axis.
		 */
		int origin;
		int offset;
		int extent;
		/**
		 * renderPage checks this field after rendering, so a slot released during the render drops
		 * its new bitmap instead of keeping it.
		 */
		int state;
		Page page;
		Bitmap bitmap;
		private Slot()
		{
		}

		/**
		 * Copies only the geometry. The new slot has state 0 and no page or bitmap, so it can be
		 * acquired again while the old object keeps its resources until it is recycled.
		 */
		private Slot(Slot s)
		{
			this.origin = s.origin;
			this.offset = s.offset;
			this.extent = s.extent;
		}

		/**
		 * Opens the page, renders it into a new w x h bitmap through mat, and keeps the bitmap
		 * with state 2 unless release set state to -1 meanwhile. Any exception is swallowed, which
		 * leaves state at 1 and bitmap null.
		 */
		private void renderPage(Document doc, int pageno, Matrix mat, int w, int h)
		{
			try
			{
				page = doc.GetPage(pageno);
				Bitmap bmp;
				bmp = Bitmap.createBitmap(w, h, config);
				page.RenderPrepare(bmp);
				page.RenderToBmp(bmp, mat);
				if (state != -1)
				{
					this.state = 2;
					this.bitmap = bmp;
				}
				else
				{
					bmp.recycle();
					this.bitmap = null;
				}
			}
			catch (Exception e) {}
		}

		/**
		 * The matrix scales page units by scale, flips y and shifts the strip's start to pixel 0.
		 * For a tall page with scale 2, page height 400 and offset 300, the y shift is 500, so
		 * page y 250 lands on row 0. For a wide page the shift is -origin in x and size in y, and
		 * size equals page height times scale.
		 */
		public final void render()
		{
			if (StripCache.this.horizontal == 0)
			{
				Matrix mat = new Matrix(StripCache.this.scale, -StripCache.this.scale, 0.0F, StripCache.this.doc
						.GetPageHeight(StripCache.this.pageIndex) * StripCache.this.scale - this.offset);
				renderPage(StripCache.this.doc, StripCache.this.pageIndex, mat, StripCache.this.size, this.extent);
				mat.Destroy();
			}
			else
			{
				Matrix mat = new Matrix(StripCache.this.scale, -StripCache.this.scale, -this.origin, StripCache.this.size);
				renderPage(StripCache.this.doc, StripCache.this.pageIndex, mat, this.extent, StripCache.this.size);
				mat.Destroy();
			}
		}
		
		/**
		 * Affects only a slot that is neither rendered nor already released: it cancels a render
		 * in progress and marks -1. The page and bitmap are kept for recycle.
		 */
		protected final void release()
		{
			if(state == 2 || state == -1 ) return;
			if( page != null ) page.RenderCancel();
			state = -1;
		}
		/**
		 * Without a bitmap, dst is filled white and success is reported only for a slot still in
		 * state 0, so an acquired or released slot makes the caller fall back.
		 */
		protected final boolean drawTo(Canvas canvas, Rect src, Rect dst)
		{
			if( bitmap != null )
			{
				canvas.drawBitmap(this.bitmap, src, dst, null);
				return true;
			}
			else
				canvas.drawRect(dst, StripCache.this.paint);
			return state == 0;
		}

		/**
		 * Calling this again does nothing, because both references are nulled.
		 */
		public final void recycle()
		{
			if (page != null)
			{
				page.Close();
				page = null;
			}
			if (bitmap != null)
			{
				bitmap.recycle();
				bitmap = null;
			}
		}

		@Override
		protected void finalize()
				throws Throwable
		{
			recycle();
			super.finalize();
		}
	}

	/**
	 * Pixels per page unit, chosen so that the page's shorter side spans size pixels.
	 */
	private float scale;
	private Paint paint;
	private Document doc;
	private int pageIndex;
	/**
	 * 1 when the page is wider than tall, so strips run along x; otherwise 0.
	 */
	private int horizontal;
	private int size;
	private Slot[] slots;
	private Bitmap.Config config = Bitmap.Config.ARGB_8888;

	protected StripCache(Document doc, int pageIndex, int size, Bitmap.Config config)
	{
		// size is both the strip thickness and the pixel length of the shorter side, and it is
		// raised to at least 100.
		if(size < 100) size = 100;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		
		this.doc = doc;
		this.pageIndex = pageIndex;
		this.size = size;
		this.config = config;
		initSlots();
 	}
	
	/**
	 * Example: a tall 300 x 650 page with size 150 gives scale 0.5, rest 325 and cnt 2, with
	 * strips at offsets 0 and 150. The last strip's extent becomes 325 - 150 = 175, so the
	 * remainder below size joins it.
	 */
	private void initSlots()
	{
		float width = doc.GetPageWidth(pageIndex);
		float height = doc.GetPageHeight(pageIndex);
		if(width > height)
		{
			horizontal = 1;
			scale = size / height;
			int rest = (int)(width * scale);
			int cnt = rest / size;
			slots = new Slot[cnt];
			for(int i = 0; i < cnt; i++)
			{
				Slot slot = new Slot();
				slots[i] = slot;
				slot.origin = i * size;
				slot.offset = 0;
				slot.extent = size;
				slot.state = 0;
				slot.bitmap = null;
			}
			if(cnt > 0)
			{
				slots[cnt - 1].extent = rest - slots[cnt - 1].origin;
			}
		}
		else
		{
			horizontal = 0;
			scale = size / width;
			int rest = (int)(height * scale);
			int cnt = rest / size;
			slots = new Slot[cnt];
			for(int i = 0; i < cnt; i++)
			{
				Slot slot = new Slot();
				slots[i] = slot;
				slot.origin = 0;
				slot.offset = i * size;
				slot.extent = size;
				slot.state = 0;
				slot.bitmap = null;
			}
			if(cnt > 0)
			{
				slots[cnt - 1].extent = rest - slots[cnt - 1].offset;
			}
		}
	}
	
	/**
	 * Returns null for a slot that is already acquired or rendered. A released slot is swapped for
	 * a fresh copy so that its old object is not reused. The slot returned is marked 1.
	 */
	protected final Slot acquireSlot(int pos)
	{
		Slot slot = slots[pos];
		if(slot.state == 1 || slot.state == 2) return null;
		if(slot.state == -1)//已释放
		{
			slot = new Slot(slot);
			slots[pos] = slot;
		}
		slot.state = 1;//已索定
		return slot;
	}

	/**
	 * Puts a fresh copy in the array and returns the old object so the caller can recycle its page
	 * and bitmap. An acquired slot is released first, which cancels a pending render. New and
	 * released slots give null.
	 */
	protected final Slot recycleSlot(int pos)
	{
		Slot slot = slots[pos];
		if(slot.state == 1)//已索定
		{
			slot.release();
			slots[pos] = new Slot(slot);
			return slot;
		}
		else if(slot.state == 2)//已绘制
		{
			slots[pos] = new Slot(slot);
			return slot;
		}
		return null;
	}

	/**
	 * For a tall page y is flipped, because strips count from the page top. With page height 600,
	 * scale 0.5, size 150 and y 400, the index is (200 * 0.5) / 150 = 0. The result is clamped
	 * into the slot range.
	 */
	protected final int indexAt(float x, float y)
	{
		int index;
		if(horizontal == 0)
			index = (int)((doc.GetPageHeight(pageIndex) - y) * scale) / size;
		else
			index = (int)(x * scale) / size;
		if(index < 0) index = 0;
		if(index >= slots.length) index = slots.length - 1;
		return index;
	}
	protected final int slotCount()
	{
		return slots.length;
	}
	protected final boolean isAllReady()
	{
		// True when every slot is either new or rendered.
		int cnt = slots.length;
		for(int i = 0; i < cnt; i++)
			if(slots[i].state != 2 && slots[i].state != 0) return false;
		return true;
	}

	/**
	 * 绘制所需的条带
	 * @param canvas 画布
	 * @param left Page坐标系中内容区域左边界的x坐标
	 * @param top Page坐标系中内容区域上边界的y坐标
	 * @param right Page坐标系中内容区域右边界的x坐标
	 * @param bottom Page坐标系中内容区域下边界的y坐标
	 * @param posx2 画布上绘制的内容区域左边界的x坐标
	 * @param posy2 画布上绘制的内容区域上边界的y坐标
	 * @param scale2 绘制内容的比率
	 * @return 已绘制条带返回true,否则返回false
	 */
	protected boolean drawSlots(Canvas canvas, float left, float top, float right, float bottom, int posx2, int posy2, float scale2)
	{
		try
		{
			int posx = posx2;
			int posy = posy2;
			int start = indexAt(left, top);
			int end = indexAt(right, bottom);
			Rect srcRect = new Rect();
			Rect dstRect = new Rect();
			// scale3 turns strip pixels into canvas pixels: it is the draw scale divided by the
			// strip scale.
			float scale3 = scale2 / scale;
			float y = top;
			float x = left;
			if( horizontal == 0 )
			{
				// Strips span the full page width, so the source x range is the same for all of
				// them; only the vertical slice changes.
				srcRect.left = (int)(left * scale);
				srcRect.right = (int)(right * scale);
				dstRect.left = posx2;
				dstRect.right = dstRect.left + (int)((right - left) * scale2);
				int i = start;
				for (; i < end; i++)
				{
					Slot slot = slots[i];
					// The source top is the current page y in pixels, measured from this strip's
					// start. The bottom is the strip's full extent.
					srcRect.top = (int) ((doc.GetPageHeight(this.pageIndex) - y) * this.scale) - slot.offset;
					srcRect.bottom = (slot.extent);
					dstRect.top = posy;
					dstRect.bottom = dstRect.top + (int) (srcRect.height() * scale3);
					// Stops at the first strip that has no bitmap and is not new, returning false.
					if (!slot.drawTo(canvas, srcRect, dstRect)) return false;
					// y moves to this strip's bottom edge in page units, so the next strip starts
					// where this one ended.
					y = doc.GetPageHeight(this.pageIndex) - (slot.offset + slot.extent) / this.scale;
					posy = dstRect.bottom;
				}

				// The strip at end is drawn last, and its result is returned.
				int index = i;
				if (index < 0) index = 0;
				Slot slot = StripCache.this.slots[index];
				srcRect.top = ((int)((doc.GetPageHeight(this.pageIndex) - y) * this.scale) - slot.offset);
				srcRect.bottom = slot.extent;
				dstRect.top = posy;
				dstRect.bottom = (dstRect.top + (int) (srcRect.height() * scale3));
				return slot.drawTo(canvas, srcRect, dstRect);
			}
			else
			{
				// Strips span the full page height, so y comes from top and bottom flipped into
				// pixels; only the x slice changes.
				srcRect.top = (int)((doc.GetPageHeight(pageIndex) - y) * this.scale);
				srcRect.bottom = (int)((doc.GetPageHeight(pageIndex) - bottom) * this.scale);
				dstRect.top = posy2;
				dstRect.bottom = dstRect.top + (int)((top - bottom) * scale2);
				int i = start;
				for(; i < end; i++)
				{
					Slot slot = slots[i];
					srcRect.left = (int) (x * this.scale) - slot.origin;
					srcRect.right = (slot.extent);
					dstRect.left = posx;
					dstRect.right = dstRect.left + (int) (srcRect.width() * scale3);
					if (!slot.drawTo(canvas, srcRect, dstRect)) return false;
					// x moves to this strip's right edge in page units.
					x = (slot.origin + slot.extent) / this.scale;
					posx = dstRect.right;
				}

				int index = i;
				if (index < 0) index = 0;
				Slot slot = StripCache.this.slots[index];
				srcRect.left = ((int)(x * this.scale) - slot.origin);
				srcRect.right = (slot.extent);
				dstRect.left = posx;
				dstRect.right = (dstRect.left + (int) (srcRect.width() * scale3));
				return slot.drawTo(canvas, srcRect, dstRect);
			}
		}
		catch (Exception e)
		{
			String msg = e.getMessage();
		}
		// Reached only after an exception.
		return false;
	}
}
