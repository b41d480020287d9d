/*
 * Manages one page at a given zoom as a grid of Tile objects. A StripCache of coarse strips and an
 * optional low-resolution bitmap serve as fallbacks while tiles are not ready. setView records the
 * page's view position and scale, and it marks the grid dirty when the page's pixel size changes,
 * which updateTiles then acts on by rebuilding the grid. The visit methods walk the grid or the
 * strips against a view rectangle, giving nearby entries to a TileVisitor and releasing or
 * skipping the rest. renderTiles copies ready tiles into a BMP and returns a TileWindow for the
 * missing ones, which drawTiles covers from strips and fillTiles fills later.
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

/**
 * 可动态调整页尺寸的分块图片类
 */
public class TiledPage
{
	private StripCache strips;
	private Tile[][] tiles;
	/**
	 * A low-resolution image of the whole page, built by prepareBuffer and used by drawPlaceholder
	 * when the strips cannot draw.
	 */
	private Bitmap buffer;
	/**
	 * viewX and viewY are the page's top-left corner in view pixels, and width and height are its
	 * pixel size at scale.
	 */
	private int viewX;
	private int viewY;
	private float scale;
	private int width;
	private int height;
	final private int tileWidth, tileHeight;
	private Document doc;
	private int pno;
	/**
	 * Set by setView when the pixel size changes. updateTiles rebuilds only while it is set.
	 */
	private boolean dirty;

	/**
	 * Written by computeVisibleRange and read by the visit and draw methods. firstRow counts tiles
	 * skipped along the first array index (x), and firstCol counts tiles skipped along the second
	 * (y). offsetX and offsetY place the first reached tile relative to the view, and limitX and
	 * limitY bound the walk.
	 */
	private int firstRow;
	private int firstCol;
	private int offsetX;
	private int offsetY;
	private int limitX;
	private int limitY;

	/**
	 * 构造新的TiledPage
	 * @param doc 文档
	 * @param idx 页号
	 * @param tile_w 分块宽度
	 * @param tile_h 分块高度
	 */
	protected TiledPage(Document doc, int idx, int tile_w, int tile_h, Bitmap.Config cfg) {
		scale = 1;
		dirty = false;
		this.doc = doc;
		pno = idx;
		tiles = null;
		buffer = null;
		viewX = 0;
		viewY = 0;
		width = 0;
		height = 0;
		// Tile sizes are rounded up to even numbers, so 255 becomes 256.
		if ((tile_h & 1) > 0)
			tile_h++;
		if ((tile_w & 1) > 0)
			tile_w++;
		tileWidth = tile_w;
		tileHeight = tile_h;
		// Strip thickness is two thirds of the tile width, so 256 gives 170; StripCache raises
		// anything smaller than 100 to 100.
		strips = new StripCache(doc, idx, tileWidth * 2 / 3, cfg);
	}

	/**
	 * 获取页索引号
	 * @return 页索引号
	 */
	final public int getPageIndex()
	{
		return pno;
	}

	/**
	 * 获取视图内水平偏移
	 * @return 偏移 x
	 */
	protected final int getViewX() {
		return viewX;
	}

	/**
	 * 设置新的视图水平偏移
	 * @param x 新的视图水平偏移
	 */
	protected final void setViewX(int x)
	{
		viewX = x;
	}

	/**
	 * 获取视图内垂直偏移
	 * @return 偏移y
	 */
	protected final int getViewY() {
		return viewY;
	}

	/**
	 * 获取内容宽度
	 * @return 内容宽度（像素）
	 */
	protected final int getWidth() {
		return width;
	}

	/**
	 * 获取内容高度
	 * @return 内容高度
	 */
	protected final int getHeight() {
		return height;
	}
	/**
	 * 视图坐标转换为Page坐标系
	 * @param x 视图x坐标
	 * @return Page坐标系 x坐标
	 */
	protected final float viewXToPage(int x)
	{
		return (x - viewX) / scale;
	}
	/**
	 * 视图坐标转换为Page坐标系
	 * @param y 视图y坐标
	 * @return Page坐标系 y坐标
	 */
	protected final float viewYToPage(int y)
	{
		// Page y grows upward while view y grows downward, so y is measured from the page's bottom
		// edge at viewY + height. With viewY 0, height 800, scale 2 and y 200, the result is 300.
		return (viewY + height - y) / scale;
	}	
	/**
	 * Page坐标 x 转换为视图坐标x
	 * @param x Page坐标系 x坐标
	 * @return 视图坐标 x
	 */
	final public int pageXToView(float x)
	{
		return (int)(x * scale) + viewX;
	}
	/**
	 * Page坐标 y 转换为视图坐标y
	 * @param y Page坐标系 y坐标
	 * @return 视图坐标 y
	 */
	final public int pageYToView(float y)
	{
		return viewY + height - (int)(y * scale);
	}
	
