/*
 * Fetches the user's completed OJEs from the server and lists them in a RecyclerView: a
 * "Completed" header followed by one cell per OJE. The inner OjeAdapter reads the activity's
 * ojeList directly. Position 0 is the header, and positions 1 to n map to list index position
 * minus 1. When the list is empty the adapter reports no items, so even the header is hidden.
 * loadOjes replaces ojeList when a successful response for an active user arrives, then notifies
 * the adapter.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.OJE.OJEPOJO;
import com.telvero.ml.pojo.OJE.OJEResponsePojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OjeLearnerActivity extends BaseActivity {

    private Activity activity;
    private Toolbar toolbar;
    RecyclerView recyclerView;
    OjeAdapter adapter;
    private ArrayList<OJEPOJO> ojeList;

    /**
     * Each list cell gets one of these backgrounds, chosen at random every time it is bound.
     */
    private int[] backgroundIcons = {R.drawable.explore_vehicle_bg_course,
            R.drawable.explore_vehicle_bg_assesso,
            R.drawable.explore_vehicle_bg_snippet,
            R.drawable.explore_vehicle_bg_aud_vdo,
            R.drawable.explore_vehicle_bg_book,
            R.drawable.explore_vehicle_bg_games};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oje_learner);
        activity = this;
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.approval_list_Recycle_View);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);

        // Created before the adapter so getItemCount, which reads ojeList, returns 0 until data
        // arrives.
        ojeList = new ArrayList<>();

        adapter = new OjeAdapter(this);
        bindAdapter();
        adapter.notifyDataSetChanged();
        loadOjes();
    }

    private void setupToolbar(Toolbar toolbar) {

        ImageView backButton = toolbar.findViewById(R.id.back);
        LinearLayout backLayout = toolbar.findViewById(R.id.ll_back);

        Drawable backIcon = getResources().getDrawable(R.drawable.ic_arrow_left);
        backIcon.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(backIcon);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        MCTextView headerInitials = toolbar.findViewById(R.id.headerInitials);

        MCTextView headerTextView = toolbar.findViewById(R.id.headerText);

        headerTextView.setText("My OJE");

        headerInitials.setVisibility(View.GONE);

        GradientDrawable headerViewBg = (GradientDrawable) toolbar.getBackground();

        headerViewBg.setColor(getResources().getColor(R.color.cadet_blue));

        GradientDrawable drawable = (GradientDrawable) headerInitials.getBackground();

        drawable.setColor(DateUtils.getCompatColor((Context) activity, R.color.white_two));

        drawable.setAlpha(getResources().getInteger(R.integer.alpha_20));

    }

    private void bindAdapter() {
        recyclerView.setAdapter(adapter);
    }

    void loadOjes() {
        // Without a network connection, no request is made and no dialog is shown, so the list
        // stays empty.
        if (AppHelper.isNetworkAvailable((Context) this)) {
            AppPreferences.showProgressDialog(this, "");
            String url = ApiConstants.ojeCompletedListUrl;
            ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
            Call<OJEResponsePojo> call = apiInterface.getOjes(url);
            call.clone().enqueue(new Callback<OJEResponsePojo>() {
                @Override
                public void onResponse(Call<OJEResponsePojo> call, Response<OJEResponsePojo> response) {

                    // The dialog is hidden before any check, so it closes on every response,
                    // whether or not the response is used.
                    AppPreferences.hideProgressDialog(activity);

                    // Only status 200 is accepted; other 2xx codes that isSuccessful allows, such
                    // as 204, are ignored.
                    if (response != null && response.isSuccessful() && response.code() == 200) {

                        OJEResponsePojo ojeResponse = response.body();

                        // The list is updated only when the user status equals "active", compared
                        // without regard to case.
                        if (ojeResponse.getStatus().getUserStatus().equalsIgnoreCase("active")) {

                            List<OJEPOJO> ojeLists = ojeResponse.getOjeLists();

                            // A null or empty list returns early, leaving the previous ojeList and
                            // the adapter unchanged.
                            if (ojeLists == null || ojeLists.size() == 0) {
                                return;
                            }

                            // The field is replaced with the response's list rather than merged
                            // with it, and notifyDataSetChanged rebinds every row.
                            ojeList = (ArrayList<OJEPOJO>) ojeLists;

                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Call<OJEResponsePojo> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                }
            });
        }
    }

    /**
     * Builds the header and the OJE cells. It keeps the most recent inflated view and holder in
     * fields, and each onCreateViewHolder call overwrites them before returning the holder.
     */
    class OjeAdapter extends RecyclerView.Adapter<OjeAdapter.OjeViewHolder> {

        OjeLearnerActivity activity;
        private final LayoutInflater inflater;
        private final int headerType = 0;
        /**
         * List rows report view type 2 from getItemViewType, but their holders are built with type
         * 1. OjeViewHolder only separates the header type from every other value, so both numbers
         * pick the list-cell views.
         */
        private final int listType = 2;
        View headerView;
        OjeViewHolder holder;

        public OjeAdapter(OjeLearnerActivity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(this.activity);
        }

        @Override
        public OjeAdapter.OjeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {

                /* Header view */
                case headerType:

                    headerView = inflater.inflate(R.layout.oje_header_cell, parent, false);
                    holder = new OjeViewHolder(headerView, headerType);
                    // The header text is set once, at creation, because onBindViewHolder does
                    // nothing for position 0.
                    holder.headerState = 0;
                    holder.leftTitle.setText("Completed");
                    holder.rightTitle.setVisibility(View.GONE);
                    holder.leftTitle.setVisibility(View.VISIBLE);
                    break;

                /* List cell */
                case listType:
                    headerView = inflater.inflate(R.layout.oje_list_cell, parent, false);
                    holder = new OjeViewHolder(headerView, 1);
                    break;

            }
            return holder;
        }

        @Override
        public void onBindViewHolder(OjeViewHolder holder, int position) {
            // Position 0 is the header, whose holder has no list-cell views, so this guard keeps
            // binding away from those fields.
            if (position != 0) {
                // Each list cell hides its progress bar.
                holder.progressBar.setVisibility(View.GONE);

                /* Bind the OJE's data to the cell */
                OJEPOJO oje = ojeList.get(position - 1);
                // The title is "OJE_" followed by the OJE's month value, so a month of 3 gives
                // "OJE_3".
                holder.titleText.setText("OJE_" + oje.getOje_month());

                // A new random choice is made on every bind, so a cell's background can change
                // when it scrolls out and back in.
                Random random = new Random();
                int randomNumber = random.nextInt(backgroundIcons.length);
                // View.setBackground exists only from API 16, so older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    holder.profileImage.setBackgroundDrawable(ContextCompat.getDrawable(activity, backgroundIcons[randomNumber]));
                } else {
                    holder.profileImage.setBackground(ContextCompat.getDrawable(activity, backgroundIcons[randomNumber]));
                }

                holder.percentageText.setText(oje.getScore());
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the header. For example, 3 OJEs give 4 rows, and positions 1 to 3
            // bind ojeList indexes 0 to 2; an empty list gives 0 rows.
            return activity.ojeList.size() > 0 ? activity.ojeList.size() + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first position is a header; every other position is a list cell.
            return position == 0 ? headerType : listType;
        }

        class OjeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            int viewType;
            int headerState;

            String subtitle = "";

            ImageView profileImage;
            TextView titleText, percentageText, leftTitle, rightTitle;
            ProgressBar progressBar;
            RelativeLayout mainView;

            public OjeViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;

                // A header holder finds only the two title views and a list holder finds only the
                // cell views, so the other group of fields stays null in each holder.
                if (viewType == headerType) {

                    leftTitle = itemView.findViewById(R.id.leftTitle);
                    rightTitle = itemView.findViewById(R.id.rightTitle);

                } else {

                    profileImage = itemView.findViewById(R.id.profile_image);
                    titleText = itemView.findViewById(R.id.titleTextView);
                    progressBar = itemView.findViewById(R.id.horizontalPb);
                    percentageText = itemView.findViewById(R.id.percentage_textview);
                    mainView = itemView.findViewById(R.id.mainView);
                }
            }

            @Override
            public void onClick(View v) {

            }
        }
    }
}
