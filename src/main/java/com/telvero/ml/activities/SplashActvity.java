/*
 * Branches once on AppPreferences.isUserLoggedIn. A signed-in user stays on this screen while
 * DateUtils.loadCompanyLogo handles the stored logo and the move onward. Anyone else is forwarded
 * at once with launchFromSplashKey set to true, and this screen is finished. The public static
 * server fields are mutable values shared with other screens, which read and overwrite them.
 * Because they are static fields and not preferences, they return to these initial values whenever
 * the process starts again.
 */
package com.telvero.ml.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utils.AppPreferences;

/**
 * The launcher. A signed-in user sees the company logo, then the home screen. Anyone else goes to
 * the server screen when R.bool.server_options_enabled is set, else straight to the sign-in screen.
 */
public final class SplashActvity extends BaseActivity {

    /**
     * Default server addresses. They name no fixed address: the server screen (or the
     * PREFERENCES_MAIN_URL preference it writes) points the app at the real server.
     * primaryServerUrl, ending in "/", is the default company URL and the routing base;
     * serverConfig picks the default main URL: 3 the primary, 2 the secondary, else the test URL
     * + ":" + serverPort + "/".
     */
    public static String primaryServerUrl = "http://localhost/";
    public static String secondaryServerUrl = "http://localhost/";
    public static String testServerUrl = "http://localhost";
    public static String serverPort = "8080";
    public static int serverConfig = 3;

    /**
     * The values that the server screen shows first and writes back; its staging and live buttons
     * load the backup and live values.
     */
    public static String currentServerUrl = "http://localhost";
    public static String currentServerPort = "8080";
    public static String backupServerUrl = "http://localhost";
    public static String backupServerPort = "8080";
    public static String liveServerUrl = "http://localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        if (AppPreferences.isUserLoggedIn(this)) {
            // DateUtils opens the home screen (with launchFromSplashKey) once the logo is shown.
            ImageView defaultLogo = (ImageView) findViewById(R.id.splash_default_logo);
            ImageView companyLogo = (ImageView) findViewById(R.id.splash_company_logo);
            // The logo comes from the stored preference; both image views and this activity are
            // handed over, and the next screen is opened from there rather than here.
            DateUtils.loadCompanyLogo(AppPreferences.getUserCompanyLogo(this), defaultLogo, companyLogo, this);
        } else {
            // Whether the server screen appears is read from a resource value, not from anything
            // the user sets.
            boolean serverOptions = getResources().getBoolean(R.bool.server_options_enabled);
            Intent intent = new Intent(this, serverOptions ? SelectServerActivity.class : EmailSendActivity.class);
            intent.putExtra(AppHelper.launchFromSplashKey, true);
            startActivity(intent);
            // finish removes the splash from the back stack, so going back from the next screen
            // does not return here.
            finish();
        }
    }
}
