/*
 * Shows a full-screen WebView page under a toolbar with a back button and a title. The intent
 * picks the page: a TARGET_URL loads with default settings, a TFS_URL loads with JavaScript on and
 * zoom controls off, and with neither extra the bundled terms-and-conditions HTML asset is shown.
 */
package com.telvero.ml.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;

public final class TermsAndConditionsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);
        View toolbar = findViewById(R.id.toolbar_colleboration);
        ((ImageView) toolbar.findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView header = (TextView) toolbar.findViewById(R.id.header_title);
        WebView webView = findViewById(R.id.webview);
        // TARGET_URL is checked first, so it wins when both URL extras are present.
        if (getIntent().hasExtra("TARGET_URL")) {
            header.setText(getIntent().getStringExtra("TARGET_TITLE"));
            webView.loadUrl(getIntent().getStringExtra("TARGET_URL"));

        } else if (getIntent().hasExtra("TFS_URL")) {
            header.setText(getIntent().getStringExtra("TARGET_TITLE"));
            header.setGravity(Gravity.LEFT);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.loadUrl(getIntent().getStringExtra("TFS_URL"));


        } else {
            // The bundled asset is read as UTF-8 and allows pinch zoom without showing the
            // on-screen zoom buttons.
            header.setText(R.string.termsandconditions);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.loadUrl("file:///android_asset/palmleaf_terms_conditions.html");
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's view to analytics under the fifth settings menu label (index 4).
        MlearningApplication.getInstance().trackScreenView(AppHelper.settingsMenuItems[4]);
    }

}
