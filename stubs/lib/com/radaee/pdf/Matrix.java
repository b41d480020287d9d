/*
 * Plain stand-in for the Matrix class of the RadaeePDF engine (com.radaee.pdf), a licensed native
 * PDF renderer that cannot be had: it holds the page-to-bitmap transform x' = sx * x + x0,
 * y' = sy * y + y0. The members carry the engine's public names that the vendored
 * com.radaee.view classes call.
 */
package com.radaee.pdf;

public class Matrix {

    private final float sx, sy, x0, y0;

    public Matrix(float sx, float sy, float x0, float y0) {
        this.sx = sx;
        this.sy = sy;
        this.x0 = x0;
        this.y0 = y0;
    }

    /** Frees the matrix; the stand-in holds nothing to free. */
    public void Destroy() {
    }

    @Override
    public String toString() {
        return "Matrix[" + sx + ", " + sy + ", " + x0 + ", " + y0 + "]";
    }
}
