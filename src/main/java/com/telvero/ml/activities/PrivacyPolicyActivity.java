/*
 * Shows the privacy policy page bundled in the app's assets inside a WebView, under a toolbar
 * whose back button closes the screen. Each time the screen resumes it reports a screen view to
 * analytics.
 */
package com.telvero.ml.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;

public final class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);
        View includedLayout = findViewById(R.id.toolbar_colleboration);
        // The back button and title are looked up inside the included toolbar layout, not the
        // whole content view.
        ImageView backButton = (ImageView) includedLayout.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView title = (TextView) includedLayout.findViewById(R.id.header_title);
        title.setText(R.string.privacypolicy);

        WebView view = (WebView) findViewById(R.id.webview);
        view.loadUrl("file:///android_asset/palmleaf_privacy_policy.html");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is the sixth entry of AppHelper.settingsMenuItems.
        MlearningApplication.getInstance().trackScreenView(AppHelper.settingsMenuItems[5]);



    }

}
