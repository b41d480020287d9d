/*
 * Stand-in for html-textview (org.sufficientlysecure:html-textview), which no Maven repository here serves.
 * Only the members the app calls, under the library's real names; written from the app's calls.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that shows HTML text with clickable links. */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the HTML; images come from the given getter. */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // No tag handler here, unlike html-textview, whose own handler renders lists, code and
        // tables.
        setText(Html.fromHtml(html, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
