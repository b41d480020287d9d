/*
 * Plain stand-in for the Document class of the RadaeePDF engine (com.radaee.pdf), a licensed
 * native PDF renderer that cannot be had. It keeps only the page sizes it is given and hands out
 * stand-in Pages that render nothing; it exists so that the vendored com.radaee.view classes
 * compile and run. The members carry the engine's public names that those classes call.
 */
package com.radaee.pdf;

public class Document {

    private final float[] pageWidths;
    private final float[] pageHeights;

    /** A document whose page i is pageWidths[i] by pageHeights[i] PDF points. */
    public Document(float[] pageWidths, float[] pageHeights) {
        this.pageWidths = pageWidths.clone();
        this.pageHeights = pageHeights.clone();
    }

    /** The page at the given index. */
    public Page GetPage(int pageIndex) {
        // pageIndex is ignored: every call gives a new blank Page, where the engine gives that
        // page's content.
        return new Page();
    }

    /** The width of the page at the given index, in PDF points. */
    public float GetPageWidth(int pageIndex) {
        return pageWidths[pageIndex];
    }

    /** The height of the page at the given index, in PDF points. */
    public float GetPageHeight(int pageIndex) {
        return pageHeights[pageIndex];
    }
}
