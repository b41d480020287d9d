/*
 * Shows the user's certificates, and the list is always rebuilt from the session manager's stored
 * copy. onCreate themes the toolbar, wires pull-to-refresh, starts a network fetch and shows any
 * stored certificates. The fetch callback can only run after onCreate returns, so stored rows
 * appear first. A successful reply with status 1 writes the certificates to storage and the list
 * is rebuilt from storage; a failed call just rebuilds from what is stored. While the layout is
 * refreshing, the fetch is repeated every second.
 */
package com.telvero.ml.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters.CertificateAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.pojo.Certificate.CertificateData;
import com.telvero.ml.pojo.Certificate.CertificateDataPojo;
import com.telvero.ml.pojo.Certificate.CertificatePojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CertificateActivity extends BaseActivity {
    ListView certificateList;
    CertificateAdapter certificateAdapter;
    private MlearningApplication application;
    private Context context;
    private TextView emptyText;
    private ArrayList<CertificatePojo> certificates;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Main-thread handler that schedules the refresh loop below.
     */
    private Handler handler = new Handler();
    /**
     * While isRefreshing is true, this fetches and reposts itself after 1000 ms, and the fetch
     * callbacks stop the refreshing. If refreshing ends 2.5 s after the pull, fetches start at 0,
     * 1 and 2 s.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (swipeRefreshLayout.isRefreshing()) {
                    fetchCertificates();
                    handler.postDelayed(this, 1000);
                } else
                    swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        setupToolbar();
        context = this;
        application = (MlearningApplication) this.getApplication();
        setupViews();
        // Shows stored certificates right away; the fetch started in setupViews replaces them when
        // its reply arrives.
        loadCachedCertificates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar is set up again on resume, so a THEME_COLOR stored while this screen was
        // hidden is applied.
        setupToolbar();
    }

    private void fetchCertificates() {
        String url;
        // Pull-to-refresh shows its own spinner, so the progress dialog is used only for the other
        // fetches.
        if (!swipeRefreshLayout.isRefreshing())
            AppPreferences.showProgressDialog(this, "");
        url = ApiConstants.userCertificateUrl;
        Call<CertificateData> call = null;
        ApiInterface apiService =
                RetrofitClient.createRetrofit().create(ApiInterface.class);
        call = apiService.getCertificatesData(url);
        call.clone().enqueue(new Callback<CertificateData>() {
            @Override
            public void onResponse(Call<CertificateData> call, Response<CertificateData> response) {
                AppHelper.stopRefreshing(swipeRefreshLayout);
                if (!swipeRefreshLayout.isRefreshing())
                    AppPreferences.hideProgressDialog(context);
                if (response != null && response.isSuccessful() && AppHelper.isValidString(response.body().toString())) {
                    CertificateData certificateResponse = response.body();
                    try {

                        // Only status 1 stores data; any other status leaves both storage and list
                        // unchanged.
                        if (certificateResponse.getStatus() != null && certificateResponse.getStatus() == 1) {
                            CertificateDataPojo certificateDataPojo = certificateResponse.getData();
                            if (certificateDataPojo != null) {
                                List<CertificatePojo> certificateslist = certificateDataPojo.getCertificates();
                                // The session store is opened before writing, and the list is then
                                // rebuilt from storage rather than from the response list.
                                application.getSessionManager().open();
                                application.getSessionManager().insertCertificates(certificateslist);
                                refreshAdapter();
                            } else {
                                refreshAdapter();
                            }
                        }
                    } catch (Exception exception) {

                    }
                }
            }

            @Override
            public void onFailure(Call<CertificateData> call, Throwable t) {
                AppHelper.stopRefreshing(swipeRefreshLayout);
                if (!swipeRefreshLayout.isRefreshing())
                    AppPreferences.hideProgressDialog(context);
                // On failure the list is rebuilt from storage, so previously saved certificates
                // stay visible.
                refreshAdapter();
            }
        });
    }

    private void loadCachedCertificates() {
        application.getSessionManager().open();
        certificates = application.getSessionManager().getCertificates();
        // With nothing stored no adapter is set, and the list shows the empty view set in
        // setupViews.
        if (certificates != null && certificates.size() > 0)
            refreshAdapter();
    }

    private void setupViews() {
        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Posts the loop instead of fetching directly, so refreshRunnable schedules every
                // repeat.
                handler.post(refreshRunnable);

            }
        });
        applyThemeColors(swipeRefreshLayout);
        try {
            certificateList = (ListView) findViewById(R.id.certificate_courses_lv);
            emptyText = (TextView) findViewById(R.id.nobooktxt);
            // emptyText is shown whenever the list has no adapter or an empty one.
            certificateList.setEmptyView(emptyText);
            fetchCertificates();
        } catch (NullPointerException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void refreshAdapter() {
        certificates = application.getSessionManager().getCertificates();
        certificateAdapter = new CertificateAdapter(this, certificates);
        certificateList.setAdapter(certificateAdapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            GradientDrawable gradientDrawable = (GradientDrawable) toolbar.getBackground();
            // THEME_COLOR must be a string Color.parseColor accepts; if parsing or the cast fails,
            // the catch applies darkish_purple.
            gradientDrawable.setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            GradientDrawable gradientDrawable = (GradientDrawable) toolbar.getBackground();
            gradientDrawable.setColor(getResources().getColor(R.color.darkish_purple));
        }
        setSupportActionBar(toolbar);
        final ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        TextView mTitle = (MCTextView) toolbar.findViewById(R.id.title_text);
        mTitle.setText(getString(R.string.certificate_title));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        // Tints the back arrow with white_two so it stands out on the coloured toolbar.
        drawable.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backBtn.setImageDrawable(drawable);
    }
}
