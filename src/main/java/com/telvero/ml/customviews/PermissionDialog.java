/*
 * Shows a dialog with a message, one or two icons and two buttons whose click listeners the caller
 * supplies. The constructor only stores its arguments. onCreate builds the content, looks up the
 * widgets, applies the app theme color and fills them in, so no widget exists until the dialog is
 * created.
 */
package com.telvero.ml.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.utils.MlearningUtils;

/**
 * This class shows permission slide information.
 */
public class PermissionDialog extends Dialog {

    private Context context;
    private String message;
    /**
     * icons[0] must exist; a second entry is shown only when it is non-zero.
     */
    private int[] icons;
    private View.OnClickListener continueListener;
    private View.OnClickListener notNowListener;

    /* UI components */
    private ImageView iconOne;
    private ImageView iconTwo;
    private ImageView iconAdd;
    private TextView messageView;
    private TextView notNowView;
    private TextView continueView;

    public PermissionDialog(Context context, String message, int[] icons, View.OnClickListener continueListener, View.OnClickListener notNowListener) {
        super(context);
        this.context = context;
        this.message = message;
        this.icons = icons;
        this.continueListener = continueListener;
        this.notNowListener = notNowListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Dialog rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permission_layout);

        /* Initialize ui components and set style to it. */
        initViews();

        notNowView.setOnClickListener(notNowListener);
        continueView.setOnClickListener(continueListener);

        iconOne.setImageResource(icons[0]);
        messageView.setText(message);

        // 0 is not a valid resource id, so it means no second icon; for example, {R.drawable.x, 0}
        // sets only iconOne and leaves iconAdd and iconTwo as the layout declares them.
        if (icons.length > 1 && icons[1] != 0) {
            iconAdd.setVisibility(View.VISIBLE);
            iconTwo.setVisibility(View.VISIBLE);
            iconTwo.setImageResource(icons[1]);
        }
    }

    /**
     * Initialize ui components and set style to it.
     */
    private void initViews() {
        /* Views. */
        iconOne = (ImageView) findViewById(R.id.icon_one);
        iconTwo = (ImageView) findViewById(R.id.icon_two);
        iconAdd = (ImageView) findViewById(R.id.icon_add);
        messageView = (TextView) findViewById(R.id.permission_msg);
        notNowView = (TextView) findViewById(R.id.permission_not_now);
        continueView = (TextView) findViewById(R.id.permission_continue);

        //Setting up the app theme.
        MlearningUtils.applyThemeColor((Activity)context, findViewById(R.id.top_lay_dialog));
    }
}
