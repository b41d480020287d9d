/*
 * Fetches the list of discussion groups from the server and shows their names in a list. onCreate
 * sets up the toolbar, finds the views and starts loadGroups, whose callback parses the JSON array
 * into DiscussionGroup objects and hands them to GroupAdapter. The adapter reuses a course row
 * layout and hides every part of it except the name. When no groups are parsed, a "no group" text
 * replaces the list, and any failed request ends in an error dialog.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonArray;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.discussionforum.DiscussionGroup;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GroupActivity extends BaseActivity {

    private ListView replyList;
    private RelativeLayout addLayout;

    private RelativeLayout listLayout;
    private TextView noReplyText;

    /**
     * Replaced by a new list on every successful response and passed to the adapter.
     */
    private ArrayList<DiscussionGroup> groups;

    /**
     * Set to the array length before the entries are read; it stays 0 when the body is empty or is
     * not a JSON array, which triggers the empty-list text.
     */
    private int groupCount;
    private Activity activity;
    /**
     * Kept as a template; only clones of it are enqueued.
     */
    private Call<JsonArray> groupCall;

    private MlearningApplication app;

    private Toolbar toolbar;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_reply_activity);
        this.activity = this;
        setupToolbar();

        app = (MlearningApplication) this.getApplication();
        initViews();
        loadGroups();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar is set up again on every resume, so the title, back button listener and
        // tinted arrow are applied once more.
        setupToolbar();
    }


    private void initViews() {
        addLayout = (RelativeLayout) findViewById(R.id.add);
        listLayout = (RelativeLayout) findViewById(R.id.listview);
        replyList = (ListView) findViewById(R.id.reply_list);
        noReplyText = (TextView) findViewById(R.id.no_reply);
        // The add control of the shared layout is hidden on this screen.
        addLayout.setVisibility(View.GONE);

    }


    /**
     * Shows a progress dialog, then enqueues a clone of the target group request; both callbacks
     * hide the dialog before doing anything else.
     */
    private void loadGroups() {
        AppPreferences.showProgressDialog(activity, "");
        final String targetGroupUrl = ApiConstants.targetGroupUrl;
        ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
        groupCall = apiService.getTargetGroupData(targetGroupUrl);
        groupCall.clone().enqueue(new retrofit2.Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                AppPreferences.hideProgressDialog(activity);
                if (response == null || !response.isSuccessful()) {
                    Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                String resp = response.body().toString();
                resp = StringUtils.trimmed(resp);
                groups = new ArrayList<DiscussionGroup>();
                if (AppHelper.isValidString(resp)) {
                    try {

                        JSONArray jsonArray = new JSONArray(resp);
                        groupCount = jsonArray.length();

                        for (int i = 0; i < groupCount; i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // optString falls back to "NA" when a key is missing, so every array
                            // entry still yields a group.
                            String name = jsonObject.optString("groupnames", "NA");
                            String id = jsonObject.optString("groupid", "NA");
                            DiscussionGroup group = new DiscussionGroup(name, id);
                            groups.add(group);

                        }

                        // The adapter is set only after every entry is parsed; a JSONException
                        // partway through leaves the old adapter and the empty text as they were.
                        replyList.setAdapter(new GroupAdapter(groups));
                        noReplyText.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                }

                // Covers both an empty array and a body that is not a valid string; the list is
                // hidden and the no-group message is shown.
                if (groupCount == 0) {
                    noReplyText.setVisibility(View.VISIBLE);
                    noReplyText.setText(R.string.no_group);
                    replyList.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable e) {
                AppPreferences.hideProgressDialog(activity);
                final String errorCode = ExceptionTypeResolver.classifyException(e, activity);
                String errorMesage = ErrorMessages.getErrorMessage(errorCode, app);
                if (!"".equals(errorMesage)) {
                    // The resolved message text is compared case-insensitively with the two
                    // timeout names, and those, like an empty message, map to the
                    // server-not-responding text.
                    if (errorMesage.equalsIgnoreCase("sockettimeout") || errorMesage.equalsIgnoreCase("connecttimeout")) {
                        AppHelper.showErrorDialog(activity, getString(R.string.server_not_responding));
                    } else {
                        AppHelper.showErrorDialog(activity, errorMesage);
                    }
                } else {
                    AppHelper.showErrorDialog(activity, getString(R.string.server_not_responding));
                }
            }
        });

    }

    /**
     * Finds the toolbar, makes it the support action bar, wires the back button to close the
     * activity and tints its arrow white with SRC_IN.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        MlearningUtils.applyThemeColor(activity, toolbar);
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);

        MCTextView titleText = (MCTextView) toolbar.findViewById(R.id.title_text);
        titleText.setText(getString(R.string.groups_title));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GroupActivity.this.finish();

            }

        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        drawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(drawable);
    }

    /**
     * Holds the list it was given and binds one group name per row.
     */
    private class GroupAdapter extends BaseAdapter {

        ArrayList<DiscussionGroup> groups;
        final LayoutInflater inflater;


        public GroupAdapter(ArrayList<DiscussionGroup> groups) {
            this.groups = groups;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int i) {
            return groups.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position itself is the row id.
            return i;
        }

        /**
         * Uses the ViewHolder kept in the row's tag so that recycled rows skip the findViewById
         * lookups.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.completed_course_row_, viewGroup, false);
                holder = new ViewHolder();
                holder.courseName = (TextView) view.findViewById(R.id.coursename_tv);
                holder.downloadIcon = (ImageView) view.findViewById(R.id.download_completed_icon);
                holder.courseImage = (ImageView) view.findViewById(R.id.course_image);
                holder.timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
                holder.analyticsIcon = (ImageView) view.findViewById(R.id.analytics_completed_icon);
                holder.showcasePoints = (TextView) view.findViewById(R.id.showcase_points);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every row reuses a course layout, so all of its other elements are hidden on each
            // bind, recycled rows included, and only the name remains visible.
            holder.courseImage.setVisibility(View.GONE);
            holder.timeLayout.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.analyticsIcon.setVisibility(View.GONE);
            holder.timeLayout.setVisibility(View.GONE);
            holder.showcasePoints.setVisibility(View.GONE);
            DiscussionGroup group = groups.get(i);
            holder.courseName.setText(group.getName());


            return view;
        }


    }

    /**
     * Caches the views of one row; it is static because it uses no outer activity state.
     */
    static class ViewHolder {
        TextView courseName;
        ImageView downloadIcon;
        ImageView analyticsIcon;
        ImageView courseImage;
        LinearLayout timeLayout;
        TextView showcasePoints;

    }

}