	/**
	 * 给定的视图比较
	 * @param y 视图y坐标
	 * @param margin 边际
	 * @return 关系(-1:小于,0:在其中,1:大于)
	 */
	protected int compareToView(int y, int margin)
	{
		// Compares y with the page's vertical span in view pixels, widened by margin on both
		// sides.
		if( y < viewY - margin ) return -1;
		if( y > viewY + height + margin ) return 1;
		return 0;
	}

	/**
	 * 销毁分块
	 */
	private void destroyTiles(TileVisitor visitor)
	{
		if( tiles == null ) return;
		int cols = tiles.length;
		int rows = tiles[0].length;
		// The arrays are indexed [column][row], and every tile goes to the visitor before the grid
		// is dropped.
		for(int r = 0; r < rows; r++)
			for(int c = 0; c < cols; c++)
				visitor.release(tiles[c][r]);
		tiles = null;
	}
	/**
	 * 创建分块
	 */
	private void buildTiles()
	{
		// Tiles are tileWidth x tileHeight except in the last column and row, which take the
		// remainder. A remainder above half a tile gets its own column or row; a smaller one is
		// merged into the last. With tiles 256 wide, a width of 1000 leaves 232 and gives 4
		// columns, the last 232 wide. A width of 870 leaves 102 and gives 3 columns, the last 358
		// wide.
		float page_w = width, page_h = height;
		float step_x = tileWidth, step_y = tileHeight;
		int cols = (int)(page_w / step_x);
		int rows = (int)(page_h / step_y);
		float delta_x = page_w % step_x;
		float delta_y = page_h % step_y;
		if(delta_x > step_x / 2)
			cols++;
		if(delta_y > step_y / 2)
			rows++;
		// At least one column and one row exist, even for a page smaller than half a tile.
		if(cols <= 0) cols = 1;
		if(rows <= 0) rows = 1;
		tiles = new Tile[cols][rows];
		//init and set position
		float posy = 0;
		for(int r = 0; r < rows - 1; r++)
		{
			float posx = 0;
			for(int c = 0; c < cols - 1; c++)
			{
				tiles[c][r] = new Tile(doc, pno, scale, (int)posx, (int)posy, (int)step_x, (int)step_y);
				posx += step_x;
			}
			tiles[cols - 1][r] = new Tile(doc, pno, scale, (int)posx, (int)posy, (int)(width - posx), (int)step_y);
			posy += step_y;
		}
		float posx = 0;
		for(int c = 0; c < cols - 1; c++)
		{
			tiles[c][rows - 1] = new Tile(doc, pno, scale, (int)posx, (int)posy, (int)step_x, (int)(height - posy));
			posx += step_x;
		}
		tiles[cols - 1][rows - 1] = new Tile(doc, pno, scale, (int)posx, (int)posy, (int)(width - posx), (int)(height - posy));
	}
	/**
	 * 销毁分块（模板方法，可由子类自定义）
	 */
	protected void destroy(TileVisitor visitor)
	{
		destroyTiles(visitor);
	}
	/**
	 * 设置视图大小
	 * @param view_x 视图水平偏移
	 * @param view_y 视图垂直偏移
	 * @param scale 缩放值
	 */
	protected void setView(int view_x, int view_y, float scale, boolean encoded)
	{
		viewX = view_x;
		viewY = view_y;
		this.scale = scale;
		int pw = (int)(doc.GetPageWidth(pno) * scale);
		int ph = (int)(doc.GetPageHeight(pno) * scale);
		if( pw <= tileWidth << 2 && ph <= tileHeight << 2 ) encoded = true;
		// Only a change of pixel size marks the grid for a rebuild, so moving the view alone keeps
		// the tiles.
		if(pw != width || ph != height)
		{
			dirty = true;
			width = pw;
			height = ph;
		}
	}
	/**
	 * 更新分块（模板方法，可由子类自定义）
	 */
	protected void updateTiles(TileVisitor visitor, boolean encoded)
	{
		// Does nothing unless setView changed the size. A page larger than four tiles in either
		// direction is always split into a grid; otherwise encoded chooses between the grid and
		// one tile covering the whole page.
		if( !dirty ) return;
		dirty = false;
		destroyTiles(visitor);
		if(width > tileWidth << 2 || height > tileHeight << 2) encoded = true;
		if(encoded) buildTiles();
		else
		{
			tiles = new Tile[1][1];
			tiles[0][0] = new Tile(doc, pno, scale, 0, 0, width, height);
		}
	}

