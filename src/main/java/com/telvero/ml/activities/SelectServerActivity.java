/*
 * Lets the user choose the backend server address before going on to the email step. The URL and
 * port fields start from static values held on SplashActvity, and three buttons refill them with
 * the backup, live or current values. Pressing done writes the entered values back into those
 * static fields, builds a base URL and passes it with the b2b_enabled resource flag to
 * ApiConstants.requestEmailVerification. It then opens EmailSendActivity and finishes.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

public final class SelectServerActivity extends BaseActivity {
    private Activity activity;
    private EditText serverUrlField;
    private EditText serverPortField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_url);
        activity = this;
        serverUrlField = findViewById(R.id.server_url);
        serverPortField = findViewById(R.id.server_port);
        serverUrlField.setText(SplashActvity.currentServerUrl);
        serverPortField.setText(SplashActvity.currentServerPort);

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean b2bEnabled = MlearningApplication.getInstance().getResources().getBoolean(R.bool.b2b_enabled);
                String port = serverPortField.getText().toString();
                // The port is added only when non-empty and a trailing slash is always added: URL
                // 'srv' with port '8080' gives 'srv:8080/', and with no port it gives 'srv/'.
                String baseUrl = serverUrlField.getText().toString() + (port.equals("") ? "" : ":" + port) + "/";

                SplashActvity.currentServerUrl = serverUrlField.getText().toString();
                SplashActvity.currentServerPort = port;
                ApiConstants.requestEmailVerification(baseUrl, b2bEnabled);
                Intent intent = new Intent(SelectServerActivity.this, EmailSendActivity.class);
                // CLEAR_TOP removes any activities above an existing EmailSendActivity in the
                // task; the extra marks the launch as coming from the splash flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(AppHelper.launchFromSplashKey, true);
                startActivity(intent);
                finish();
            }
        });

        Log.e(">>>>>>", getResources().getText(R.string.set_server).toString());

        ((Button) findViewById(R.id.done)).setText(R.string.set_server);

        // Auto-login is switched on each time this screen is created, whatever the checkbox shows;
        // the listener below changes it only when the box is toggled.
        AppPreferences.setAutoLogin(activity, true);
        ((CheckBox) findViewById(R.id.auto_login)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppPreferences.setAutoLogin(activity, true);
                } else {
                    AppPreferences.setAutoLogin(activity, false);
                }

            }
        });

        findViewById(R.id.staging).setOnClickListener(view -> {
            serverUrlField.setText(SplashActvity.backupServerUrl);
            serverPortField.setText(SplashActvity.backupServerPort);
        });
        // The live preset clears the port, so done builds the base URL without one.
        findViewById(R.id.live).setOnClickListener(view -> {
            serverUrlField.setText(SplashActvity.liveServerUrl);
            serverPortField.setText("");
        });
        // These are the values the screen opened with, since done writes the static fields only as
        // it finishes.
        findViewById(R.id.test).setOnClickListener(view -> {
            serverUrlField.setText(SplashActvity.currentServerUrl);
            serverPortField.setText(SplashActvity.currentServerPort);
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
