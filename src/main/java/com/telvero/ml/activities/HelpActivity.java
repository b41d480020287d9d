/*
 * Shows the help screen: a list of FAQ questions loaded once in onCreate from the session manager,
 * each of whose answers expands and collapses when its row is tapped. When the list is null or
 * empty, the list view is hidden and a no-FAQ message is shown instead. Each resume reports a
 * screen view for analytics.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.FaqPojo;

import java.util.ArrayList;

/**
 * Suppresses the view-holder lint warning raised by FaqAdapter.getView, which inflates a fresh row
 * on every call.
 */
@SuppressLint("ItemViewHolder")
public final class HelpActivity extends BaseActivity {

    TextView noFaqText;
    ListView faqListView;
    private MlearningApplication app;
    FaqAdapter objFaqAdapter;
    /**
     * Starts empty and is replaced in onCreate by the session manager's list, then again by
     * FaqAdapter's constructor. The adapter reads this field directly.
     */
    ArrayList<FaqPojo> faqList = new ArrayList<>();
    private  Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_screen);
        app = (MlearningApplication) getApplication();

        View header_lay = findViewById(R.id.toolbar_colleboration);
        ImageView back = (ImageView) header_lay.findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) header_lay.findViewById(R.id.header_title)).setText(R.string.help);
        try {
            faqListView = (ListView) findViewById(R.id.help_list);
            noFaqText = (TextView) findViewById(R.id.nofaq);
            noFaqText.setVisibility(View.GONE);
            faqListView.setVisibility(View.VISIBLE);

            // The session manager is opened before the list is read. An exception from either is
            // logged and leaves the list view visible but with no adapter.
            try {
                app.getSessionManager().open();
                faqList = app.getSessionManager().getFaqList();

            if (faqList != null && faqList.size() > 0) {
                objFaqAdapter = new FaqAdapter(faqList);
                faqListView.setAdapter(objFaqAdapter);
            } else {
                faqListView.setVisibility(View.GONE);
                noFaqText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen under the third entry of AppHelper.settingsMenuItems on every resume.
        MlearningApplication.getInstance().trackScreenView(AppHelper.settingsMenuItems[2]);
    }

    class FaqAdapter extends BaseAdapter {

        /**
         * Writes the given list into the activity's faqList, so the adapter and the activity share
         * one list.
         */
        FaqAdapter(ArrayList<FaqPojo> faqList) {
            HelpActivity.this.faqList = faqList;
        }

        @Override
        public int getCount() {
            return faqList.size();
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Puts the question in both the collapsed and the expanded header and the answer below
         * them. Tapping the show layout swaps to the hide layout and lifts the answer's line
         * limit. Tapping the hide layout swaps back and sets the limit to zero lines, collapsing
         * the answer. The expanded state lives only in this row view.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(R.layout.help_list_item,
                    parent, false);

            TextView textView = (TextView) rowView.findViewById(R.id.help_tv1);
            TextView textView1 = (TextView) rowView.findViewById(R.id.help_tv1_hide);
            final TextView textView2 = (TextView) rowView.findViewById(R.id.help_tv2);

            textView.setText(faqList.get(position).getQuestion());
            textView1.setText(faqList.get(position).getQuestion());
            textView2.setText(faqList.get(position).getAnswer());
            final LinearLayout showLayout = (LinearLayout) rowView.findViewById(R.id.layout);
            final LinearLayout hideLayout = (LinearLayout) rowView.findViewById(R.id.layout_hide);
            showLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Show button");
                    showLayout.setVisibility(View.INVISIBLE);
                    hideLayout.setVisibility(View.VISIBLE);
                    textView2.setMaxLines(Integer.MAX_VALUE);
                }
            });
            hideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Hide button");
                    hideLayout.setVisibility(View.INVISIBLE);
                    showLayout.setVisibility(View.VISIBLE);
                    textView2.setMaxLines(0);

                }
            });
            return rowView;
        }
    }

}