	/**
	 * 释放全部分块并删除低分辨率图片缓存
	 */
	protected void releaseAll(TileVisitor visitor)
	{
		if( tiles == null ) return;
		int cols = tiles.length;
		int rows = tiles[0].length;
		for(int r = 0; r < rows; r++)
			for(int c = 0; c < cols; c++)
			{
				Tile tile = tiles[c][r];
				// A tile reporting isStale is swapped for its replacement in the grid, and the old
				// object is released in either case.
				if (tile.isStale())
					tiles[c][r] = tile.replacement();
				visitor.release(tile);
			}
		if( buffer != null )
		{
			buffer.recycle();
			buffer = null;
		}
	}

	/**
	 * 所有分块是否都已完成
	 */
	protected boolean isAllFinished()
	{
		// With no grid the page counts as unfinished.
		if( tiles == null ) return false;
		int cols = tiles.length;
		int rows = tiles[0].length;
		for(int r = 0; r < rows; r++)
			for(int c = 0; c < cols; c++)
				if( !tiles[c][r].isFinished() ) return false;
		return true;
	}

	/**
	 * The width and height parameters describe the view, not this page. offsetX starts as the
	 * page's left edge relative to view_x, and whole tiles lying left of the view are skipped
	 * while their widths are added back. With viewX 0, view_x 600 and 256-wide tiles, offsetX goes
	 * -600, -344, -88, ending with firstRow 2. Rows work the same way. limitX is the page's right
	 * edge plus one tile, capped at the view width.
	 */
	private final void computeVisibleRange(int view_x, int view_y, int width, int height, int cols, int rows)
	{
		offsetX = viewX - view_x;
		offsetY = viewY - view_y;
		limitX = offsetX + this.width + tileWidth;
		limitY = offsetY + this.height + tileHeight;
		if(limitX > width)
			limitX = width;
		if(limitY > height)
			limitY = height;
		firstRow = 0;
		while(firstRow < cols && offsetX <= -tiles[firstRow][0].getWidth())
		{
			offsetX += tiles[firstRow][0].getWidth();
			firstRow++;
		}
		firstCol = 0;
		while(firstCol < rows && offsetY <= -tiles[0][firstCol].getHeight())
		{
			offsetY += tiles[0][firstCol].getHeight();
			firstCol++;
		}
	}

	/**
	 * Releases the tiles from fromCol up to toCol of one row, swapping stale ones for their
	 * replacements first.
	 */
	private final void releaseColumn(TileVisitor visitor, int fromCol, int toCol, int row)
	{
		int col = fromCol;
		while(col < toCol)
		{
			Tile tile = tiles[col][row];
			if (tile.isStale())
				tiles[col] [row] = tile.replacement();
			visitor.release(tile);
			col++;
		}
	}

	/**
	 * Releases every tile in the rows from fromRow up to toRow.
	 */
	private final void releaseRows(TileVisitor visitor, int fromRow, int toRow, int cols)
	{
		int row = fromRow;
		while(row < toRow)
		{
			releaseColumn(visitor, 0, cols, row);
			row++;
		}
	}

	/**
	 * 可见的分块处理（模板方法，可由子类自定义）
	 * @param visitor 分块访问者
	 * @param view_x 视图x
	 * @param view_y 视图y
	 * @param width 视图宽度
	 * @param height 视图高度
	 */
	protected void visitVisibleTiles(TileVisitor visitor, int view_x, int view_y, int width, int height)
	{
		if(tiles == null) return;
		int unused = tileWidth;
		unused = tileHeight;
		int cols = tiles.length;
		int rows = tiles[0].length;
		//extract visible tiles
		computeVisibleRange(view_x, view_y, width, height, cols, rows);
		int first_col = firstRow;
		int first_row = firstCol;
		int start_x = offsetX;
		int start_y = offsetY;
		// Rows above the first visible row are released first. For each visible row the tiles left
		// and right of the visible span are released, and the rows below are released after the
		// loop.
		releaseRows(visitor, 0, first_row, cols);
		int posy = start_y;
		int r = first_row;
		// A row is taken only while its top is below limitY, and a column only while its left is
		// below limitX.
		for(; posy < limitY && r < rows; r++)
		{
			releaseColumn(visitor, 0, first_col, r);
			int posx = start_x;
			int c = first_col;
			for(; posx < limitX && c < cols; c++)
			{
				Tile tile = tiles[c][r];
				// A stale visible tile is replaced, and the old object is released before the new
				// one is visited.
				if (tile.isStale())
				{
					tiles[c] [r] = tile.replacement();
					visitor.release(tile);
				}
				visitor.visit(tiles[c][r]);
				tiles[c][r].touch();
				posx += tiles[c][r].getWidth();
			}
			releaseColumn(visitor, c, cols, r);
			posy += tiles[0][r].getHeight();
		}
		releaseRows(visitor, r, rows, cols);
	}

