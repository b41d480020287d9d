/*
 * Stand-in for html-textview (org.sufficientlysecure:html-textview), which no Maven repository here serves.
 * Only the members the app calls, under the library's real names; written from the app's calls.
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * The image getter for pictures given by URL. The stand-in does not download them: each picture
 * takes no space in the text.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView container;

    public HtmlHttpImageGetter(TextView textView) {
        // Kept but unused here; html-textview's getter redraws this view when a picture loads.
        this.container = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable empty = new ColorDrawable(Color.TRANSPARENT);
        empty.setBounds(0, 0, 0, 0);
        return empty;
    }
}
