/*
 * Opens the page named by the intent's "url" extra in a WebView with JavaScript turned on, under a
 * toolbar whose header shows the "title" extra. The activity closes itself as soon as the WebView
 * loads any resource whose URL contains "oje_success". Unlike the activities built on
 * BaseActivity, it extends AppCompatActivity directly and tints its toolbar with the fixed
 * cadet_blue color rather than a theme preference.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.view.MCTextView;

public class OjeFormActivity extends AppCompatActivity {

    WebView webView;
    private Toolbar toolbar;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oje_form);

        webView = findViewById(R.id.ojeWebView);
        toolbar = findViewById(R.id.toolbar);
        activity = this;

        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // The title falls back to an empty string when there is no intent or no "title" extra, so
        // the header never receives null.
        String title = "";

        if (intent != null) {
            title = intent.getStringExtra("title");
            if (title == null) {
                title = "";
            }
        }

        setupToolbar(toolbar, title);

        // Turned on before loadUrl, so scripts run from the first page onward.
        webView.getSettings().setJavaScriptEnabled(true);

        if (intent != null) {

            webView.loadUrl(intent.getStringExtra("url"));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The base WebViewClient returns false, so each link is loaded inside this
                    // WebView rather than being handed to another app.
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                    // onLoadResource fires for every resource a page requests, including images,
                    // scripts and frames, not just for top-level pages. A matching substring
                    // anywhere in any of those URLs closes the activity.
                    if (url.contains("oje_success")) {
                        finish();
                    }
                }
            });
        }
    }

    private void setupToolbar(Toolbar toolbar, String title) {

        ImageView backButton = toolbar.findViewById(R.id.back);
        LinearLayout backLayout = toolbar.findViewById(R.id.ll_back);

        Drawable backIcon = getResources().getDrawable(R.drawable.ic_arrow_left);
        backIcon.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(backIcon);

        // The whole back layout, not just the icon, takes the tap. It goes through onBackPressed,
        // which runs the activity's normal back handling.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        MCTextView headerInitials = toolbar.findViewById(R.id.headerInitials);
        MCTextView headerTextView = toolbar.findViewById(R.id.headerText);

        // The initials view is hidden, but its background is still tinted further down.
        headerInitials.setVisibility(View.GONE);

        headerTextView.setText(title);

        GradientDrawable headerViewBg = (GradientDrawable) toolbar.getBackground();

        headerViewBg.setColor(getResources().getColor(R.color.cadet_blue));

        GradientDrawable drawable = (GradientDrawable) headerInitials.getBackground();

        drawable.setColor(DateUtils.getCompatColor((Context) activity, R.color.white_two));

        // The alpha comes from the alpha_20 integer resource; GradientDrawable.setAlpha takes a
        // value from 0 to 255.
        drawable.setAlpha(getResources().getInteger(R.integer.alpha_20));
    }
}
