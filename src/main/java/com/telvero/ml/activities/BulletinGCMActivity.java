/*
 * Entry point for bulletin push messages, working in one of two modes chosen from the launch
 * intent. In flash mode it shows a single image from a URL under a toolbar and closes on the done
 * or back button. Otherwise it shows no layout: it marks the launch as coming from a push, opens
 * BulletinBoardActivity with the notification, or the main drawer screen when offline, and
 * finishes at once.
 */
package com.telvero.ml.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.homenotification.Notification;

public class BulletinGCMActivity extends BaseActivity {

    private Activity activity;

    private ImageView bulletinImage;

    private MCTextView doneButton;

    private Notification notification;

    private LinearLayout backLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window title and the platform action bar are removed; the toolbar in the flash
        // layout is set as the support action bar instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();

        Intent intent = getIntent();
        String imageName = intent.getStringExtra("intent_stream_url");
        // IS_FLASH selects the image view; any other intent goes straight on to the bulletin
        // board.
        if (intent.getBooleanExtra("IS_FLASH", false)) {
            setContentView(R.layout.activity_bulletin_root);
            initViews();
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            setupToolbar();
            // The image is loaded from the intent_stream_url extra.
            AppPreferences.loadImage(imageName, bulletinImage, activity);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        } else {
            notification = (Notification) intent.getSerializableExtra("pojo_data");
            View view = new View(this);
            // A view that is never shown carries the click handler, and performClick below runs it
            // at once from onCreate.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBulletinBoard();
                    finish();
                }
            });
            // Set before opening the board so its back handling returns to MainDrawerActivity; it
            // is set even when the device is offline.
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM", true);
            view.performClick();
        }
    }

    private void initViews() {
        bulletinImage = (ImageView) findViewById(R.id.bulletin_image);
        doneButton = (MCTextView) findViewById(R.id.done);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
    }

    /**
     * Online, it starts the board with this notification; offline, it shows a toast and also
     * starts MainDrawerActivity when MlearningApplication.isAppFlag() is false.
     */
    private void openBulletinBoard() {
        if (AppHelper.isNetworkAvailable(activity)) {
            Intent intent = new Intent(activity, BulletinBoardActivity.class);
            intent.putExtra("IS_FROM_CARD_SEEN", true);
            // Both flags are set; BulletinBoardActivity checks IS_FROM_PUSH first, so it fetches
            // the campaign URL when online.
            intent.putExtra("IS_FROM_PUSH", true);
            intent.putExtra("pojo_data", notification);
            startActivity(intent);
        } else {
            if (!MlearningApplication.isAppFlag()) {
                startActivity(new Intent(activity, MainDrawerActivity.class));
                MlearningUtils.showToast(activity, activity.getString(R.string.internet_connect_error));
            }else {
                MlearningUtils.showToast(activity, activity.getString(R.string.internet_connect_error));
            }
        }
    }

    /**
     * Same toolbar setup as in BulletinBoardActivity, without the title override for company
     * identifiers; the cast backgrounds must be GradientDrawables.
     */
    private void setupToolbar() {
        String bulletin = this.getString(R.string.bulletin_board);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView faborite = (ImageView) toolbar.findViewById(R.id.back);
        Drawable backidFavorite = getResources().getDrawable(R.drawable.ic_arrow_left);
        backidFavorite.setColorFilter(this.getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        faborite.setImageDrawable(backidFavorite);
        Drawable filterIcon = getResources().getDrawable(R.drawable.search);
        filterIcon.setColorFilter(this.getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        final MCTextView chatHeader = (MCTextView) toolbar.findViewById(R.id.leavesHeaderChar);
        MCTextView header = (MCTextView) toolbar.findViewById(R.id.leavesHeaderText);

        header.setText(bulletin);
        chatHeader.setText(String.valueOf(Character.toUpperCase(bulletin.charAt(0))));

        GradientDrawable drawable = (GradientDrawable) toolbar.getBackground();
        drawable.setColor(DateUtils.getCompatColor(activity, R.color.dark_sky_blue_two));

        GradientDrawable unwrappedDrawable = (GradientDrawable) chatHeader.getBackground();
        unwrappedDrawable.setColor(DateUtils.getCompatColor(activity, R.color.white_two));
        unwrappedDrawable.setAlpha(getResources().getInteger(R.integer.alpha_20));
    }
}