	/**
	 * Same walk as visitVisibleTiles, but visible tiles are visited as they are, with no stale
	 * replacement and no touch.
	 */
	protected void visitTilesBounded(TileVisitor visitor, int view_x, int view_y, int width, int height)
	{
		if(tiles == null) return;
		int cols = tiles.length;
		int rows = tiles[0].length;
		computeVisibleRange(view_x, view_y, width, height, cols, rows);
		int first_col = firstRow;
		int first_row = firstCol;
		int start_x = offsetX;
		int start_y = offsetY;
		releaseRows(visitor, 0, first_row, cols);
		int posy = start_y;
		int r = first_row;
		for(; posy < limitY && r < rows; r++)
		{
			releaseColumn(visitor, 0, first_col, r);
			int posx = start_x;
			int c = first_col;
			for(; posx < limitX && c < cols; c++)
			{
				visitor.visit(tiles[c][r]);
				posx += tiles[c][r].getWidth();
			}
			releaseColumn(visitor, c, cols, r);
			posy += tiles[0][r].getHeight();
		}
		releaseRows(visitor, r, rows, cols);
	}

	protected void visitStripRange(TileVisitor visitor, float x0, float y0, float x1, float y1)
	{
		// Visits the strips from the one holding (x0, y0) through the one holding (x1, y1) and
		// skips the others. If the first index lies past the second, every strip is skipped.
		int start = strips.indexAt(x0, y0);
		int end = strips.indexAt(x1, y1);
		int cnt = strips.slotCount();
		int n = 0;
		while( n < start )
			visitor.skipStrip(strips, n++);
		while( n <= end )
			visitor.visitStrip(strips, n++);
		while( n < cnt )
			visitor.skipStrip(strips, n++);
	}

	protected void visitStripsFrom(TileVisitor visitor, float x0, float y0)
	{
		// Skips the strips before the one holding (x0, y0) and visits that strip and all after it.
		int start = strips.indexAt(x0, y0);
		int cnt = strips.slotCount();
		for(int n = 0; n < start; n++)
			visitor.skipStrip(strips, n);
		for(int n = start; n < cnt; n++)
			visitor.visitStrip(strips, n);
	}

	protected void visitAllStrips(TileVisitor visitor)
	{
		// Visits every strip.
		int cnt = strips.slotCount();
		for(int n = 0; n < cnt; n++)
			visitor.visitStrip(strips, n);
	}

	protected void visitStripsUntil(TileVisitor visitor, float x0, float y0)
	{
		// Visits strips up to and including the one holding (x0, y0) and skips the rest.
		int end = strips.indexAt(x0, y0);
		int cnt = strips.slotCount();
		int n = 0;
		while( n <= end )
			visitor.visitStrip(strips, n++);
		while( n < cnt )
			visitor.skipStrip(strips, n++);
	}

	protected void skipAllStrips(TileVisitor visitor)
	{
		// Skips every strip.
		int cnt = strips.slotCount();
		for(int n = 0; n < cnt; n++)
			visitor.skipStrip(strips, n);
	}

