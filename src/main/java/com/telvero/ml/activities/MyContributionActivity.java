/*
 * Shows the user's contributions as a list backed by a local content provider table. onCreate
 * binds the views and immediately displays whatever the table holds through refreshList;
 * loadContributions then fetches fresh data from the server. A successful response is written into
 * the table, and refreshList re-reads it, so the list shows rows read back from the provider
 * rather than the network objects. The count field links the two steps: refreshList records how
 * many rows were cached, and loadContributions shows a progress dialog only when that count is
 * zero.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.adapters.ContributionAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.pojo.MyContributionData.Contribution;
import com.telvero.ml.pojo.MyContributionData.ContributionData;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class MyContributionActivity extends BaseActivity {

    private ArrayList<Contribution> contributions;
    private RelativeLayout addLayout;
    private Activity activity;
    private ListView listView;
    private TextView noReplyText;
    private int count;
    private ImageView backButton;
    private Toolbar toolbar;
    private MlearningApplication application;
    private Call<ContributionData> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_reply_activity);
        setupToolbar();
        activity = this;
        bindViews();
        application = (MlearningApplication) getApplication();
        // refreshList must run before loadContributions so that count reflects the cached rows.
        refreshList();
        loadContributions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on resume so a changed theme color applies when the user returns.
        setupToolbar();
    }

    private void loadContributions() {

        // The dialog appears only when nothing is cached; otherwise the cached list stays visible
        // while the fetch runs.
        if (count == 0) {
            AppPreferences.showProgressDialog(activity, "");
        }
        String url = ApiConstants.userContributionUrl;

        ApiInterface myInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
        call = myInterface.getMyContriData(url);
        // A Retrofit Call can be executed only once, so a clone is enqueued and the field keeps
        // the unexecuted original.
        call.clone().enqueue(new retrofit2.Callback<ContributionData>() {
            @Override
            public void onResponse(Call<ContributionData> call, Response<ContributionData> response) {
                // The dialog is hidden on every response, even when it was never shown.
                AppPreferences.hideProgressDialog(activity);
                if (response != null && response.isSuccessful()) {
                    ContributionData data = response.body();

                    // A false status shows the user-status dialog and leaves the list as it was.
                    if (data.getStatus()) {
                        contributions = data.getContribution();

                        saveContributions(contributions);
                        refreshList();
                    } else {
                        String status = data.getUserStatus();

                        AppHelper.showUserStatusDialog(activity, status);
                    }
                } else {
                    // A non-successful response falls back to showing whatever the table already
                    // holds.
                    refreshList();
                }
            }

            @Override
            public void onFailure(Call<ContributionData> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                // A network failure also redisplays the cached rows.
                refreshList();
            }
        });
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.reply_list);
        addLayout = (RelativeLayout) findViewById(R.id.add);
        noReplyText = (TextView) findViewById(R.id.no_reply);
        addLayout.setVisibility(View.GONE);
        noReplyText.setVisibility(View.GONE);
    }

    private void refreshList() {
        Cursor cursor = getContentResolver().query(PalmLeafContentProvider.myContributionUri, null, null, null, null);
        // Stored in the field so loadContributions can decide whether to show a progress dialog.
        count = cursor.getCount();

        if (count != 0) {
            contributions = new ArrayList<>();
            contributions = readContributions(cursor);
            showList();
        } else {
            showEmpty();
        }
    }

    private void showList() {
        ContributionAdapter contributionAdapter = new ContributionAdapter(contributions,
                activity);

        listView.setAdapter(contributionAdapter);
        noReplyText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {

        noReplyText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Builds one row per contribution with MC_ID, MC_KEY and MC_VALUE and writes them all in a
     * single bulkInsert. An exception is logged, and the caller still refreshes from the table.
     */
    private void saveContributions(ArrayList<Contribution> contributions) {
        int size = contributions.size();
        ContentValues[] cvArray = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            Contribution cont = contributions.get(i);
            ContentValues cv = new ContentValues();
            cv.put("MC_ID", cont.getId());
            cv.put("MC_KEY", cont.getKey());
            cv.put("MC_VALUE", cont.getValue());
            cvArray[i] = cv;
        }
        try {
            getContentResolver().bulkInsert(PalmLeafContentProvider.myContributionUri, cvArray);
        } catch (Exception e) {
            AppLog.logInfo("saveMyContribution ", e.getMessage());
        }
    }

    /**
     * Rebuilds each contribution from MC_KEY and the integer MC_VALUE; MC_ID is not read back. The
     * cursor is closed after it is drained, and a null cursor yields an empty list.
     */
    private ArrayList<Contribution> readContributions(Cursor cursor) {
        ArrayList<Contribution> contributions = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contribution contribution = new Contribution();
                contribution.setKey(cursor.getString(cursor.
                        getColumnIndex("MC_KEY")));
                contribution.setValue(cursor.getInt(cursor.
                        getColumnIndex("MC_VALUE")));

                contributions.add(contribution);
            }
            cursor.close();
        }
        return contributions;
    }

    /**
     * Colors the toolbar background from the THEME_COLOR preference, falling back to
     * darkish_purple on any exception such as an unparseable value. It also sets the title and
     * makes the back button, tinted white_two with SRC_IN, close the screen.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            ((GradientDrawable) toolbar.getBackground())
                    .setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            ((GradientDrawable) toolbar.getBackground())
                    .setColor(getResources().getColor(R.color.darkish_purple));
        }
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.backBtn);
        MCTextView titleText = (MCTextView) toolbar.findViewById(R.id.title_text);
        titleText.setText(getString(R.string.my_contri));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_left);
        backArrow.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(backArrow);
    }
}
