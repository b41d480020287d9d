/*
 * Handles taps on an approval request's comment and action views, and posts approve or reject
 * decisions to the server. onClick sends the comment view to ApprovalCommentActivity with the
 * request's URLs and fragment positions. It routes the action view by action code: 4000 and 2000
 * log analytics events and then either ask for a comment through showCommentDialog or call
 * sendApprovalAction at once, while 2020 is handed to the host activity as a ContentListener.
 * sendApprovalAction posts a JSON body asynchronously with Retrofit. On success it deletes the
 * handled rows from the local content provider, broadcasts which fragment to remove, and leaves
 * multi-select or finishes the host. The activity given to the constructor is used by every step
 * for dialogs, toasts, broadcasts and finishing.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.listeners.ContentListener;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.vo.apporvalmanagernew.Action;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Click listener for the approval comment and action views; sendApprovalAction can also be called directly
 * by passing the necessary values.
 */

public class ApprovalActionClickListener implements View.OnClickListener {

    /**
     * Only the second and third constructors set these; with the first constructor, callers pass
     * request IDs straight to sendApprovalAction.
     */
    private String notificationUrl, requestId;
    private Activity activity;
    /**
     * Set only by the second constructor; the R.id.action branch of onClick and showCommentDialog
     * both dereference it.
     */
    private Action action;
    /**
     * Forwarded unchanged to ApprovalCommentActivity as the commentSize extra.
     */
    private Integer commentSize=0;
    // This position is sent with the broadcast for removing the fragment after the action
    private int approvalDecFragPos = -1;

    // This position is passed on as approval_frag_pos
    private int approvalFragPos = -1;

    /**
     * Endpoint that approval actions are posted to; sendApprovalAction splits it into a Retrofit
     * base URL and an endpoint name.
     */
    private String onUpdateUrl;


    // Constructor for sending an approval action directly
    public ApprovalActionClickListener(Activity activity, String updateUrl, int approvalFragPos) {
        this.onUpdateUrl = updateUrl;
        this.activity = activity;
        this.approvalFragPos = approvalFragPos;
    }


    // Constructor to click any action using the action button for approve reject
    public ApprovalActionClickListener(Activity activity, String notificationUrl, Action action,
                                       String requestId, String updateUrl, int rejectedPosition, Integer commentSize, ViewPager viewPager, int fragPos, int approvalFragPos) {
        // fragPos is stored as approvalDecFragPos, the position that the success broadcast asks
        // receivers to remove; rejectedPosition and viewPager are not kept.
        this.notificationUrl = notificationUrl;
        this.action = action;
        this.requestId = requestId;
        this.onUpdateUrl = updateUrl;
        this.activity = activity;
        this.commentSize = commentSize;
        this.approvalDecFragPos = fragPos;
        this.approvalFragPos = approvalFragPos;
    }


    // Constructor to click the add comment action
    public ApprovalActionClickListener(Activity activity, String notificationUrl, String requestId, String updateUrl) {
        // No action is stored and both fragment positions stay -1, so only the approval_comment
        // branch of onClick works with this instance.
        this.notificationUrl = notificationUrl;
        this.requestId = requestId;
        this.onUpdateUrl = updateUrl;
        this.activity = activity;
    }

