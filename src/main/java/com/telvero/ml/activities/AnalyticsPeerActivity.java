/*
 * Shows the peer scores from the AnalyticsPojo passed in the launching intent, one row per peer,
 * each reading "points/max". Tapping a row highlights it and opens the analytics screen through
 * AnalyticsLauncher. That call passes the same pojo plus course extras copied from the launching
 * intent. The inner adapter shares selectedPosition, analyticsData, intent and adapter with the
 * activity.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.AnalaticsPeerPojo;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.utilites.AnalyticsLauncher;

import java.util.List;

/**
 * Lists the peers' scores for comparison.
 */
public final class AnalyticsPeerActivity extends BaseActivity {
    private PeerAdapter adapter;
    private AnalyticsPojo analyticsData;
    private Intent intent;
    /**
     * Position of the highlighted row; -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Set in onCreate and passed to AnalyticsLauncher as the context when a row is tapped.
     */
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analyticspeer);
        ListView listView = (ListView) findViewById(R.id.list);
        instance = AnalyticsPeerActivity.this;
        if (getSupportActionBar() != null) {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            View mCustomView = getLayoutInflater().inflate(R.layout.custom_actionbar_white, null);
            ImageView backButton = (ImageView) mCustomView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AnalyticsPeerActivity.this.finish();
                }
            });
            TextView title = (TextView) mCustomView.findViewById(R.id.header_title);
            title.setText(R.string.compare_scores_header);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white_two)));
        }


        intent = getIntent();
        if (intent != null)
            analyticsData = (AnalyticsPojo) intent.getSerializableExtra("pojo_data");


        // The adapter is attached only when the pojo exists and has at least one peer; otherwise
        // the list stays empty.
        if (analyticsData != null && analyticsData.getPeer_pojo().size() > 0) {
            adapter = new PeerAdapter(analyticsData.getPeer_pojo());
            listView.setAdapter(adapter);
        }
    }

    /**
     * Reads the peer list directly. getItem returns null, so positions are the only way to reach a
     * peer.
     */
    private class PeerAdapter extends BaseAdapter {
        List<AnalaticsPeerPojo> peer;

        PeerAdapter(List<AnalaticsPeerPojo> comments) {
            this.peer = comments;
        }

        @Override
        public int getCount() {
            return peer.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ItemViewHolder")
        @Override
        public View getView(final int position, View inflatedView, ViewGroup parent) {




            // A fresh row is inflated on every call and the recycled inflatedView is ignored,
            // which is why the view-holder lint check is suppressed.
            View popUpView = getLayoutInflater().inflate(R.layout.spinner_text_analytics, parent, false);
            TextView username = (TextView) popUpView.findViewById(R.id.username);
            TextView score = (TextView) popUpView.findViewById(R.id.score);
            // Both fields are cleared first, so a peer whose name fails isValidString shows an
            // empty name and no score.
            username.setText("");
            score.setText("");


            if (AppHelper.isValidString(peer.get(position).getPeer_name())) {
                username.setText(peer.get(position).getPeer_name());
                // For example, 45 peer points with a maximum of 100 shows "45/100".
                score.setText(peer.get(position).getPeer_points() + "/" + analyticsData.getMax_points());
            }
            RelativeLayout linearLayout = (RelativeLayout) popUpView.findViewById(R.id.main_linearlayout);
            LinearLayout linear = (LinearLayout) popUpView.findViewById(R.id.linearlayout);
            // The selected row gets the progress colour with white text, and every other row is
            // white with charcoal text. That is why a tap redraws the whole list.
            if (selectedPosition == position) {
                linearLayout.setBackgroundResource(R.color.progress_color_code);
                username.setTextColor(getResources().getColor(R.color.white_two));
                score.setTextColor(getResources().getColor(R.color.white_two));

            } else {
                linearLayout.setBackgroundResource(R.color.white_two);
                username.setTextColor(getResources().getColor(R.color.charcoal_grey));
                score.setTextColor(getResources().getColor(R.color.charcoal_grey));

            }
            // The listener sits on the inner LinearLayout, not the whole row. It stores the
            // selection, redraws all rows, then launches analytics using the vehicle code,
            // course_id, Course_type and course_name extras, with keys exactly as written.
            linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                    AnalyticsLauncher.startAnalyticsActivity(instance, analyticsData, intent.getStringExtra(AppHelper.vehicleCodeKey), intent.getStringExtra("course_id"),intent.getStringExtra("Course_type"),intent.getStringExtra("course_name"));
                }
            });


            return popUpView;
        }
    }
}
