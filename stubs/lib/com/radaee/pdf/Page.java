/*
 * Plain stand-in for the Page class of the RadaeePDF engine (com.radaee.pdf), a licensed native
 * PDF renderer that cannot be had. Preparing a bitmap paints it white; rendering draws no page
 * content, since there is no engine. The members carry the engine's public names that the
 * vendored com.radaee.view classes call.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Page {

    private boolean closed;

    /** Prepares the bitmap for rendering: paints it white. */
    public void RenderPrepare(Bitmap bitmap) {
        bitmap.eraseColor(Color.WHITE);
    }

    /** Renders the page through the matrix into the bitmap; the stand-in leaves the bitmap as prepared. */
    public void RenderToBmp(Bitmap bitmap, Matrix matrix) {
        if (closed) {
            throw new IllegalStateException("page is closed");
        }
    }

    /** Cancels a render in progress. */
    public void RenderCancel() {
    }

    /** Closes the page. */
    public void Close() {
        closed = true;
    }
}
