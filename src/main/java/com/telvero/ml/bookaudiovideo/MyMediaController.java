/*
 * Media controller whose show(int) ignores the timeout it is given and passes 0 instead, which
 * MediaController treats as staying visible until hide() is called.
 */
package com.telvero.ml.bookaudiovideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class MyMediaController extends MediaController {

    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaController(Context context) {
        super(context);
    }

    @Override
    public void show(int timeout) {
        super.show(0);
    }
}