    /**
     * Requires a non-null action. On Submit it sends the action's code together with the typed
     * text as actionText; Cancel and blank input send nothing.
     */
    private void showCommentDialog() {
        AlertDialog.Builder inputBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        inputBuilder.setTitle("Please enter your comments");
        final EditText editText = new EditText(activity);
        editText.setHint("Please enter comments");
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputBuilder.setView(editText);
        inputBuilder.setPositiveButton(activity.getResources().getString(R.string.Submit), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = editText.getText().toString();
                        // Whitespace-only input such as "   " trims to empty, so nothing is sent
                        // and the dialog simply closes.
                        if (input.trim().isEmpty()) {
                        } else {
                            // A one-element array makes sendApprovalAction write requestId as a
                            // plain string rather than a JSON array.
                            sendApprovalAction(action.getActionCode(), new String[]{requestId}, onUpdateUrl, null, input, approvalDecFragPos, approvalFragPos);
                        }
                    }
                });
        inputBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog input_dialog = inputBuilder.create();
        input_dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Both branches report the same single key/value pair, the request ID under
        // approvalRequestId, so the arrays are built once before the switch.
        String[] eventKeysArray = new String[]{QgEventKeys.approvalRequestId};
        String[] valuesArray = new String[]{requestId};

        switch (v.getId()) {
            case R.id.approval_comment:
                if (AppHelper.isNetworkAvailable(activity)) {
                    // Get the required key and values
                    JSONObject eventData = AppHelper.buildJsonWithDeviceInfo(eventKeysArray, valuesArray, activity);
                    // Used for Qgrapher chat
                    MlearningApplication.getInstance().handleEvent(QgEventKeys.requestCommentEvent, eventData);
                    // Used for Google Analytics
                    MlearningApplication.getInstance().trackEvent(GaEventKeys.requestCommentEvent, requestId);

                    Intent viewCommentIntent = new Intent(activity, ApprovalCommentActivity.class);
                    viewCommentIntent.putExtra("onUpdateUrl", onUpdateUrl);
                    viewCommentIntent.putExtra("request_id", requestId);
                    viewCommentIntent.putExtra("commentSize", commentSize);
                    viewCommentIntent.putExtra("getNotificationUrl", notificationUrl);
                    viewCommentIntent.putExtra("approval_dec_frag_pos", approvalDecFragPos);
                    viewCommentIntent.putExtra("approval_frag_pos", approvalFragPos);
                    // With NO_HISTORY the comment screen is not kept on the back stack once the
                    // user leaves it.
                    viewCommentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Request code 444 lets the host activity recognise this result in
                    // onActivityResult.
                    activity.startActivityForResult(viewCommentIntent, 444);
                } else {
                    // Offline behaviour depends on MlearningApplication.isAppFlag(): when it is
                    // true only a toast appears; otherwise MainDrawerActivity is started first and
                    // then the toast is shown.
                    if (MlearningApplication.isAppFlag()) {
                        MlearningUtils.showToast(activity, activity.getString(R.string.internet_connect_error));
                    } else {
                        Intent startIntent = new Intent(activity, MainDrawerActivity.class);
                        activity.startActivity(startIntent);
                        MlearningUtils.showToast(activity, activity.getString(R.string.internet_connect_error));
                    }
                }
                break;
            case R.id.action:
                // Get the required key and values
                JSONObject evData = AppHelper.buildJsonWithDeviceInfo(eventKeysArray, valuesArray, activity);
                if (AppHelper.isNetworkAvailable(activity)) {
                    int actionCode = action.getActionCode();
                    switch (actionCode) {
                        // Rejection and approval (2000) follow the same path and differ only in
                        // the event keys they log.
                        case 4000:
                            MlearningApplication.getInstance().handleEvent(QgEventKeys.requestRejectedEvent, evData);
                            // Used for Google Analytics
                            MlearningApplication.getInstance().trackEvent(GaEventKeys.requestRejectedEvent, requestId);

                            if (action.isCommentRequired()) {
                                showCommentDialog();
                            } else {
                                sendApprovalAction(action.getActionCode(), new String[]{requestId}, onUpdateUrl, null, null, approvalDecFragPos, approvalFragPos);
                            }
                            break;
                        case 2000:
                            MlearningApplication.getInstance().handleEvent(QgEventKeys.requestApprovedEvent, evData);
                            // Used for Google Analytics
                            MlearningApplication.getInstance().trackEvent(GaEventKeys.requestApprovedEvent, requestId);
                            if (action.isCommentRequired()) {
                                showCommentDialog();
                            } else {
                                sendApprovalAction(action.getActionCode(), new String[]{requestId}, onUpdateUrl, null, null, approvalDecFragPos, approvalFragPos);
                            }
                            break;
                        // Code 2020 is not posted here; the host activity must implement
                        // ContentListener, or the cast throws ClassCastException.
                        case 2020:
                            ((ContentListener) activity).onContentReady(action.getActionCode(), requestId, onUpdateUrl, approvalDecFragPos);
                            break;
                        // Any other action code does nothing, even when the device is online.
                        default:
                            break;
                    }
                } else {
                    MlearningUtils.showToast(activity, activity.getString(R.string.internet_connect_error));
                }
                break;
        }
    }

    /**
     * reqId must hold at least one ID. For example, {"A1"} produces "requestId":"A1", while
     * {"A1","B2"} produces "requestId":["A1","B2"]. actionText is included only when non-null, and
     * completedAtLocation only for code 2020, where it is added as given.
     */
    public void sendApprovalAction(final Integer actionCode, final String[] reqId, String approvalUrl,
                                   JsonObject completedAtLocationJson, String actionText, final int decFragPos, final int approvalFragPos) {
        // The progress dialog is shown before the request is built; both Retrofit callbacks hide
        // it.
        AppPreferences.showProgressDialog(activity, "");
        JsonObject requestJson = new JsonObject();
        try {
            if (reqId.length > 1) {
                JsonArray jsonArray = new JsonArray();
                for (String anArrReqString : reqId) {
                    jsonArray.add(anArrReqString);
                }
                requestJson.add("requestId", jsonArray);
            } else {
                requestJson.addProperty("requestId", reqId[0]);
            }

            if (actionText != null) {
                requestJson.addProperty("actionText", actionText);
            }

            requestJson.addProperty("actionCode", actionCode);

            if (actionCode == 2020) {
                requestJson.add("completedAtLocation", completedAtLocationJson);
            }

            // The result of getParentPath becomes the Retrofit base URL, and the result of
            // getFileName is passed as the endpoint argument of sendApprovalData.
            Retrofit retrofit = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(approvalUrl));
            ApiInterface apiInterface = retrofit.create(ApiInterface.class);
            Call<JsonObject> call = apiInterface.sendApprovalData(MlearningUtils.getFileName(approvalUrl), requestJson);
            call = call.clone();
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    AppPreferences.hideProgressDialog(activity);
                    // Only 200 and 201 lead to cleanup; another successful code such as 204 only
                    // hides the progress dialog.
                    if (response != null && response.isSuccessful()) {
                        if (response.code() == 200 || response.code() == 201) {
                            try {
                                // The body must contain a "message" string. A missing key or a
                                // null body throws inside this try, so no rows are deleted,
                                // nothing is broadcast and the host stays open.
                                JSONObject json = new JSONObject(response.body().toString());
                                String message = json.getString("message");
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                // delete the handled requests from the content provider
                                for (String handledId : reqId) {
                                    AppLog.logDebug("removed from card " + LocalContentStore.deleteRows(activity, PalmLeafContentProvider.homeCardBuzzUri,
                                            "requestId=?", new String[]{handledId}));
                                }
                                if (activity != null) {
                                    // Receivers of remove_fragment_intent get the single fragment
                                    // position, the full ID array and the approval fragment
                                    // position.
                                    Intent removeFragmentIntent = new Intent("remove_fragment_intent");
                                    removeFragmentIntent.putExtra("frag_pos_to_remove", decFragPos);
                                    removeFragmentIntent.putExtra("frag_multi_pos_to_remove", reqId);
                                    removeFragmentIntent.putExtra("approval_frag_pos", approvalFragPos);
                                    activity.sendBroadcast(removeFragmentIntent);
                                }
                                // In multi-select mode ApprovalManagerActivity stays open and only
                                // leaves that mode; any other host, or the manager in normal mode,
                                // is finished.
                                if (activity instanceof ApprovalManagerActivity) {
                                    if (((ApprovalManagerActivity) activity).multiSelectMode) {
                                        ((ApprovalManagerActivity) activity).exitMultiSelect();
                                    } else {
                                        activity.finish();
                                    }
                                } else {
                                    activity.finish();
                                }
                            } catch (Exception e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } else {
                        if (response != null) {
                            // A 401 shows the user-status dialog with "deleted"; other error codes
                            // show the server's error body. A null response only hides the dialog.
                            if (response.code() == 401) {
                                AppHelper.showUserStatusDialog(activity, "deleted");
                            } else {
                                AppHelper.showResponseMessage(response.errorBody(), activity);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Transport failures such as no connection or a timeout get a generic toast,
                    // and local data is left untouched.
                    AppPreferences.hideProgressDialog(activity);
                    Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
