/*
 * Shows a list of training-event approval requests. Each row has the event title, the date range,
 * the requester's first name, and accept and reject buttons. Two boolean lists run parallel to the
 * approvals list and record, per row, a successful accept or reject. A tap sends the chosen action
 * to the LMS web service through Retrofit, but only while both flags of that row are false. A
 * "success" status in the reply sets the matching flag and grays the tapped button, and later
 * binds redraw both buttons from the flags.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.LMSApprovalPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalAdapter extends RecyclerView.Adapter {
    private ArrayList<LMSApprovalPojo> approvals;
    Activity activity;
    /**
     * Indexed in step with approvals and filled with false in the constructor. Their size is fixed
     * then, so the approvals list must not grow afterwards, or get on a later position throws
     * IndexOutOfBoundsException.
     */
    ArrayList<Boolean> acceptedFlags,rejectedFlags;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindApproval((ApprovalViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return approvals.size();
    }

    public ApprovalAdapter(final Activity activity, final ArrayList<LMSApprovalPojo> approvals) {
        this.activity = activity;
        this.approvals = approvals;
        acceptedFlags = new ArrayList<>();
        rejectedFlags = new ArrayList<>();
        // One false per approval, so every row starts with neither action taken.
        for(int i=0;i<approvals.size();i++){
            acceptedFlags.add(false);
            rejectedFlags.add(false);
        }
    }

    public ApprovalViewHolder inflateHeader(final ViewGroup parent, final int viewType) {

        int loaderResId = R.layout.lms_approval_header;
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(loaderResId, parent, false);

        return new ApprovalViewHolder(v, viewType);
    }

    /**
     * Fills the row from the approval at this position and rewires both buttons. The listeners are
     * recreated on every bind, so they capture the current position and holder.
     */
    public void bindApproval(final ApprovalViewHolder holder, final int position) {
        LMSApprovalPojo eventList = approvals.get(position);
        Glide.with(activity).load(R.drawable.user_icon_128);
        holder.eventName.setText(eventList.getEventTitle());
        holder.eventDesc.setText(eventList.getStartDate() + " - " + eventList.getEndDate());
        holder.nameText.setText(eventList.getFirstName());
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once either flag of a row is true, taps on either button do nothing. A row can
                // therefore be decided only once for the life of this adapter.
                if(!acceptedFlags.get(position) && !rejectedFlags.get(position))
                    submitApproval(holder.acceptButton,true,position);
            }
        });
        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!acceptedFlags.get(position) && !rejectedFlags.get(position))
                    submitApproval(holder.rejectButton, false, position);
            }
        });

        // Both branches are needed because holders are reused. The else branch sets a fresh
        // background drawable, which also drops any gray color filter an earlier row left on the
        // view.
        if(acceptedFlags.get(position)){
            holder.acceptButton.getBackground().setColorFilter(activity.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
            holder.acceptButton.setTextColor(activity.getResources().getColor(R.color.white));
        }else{
            holder.acceptButton.setBackground(ResourcesCompat.getDrawable(activity.getResources(),R.drawable.lms_approval_button,null));
            holder.acceptButton.setTextColor(activity.getResources().getColor(R.color.dark));
        }

        if(rejectedFlags.get(position)){
            holder.rejectButton.getBackground().setColorFilter(activity.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
            holder.rejectButton.setTextColor(activity.getResources().getColor(R.color.white));
        }else{
            holder.rejectButton.setBackground(ResourcesCompat.getDrawable(activity.getResources(),R.drawable.lms_approval_button,null));
            holder.rejectButton.setTextColor(activity.getResources().getColor(R.color.dark));
        }

    }

    /**
     * Maps true to "accept" and false to "reject". It then builds a GET URL from the LMS_URL
     * preference with the event id, employee id and that status as query parameters, and enqueues
     * the call asynchronously. A progress dialog is shown before the request and hidden in both
     * callbacks. Without a network nothing is sent and no flag changes.
     */
    void submitApproval(final TextView v,final Boolean action,final int position){
        String status = "";
        if(action){
            status = "accept";
        }else{
            status = "reject";
        }

        if(AppHelper.isNetworkAvailable(activity)){
            AppPreferences.showProgressDialog(activity, "");
            String endurl = AppPreferences.getPrefOrEmpty("LMS_URL") + "//main/webservices/Allinone" +
                    ".rest.php?switch=set_training_managerapprovallist&event_id="
                    + approvals.get(position).getEventId() + "&emp_id=" + approvals.get(position).getUserid() + "&action=" + status;
            ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
            // clone returns a new, unexecuted Call for the same request, because a Retrofit Call
            // can run only once.
            Call<JsonObject> jsonObjectCall = apiInterface.updateRequest(endurl).clone();
            jsonObjectCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(final Call<JsonObject> call, final Response<JsonObject> response) {
                    // Hidden first, so the dialog closes whatever the reply contains.
                    AppPreferences.hideProgressDialog(activity);

                    if (response != null) {
                        try {
                            if (response.isSuccessful()) {
                                JsonObject jsonObject = response.body();

                                try {
                                    // A null body or a missing "status" key throws here. The inner
                                    // catch absorbs it, and the flags stay unchanged.
                                    String status = jsonObject.get("status").getAsString();
                                    if(status.equalsIgnoreCase("success")){
                                        if(action){
                                            acceptedFlags.set(position,true);
                                        }else{
                                            rejectedFlags.set(position,true);
                                        }
                                        // Updates the tapped view directly so the change shows
                                        // without a rebind. Later binds redraw it from the flag
                                        // set above.
                                        v.getBackground().setColorFilter(activity.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
                                        v.setTextColor(activity.getResources().getColor(R.color.white));
                                    }

                                } catch (Exception e) {

                                }

                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }

                @Override
                public void onFailure(final Call<JsonObject> call, final Throwable t) {
                    // On transport failure only the dialog closes; the flags stay false, so the
                    // user can tap again.
                    AppPreferences.hideProgressDialog(activity);
                }
            });
        }
    }

    /**
     * Every row uses the same approval layout. viewType is passed through, but the holder does not
     * read it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateHeader(parent, viewType);
    }

    /**
     * Caches the row's views, found once by id when the row is inflated, so binding does not
     * search the hierarchy again.
     */
    static class ApprovalViewHolder extends RecyclerView.ViewHolder {

        MCTextView eventName;
        MCTextView eventDesc;
        TextView nameText;
        RelativeLayout headerRoot;
        TextView acceptButton;
        TextView rejectButton;

        private ApprovalViewHolder(final View itemView, final int viewType) {
            super(itemView);
            eventName = (MCTextView) itemView.findViewById(R.id.event_name);
            headerRoot = (RelativeLayout) itemView.findViewById(R.id.header_root);
            eventDesc = (MCTextView) itemView.findViewById(R.id.event_desc);
            acceptButton = (TextView) itemView.findViewById(R.id.accept);
            rejectButton = (TextView) itemView.findViewById(R.id.reject);
            nameText = (TextView) itemView.findViewById(R.id.name);
        }
    }

}
