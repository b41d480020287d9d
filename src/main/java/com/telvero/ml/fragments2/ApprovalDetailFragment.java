/*
 * Shows one approval request in full and lets the user act on it. The request arrives serialized
 * in the fragment arguments and is drawn at once by bindViews. If it carries a request URL,
 * loadDetails fetches it again; for a response of view type 1004 it replaces the field with the
 * first request returned and redraws. bindViews builds one button per action, each wired to an
 * ApprovalActionClickListener that receives this page's list index and pager positions. From
 * onResume a broadcast receiver updates the comment count, but only on the page whose decision
 * position matches the broadcast.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.FormViewFactory;
import com.telvero.ml.activities.ApprovalActionClickListener;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.vo.ProductInfo;
import com.telvero.ml.vo.apporvalmanagernew.Action;
import com.telvero.ml.vo.apporvalmanagernew.Comments;
import com.telvero.ml.vo.apporvalmanagernew.Data;
import com.telvero.ml.vo.apporvalmanagernew.Detail;
import com.telvero.ml.vo.apporvalmanagernew.Request;
import com.telvero.ml.vo.apporvalmanagernew.Summary;
import com.telvero.ml.vo.apporvalmanagernew.UserProfile;
import com.telvero.ml.vo.apporvalmanagernew.WSDataManagerApporalTravel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalDetailFragment extends BaseFragment {

    /**
     * Kept as a field so the asynchronous response in loadDetails can redraw into the same view.
     */
    private View rootView;
    private Request request;
    private int listIndex;
    /**
     * decisionPosition filters comment broadcasts and, like fragmentPosition, is handed to every
     * click listener so it can address this page inside the pager.
     */
    private int decisionPosition, fragmentPosition;
    private Activity activity;
    private String approvalType, updateUrl;
    /**
     * Set by bindViews and later written by commentReceiver, so the count shown always comes from
     * whichever of the two ran last.
     */
    private TextView commentCountView;

    /**
     * No arguments are set here; the caller must call setArguments with the keys read in onCreate,
     * otherwise getArguments returns null and onCreate throws.
     */
    public static ApprovalDetailFragment newInstance() {
        return new ApprovalDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already stored the host, so this reassigns the same activity.
        activity = getActivity();
        Bundle bundle = getArguments();
        // A request must be present: onCreateView and bindViews dereference it without checks.
        request = (Request) bundle.getSerializable("approval_data");
        listIndex = bundle.getInt("list_index");
        approvalType = bundle.getString("approval_type");
        updateUrl = bundle.getString("onUpdateUrl");
        decisionPosition = bundle.getInt("approval_dec_frag_pos");
        fragmentPosition = bundle.getInt("approval_frag_pos");
        Log.d("ApprovalTitle", request.getBotTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.approval_list_item_details, container, false);
        bindViews(rootView);
        // Without a request URL, the data passed in the arguments is all this page ever shows.
        if (request.getGetRequestUrl() != null && !request.getGetRequestUrl().isEmpty()) {
            loadDetails("", request.getGetRequestUrl());
        }
        return rootView;
    }

    private void loadDetails(String id, String url) {

        AppLog.logDebug(url);

        // The progress dialog is hidden in both onResponse and onFailure, so every started call
        // closes it.
        AppPreferences.showProgressDialog(activity, "");
        // The URL is split in two: its parent path becomes the Retrofit base URL and the last
        // segment is passed to the call as the relative name.
        String baseUrl = MlearningUtils.getParentPath(url);
        final ApiInterface retroApiService = RetrofitFactory.createRetrofit(baseUrl).create(ApiInterface.class);

        Call<JsonObject> managerApprovalsDataCall;
        // The empty id is the path used by onCreateView, where the URL is taken as it is.
        if (id.isEmpty()) {
            managerApprovalsDataCall = retroApiService.getManagerApprovalsDataDirect(MlearningUtils.getFileName(url));
        } else {
            // A URL ending in ?x=1 with id 7 becomes ...?x=1&requestId=7, and a URL already naming
            // requestId is left unchanged.
            if (url.contains("?")) {
                if (!url.contains("requestId")) {
                    url += "&requestId=" + id;
                }
            } else {
                url = "?requestId=" + id;
            }
            managerApprovalsDataCall = retroApiService.getManagerApprovalsDataDirect(MlearningUtils.getFileName(url));
        }

        // The call is cloned into a fresh copy before it is enqueued; Retrofit on Android delivers
        // both callbacks on the main thread, so the views can be touched directly.
        managerApprovalsDataCall.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);
                // Only a 200 with a body is parsed. A 401 logs out, and any other code shows the
                // raw error body, if there is one, as a toast.
                if (response != null && response.body() != null && response.code() == 200) {
                    try {
                        // The body is parsed once as a plain JSON object only to read viewType
                        // before Gson maps the whole response.
                        JSONObject data = new JSONObject(response.body().toString()).getJSONObject("data");
                        int viewType = data.optInt("viewType");
                        data.optInt("totalCount");
                        // Only view type 1004 is mapped; any other type leaves the page as it was
                        // drawn from the arguments.
                        if (viewType == 1004) {
                            Gson gson = new Gson();
                            WSDataManagerApporalTravel managerApporal = gson.fromJson(response.body(), WSDataManagerApporalTravel.class);
                            Data managerApprovals = managerApporal.getData();
                            List<Request> requests = new ArrayList<Request>();

                            if (managerApprovals.getRequests().size() > 0) {
                                requests.clear();
                                requests = managerApprovals.getRequests();
                            }
                            // With an empty list, get(0) throws and the catch below leaves the
                            // previous request and views in place.
                            request = requests.get(0);
                            // Redraws into the same root view; bindViews clears the old rows and
                            // buttons first, so they are not doubled.
                            bindViews(rootView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (response != null && response.code() == 401) {
                        // A 401 ends the session instead of showing an error.
                        AppHelper.logout(activity);
                    } else if (response != null && response.errorBody() != null) {
                        try {
                            Toast.makeText(activity, response.errorBody().string(), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                t.printStackTrace();
                // On a network failure the page keeps showing what the arguments supplied.
                Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Updates the comment count when another screen posts a comment. With commentSize 3, the label
     * becomes "3" followed by the post_comments string. Exceptions are caught, so a broadcast that
     * arrives before the views exist is ignored.
     */
    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int adapterPos = intent.getIntExtra("approval_dec_frag_pos", 0);
                // Several detail pages can be registered at the same time; only the one whose
                // decisionPosition equals the broadcast's position updates its count.
                if (adapterPos == decisionPosition) {
                    int commentTotal = intent.getIntExtra("commentSize", 0);
                    String comment = commentTotal + activity.getString(R.string.post_comments);
                    setTextIfNotNull(comment, commentCountView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on every resume and is matched on the action string exactly
        // as written, including its trailing space.
        activity.registerReceiver(commentReceiver, new IntentFilter("COMMENTS_INTENT "));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentReceiver != null) {
            activity.unregisterReceiver(commentReceiver);
        }
    }

    /**
     * Fills the given view from the current request. It runs both when the view is created and
     * again after a reload, so every container it adds to is emptied first. userProfile and
     * summary are used without null checks, so the request must carry both.
     */
    private void bindViews(View view) {

        Action action;

        // The pager is looked up in the activity's layout, not in this fragment's view, and is
        // only passed on to the click listeners.
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
        TextView desc = (TextView) view.findViewById(R.id.approval_desc);
        TextView approvalTypeInfo = (TextView) view.findViewById(R.id.approval_type_info);
        LinearLayout lytApplyTravelDetail = (LinearLayout) view.findViewById(R.id.travel_apply_detail); // Shows the data filled in the apply screen
        LinearLayout lytActionButfton = (LinearLayout) view.findViewById(R.id.approve_reject_view);
        commentCountView = (TextView) view.findViewById(R.id.no_of_comments);
        TextView petitionText = (TextView) view.findViewById(R.id.approval_comment);
        TextView approvalInfo = (TextView) view.findViewById(R.id.approval_info);
        TextView approvalTime = (TextView) view.findViewById(R.id.approval_time);
        TextView empName = (TextView) view.findViewById(R.id.emp_name);
        ImageView empImage = (ImageView) view.findViewById(R.id.emp_image);
        ImageView travelModeImage = (ImageView) view.findViewById(R.id.travel_mode_image);
        TextView reasonForTravel = (TextView) view.findViewById(R.id.reason);
        LinearLayout lytActionButfton2 = (LinearLayout) view.findViewById(R.id.action_button_lay);
        LinearLayout commentsLayout = (LinearLayout) view.findViewById(R.id.commentsLayout);

        // Clears the previous buttons so a redraw does not stack a second set.
        if (lytActionButfton2.getChildCount() > 0) {
            lytActionButfton2.removeAllViews();
        }

        // Each Detail becomes one horizontal key/value row; with no details the whole apply-detail
        // block is hidden.
        if (request.getDetails() != null && request.getDetails().size() > 0) {
            LinearLayout finalApplyInfo = (LinearLayout) view.findViewById(R.id.finalApplyInfo);
            if (finalApplyInfo.getChildCount() > 0)
                finalApplyInfo.removeAllViews();
            List<Detail> details = request.getDetails();
            ProductInfo productInfo;
            for (Detail detail : details) {
                productInfo = buildDetailItem(detail.getKey(), detail.getValue(), detail.getStyle());
                FormViewFactory.getInstance().addHorizontalEntry(activity, finalApplyInfo, productInfo, null, null, false);
            }
            lytApplyTravelDetail.setVisibility(View.VISIBLE);
        } else {
            lytApplyTravelDetail.setVisibility(View.GONE);
        }

        // Hide or show mode of transport icon
        if (approvalType != null && approvalType.contains("travel")) {
            travelModeImage.setVisibility(View.VISIBLE);
        } else {
            travelModeImage.setVisibility(View.GONE);
        }

        UserProfile userProfile = request.getUserProfile();
        Summary summary = request.getSummary();
        List<Action> actions = request.getActions();

        AppPreferences.loadCircularImage(userProfile.getProfilePictureUrl(), empImage, activity, R.drawable.user_icon_128);
        setTextIfNotNull(userProfile.getName(), empName);
        setTextIfNotNull(request.getSubject(), approvalInfo);
        // createdAt is parsed as a UTC timestamp and shown in the device's local time.
        setTextIfNotNull(DateUtils.formatLocalTime(DateUtils.parseUtcDate(request.getCreatedAt())), approvalTime);
        setTextIfNotNull(summary.getTitle(), reasonForTravel);
        setTextIfNotNull(summary.getHighlight(), approvalTypeInfo);
        setTextIfNotNull(summary.getDescription(), desc);

        String requestId = request.getRequestId();
        // One button per action, laid out left to right in list order.
        for (Action tempAction : actions) {
            action = tempAction;
            View actionButton = activity.getLayoutInflater().inflate(R.layout.approve_reject_button, null);
            TextView btnAction = (TextView) actionButton.findViewById(R.id.action);
            btnAction.setText(action.getValue());

            // Code 2000 gets the approve icon and 4000 the reject icon; any other code shows text
            // only.
            switch (action.getActionCode()) {
                case 2000:
                    btnAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approve, 0, 0, 0);
                    break;
                case 4000:
                    btnAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reject, 0, 0, 0);
                    break;
            }

            // Decision buttons pass an empty URL and a comment count of 0; the comments listener
            // below passes the comments URL and a null action instead.
            btnAction.setOnClickListener(new ApprovalActionClickListener(activity, "", action, requestId, updateUrl, listIndex, 0, viewPager, decisionPosition, fragmentPosition));
            // Width 0 with weight 1 makes the buttons share the row equally, so three actions take
            // a third each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            lp.setMargins(0, 0, 6, 0); // No margin on the top,left,bottom and 6 on right
            actionButton.setLayoutParams(lp);
            lytActionButfton2.addView(actionButton);
        }

        view.setTag(requestId);

        // With no comments object the whole comments section is hidden and the comment text gets
        // no click handler.
        if (request.getComments() == null) {
            commentsLayout.setVisibility(View.GONE);
        } else {
            Comments comments = request.getComments();
            String comment = comments.getTotal() + activity.getString(R.string.post_comments);
            setTextIfNotNull(comment, commentCountView);
            // Tapping the comment text builds the same listener type, but with the comments URL
            // and total instead of an action.
            petitionText.setOnClickListener(new ApprovalActionClickListener(activity, comments.getUrl(), null, requestId, updateUrl, listIndex, comments.getTotal(), viewPager, decisionPosition, fragmentPosition));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be hosted by an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Captures the apply data filled in by the user.
    private ProductInfo buildDetailItem(String key, String value, int style) {
        // ProductInfo fields are reused as carriers: the key goes into category and description,
        // the value into image URL and type, and the style number into price, for
        // addHorizontalEntry to lay out as one row.
        ProductInfo item = new ProductInfo();
        item.setQuantity(0);
        item.setImageUrl(value);
        item.setType(value);
        item.setCategory(key);
        item.setDescription(key);
        item.setPrice(style);
        return item;
    }

    private void setTextIfNotNull(String input, TextView textView) {
        // A null input keeps the text already shown, so a redraw after a reload does not blank a
        // field the new data lacks.
        if (input != null) {
            textView.setText(input);
        }
    }
}
