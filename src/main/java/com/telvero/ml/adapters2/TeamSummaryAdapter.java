/*
 * A RecyclerView adapter that lists team members' training progress, optionally preceded by one
 * summary card. When the summary list is non-empty and the "LMS_TEAM_SUMMARY" preference equals 1,
 * position 0 is a view type 0 card with one progress bar per summary entry, and every later
 * position maps to the training list at position minus one; otherwise every position is a training
 * row. Training rows get curved backgrounds at the ends, a member photo, chips of per-member
 * summary details, and a tap handler that opens the member's details screen. The flags and count
 * are computed once in the constructor, so later changes to the lists or the preference do not
 * change the row count or layout.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.LMSTeamDetailsActivity;
import com.telvero.ml.pojo.lmsteamdata.SummaryDetail;
import com.telvero.ml.pojo.lmsteamdata.TeamSummaryDetail;
import com.telvero.ml.pojo.lmsteamdata.TeamTrainingDetail;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class TeamSummaryAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<TeamSummaryDetail> summaryList;
    private List<TeamTrainingDetail> trainingList;
    private boolean hasSummary;
    private int trainingCount;
    /**
     * The initial true is always overwritten by the preference check in the constructor.
     */
    private Boolean summaryEnabled = true;

    public TeamSummaryAdapter(Activity activity, List<TeamSummaryDetail> summaryList, List<TeamTrainingDetail> trainingList) {
        this.activity = activity;
        this.summaryList = summaryList;
        this.trainingList = trainingList;
        hasSummary = summaryList != null && summaryList.size() > 0;
        // trainingList must be non-null, unlike summaryList, because its size is read here and
        // cached for getItemCount.
        trainingCount = trainingList.size();
        summaryEnabled = AppPreferences.getPrefInt("LMS_TEAM_SUMMARY") == 1;
    }

    @Override
    public int getItemCount() {
        // The summary card adds one row at the top, e.g. 5 trainees with the summary shown give 6
        // rows.
        if (hasSummary && summaryEnabled) {
            return trainingCount + 1;
        } else
            return trainingCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is type 0, and only when the summary card is shown; these are the only
        // two types onCreateViewHolder inflates.
        if (hasSummary && summaryEnabled) {
            if (position == 0)
                return 0;
            else
                return 1;
        } else
            return 1;
    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resId = -1;
        switch (viewType) {
            case 0:
                resId = R.layout.lms_team_summary_view;
                break;
            case 1:
                resId = R.layout.lms_team_list_view;
                break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        // The view type is passed on so the holder looks up only the views that exist in that
        // layout.
        return new TeamViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TeamViewHolder) holder, position);
    }

    public void bindItem(TeamViewHolder holder, int position) {
        if (hasSummary && summaryEnabled && position == 0) {

            // Holders are recycled, so the old summary rows are cleared before appending,
            // otherwise rebinding would duplicate them.
            holder.mainLayout.removeAllViews();

            if (summaryList != null && summaryEnabled)
                for (int i = 0; i < summaryList.size(); i++) {

                    TeamSummaryDetail summary = summaryList.get(i);
                    int value = summary.getValue();
                    int total = summary.getTotal();

                    View summaryChild = activity.getLayoutInflater().inflate(R.layout.lms_team_summary_child, null);
                    MCTextView summaryName = (MCTextView) summaryChild.findViewById(R.id.summary_name);
                    ProgressBar summaryProgress = (ProgressBar) summaryChild.findViewById(R.id.summary_progress);
                    MCTextView summaryValue = (MCTextView) summaryChild.findViewById(R.id.summary_value);

                    summaryName.setText(summary.getKey());
                    // The bar's maximum is the total, so it shows value against total; the text
                    // shows both, e.g. 3 of 10 as "3/10".
                    summaryProgress.setMax(total);
                    summaryProgress.setProgress(value);
                    summaryValue.setText(value + "/" + total);

                    // The second layer of the bar's progress drawable is tinted with SRC_IN, so
                    // its shape is kept but its color comes from the entry; this expects a
                    // LayerDrawable with at least two layers.
                    LayerDrawable layerDrawable = (LayerDrawable) summaryProgress.getProgressDrawable();
                    Drawable progressDrawable = layerDrawable.getDrawable(1);
                    progressDrawable.setColorFilter(Color.parseColor(colorCodeOrDefault(summary.getColorCode())), PorterDuff.Mode.SRC_IN);
                    holder.mainLayout.addView(summaryChild, i);
                }

        } else {

            // The header check uses the raw adapter position, before the offset below, and shows
            // the header only when the summary is enabled.
            if (position == 1) {
                holder.headerText.setVisibility(View.VISIBLE);
                if (!summaryEnabled)
                    holder.headerText.setVisibility(View.GONE);
            } else {
                holder.headerText.setVisibility(View.GONE);
            }

            // Any exception while binding a row is printed and swallowed, leaving that row partly
            // bound instead of stopping the list.
            try {

                // Skip the summary row when it is shown
                if (hasSummary && summaryEnabled)
                    position = position - 1;

                // After the offset, position indexes trainingList. With 3 trainees, index 0 gets
                // the upper curve, 2 the lower curve plus a 10dp bottom margin, 1 a flat color; a
                // single trainee gets only the upper curve, since the first branch wins.
                if (position == 0 && summaryEnabled) {
                    holder.parentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.upper_curve));
                } else if (position == trainingCount - 1) {
                    holder.parentLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.lower_curve));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.parentLayout.getLayoutParams();
                    layoutParams.bottomMargin = dpToPx(10);
                } else {
                    holder.parentLayout.setBackgroundColor(activity.getResources().getColor(R.color.white_two));
                }


                TeamTrainingDetail teamMemberDetails = trainingList.get(position);
                holder.trainerName.setText(teamMemberDetails.getFullname());


                AppPreferences.loadCircularImage(teamMemberDetails.getEmpImage(), holder.memberIcon, activity, R.drawable.user_icon_128);

                bindSummaryDetails(teamMemberDetails.getSummaryDetails(), holder.enrolledEvents);

                // The listener captures the member bound now and is replaced on each bind, so a
                // recycled row opens the member it currently shows.
                holder.parentLayout.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, LMSTeamDetailsActivity.class);
                    intent.putExtra("emp_code", teamMemberDetails.getEmpId());
                    intent.putExtra("emp_name", teamMemberDetails.getFullname());
                    activity.startActivity(intent);
                });

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    /**
     * A null or empty code falls back to a fixed default hex color; any other string is returned
     * as is for Color.parseColor.
     */
    private String colorCodeOrDefault(String colorCode) {
        if (colorCode == null || colorCode.equals(""))
            colorCode = "#27AE60";

        return colorCode;
    }

    /**
     * Clears the layout, then adds one rounded chip per detail, in list order, with text "key
     * value/total", e.g. key "A", value 2, total 5 gives "A 2/5"; summaryDetails must be non-null.
     */
    public void bindSummaryDetails(List<SummaryDetail> summaryDetails, FlowLayout summaryLayout) {
        summaryLayout.removeAllViews();
        for (int i = 0; i < summaryDetails.size(); i++) {
            SummaryDetail detail = summaryDetails.get(i);
            TextView textView = new TextView(activity);
            textView.setText(detail.getKey() + " " + detail.getValue() + "/" + detail.getTotal());
            textView.setTextColor(activity.getResources().getColor(R.color.white_two));
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(dpToPx(2), dpToPx(5), dpToPx(2), 0);
            textView.setLayoutParams(layoutParams);
            textView.setBackground(activity.getResources().getDrawable(R.drawable.rounded_corner));
            textView.setPadding(dpToPx(15), dpToPx(2), dpToPx(15), dpToPx(2));
            textView.setTextSize(12f);
            summaryLayout.addView(textView, i);
        }
    }

    /**
     * Multiplies by the screen density and truncates toward zero, e.g. 10dp at density 2.75 is
     * 27.5, giving 27px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int px = (int) (dp * ((double) displayMetrics.density));
        return px;
    }


    /**
     * Only the fields for the holder's own view type are looked up: type 0 sets just mainLayout,
     * type 1 sets the rest, so the other type's fields stay null and bindItem must use only those
     * matching the row.
     */
    static class TeamViewHolder extends RecyclerView.ViewHolder {
        private MCTextView headerText, trainerName;
        private LinearLayout parentLayout, mainLayout;
        private ImageView memberIcon;
        private FlowLayout enrolledEvents;

        private TeamViewHolder(View v, int viewType) {
            super(v);
            if (viewType == 0) {
                mainLayout = (LinearLayout) v.findViewById(R.id.main_layout);
            } else if (viewType == 1) {
                parentLayout = (LinearLayout) v.findViewById(R.id.team_parent);
                headerText = (MCTextView) v.findViewById(R.id.team_header);
                trainerName = (MCTextView) v.findViewById(R.id.trainer_name);
                memberIcon = (ImageView) v.findViewById(R.id.member_icon);
                enrolledEvents = (FlowLayout) v.findViewById(R.id.enrolled_events);
            }
        }
    }
}
