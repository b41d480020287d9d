/*
 * Displays the discussion forum post detail layout and nothing more; it loads no data and sets no
 * listeners.
 */
package com.telvero.ml.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.comviva.palmleaf.R;

/**
 * Discussion Forum Post Detail Activity
 * */

public class DFPostDetail extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfpost_detail);
    }
}
