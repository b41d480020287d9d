/*
 * Opens the stream named by the launching intent's URL and id extras, then finishes at once
 * without setting any layout.
 */
package com.telvero.ml.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.telvero.ml.common.AppHelper;
import com.telvero.ml.utils.AppPreferences;

public class StreamGCMActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionBar ab = getActionBar();
        if(ab != null){
            ab.hide();
        }
        // Detached view whose click opens the stream and closes this activity
        View dummy = new View(this);
        dummy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.openStreamActivity(StreamGCMActivity.this.getApplicationContext(), getIntent().getStringExtra("intent_stream_url"), getIntent().getStringExtra("intent_stream_id"), true);
                finish();
            }
        });
        // The flag is written before the click, so it is already set when the stream activity is
        // started.
        AppPreferences.setPrefBoolean("CALLED_FROM_FCM", true);
        // performClick runs the listener synchronously, so the stream opens and finish is called
        // while onCreate is still running.
        dummy.performClick();

    }
}
