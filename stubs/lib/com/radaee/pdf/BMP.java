/*
 * Plain stand-in for the BMP class of the RadaeePDF engine (com.radaee.pdf), a licensed native PDF
 * renderer that cannot be had: the engine's handle on an Android bitmap that rendered tiles are
 * copied into. The members carry the engine's public names that the vendored com.radaee.view
 * classes call, plus getBitmap for the view-side Tile.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;

public class BMP {

    private Bitmap bitmap;

    /** Attaches the bitmap. */
    public void Create(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Detaches the bitmap. */
    public void Free(Bitmap bitmap) {
        if (this.bitmap == bitmap) {
            this.bitmap = null;
        }
    }

    /** Width of the attached bitmap. */
    public int GetWidth() {
        return bitmap.getWidth();
    }

    /** Height of the attached bitmap. */
    public int GetHeight() {
        return bitmap.getHeight();
    }

    /** The attached bitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
