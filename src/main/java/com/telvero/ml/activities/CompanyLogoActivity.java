/*
 * Shows the company logo screen. Crashlytics is started before the layout is set, the app icon
 * gets a frame animation, and DateUtils.loadCompanyLogo receives the stored base64 logo, both
 * image views and this activity.
 */
package com.telvero.ml.activities;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import io.fabric.sdk.android.Fabric;
import com.crashlytics.android.Crashlytics;
import com.comviva.palmleaf.R;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utils.AppPreferences;

public final class CompanyLogoActivity extends BaseActivity {

    private ImageView forceLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.company_logo_screen);
        forceLogo = (ImageView) findViewById(R.id.force_palmleaf_icon);
        ImageView forceCompanyLogo = (ImageView) findViewById(R.id.force_company_icon);
        String companyLogoBase64 = AppPreferences.getUserCompanyLogo(this);
        //Set loading animation on logo.
        forceLogo.setBackgroundResource(R.drawable.loading_anim);

        // Starting the AnimationDrawable is posted to the view's queue, so it runs after onCreate
        // returns and the view is attached.
        forceLogo.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) forceLogo.getBackground();
                frameAnimation.start();
            }
        });


        DateUtils.loadCompanyLogo(companyLogoBase64, forceLogo, forceCompanyLogo, this);
    }

}
