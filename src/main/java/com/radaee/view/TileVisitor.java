package com.radaee.view;

/**
 * Receives the tiles and strips of a TiledPage: the ones in view are visited (to be rendered), the
 * others are released or skipped.
 */
public interface TileVisitor
{
	/** A tile out of view, or one whose render is no longer wanted. */
	void release(Tile tile);

	/** A tile in view. */
	void visit(Tile tile);

	/** A low-resolution strip in view. */
	void visitStrip(StripCache strips, int index);

	/** A low-resolution strip out of view. */
	void skipStrip(StripCache strips, int index);
}