	/**
	 * 绘制占位图（模板方法，可由子类自定义）
	 * @param canvas 画布
	 * @param view_x 视图x
	 * @param view_y 视图y
	 */
	protected void drawPlaceholder(Canvas canvas, int view_x, int view_y)
	{
		// Asks the strips to draw the whole page, from (0, page height) to (page width, 0), at the
		// page's canvas position. If a strip is not ready, the full page rectangle gets the buffer
		// stretched to fit, or white when there is no buffer.
		if( !strips.drawSlots(canvas, 0, doc.GetPageHeight(pno), doc.GetPageWidth(pno), 0, viewX - view_x, viewY - view_y, scale) )
		{
			Rect rect = new Rect();
			rect.left = viewX - view_x;
			rect.top = viewY - view_y;
			rect.right = rect.left + width;
			rect.bottom = rect.top + height;
			if( buffer != null )
				canvas.drawBitmap(buffer, null, rect, null);
			else
			{
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.WHITE);
				canvas.drawRect(rect, paint);
			}
		}
	}

	/**
	 * 准备图片缓存，低分辨率的版本
	 */
	protected void prepareBuffer(Bitmap.Config cfg)
	{
		// Nothing is built while every strip is new or rendered.
		if( strips == null || strips.isAllReady() ) return;
		Bitmap bmp;
		long image_size = (long)width * height;
		int w = width;
		int h = height;
		int level = 0;
		// Halves both sides until the pixel count is at most 1048576, counting each halving in
		// level. 3000 x 2000 takes two steps, to 750 x 500 with level 2.
		while( image_size > 1024 * 1024 )
		{
			image_size >>= 2;
			w >>= 1;
			h >>= 1;
			level++;
		}

		// An existing buffer ends the loop at once and is drawn into again. Otherwise each failed
		// allocation retries at half size, giving up once level exceeds 8.
		do
		{
            if (buffer != null)
                break;
			try
			{
			    buffer = Bitmap.createBitmap(w, h, cfg);
			}
			catch (Exception e)
			{
				level++;
				w >>= 1;
				h >>= 1;
			}
			// stop once the reduction level passes 8
			if( level > 8 ) return;
		}while(true);

		if( tiles == null ) return;
		BMP obj = new BMP();
		obj.Create(bmp = buffer);

		int cols = tiles.length;
		int rows = tiles[0].length;
		int posy = 0;
		// At level 0 tiles are copied at full size. Otherwise each tile's position and size are
		// shifted right by level, shrinking it by 2 to the power level to fit the buffer.
		if( level == 0 )
		{
			for(int r = 0; r < rows; r++)
			{
				int posx = 0;
				for(int c = 0; c < cols; c++)
				{
					tiles[c][r].draw(obj, posx, posy);
					posx += tiles[c][r].getWidth();
				}
				posy += tiles[0][r].getHeight();
			}
		}
		else
		{
			for(int r = 0; r < rows; r++)
			{
				int posx = 0;
				for(int c = 0; c < cols; c++)
				{
					tiles[c][r].draw(obj, posx >> level, posy >> level, tiles[c][r].getWidth() >> level, tiles[c][r].getHeight() >> level);
					posx += tiles[c][r].getWidth();
				}
				posy += tiles[0][r].getHeight();
			}
		}
		obj.Free(bmp);
	}

	/**
	 * Holds the visible range from one renderTiles pass and which of its tiles were copied, so
	 * drawTiles and fillTiles walk the same tiles and handle only the missing ones.
	 */
	protected class TileWindow
	{
		private int firstRow;
		private int firstCol;
		private int startX;
		private int startY;
		private boolean[][] drawn;
		private int rows;
		private int columns;
		private int bitmapWidth;
		private int bitmapHeight;

		TileWindow(int columns, int rows)
		{
			drawn = new boolean[columns][rows];
		}
	}

	/**
	 * Walks the tiles visible in a view the size of bmp. Each one is visited, rendered ones are
	 * copied into bmp at their view position, and tiles outside the view are released. Returns
	 * null when every visible tile was copied, otherwise a window marking which were.
	 */
	protected TileWindow renderTiles(TileVisitor visitor, BMP bmp, int view_x, int view_y)
	{
		if (tiles == null)
			return null;
		TileWindow window = new TileWindow(tiles.length, tiles[0].length);
		window.bitmapWidth = bmp.GetWidth();
		window.bitmapHeight = bmp.GetHeight();
		window.columns = tiles.length;
		window.rows = tiles[0].length;
		computeVisibleRange(view_x, view_y, window.bitmapWidth, window.bitmapHeight, window.columns, window.rows);
		window.firstRow = this.firstRow;
		window.firstCol = this.firstCol;
		window.startX = offsetX;
		window.startY = offsetY;
		int cols = window.firstCol;
		// cols holds the first visible row index here, so the rows above the view are released.
		releaseRows(visitor, 0, cols, window.columns);
		int posy = window.startY;
		int rows;
		boolean all_ready = true;
		for(rows = cols; posy < limitY && rows < window.rows; rows++)
		{
			releaseColumn(visitor, 0, window.firstRow, rows);
			int posx = window.startX;
			int cols2;
			for(cols2 = window.firstRow; posx < limitX && cols2 < window.columns; cols2++)
			{
				Tile tile = tiles[cols2][rows];
				visitor.visit(tile);
				if (tile.isRendered())
				{
					tile.draw(bmp, posx, posy);
					window.drawn[cols2][rows] = true;
				}
				else
					all_ready = false;
				posx += tile.getWidth();
			}
			releaseColumn(visitor, cols2, window.columns ,rows);
			posy += tiles[0][rows].getHeight();
		}
		releaseRows(visitor, rows, window.rows, window.columns);
		return all_ready ? null : window;
	}

	/**
	 * For each visible tile not yet copied, asks the strips to draw its area at the tile's canvas
	 * position and records success in the window. Returns true if any tile could not be drawn. It
	 * uses limitX and limitY, so it must follow the renderTiles call that built window, with no
	 * other range computation in between.
	 */
	protected boolean drawTiles(Canvas canvas, TileWindow window)
	{
		if (tiles == null || window == null)
			return false;
		int rows = window.firstCol;
		float invscale = 1 / scale;
		int posy = window.startY;
		boolean has_not = false;
		for(; posy < limitY && rows < window.rows; rows++)
		{
			int posx = window.startX;
			int cols = window.firstRow;
			for(; posx < limitX && cols < window.columns; cols++)
			{
				Tile tile = tiles[cols][rows];
				if (window.drawn[cols][rows])
				{
					posx += tile.getWidth();
					continue;
				}
				Tile atile = tiles [cols][rows];
				// Converts the tile's pixel rectangle to page units with y flipped. With scale 2
				// and a tile at y 100, top is doc.GetPageHeight(pno) - 50.
				float left = atile.getX() * invscale;
				float top = doc.GetPageHeight(pno) - atile.getY() * invscale;
				float right = (atile.getX() + atile.getWidth()) * invscale;
				float bottom = doc.GetPageHeight(pno) - (atile.getY() + atile.getHeight()) * invscale;
				window.drawn[cols][rows] = strips.drawSlots(canvas, left, top, right, bottom, posx, posy, scale);
				if (!window.drawn[cols][rows])
					has_not = true;
				posx += tile.getWidth();
			}
			posy += tiles[0][rows].getHeight();
		}
		return has_not;
	}

	/**
	 * Draws into bmp each tile the window still marks as not drawn. Like drawTiles, it relies on
	 * limitX and limitY left by renderTiles.
	 */
	protected void fillTiles(BMP bmp, TileWindow window)
	{
		if (tiles == null || window == null)
			return;
		int rows = window.firstCol;
		int posy = window.startY;
		for(; posy < limitY && rows < window.rows; rows++)
		{
			int posx = window.startX;
			int cols = window.firstRow;
			for(; posx < limitX && cols < window.columns; cols++)
			{
				Tile tile = tiles[cols][rows];
				if (window.drawn[cols][rows])
				{
					posx += tile.getWidth();
					continue;
				}
				tile.draw(bmp, posx, posy);
				posx += tile.getWidth();
			}
			posy += tiles[0][rows].getHeight();
		}
	}

	/**
	 * 删除低分辨率图片缓存
	 */
	protected void recycleBuffer()
	{
		if( buffer != null )
			buffer.recycle();
		buffer = null;
	}

	/**
	 * x and y are added together as one view coordinate before conversion. With 100 and 20, viewX
	 * 20 and scale 2, the result is 50.
	 */
	public final float deviceXToPage(float x, float y)
	{
		return (x + y - viewX) / scale;
	}

	/**
	 * The sum is measured from the page top at viewY and then flipped, so it grows upward from the
	 * bottom edge.
	 */
	public final float deviceYToPage(float x, float y)
	{
		return (height - (x + y - viewY)) / scale;
	}

	public final float scaleLength(float length)
	{
		return length * scale;
	}

	public final float flipYToView(float y)
	{
		// The distance from the page top in pixels, independent of viewY. With page height 800, y
		// 600 and scale 2, the result is 400.
		return (doc.GetPageHeight(pno) - y) * scale;
	}

	public final float viewToPageLength(float viewLength)
	{
		return viewLength / scale;
	}

	/**
	 * Builds the matrix in the same form as StripCache.render to map view pixels, measured from
	 * (cx, cy), back to page units with y flipped. This is the inverse of pageXToView and
	 * pageYToView.
	 */
	public final Matrix createMatrix(float cx, float cy)
	{
		return new Matrix(1 / scale, -1 / scale, (cx - viewX) / scale, (height + viewY - cy) / scale);
	}
}
