/*
 * Shows approval requests in a RecyclerView, one row per Request, filled from the request, its
 * user profile and its summary. Each bind attaches a click listener and, when enabled, a
 * long-click listener. Inside ApprovalManagerActivity both listeners share that activity's
 * selectedIds with the row backgrounds: they toggle a request id, call enterMultiSelect, and
 * notifyItemChanged rebinds the row so it turns grey or back. Outside multi-select mode a tap
 * opens ApprovalRequestDescriptionActivity, passing the whole list, the tapped index, the fragment
 * position, the approval type and both URLs as extras.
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
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.ApprovalManagerActivity;
import com.telvero.ml.activities.ApprovalRequestDescriptionActivity;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.vo.apporvalmanagernew.Request;
import com.telvero.ml.vo.apporvalmanagernew.Summary;
import com.telvero.ml.vo.apporvalmanagernew.UserProfile;

import java.io.Serializable;
import java.util.List;

public class ApprovalListAdapter extends RecyclerView.Adapter{

    private Activity activity;
    /**
     * Looks up the row's views once per inflated layout, so each bind only sets text, images,
     * visibility and listeners.
     */
    public static class ApprovalViewHolder extends RecyclerView.ViewHolder{

        private TextView descText;
        private TextView typeInfo;
        private LinearLayout travelDetails;
        private TextView travelSrcDest;
        private TextView approvalInfo;
        private TextView timeText;
        private ImageView travelModeImage;
        private ImageView empImage;
        private TextView empName;
        private TextView reason;
        private LinearLayout requestItem;

        public ApprovalViewHolder(View itemView) {
            super(itemView);

            descText = (TextView)itemView.findViewById(R.id.approval_desc);
            typeInfo = (TextView)itemView.findViewById(R.id.approval_type_info);
            travelDetails = (LinearLayout)itemView.findViewById(R.id.travel_src_dest_details);
            travelSrcDest = (TextView)itemView.findViewById(R.id.travel_src_dest);
            approvalInfo = (TextView)itemView.findViewById(R.id.approval_info);
            timeText = (TextView)itemView.findViewById(R.id.approval_time);
            empName = (TextView)itemView.findViewById(R.id.emp_name);
            empImage = (ImageView)itemView.findViewById(R.id.emp_image);
            travelModeImage = (ImageView)itemView.findViewById(R.id.travel_mode_image);
            reason = (TextView)itemView.findViewById(R.id.reason);
            requestItem = (LinearLayout)itemView.findViewById(R.id.request_item);
        }
    }

    private List<Request> requests;
    /**
     * Returned by getItemViewType for every row. Returning it unboxes the Integer, so it must not
     * be null.
     */
    private Integer viewType;
    /**
     * Tested for the substring "travel" in bindRequest and forwarded to the detail screen.
     */
    private String approvalType;
    private String updateUrl;
    /**
     * Only forwarded to the detail screen under "approval_frag_pos".
     */
    private int fragmentPos;
    /**
     * Decides in bindRequest whether rows get a long-click listener.
     */
    private boolean longClickEnabled;

    public ApprovalListAdapter(Activity act, Integer viewType, List<Request> approvalList, String approvalType,
                               String updateUrl, int fragmentPos, boolean longClickEnabled) {
        this.activity = act;
        this.requests = approvalList;
        this.approvalType = approvalType;
        this.updateUrl = updateUrl;
        this.viewType = viewType;
        this.fragmentPos = fragmentPos;
        this.longClickEnabled = longClickEnabled;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createApprovalViewHolder(parent, viewType);
    }

    public ApprovalViewHolder createApprovalViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever viewType is passed.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.approval_list_items, parent, false);
        return new ApprovalViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRequest((ApprovalViewHolder)viewHolder, position);
    }
    public void bindRequest(ApprovalViewHolder viewHolder, int position) {
        int viewType = this.viewType;
        // Any exception while binding, for instance from a null profile or summary, is printed.
        // The row then keeps whatever was set before the failing step.
        try {
            Request request = requests.get(position);
            UserProfile userProfile = request.getUserProfile();
            Summary summary = request.getSummary();
            AppPreferences.loadCircularImage(userProfile.getProfilePictureUrl(), viewHolder.empImage, activity, R.drawable.user_icon_128);
            // A null name or subject leaves the text a recycled holder showed for an earlier
            // request.
            setTextIfNotNull(userProfile.getName(), viewHolder.empName);
            setTextIfNotNull(request.getSubject(), viewHolder.approvalInfo);
            viewHolder.timeText.setText(DateUtils.formatRelativeDay(DateUtils.parseUtcDate(request.getCreatedAt())));

            // Case-sensitive substring test: a type such as "business_travel" shows the span row,
            // while "Travel" does not.
            if(approvalType.contains("travel")) {
                setTextIfNotNull(summary.getSpan(), viewHolder.travelSrcDest);
                viewHolder.travelDetails.setVisibility(View.VISIBLE);
            } else {
                viewHolder.travelDetails.setVisibility(View.GONE);
            }
            viewHolder.reason.setText(summary.getTitle());

            viewHolder.typeInfo.setText(summary.getHighlight());
            // GONE removes the highlight from the layout, so a null highlight leaves no blank
            // line.
            if (summary.getHighlight() == null) {
                viewHolder.typeInfo.setVisibility(View.GONE);
            } else {
                viewHolder.typeInfo.setVisibility(View.VISIBLE);
            }

            viewHolder.descText.setText( summary.getDescription());

            //Set click Listener
            viewHolder.requestItem.setOnClickListener(new ApprovalClickListener(requests, requests.indexOf(request), updateUrl, request.getGetRequestUrl()));
            // Setting null in the else branch removes a listener left on a recycled holder, so
            // long presses do nothing when the feature is off.
            if(longClickEnabled){
                viewHolder.requestItem.setOnLongClickListener(new ApprovalLongClickListener(requests, requests.indexOf(request), updateUrl));
            } else {
                viewHolder.requestItem.setOnLongClickListener(null);
            }

            // The default drawable is restored first because a recycled holder may still carry the
            // grey of a selected row. Only rows whose request id is in the activity's selectedIds
            // are then greyed.
            viewHolder.requestItem.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_row_shadow));
            if(activity instanceof ApprovalManagerActivity &&
                    ((ApprovalManagerActivity) activity).selectedIds.contains(requests.get(position).getRequestId())) {
                viewHolder.requestItem.setBackgroundColor(activity.getResources().getColor(R.color._grey));
            }
        } catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void setTextIfNotNull(String text, TextView v){
        if(text != null) v.setText(text);
    }

    /**
     * Holds the list and the index given at bind time. bindRequest passes indexOf(request), the
     * first element equal to the request, which matches the bound position unless an equal request
     * appears earlier in the list.
     */
    private class ApprovalClickListener implements View.OnClickListener {

        private String updateUrl;
        private String requestUrl;
        List<Request> requests;
        int position;
        ApprovalClickListener(List<Request> requests, int position, String updateUrl, String requestUrl){
            this.requests = requests;
            this.position = position;
            this.updateUrl = updateUrl;
            this.requestUrl = requestUrl;
        }

        @Override
        public void onClick(View v) {
            // In multi-select mode a tap toggles the id instead of navigating. For example, with
            // selectedIds {7}, tapping request 7 empties the set. enterMultiSelect is called on
            // every toggle, and notifyItemChanged rebinds this row so its background follows the
            // new state.
            if(activity instanceof ApprovalManagerActivity && ((ApprovalManagerActivity)activity).multiSelectMode){
                if (((ApprovalManagerActivity) activity).selectedIds.contains(requests.get(position).getRequestId())){
                    ((ApprovalManagerActivity) activity).selectedIds.remove(requests.get(position).getRequestId());
                }
                else {
                    ((ApprovalManagerActivity) activity).selectedIds.add(requests.get(position).getRequestId()) ;
                }
                ((ApprovalManagerActivity)activity).enterMultiSelect();
                notifyItemChanged(position);
                return;
            }

            // The extras carry the whole list, which the cast requires to be a Serializable
            // implementation, plus the tapped index so the next screen can locate the request
            // within it.
            Intent nextIntent = new Intent();
            nextIntent.setClass(activity, ApprovalRequestDescriptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("approval_list", (Serializable) requests);
            bundle.putInt("list_index", position);
            bundle.putInt("approval_frag_pos", fragmentPos);
            bundle.putString("approval_type", approvalType);
            bundle.putString("onUpdateUrl", updateUrl);
            bundle.putString("getRequestUrl", requestUrl);
            nextIntent.putExtras(bundle);

            activity.startActivity(nextIntent);
        }
    }

    private class ApprovalLongClickListener implements View.OnLongClickListener {

        private String updateUrl;
        List<Request> requests;
        int position;
        ApprovalLongClickListener(List<Request> requests, int position, String updateUrl){
            this.requests = requests;
            this.position = position;
            this.updateUrl = updateUrl;
        }

        @Override
        public boolean onLongClick(View v) {
            // Toggles the id the same way a tap does in multi-select mode, but without checking
            // multiSelectMode, so a long press can start a selection. Returning true marks the
            // press as consumed.
            if(activity instanceof ApprovalManagerActivity) {
                if (((ApprovalManagerActivity) activity).selectedIds.contains(requests.get(position).getRequestId())){
                    ((ApprovalManagerActivity) activity).selectedIds.remove(requests.get(position).getRequestId());
                }
                else {
                    ((ApprovalManagerActivity) activity).selectedIds.add(requests.get(position).getRequestId()) ;
                }
                ((ApprovalManagerActivity)activity).enterMultiSelect();
                notifyItemChanged(position);
                return true;
            }
            // Elsewhere, returning false reports the long press as not consumed.
            return false;
        }
    }
}
