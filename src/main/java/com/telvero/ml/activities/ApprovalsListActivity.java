/*
 * Shows a list of approval categories, each with a colored initial, a title and a count, and opens
 * a detail screen when one is tapped. onCreate takes a starting list from the intent extra
 * "rootPagerCardData". If that list has entries it is shown directly; otherwise loadApprovals
 * fetches it from the server. Pull-to-refresh goes through refreshApprovals to the same
 * loadApprovals, and each successful load replaces the approvals field and passes it to the
 * adapter through showApprovals. The adapter and its view holder share that list, and a row click
 * hands the whole list plus the tapped index to ApprovalManagerActivity.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.approval2.BotButton;
import com.telvero.ml.vo.approval2.BotButtonResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class to load and maintain the approval summary list.
 */
public class ApprovalsListActivity extends BaseActivity {

    /**
     * Pull-to-refresh container; loadApprovals turns its spinner on and both response callbacks
     * turn it off again.
     */
    private CustomSwipeRefreshLayout swipeRefresh;
    /**
     * List currently on screen; it is replaced by the intent extra in onCreate and by each
     * successful server response, then pushed to the adapter.
     */
    private List<BotButton> approvals;
    RecyclerView recyclerView;
    ApprovalsAdapter adapter;
    /**
     * Kept so the anonymous callbacks and the inner adapter can use this activity as a context.
     */
    private Activity activity;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approvals_list);

        approvals = new ArrayList<>();
        activity = this;

        swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.approval_refresh);
        // Spinner colors come from the saved theme color, and BaseActivity falls back to fixed
        // colors if that value cannot be parsed.
        applyThemeColors(swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshApprovals();
            }
        });

        //Take the approvals passed in with the intent
        Intent intent = getIntent();
        if (intent != null) {
            // The same key is used when a row click passes the list on to ApprovalManagerActivity.
            approvals = (List<BotButton>) intent.getSerializableExtra("rootPagerCardData");
        }

        //Call for the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setupToolbar runs after setSupportActionBar and looks up the back button and header
        // views inside this toolbar.
        setupToolbar(toolbar);

        //Call for the recycler view for hash tags
        recyclerView = (RecyclerView) findViewById(R.id.approval_list_Recycle_View);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is only created here; showApprovals attaches it to the RecyclerView, so the
        // list stays blank until data is shown.
        adapter = new ApprovalsAdapter(this, approvals);


        // With no network nothing is loaded and only a toast appears; a later pull-to-refresh
        // checks the network again.
        if (AppHelper.isNetworkAvailable(this)) {
            // A non-empty list from the intent is shown without a server call; an empty one
            // triggers a fetch.
            if (approvals.size() > 0) {
                showApprovals();
            } else {
                loadApprovals();
            }
        } else {
            MlearningUtils.showToast(this, getString(R.string.internet_connect_error));
        }
    }


    /**
     * Waits 100 ms on the main thread before checking the network and reloading; an exception is
     * printed rather than thrown.
     */
    private void refreshApprovals() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!AppHelper.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                    } else {
                        loadApprovals();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, 100);
    }


    /**
     * Method to load Approvals from the server
     */
    private void loadApprovals() {
        // Shows the spinner for both the first load and a refresh; each callback below stops it.
        swipeRefresh.setRefreshing(true);

        // The approval count URL is split into a base path for Retrofit and a final file name
        // passed to getHomePageData; clone() issues a fresh copy of the call, which is then run
        // asynchronously.
        RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(ApiUrls.getInstance().approvalCountUrl)).
                create(ApiInterface.class).getHomePageData(MlearningUtils.getFileName(ApiUrls.getInstance().approvalCountUrl)).clone().enqueue(new Callback<BotButtonResponse>() {
            @Override
            public void onResponse(Call<BotButtonResponse> call, Response<BotButtonResponse> response) {
                AppHelper.stopRefreshing(swipeRefresh);
                // Only HTTP 200 reads the body; 401 shows the user status dialog with "deleted",
                // and any other code shows the server's error body.
                if (response.code() == 200) {
                    try {
                        BotButtonResponse botButtonResponse = response.body();
                        approvals = botButtonResponse.getButtons();
                        // An empty button list only shows a "no records" toast and leaves the
                        // previous rows on screen; any other result goes to showApprovals.
                        if (approvals != null && approvals.size() == 0) {
                            MlearningUtils.showToast(activity, getString(R.string.no_record_available_show));
                        } else {
                            showApprovals();
                        }

                    } catch (Exception e) {
                        // An exception while reading or showing the body is printed, and the
                        // screen keeps its current rows.
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (response.code() == 401) {
                    AppHelper.showUserStatusDialog(activity, "deleted");
                } else {
                    AppHelper.showResponseMessage(response.errorBody(), activity);
                }
            }

            @Override
            public void onFailure(Call<BotButtonResponse> call, Throwable t) {
                // On a network or conversion failure it hides any progress dialog, stops the
                // spinner and shows a generic error toast.
                AppPreferences.hideProgressDialog(activity);
                AppHelper.stopRefreshing(swipeRefresh);
                Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Method to set up the toolbar
     *
     * @param mToolbar is a Toolbar view
     */
    private void setupToolbar(Toolbar mToolbar) {

        ImageView backIcon = (ImageView) mToolbar.findViewById(R.id.back);
        LinearLayout back = (LinearLayout) mToolbar.findViewById(R.id.ll_back);
        Drawable imgBack = getResources().getDrawable(R.drawable.ic_arrow_left);
        // SRC_IN tints the arrow white_two while keeping its shape.
        imgBack.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backIcon.setImageDrawable(imgBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        MCTextView headerInitials = (MCTextView) mToolbar.findViewById(R.id.headerInitials);
        MCTextView headerText = (MCTextView) mToolbar.findViewById(R.id.headerText);
        String headerName = getString(R.string.hashtag_approval);
        // The badge shows the character at index 1 of the upper-cased header title, so the title
        // must be at least two characters long.
        headerInitials.setText("" + (headerName.toUpperCase().charAt(1)));
        headerText.setText(headerName);

        // The toolbar and badge backgrounds are cast to GradientDrawable so their fill color can
        // be changed; the badge uses white_two at the alpha_20 opacity.
        GradientDrawable toolbarDrawable = (GradientDrawable) mToolbar.getBackground();
        toolbarDrawable.setColor(getResources().getColor(R.color.cadet_blue));

        GradientDrawable initialDrawable = (GradientDrawable) headerInitials.getBackground();
        initialDrawable.setColor(DateUtils.getCompatColor(activity, R.color.white_two));
        initialDrawable.setAlpha(getResources().getInteger(R.integer.alpha_20));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() after the superclass handling closes this screen.
        finish();
    }

    /**
     * Method to show the approvals in the list
     */
    private void showApprovals() {
        approvals.size();
        // setApprovals notifies the adapter, and setting it on the RecyclerView attaches it the
        // first time this runs.
        adapter.setApprovals(approvals);
        recyclerView.setAdapter(adapter);
    }


    ///RECYCLER VIEW DATA

    /**
     * Internal class for adapting the recycler view
     */
    class ApprovalsAdapter extends RecyclerView.Adapter {

        /**
         * Rows are read from this list by position; it is the same list object given to the
         * constructor or setApprovals, not a copy.
         */
        List<BotButton> approvals = new ArrayList<>();
        private List<BotButton> approvalCache = new ArrayList<>();
        private final LayoutInflater inflater;
        private Activity activity;
        /**
         * Last holder and row view made by createHolder, overwritten on each call.
         */
        ApprovalViewHolder currentHolder;
        View rowView;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The adapter is declared without a holder type, so the holder is cast back to
            // ApprovalViewHolder here.
            bindHolder((ApprovalViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ApprovalsAdapter(Activity activity, List<BotButton> queries) {
            this.activity = activity;
            this.approvals = queries;

            inflater = LayoutInflater.from(activity);
        }


        public ApprovalViewHolder createHolder(ViewGroup parent, final int viewType) {
            // Inflates with attachToRoot false so the RecyclerView adds the row itself.
            rowView = inflater.inflate(R.layout.approval_list_row, parent, false);
            currentHolder = new ApprovalViewHolder(rowView);
            return currentHolder;
        }

        public void bindHolder(ApprovalViewHolder holder, final int position) {
            BotButton mQuestion = approvals.get(position);

            //Set the text and hidden id for the view
            holder.hashTagName.setText(MlearningUtils.withInitialLetter(mQuestion.getTitle()));
            // The name gets a capitalized first letter and the round badge gets the title's
            // initial.
            holder.hashTagIndicator.setText(MlearningUtils.getInitialLetter(mQuestion.getTitle()));

            // A count of exactly 99999 hides the numeric counter and shows the second indicator;
            // any other value, for example 7, shows "7" in the first counter and hides the second.
            Boolean caseVisible = mQuestion.getCount() == 99999;

            holder.countIndicator.setVisibility(!caseVisible ? View.VISIBLE : View.GONE);
            holder.countIndicatorSecond.setVisibility(caseVisible ? View.VISIBLE : View.GONE);

            holder.countIndicator.setText(!caseVisible ? mQuestion.getCount() + "" : "");

            // Color.parseColor reads the item's color code, in a form such as "#RRGGBB", for the
            // badge background.
            DateUtils.setViewBackgroundColor(ApprovalsListActivity.this.activity, holder.hashTagIndicator, Color.parseColor(mQuestion.getColorCode()));

            // The position is stored as a string tag; the holder's onClick parses it back to find
            // the tapped item.
            holder.mainLayout.setTag("" + position);
        }

        /**
         * Method to set the approvals
         *
         * @param approvals is the list of approval data
         */
        public void setApprovals(List<BotButton> approvals) {
            // Keeps the caller's list reference and redraws every row.
            this.approvals = approvals;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return approvals.size();
        }


        /**
         * internal class to hold an approval row view
         */
        class ApprovalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Views of one row, found once in the constructor and reused on each bind.
             */
            MCTextView hashTagName, hashTagIndicator, countIndicator, countIndicatorSecond;
            LinearLayout mainLayout;

            /**
             * constructor for view holder
             */
            public ApprovalViewHolder(View mainView) {
                super(mainView);
                mainLayout = (LinearLayout) mainView.findViewById(R.id.mainLay);
                hashTagIndicator = (MCTextView) mainView.findViewById(R.id.hashTagIndicator);
                hashTagName = (MCTextView) mainView.findViewById(R.id.hashTagName);
                countIndicator = (MCTextView) mainView.findViewById(R.id.countIndicator);
                countIndicatorSecond = (MCTextView) mainView.findViewById(R.id.countIndicator1);

                // Only the row's main layout is clickable; its tag, set in bindHolder, carries the
                // position.
                mainLayout.setOnClickListener(this);
            }


            /**
             * Listener callback for clicks in the recycler view
             *
             * @param v is the view instance which was clicked.
             */
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt((String) v.getTag());
                BotButton mQuestion = approvals.get(index);
                if (AppHelper.isNetworkAvailable(ApprovalsListActivity.this.activity)) {
                    // Builds event properties with the item title and device info, then reports
                    // the click through both application event methods.
                    JSONObject mixPanelProps = AppHelper.buildJsonWithDeviceInfo(new String[]{QgEventKeys.hashTagItemName}, new String[]{mQuestion.getTitle()}, ApprovalsListActivity.this.activity);
                    MlearningApplication.getInstance().handleEvent(QgEventKeys.hashTagItemsClickedEvent, mixPanelProps);
                    MlearningApplication.getInstance().trackEvent(GaEventKeys.hashTagItemsClickedEvent, mQuestion.getTitle());
                    Intent moreListIntent = new Intent(ApprovalsListActivity.this.activity, ApprovalManagerActivity.class);
                    // The whole list and the tapped index are passed so the next screen can start
                    // at that item.
                    moreListIntent.putExtra("rootPagerCardData", (Serializable) approvals);
                    moreListIntent.putExtra("selectedIndex", index);
                    ApprovalsListActivity.this.activity.startActivity(moreListIntent);

                } else {
                    // Without network no event is sent, and an error dialog is shown instead.
                    AppHelper.showErrorDialog(ApprovalsListActivity.this.activity, ApprovalsListActivity.this.activity.getString(R.string.internet_connect_error));
                }

            }
        }

    }
}
