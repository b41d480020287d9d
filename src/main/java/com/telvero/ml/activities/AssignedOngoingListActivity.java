/*
 * Shows the assigned ongoing courses passed in by the caller, or an empty-state message when there
 * are none. onCreate first calls initViews, which finds the list and empty views and sets up the
 * toolbar. It then reads the course list from the intent extra "pojo_data". A non-empty list gets
 * a CourseListAdapter; otherwise only the empty view is visible.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.adapters2.CourseListAdapter;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

public class AssignedOngoingListActivity extends BaseActivity {

    private Activity activity;
    private RecyclerView recyclerView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.likes_view_layout);

        // Must run before the extra is read, because the branch below uses emptyView and
        // recyclerView.
        initViews();

        Intent intent=getIntent();
        ArrayList assignedCoursesPojo_extra= (ArrayList) intent.getSerializableExtra("pojo_data");

        // Exactly one of the two views is visible: the list when the extra has items, the empty
        // message when it has none.
        if (assignedCoursesPojo_extra.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            CourseListAdapter adapter = new CourseListAdapter(activity, assignedCoursesPojo_extra);
            recyclerView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.likes_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        MlearningUtils.applyThemeColor(activity, toolbar);
        emptyView= (TextView) findViewById(R.id.no_likes_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Hides the toolbar's action text and sets the header title.
        setupToolbar(toolbar);
        setSupportActionBar(toolbar);
    }


    private void setupToolbar(Toolbar toolbar) {
        ImageView iv_back = (ImageView) toolbar.findViewById(R.id.backBtn);
        // The title view is looked up in the whole layout, not inside the toolbar.
        MCTextView toolbarTitleTxv = (MCTextView) findViewById(R.id.title_bar);
        TextView toolbarActionTxv = (TextView) toolbar.findViewById(R.id.toolbar_action);
        toolbarActionTxv.setVisibility(View.GONE);
        toolbarTitleTxv.setText(R.string.assigned_ongoing_header);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back arrow closes this screen.
                finish();
            }
        });

    }

}
