/*
 * Shows approval requests in a RecyclerView, one row per Request, and turns taps into either
 * selection changes or a move to the request detail screen. Rows are inflated in createHolder and
 * filled in bindHolder from the request's user profile, subject, creation time and summary tags
 * and description pairs. Each bind attaches fresh listeners that keep the list, the row index and
 * the URLs. When the hosting Activity is an ApprovalManagerActivity, the listeners add or remove
 * request ids in its selectedIds, and bindHolder greys rows whose id is there. The click listener
 * also reads that Activity's multiSelectMode.
 */
package com.telvero.ml.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.ApprovalManagerActivity;
import com.telvero.ml.activities.ApprovalRequestDescription_V2_Activity;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.vo.apporvalmanagernew.UserProfile;
import com.telvero.ml.vo.approvalprf.Request;

import java.io.Serializable;
import java.util.List;

/* Approval Manager Adapter class */

public class ApprovalAdapter extends RecyclerView.Adapter<ApprovalAdapter.ApprovalViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount, bindHolder and each listener read this
     * same reference.
     */
    private List<Request> requests;
    private Activity activity;
    /**
     * Only forwarded to the detail screen, in the launch bundle under "approval_type".
     */
    private String approvalType;
    /**
     * One view type for every row, reported by getItemViewType, where this Integer is unboxed.
     */
    private Integer viewType;
    /**
     * Handed to every listener and put in the detail bundle under "onUpdateUrl".
     */
    private String updateUrl;
    /**
     * Set only by the seven-argument constructor; the five-argument one leaves it at 0, which is
     * then what goes into the bundle as "approval_frag_pos".
     */
    private int fragmentPosition;
    /**
     * False unless the seven-argument constructor sets it; when true, bindHolder attaches the
     * long-click listener that toggles selection.
     */
    private boolean longPressEnabled;


    /**
     * Leaves fragmentPosition at 0 and long press off.
     */
    public ApprovalAdapter(Activity activity, Integer viewType,
                           List<Request> requests, String approvalType, String onUpdateUrl) {

        this.activity = activity;
        this.requests = requests;
        this.approvalType = approvalType;
        this.updateUrl = onUpdateUrl;
        this.viewType = viewType;

    }

    /**
     * Same as the shorter constructor, but also sets the fragment position sent to the detail
     * screen and whether long press toggles selection.
     */
    public ApprovalAdapter(Activity activity, Integer viewType,
                           List<Request> requests, String approvalType, String onUpdateUrl, int fragPosition, boolean longPressEnabled) {

        this.activity = activity;
        this.requests = requests;
        this.approvalType = approvalType;
        this.updateUrl = onUpdateUrl;
        this.viewType = viewType;
        this.fragmentPosition = fragPosition;
        this.longPressEnabled = longPressEnabled;

    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so whoever changes that list must notify the adapter
        // afterwards.
        return requests.size();
    }


    @Override
    public ApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(ApprovalViewHolder holder, int position) {
        bindHolder(holder, position);

    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so RecyclerView only ever needs the one layout.
        return this.viewType;
    }


    public ApprovalViewHolder createHolder(ViewGroup parent, int viewType) {

        // The viewType argument is ignored; every holder uses the same layout. attachToRoot is
        // false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.approval_list_items_ecab, parent, false);
        return new ApprovalViewHolder(view);

    }


    /**
     * Binds one request. Slots for tags and description pairs are only filled when the data
     * reaches that slot. Slots past the end of the list are hidden.
     */
    public void bindHolder(ApprovalViewHolder holder, int position) {

        int viewType = this.viewType;


        // The profile may be null; the steps below then fall back to the placeholder icon and a
        // hidden name.
        Request request = requests.get(position);
        //getting userprofile data to populate details of employee
        UserProfile userProfile = request.getUserProfile();

        // One try covers the picture, name, subject, time, listeners and highlight. An exception
        // here skips the rest of this block, but the tag
        // and description blocks below still run.
        try {
            if (userProfile != null)
                AppPreferences.loadCircularImage(userProfile.getProfilePictureUrl(),
                        holder.employeeImageView, activity, R.drawable.user_icon_128);
            else
                holder.employeeImageView.setImageResource(R.drawable.user_icon_128);

            // bindText hides the name view when the profile or its name is null.
            bindText(userProfile != null ? userProfile.getName() : null, holder.employeeNameView);
            bindText(request.getSubject(), holder.infoView);
            // createdAt is parsed as a UTC date and then shown as a relative day; an exception
            // from either call lands in the catch below.
            holder.timeView.setText(DateUtils.formatRelativeDay(DateUtils.parseUtcDate(request.getCreatedAt())));

            // The index comes from indexOf, which gives the first element equal to this request,
            // so it matches position when the list has no duplicates. The listener keeps that
            // index from bind time.
            holder.requestItemLayout
                    .setOnClickListener(new ApprovalClickListener(requests, requests.indexOf(request), updateUrl, request.getGetRequestUrl()));

            // The listener is cleared, not left alone, so a recycled row never keeps one from an
            // earlier bind.
            if (longPressEnabled)
                holder.requestItemLayout
                    .setOnLongClickListener(new ApprovalLongClickListener(requests, requests.indexOf(request), updateUrl));
            else
                holder.requestItemLayout
                        .setOnLongClickListener(null);

            // The plain shadow background is set again on every bind, so a recycled row that was
            // grey for a selected request loses the grey. Only then is the selection check
            // applied.
            holder.requestItemLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_row_shadow));
            // highlight requests that are currently selected
            if (activity instanceof ApprovalManagerActivity)
                if (((ApprovalManagerActivity) activity).selectedIds.contains(requests.get(position).getRequestId())) {
                    // For example, if selectedIds holds this request's id, the row turns grey;
                    // otherwise it keeps the shadow set just above.
                    holder.requestItemLayout.setBackgroundColor(activity.getResources().getColor(R.color._grey));
                }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // getSummary() is called outside any try, so a null summary throws out of bindHolder. Tags
        // fill four fixed slots in order: source, "to", destination, duration. For example, two
        // tags fill only the first two. All slots and the brief layout are hidden first.
        holder.travelSrcView.setVisibility(View.GONE);
        holder.toView.setVisibility(View.GONE);
        holder.travelDestView.setVisibility(View.GONE);
        holder.durationView.setVisibility(View.GONE);
        holder.key1View.setVisibility(View.GONE);
        holder.value1View.setVisibility(View.GONE);
        holder.key2View.setVisibility(View.GONE);
        holder.value2View.setVisibility(View.GONE);
        holder.key3View.setVisibility(View.GONE);
        holder.value3View.setVisibility(View.GONE);
        holder.briefLayout.setVisibility(View.GONE);
        if (request.getSummary().getTags() != null && request.getSummary().getTags().size() >= 1) {
            try {
                bindText(request.getSummary().getTags().get(0).getTag(), holder.travelSrcView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (request.getSummary().getTags() != null && request.getSummary().getTags().size() >= 2) {
            try {
                bindText(request.getSummary().getTags().get(1).getTag(), holder.toView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (request.getSummary().getTags() != null && request.getSummary().getTags().size() >= 3) {
            try {
                bindText(request.getSummary().getTags().get(2).getTag(), holder.travelDestView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The fourth tag goes into the duration slot; tags past the fourth are never shown.
        if (request.getSummary().getTags() != null && request.getSummary().getTags().size() >= 4) {
            try {
                bindText(request.getSummary().getTags().get(3).getTag(), holder.durationView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //setting application brief
        if (request.getSummary().getDescription() != null && request.getSummary().getDescription().size() >= 1) {
            try {
                bindText(request.getSummary().getDescription().get(0).getKey(), holder.key1View);
                bindText(request.getSummary().getDescription().get(0).getValue(), holder.value1View);
                // bindText does not throw for a null key or value. The brief layout is therefore
                // shown whenever the description list has at least one entry, even when both texts
                // are null and their views end up hidden.
                holder.briefLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Up to three key/value pairs are shown. The brief layout is made visible when any pair
        // binds, after being hidden above.
        if (request.getSummary().getDescription() != null && request.getSummary().getDescription().size() >= 2) {
            try {
                bindText(request.getSummary().getDescription().get(1).getKey(), holder.key2View);
                bindText(request.getSummary().getDescription().get(1).getValue(), holder.value2View);
                holder.briefLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (request.getSummary().getDescription() != null && request.getSummary().getDescription().size() >= 3) {
            try {
                bindText(request.getSummary().getDescription().get(2).getKey(), holder.key3View);
                bindText(request.getSummary().getDescription().get(2).getValue(), holder.value3View);
                holder.briefLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Shows the text in the view when both are non-null, and otherwise hides the view. Callers
     * wrap it in try because it declares Exception.
     */
    private void bindText(String text, TextView view) throws Exception {
        try {
            if (view != null && text != null) {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

        } finally {
            NullPointerException np = new NullPointerException("Key or values for textview null");
        }

    }

    /**
     * Keeps the list, the row index and both URLs from bind time; on click it either toggles
     * selection or opens the detail screen.
     */
    private class ApprovalClickListener implements View.OnClickListener {
        int position;
        List<Request> requests;
        private String updateUrl;
        private String requestUrl;

        ApprovalClickListener(List<Request> requests, int position, String updateUrl, String requestUrl) {
            this.requests = requests;
            this.position = position;
            this.updateUrl = updateUrl;
            this.requestUrl = requestUrl;
        }

        @Override
        public void onClick(View view) {
            // In multi-select mode a tap toggles the request id in selectedIds instead of opening
            // the detail screen. enterMultiSelect is called after each toggle, whether the id was
            // added or removed.
            if (activity instanceof ApprovalManagerActivity && ((ApprovalManagerActivity) activity).multiSelectMode) {
                if (((ApprovalManagerActivity) activity).selectedIds.contains(requests.get(position).getRequestId()))
                    ((ApprovalManagerActivity) activity).selectedIds.remove(requests.get(position).getRequestId());
                else
                    ((ApprovalManagerActivity) activity).selectedIds.add(requests.get(position).getRequestId());
                ((ApprovalManagerActivity) activity).enterMultiSelect();
                // Rebinding just this row makes bindHolder redraw its grey or shadow background
                // from the updated selectedIds.
                notifyItemChanged(position);
            } else {
                // Outside multi-select mode, or when hosted by another Activity, the tap opens the
                // detail screen.
                Intent intent = new Intent(activity, ApprovalRequestDescription_V2_Activity.class);
                Bundle bundle = new Bundle();
                // The whole list and the stored index go into the bundle, so the cast needs the
                // caller's list to be Serializable. The request URL comes from the tapped request.
                bundle.putSerializable("approval_list", (Serializable) requests);
                bundle.putInt("list_index", position);
                bundle.putString("approval_type", approvalType);
                bundle.putString("onUpdateUrl", updateUrl);
                bundle.putString("getRequestUrl", requestUrl);
                bundle.putInt("approval_frag_pos", fragmentPosition);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Keeps the list, the row index and the update URL from bind time; it is only attached when
     * longPressEnabled is true.
     */
    private class ApprovalLongClickListener implements View.OnLongClickListener {
        int position;
        List<Request> requests;
        private String updateUrl;

        ApprovalLongClickListener(List<Request> requests, int position, String updateUrl) {
            this.requests = requests;
            this.position = position;
            this.updateUrl = updateUrl;
        }

        @Override
        public boolean onLongClick(View view) {
            // Unlike a tap, a long press toggles the id without checking multiSelectMode, so it
            // can start a selection from normal mode.
            if (activity instanceof ApprovalManagerActivity) {
                if (((ApprovalManagerActivity) activity).selectedIds.contains(requests.get(position).getRequestId()))
                    ((ApprovalManagerActivity) activity).selectedIds.remove(requests.get(position).getRequestId());
                else
                    ((ApprovalManagerActivity) activity).selectedIds.add(requests.get(position).getRequestId());

                ((ApprovalManagerActivity) activity).enterMultiSelect();
                notifyItemChanged(position);
            }
            // Returning true reports the long press as consumed.
            return true;
        }
    }

    //// Enclosed approval viewholder class to locate all the elements
    public static class ApprovalViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once in the constructor and reused on every bind of a recycled row.
         */
        private ImageView employeeImageView;
        private TextView employeeNameView;
        private TextView infoView;
        private TextView timeView;

        /* Travel views */
        private LinearLayout travelDetailsLayout;
        private TextView travelDestView;
        private TextView travelSrcView;
        private TextView toView;
        private TextView durationView;

        /* Application brief views */
        private RelativeLayout briefLayout;

        private TextView key1View;
        private TextView value1View;
        private TextView key2View;
        private TextView value2View;
        private TextView key3View;
        private TextView value3View;
        private LinearLayout requestItemLayout;

        /**
         * Each findViewById runs here, once per inflated row, so bindHolder only sets text,
         * images, listeners and visibility.
         */
        public ApprovalViewHolder(View view) {
            super(view);

            /* Travel views*/
            travelDetailsLayout = (LinearLayout) view.findViewById(R.id.travel_src_dest_details);
            travelDestView = (TextView) view.findViewById(R.id.tv_travel_dest);
            travelSrcView = (TextView) view.findViewById(R.id.travel_src);
            toView = (TextView) view.findViewById(R.id.tv_to);
            durationView = (TextView) view.findViewById(R.id.tv_for_duration);

            infoView = (TextView) view.findViewById(R.id.approval_info);
            timeView = (TextView) view.findViewById(R.id.approval_time);

            key1View = (TextView) view.findViewById(R.id.tv_key_one);
            value1View = (TextView) view.findViewById(R.id.tv_value_one);
            key2View = (TextView) view.findViewById(R.id.tv_key_two);
            value2View = (TextView) view.findViewById(R.id.tv_value_two);
            key3View = (TextView) view.findViewById(R.id.tv_key_three);
            value3View = (TextView) view.findViewById(R.id.tv_value_three);

            employeeNameView = (TextView) view.findViewById(R.id.emp_name);

            employeeImageView = (ImageView) view.findViewById(R.id.emp_image);

            briefLayout = (RelativeLayout) view.findViewById(R.id.ll_application_brif);
            requestItemLayout = (LinearLayout) view.findViewById(R.id.request_item);

        }
    }

}
