/*
 * Fetches a list of OJE records over Retrofit and splits them into pending and completed by each
 * record's completion flag. It shows both in one RecyclerView, with a header row for each section
 * and a "View More" row that caps the completed section at four items until tapped. The activity
 * keeps four lists: the full pending and completed lists, and the visible pair that the adapter
 * reads. A load replaces all four, while search text rebuilds only the visible pair. The adapter
 * works out row types, row count and item indexes only from the visible list sizes and its
 * collapsed flag, so those three methods must stay consistent with each other.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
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

import retrofit2.Call;
import retrofit2.Response;

public class OjeListActivity extends BaseActivity {

    RecyclerView recyclerView;
    private Activity activity;
    private Toolbar toolbar;
    OjeAdapter adapter;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Full lists from the last non-empty active load. The search filter only reads them and never
     * modifies them.
     */
    private ArrayList<OJEPOJO> pendingOjes;
    private ArrayList<OJEPOJO> completedOjes;
    SearchView searchView;
    /**
     * The lists the adapter actually renders. With no search text they are the same objects as the
     * full lists; otherwise they are fresh filtered copies.
     */
    private ArrayList<OJEPOJO> visiblePendingOjes, visibleCompletedOjes;
    /**
     * Row types returned by getItemViewType. The holder constructor only tells header layouts (0)
     * apart from item layouts (any other value).
     */
    private final int viewTypeHeaderPending = 0, viewTypeHeaderCompleted = 1, viewTypeItem = 2, viewTypeViewMore = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oje_list);
        activity = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.approval_list_Recycle_View);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
        swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.approval_refresh);
        applyThemeColors(swipeRefreshLayout);
        // Pull-to-refresh re-runs the full load. loadOjes stops the spinner on its success,
        // failure and no-network paths.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOjes();
            }
        });
        completedOjes = new ArrayList<OJEPOJO>();
        pendingOjes = new ArrayList<OJEPOJO>();
        // Starting with empty lists lets the adapter's size-based row math run before the first
        // response; getItemCount is 0 until then.
        visiblePendingOjes = pendingOjes;
        visibleCompletedOjes = completedOjes;
        adapter = new OjeAdapter(this);
        setupAdapter();
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterOjes(newText);
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        TextView vMonths = (TextView) findViewById(R.id.months);

        final TextView finalMonths = vMonths;
        // Toggles the months chip's selected state and tints its background white when selected
        // and green when not. The list itself is not refiltered by this.
        vMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalMonths.setSelected(!finalMonths.isSelected());
                if (finalMonths.isSelected()) {
                    finalMonths.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                } else {
                    finalMonths.getBackground().setColorFilter(getResources().getColor(R.color.graph_green_color), PorterDuff.Mode.SRC_IN);
                }

            }
        });
        // Focus is taken off the search field before the first load starts.
        searchView.clearFocus();
        loadOjes();
    }

    /**
     * Rebuilds the visible lists with a case-insensitive substring match on each title and keeps
     * the pending/completed split. An empty term points the visible lists back at the full lists
     * instead of copying them. For example, "saf" keeps "Fire Safety" in whichever section it came
     * from. The adapter's collapsed flag is untouched, so a collapsed completed section still
     * shows at most four matches.
     */
    void filterOjes(String searchTerm) {
        if (searchTerm.length() == 0) {
            visiblePendingOjes = pendingOjes;
            visibleCompletedOjes = completedOjes;
        } else {
            visiblePendingOjes = new ArrayList<OJEPOJO>();
            visibleCompletedOjes = new ArrayList<OJEPOJO>();
            for (OJEPOJO oje : pendingOjes) {
                if (oje.getTitle().toLowerCase().contains(searchTerm.toLowerCase()))
                    visiblePendingOjes.add(oje);
            }
            for (OJEPOJO oje : completedOjes) {
                if (oje.getTitle().toLowerCase().contains(searchTerm.toLowerCase()))
                    visibleCompletedOjes.add(oje);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard on return to this screen, using the focused view's window token.
        // With no focused view the step is skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Requests the list only when a network is available. Without one it just stops the refresh
     * spinner and keeps the current rows.
     */
    void loadOjes() {
        if (AppHelper.isNetworkAvailable(this)) {
            AppPreferences.showProgressDialog(this, "");
            String stateWiseOjeUrl = ApiConstants.ojeMappedStaffUrl;;
            // clone() gives a fresh Call for each load, since a Retrofit Call can be executed only
            // once.
            RetrofitClient.createRetrofit().create(ApiInterface.class).getOjes
                    (stateWiseOjeUrl).clone().enqueue(new retrofit2.Callback<OJEResponsePojo>() {
                @Override
                public void onResponse(Call<OJEResponsePojo> call, Response<OJEResponsePojo> response) {
                    AppPreferences.hideProgressDialog(activity);
                    AppHelper.stopRefreshing(swipeRefreshLayout);
                    // Only an HTTP 200 whose user status is "active" changes the lists. Any other
                    // response leaves the current rows in place once the dialog and spinner are
                    // cleared.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        OJEResponsePojo ojeResponsePojo = response.body();
                        if (ojeResponsePojo.getStatus().getUserStatus().equalsIgnoreCase("active")) {
                            List<OJEPOJO> ojes = ojeResponsePojo.getOjeLists();
                            // A missing or empty list returns early, so the rows from the previous
                            // load stay on screen.
                            if (ojes == null || ojes.size() == 0) return;
                            // New lists replace the old ones, and the visible lists are pointed at
                            // them. This drops any filtered copies left from an earlier search.
                            completedOjes = new ArrayList<OJEPOJO>();
                            pendingOjes = new ArrayList<OJEPOJO>();
                            for (OJEPOJO oje : ojes) {
                                if (oje.getIsCompleted()) completedOjes.add(oje);
                                else pendingOjes.add(oje);
                            }

                            visibleCompletedOjes = completedOjes;
                            visiblePendingOjes = pendingOjes;
                            adapter.notifyDataSetChanged();
                        }

                    }
                }

                @Override
                public void onFailure(Call<OJEResponsePojo> call, Throwable t) {
                    AppHelper.stopRefreshing(swipeRefreshLayout);
                    AppPreferences.hideProgressDialog(activity);
                }
            });
        } else {
            AppHelper.stopRefreshing(swipeRefreshLayout);
        }
    }


    private void setupAdapter() {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Styles the custom toolbar with a tinted back arrow that runs the normal back behaviour, a
     * fixed "OJE" title and a cadet-blue background. The toolbar and initials backgrounds must be
     * GradientDrawables, or the casts throw. OJE staff also get a button that opens
     * OjeLearnerActivity.
     */
    private void setupToolbar(Toolbar toolbar) {
        ImageView ivBackIcon = (ImageView) toolbar.findViewById(R.id.back);

        LinearLayout llBack = (LinearLayout) toolbar.findViewById(R.id.ll_back);

        Drawable backDrawable = getResources().getDrawable(R.drawable.ic_arrow_left);
        backDrawable.setColorFilter(getResources().getColor(R.color.white_two),
                PorterDuff.Mode.SRC_IN);
        ivBackIcon.setImageDrawable(backDrawable);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        MCTextView initialsCircleView = (MCTextView) toolbar.findViewById(R.id.headerInitials);
        MCTextView mDrawerTitle = (MCTextView) toolbar.findViewById(R.id.headerText);
        String title = getString(R.string.hashtag_approval);
        // The initials circle is hidden, but its background is still tinted white at the alpha_20
        // level.
        initialsCircleView.setVisibility(View.GONE);
        mDrawerTitle.setText("OJE");
        GradientDrawable drawable = (GradientDrawable) toolbar.getBackground();
        drawable.setColor(getResources().getColor
                (R.color.cadet_blue));

        GradientDrawable shape = (GradientDrawable) initialsCircleView.getBackground();
        shape.setColor(DateUtils.getCompatColor((Context) activity, R.color.white_two));
        shape.setAlpha(getResources().getInteger(R.integer.alpha_20));
        if (AppPreferences.isOjeStaff()) {
            TextView openLearnerButton = (TextView) toolbar.findViewById(R.id.open_oje_learner);
            openLearnerButton.setVisibility(View.VISIBLE);
            openLearnerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity.getApplicationContext(), OjeLearnerActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Reads the outer activity's visible lists directly, so every change to those lists must be
     * followed by notifyDataSetChanged.
     */
    class OjeAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private int defaultLimit = 10;
        /**
         * While true, the completed section shows at most collapsedCount items plus a View More
         * row. Only the View More click sets it to false, and the adapter never sets it back.
         */
        Boolean collapsed = true;
        int collapsedCount = 4;
        OjeListActivity activity;
        /**
         * Scratch fields for createItemHolder, overwritten on each call.
         */
        View currentView;
        OjeViewHolder currentHolder;

        public OjeAdapter(OjeListActivity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(this.activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOjeItem((OjeViewHolder) holder, position);
        }

        /**
         * Builds the holder for a row type. Header text and visibility are set once here rather
         * than in bind, which works because RecyclerView only reuses a holder for rows of the same
         * view type. Header-style rows pass 0 to the holder so it looks up the header views. Item
         * rows pass 1, which bindOjeItem checks before filling item data.
         */
        public OjeViewHolder createItemHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case viewTypeHeaderPending:
                    currentView =
                            inflater.
                                    inflate(R.layout.oje_header_cell, parent, false);
                    currentHolder = new OjeViewHolder(currentView, viewTypeHeaderPending);


                    // headerType tags which header row this is. bindOjeItem looks for 3 to attach
                    // the View More click.
                    currentHolder.headerType = 0;
                    currentHolder.leftTitle.setText("Pending");
                    currentHolder.rightTitle.setVisibility(View.GONE);
                    currentHolder.leftTitle.setVisibility(View.VISIBLE);
                    return currentHolder;
                case viewTypeHeaderCompleted:
                    currentView =
                            inflater.
                                    inflate(R.layout.oje_header_cell, parent, false);
                    currentHolder = new OjeViewHolder(currentView, viewTypeHeaderPending);
                    currentHolder.headerType = 1;
                    currentHolder.leftTitle.setVisibility(View.VISIBLE);
                    currentHolder.rightTitle.setVisibility(View.GONE);
                    currentHolder.leftTitle.setText("Completed");
                    return currentHolder;

                case viewTypeItem:
                    currentView =
                            inflater.
                                    inflate(R.layout.oje_list_cell, parent, false);
                    currentHolder = new OjeViewHolder(currentView, 1);
                    break;
                case viewTypeViewMore:
                    currentView =
                            inflater.
                                    inflate(R.layout.oje_header_cell, parent, false);
                    currentHolder = new OjeViewHolder(currentView, viewTypeHeaderPending);
                    currentHolder.headerType = 3;

                    currentHolder.leftTitle.setVisibility(TextView.GONE);
                    currentHolder.rightTitle.setVisibility(TextView.VISIBLE);
                    currentHolder.rightTitle.setText("View More");

                    break;
                default:
                    break;
            }


            return currentHolder;
        }

        // Rows: pending header and pending items, then completed header and completed items,
        // ending with a "View More" row while the completed section is collapsed.
        @Override
        public int getItemViewType(int position) {

            // completedTextPos is the index of the last pending row, or -1 when there are no
            // pending items, so the completed header sits at completedTextPos + 1. Example with 3
            // pending and 6 completed, collapsed: pending header at 0, pending items 1-3,
            // completed header 4, completed items 5-8 and View More at 3 + 2 + 4 = 9. This matches
            // getItemCount's 10.
            int completedTextPos = visiblePendingOjes.size() > 0 ? visiblePendingOjes.size() : -1;
            if (visiblePendingOjes.size() > 0 && position <= visiblePendingOjes.size()) {
                if (position == 0)
                    return viewTypeHeaderPending;
                else
                    return viewTypeItem;
            }
            if (visibleCompletedOjes.size() > 0) {
                if ((position == completedTextPos + 1)) {
                    return viewTypeHeaderCompleted;
                }


                // When collapsed, View More follows the fourth completed item. getItemCount only
                // reaches that position when more than collapsedCount completed items exist.
                if (collapsed) {
                    if (position == completedTextPos + 2 + collapsedCount)
                        return viewTypeViewMore;
                    return viewTypeItem;
                } else {

                    if (position == completedTextPos + 1 + visibleCompletedOjes.size() && collapsed)
                        return viewTypeViewMore;
                    return viewTypeItem;
                }
            }
            return viewTypeItem;

        }


        /**
         * Fills one row, and for item holders maps the adapter position back to a list index. With
         * no pending items, the completed list starts at position 1, right after its header.
         * Otherwise pending items fill positions 1..P, and a completed item at position p uses
         * index p - P - 2, which skips both headers. Example: with P = 3, position 5 gives
         * completed index 0.
         */
        public void bindOjeItem(final OjeViewHolder holder, final int position) {


            int pendingOjeSize = this.activity.visiblePendingOjes.size();
            int completedOjeSize = this.activity.visibleCompletedOjes.size();

            if (holder.viewType == 1) {

                boolean isPendingItem = true;
                OJEPOJO oje = new OJEPOJO();
                if(pendingOjeSize == 0)
                {
                    oje = this.activity.visibleCompletedOjes.get(position - 1);
                    isPendingItem = false;
                }
                else if(pendingOjeSize > 0 && position <= this.activity.visiblePendingOjes.size())
                {
                    oje = this.activity.visiblePendingOjes.get(position - 1);
                    isPendingItem = true;
                }
                else
                {
                    if(completedOjeSize == 0)
                    {
                        oje = this.activity.visiblePendingOjes.get(position - 1);
                        isPendingItem = true;
                    }
                    else
                    {
                        oje = this.activity.visibleCompletedOjes.get(position - pendingOjeSize - 2);
                        isPendingItem = false;
                    }

                }





                // The URL, clickable flag and form title are kept on the holder, so the click
                // listener reads whatever the holder was last bound to.
                holder.url = oje.getUrl();
                holder.isClickable = oje.getIs_clickable();

                holder.title = "OJE_" + oje.getFirstname();


                holder.mainView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only items whose clickable flag is "1" open OjeFormActivity,
                                // passing the URL and an "OJE_" + first-name title.
                                if(holder.isClickable.equalsIgnoreCase("1")) {
                                    Intent i = new Intent(activity, OjeFormActivity.class);
                                    i.putExtra("url", holder.url);
                                    i.putExtra("title", holder.title);
                                    activity.startActivity(i);
                                }
                            }
                        });

                // Pending rows show the score as a progress bar; completed rows show it as a
                // percentage label.
                if (isPendingItem) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.percentageText.setVisibility(View.GONE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.percentageText.setVisibility(View.VISIBLE);
                }

                // The score must be a plain integer string, or parseInt throws. For example, "85"
                // shows "85%" and sets the bar to 85. A missing or empty score hides both the bar
                // and the label.
                String scorePercentage = oje.getScore();
                if (scorePercentage != null && scorePercentage.length() > 0) {
                    int scoreInPercentage = Integer.parseInt(scorePercentage);
                    holder.percentageText.setText(scorePercentage + "%");
                    holder.progressBar.setProgress(scoreInPercentage);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.percentageText.setVisibility(View.GONE);
                }

                holder.titleText.setText(oje.getTitle());
                // Images load as bitmaps, are center-cropped and are shown as a circle through
                // RoundedBitmapDrawable.
                if (oje.getImage_url() != null && oje.getImage_url().length() > 0) {
                    final OjeViewHolder holderRef = holder;
                    Glide.with(this.activity).load(oje.getImage_url()).asBitmap().centerCrop()
                            .into(new BitmapImageViewTarget(holder.profileImage) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable
                                            roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                                    roundedBitmapDrawable.setCircular(true);
                                    holderRef.profileImage.setImageDrawable(roundedBitmapDrawable);

                                }
                            });
                } else {
                    // Without an image URL, any Glide request still attached to this recycled view
                    // is cleared, so it cannot later replace the default user icon.
                    Glide.clear(holder.profileImage);
                    holder.profileImage.setImageResource(R.drawable.user_icon_128);


                }


            }
            // The View More row expands the completed section by clearing collapsed and redrawing
            // every row.
            if (holder.headerType == 3) {

                holder.rightTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collapsed = false;
                        notifyDataSetChanged();
                    }
                });


            }
        }

        /**
         * Mirrors getItemViewType: each non-empty section adds its items plus one header. A
         * collapsed completed section with more than collapsedCount items is capped at
         * collapsedCount items, a header and a View More row. Example: 6 completed while collapsed
         * adds 4 + 2 = 6; 3 completed adds 3 + 1 = 4.
         */
        @Override
        public int getItemCount() {
            int itemCounter = 0;
            if (activity.visiblePendingOjes.size() > 0)
                itemCounter += activity.visiblePendingOjes.size() + 1;
            if (activity.visibleCompletedOjes.size() > 0) {
                if (collapsed) {
                    if (activity.visibleCompletedOjes.size() > collapsedCount)
                        itemCounter += collapsedCount + 2;
                    else
                        itemCounter += activity.visibleCompletedOjes.size() + 1;
                } else
                    itemCounter += activity.visibleCompletedOjes.size() + 1;
            }

            return itemCounter;
        }

        /**
         * One holder class serves both layouts. viewType 0 looks up the header cell's left and
         * right titles; any other value looks up the list cell's image, title, progress bar,
         * percentage label and click container. Fields belonging to the other layout stay null.
         */
        class OjeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RelativeLayout mainView;
            ImageView profileImage;
            TextView titleText, percentageText;
            ProgressBar progressBar;
            TextView leftTitle, rightTitle;
            int headerType;
            /**
             * Per-row values set while binding and read later by the item's click listener.
             */
            String url = "";
            String isClickable = "";
            String title = "";
            int viewType;

            public OjeViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                if (viewType == 0) {
                    this.leftTitle = (TextView) itemView.findViewById(R.id.leftTitle);
                    this.rightTitle = (TextView) itemView.findViewById(R.id.rightTitle);
                } else {
                    this.profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
                    this.titleText = (TextView) itemView.findViewById(R.id.titleTextView);
                    this.progressBar = (ProgressBar) itemView.findViewById(R.id.horizontalPb);
                    this.percentageText = (TextView) itemView.findViewById(R.id.percentage_textview);
                    this.mainView = (RelativeLayout) itemView.findViewById(R.id.mainView);
                }
            }

            @Override
            public void onClick(View v) {

            }
        }
    }
}
