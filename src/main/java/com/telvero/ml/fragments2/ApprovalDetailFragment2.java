/*
 * Shows the details of one approval request in a fragment and lets the user act on it. onCreate
 * reads the request and its positions from the arguments, so the fragment must get those arguments
 * before it is created. onCreateView binds the views from that request, then, if the request
 * carries a fetch URL, loads fresh data, replaces the request and binds the same root view again.
 * The bind step builds one attachment row for each detail that has a MIME type, one button for
 * each action, and a comment counter. A broadcast receiver and the download listener later read
 * the shared fields (requestId, commentsView, decFragPos) that the bind step leaves behind.
 */
package com.telvero.ml.fragments2;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.FormViewFactory;
import com.telvero.ml.activities.ApprovalActionClickListener;
import com.telvero.ml.activities.AttachmentImageDetailsActivity;
import com.telvero.ml.activities.AudioPlayActivity;
import com.telvero.ml.activities.VedioDisplayActivity;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.snippet.FileDownloadTask;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.IntentExtraKeys;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.vo.ProductInfo;
import com.telvero.ml.vo.apporvalmanagernew.Action;
import com.telvero.ml.vo.apporvalmanagernew.Comments;
import com.telvero.ml.vo.apporvalmanagernew.Detail;
import com.telvero.ml.vo.apporvalmanagernew.UserProfile;
import com.telvero.ml.vo.approvalprf.ApprovalPRF;
import com.telvero.ml.vo.approvalprf.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment's fields are filled from the arguments in onCreate and then read by the bind step,
 * the network callback, the broadcast receiver and the attachment click handlers.
 */
public class ApprovalDetailFragment2 extends BaseFragment {

    /**
     * Set in onAttach and set again in onCreate; every Toast, dialog, inflation and receiver call
     * goes through this reference.
     */
    private Activity activity;
    /**
     * Reassigned on every bind, so the broadcast receiver always writes into the comment counter
     * of the most recent binding.
     */
    private TextView commentsView;

    /**
     * Copied from request on each bind; it prefixes cached attachment file names and becomes the
     * title passed to the video screen.
     */
    private String requestId;
    /**
     * All three come from the arguments and are handed to every ApprovalActionClickListener;
     * decFragPos also decides which comment broadcasts this fragment accepts.
     */
    private int listIndex, decFragPos, fragPos;
    private View rootView;
    private PermissionDialog permissionDialog;

    /**
     * Read from the "onUpdateUrl" argument and passed unchanged to every action and comment click
     * listener.
     */
    private String updateUrl;

    // Request data used to populate views
    private Request request;

    /**
     * Android re-creates fragments through a public no-argument constructor, so state must travel
     * in the arguments bundle, not in constructor parameters.
     */
    public ApprovalDetailFragment2() {
    }

    /**
     * Sets no arguments. onCreate dereferences getArguments(), so the caller must call
     * setArguments with "approval_data" and the position keys before the fragment is added.
     */
    public static ApprovalDetailFragment2 newInstance() {
        return new ApprovalDetailFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle args = getArguments();
        // onCreateView and the bind step dereference request without a null check, so this key
        // must hold a Request.
        request = (Request) args.getSerializable("approval_data");
        listIndex = args.getInt("list_index");
        // The value is read and then discarded.
        args.getString("approval_type");
        updateUrl = args.getString("onUpdateUrl");
        decFragPos = args.getInt("approval_dec_frag_pos");
        fragPos = args.getInt("approval_frag_pos");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so activity is usable from the first lifecycle step on.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first bind uses the request from the arguments, so content is on screen while the
        // optional refetch runs.
        rootView = inflater.inflate(R.layout.approval_list_item_details, container, false);
        bindApprovalViews(rootView);
        // The refetch runs only when the request has a non-empty fetch URL; its result replaces
        // request and is bound into this same rootView.
        if (request.getGetRequestUrl() != null && !request.getGetRequestUrl().isEmpty()) {
            loadApprovalData("", request.getGetRequestUrl());
        }
        return rootView;
    }

    /**
     * Splits the URL into a parent path, used as the Retrofit base URL, and a file name, used as
     * the relative endpoint. A progress dialog stays up until one of the callbacks hides it.
     */
    private void loadApprovalData(String requestId, String url) {

        AppLog.logDebug(url);

        AppPreferences.showProgressDialog(activity,"");

        String baseUrl = MlearningUtils.getParentPath(url);
        ApiInterface apiService = RetrofitFactory.createRetrofit(baseUrl).create(ApiInterface.class);
        Call<JsonObject> getApprovalData;

        // The only caller in this class passes an empty requestId, so this branch is the one that
        // runs here.
        if (requestId.isEmpty()) {
            getApprovalData = apiService.getManagerApprovalsDataDirect(MlearningUtils.getFileName(url));

        }else {

            // A URL that already has a query gets the id appended, for example "x?a=1" becomes
            // "x?a=1&requestId=R7"; a URL that already names requestId is left as it is.
            if (url.contains("?")){
                if (!url.contains("requestId")){
                    url = url+"&requestId="+requestId;
                }
            }else {
                url = "?requestId="+requestId;

            }
            getApprovalData = apiService.getManagerApprovalsDataDirect(MlearningUtils.getFileName(url));
        }

        // A Retrofit Call can run only once, so enqueueing a clone leaves the original call
        // unused.
        getApprovalData.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> response2, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);
                // On HTTP 200 with a body, the body is turned into a string and parsed again to
                // read data.viewType. A missing viewType reads as 0, falls to the default case and
                // changes nothing.
                if (response != null && response.body() != null && response.code() == 200) {
                    try {
                        String responseData = response.body().toString();
                        JSONObject jsonObject = new JSONObject(responseData);
                        JSONObject data = jsonObject.getJSONObject("data");
                        int viewType = data.optInt("viewType");

                        data.optInt("totalCount");
                        switch (viewType) {
                            // For view types 1005 and 1008, Gson maps the whole body to
                            // ApprovalPRF and the first request replaces the current one. An empty
                            // list leaves requests empty, so get(0) throws and the catch below
                            // keeps the old views.
                            case 1005:
                            case 1008:
                                Gson gson = new Gson();
                                ApprovalPRF approvalPRF = gson.fromJson(response.body(), ApprovalPRF.class);
                                List<Request> requests = new ArrayList<Request>();
                                if (approvalPRF.getData().getRequests().size() > 0) {
                                    requests.clear();
                                    requests = approvalPRF.getData().getRequests();
                                }
                                request = requests.get(0);
                                bindApprovalViews(rootView);
                                break;
                            default:
                                break;
                        }

                    } catch (Exception x) {
                        // Parse and bind errors are only printed; the progress dialog was already
                        // hidden above.
                        ThrowableExtension.printStackTrace(x);

                    }


                } else if (response != null && response.code() == 401) {
                    // A 401 logs the user out instead of showing an error.
                    AppHelper.logout(activity);

                } else {
                    // For any other status, the raw error body text is shown as a Toast.
                    try {
                        if (response.errorBody() != null)
                            Toast.makeText(activity, response.errorBody().string(), Toast.LENGTH_SHORT).show();
                    } catch (IOException x) {
                        ThrowableExtension.printStackTrace(x);

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure hides the progress dialog and shows a generic message.
                AppPreferences.hideProgressDialog(activity);
                ThrowableExtension.printStackTrace(t);

                Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The action string ends with a space, so a sender must use exactly "COMMENTS_INTENT " for
        // this receiver to see the broadcast.
        activity.registerReceiver(commentsReceiver, new IntentFilter("COMMENTS_INTENT "));

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentsReceiver != null) {
            activity.unregisterReceiver(commentsReceiver);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Updates the comment counter after a comment is posted elsewhere. It acts only when the
     * broadcast's approval_dec_frag_pos equals this fragment's decFragPos, so among several
     * fragments only the matching one changes. A missing extra reads as 0. For example,
     * commentSize 3 shows "3" followed by the post_comments text.
     */
    private BroadcastReceiver commentsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int approvalFragPos = intent.getIntExtra("approval_dec_frag_pos", 0);
                if (approvalFragPos ==decFragPos){
                    int commentSize = intent.getIntExtra("commentSize", 0);
                    setTextIfNotNull(commentSize +activity.getString(R.string.post_comments),commentsView);

                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    };





    /**
     * Fills the inflated layout from request. It is run from onCreateView and again after a
     * refetch, so it first clears the attachment and button containers; without that, a second
     * bind would duplicate every row.
     */
    private void bindApprovalViews(View view) {

        // The ViewPager is looked up in the host activity, not in this fragment's view, and is
        // passed to each click listener.
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewpager);


        TextView approvalDesc = (TextView) view.findViewById(R.id.approval_desc);
        approvalDesc.setVisibility(View.GONE);
        TextView approvalTypeInfo = (TextView) view.findViewById(R.id.approval_type_info);
        TextView tv_details = (TextView) view.findViewById(R.id.tv_details);
        tv_details.setVisibility(View.GONE);
        LinearLayout travel_apply_detail = (LinearLayout) view.findViewById(R.id.travel_apply_detail);
        LinearLayout approve_reject_view = (LinearLayout) view.findViewById(R.id.approve_reject_view);
        commentsView = (TextView) view.findViewById(R.id.no_of_comments);
        TextView approvalComment = (TextView) view.findViewById(R.id.approval_comment);
        TextView approvalInfo = (TextView) view.findViewById(R.id.approval_info);
        TextView approvalTime = (TextView) view.findViewById(R.id.approval_time);
        TextView empName = (TextView) view.findViewById(R.id.emp_name);
        ImageView empImage = (ImageView) view.findViewById(R.id.emp_image);
        ImageView progress_bar_1 = (ImageView) view.findViewById(R.id.travel_mode_image);
        TextView reason = (TextView) view.findViewById(R.id.reason);
        LinearLayout action_button_lay = (LinearLayout) view.findViewById(R.id.action_button_lay);
        LinearLayout lldetails = (LinearLayout) view.findViewById(R.id.lldetails);
        lldetails.setVisibility(View.GONE);
        progress_bar_1.setVisibility(View.VISIBLE);

        LinearLayout finalApplyInfo = (LinearLayout) view.findViewById(R.id.finalApplyInfo);
        finalApplyInfo.setBackgroundColor(Color.WHITE);

        LinearLayout commentsLayout = (LinearLayout) view.findViewById(R.id.commentsLayout);

        // These removals are what make a repeated bind safe.
        if (finalApplyInfo.getChildCount() > 0)
            finalApplyInfo.removeAllViews();
        if (action_button_lay.getChildCount() > 0)
            action_button_lay.removeAllViews();

        requestId = request.getRequestId();

        // Any detail, even one with a null MIME type that adds no row, makes the detail section
        // visible; an empty list leaves its visibility as the layout sets it.
        for (Detail detail : request.getDetails()) {
            String itemValue = detail.getKey();
            String mimeType = detail.getMimeType();

            if (mimeType != null) {
                // File name is requestId, the hex hash of the file URL and the MIME subtype, so two
                // files of one type stay apart; the folder is the full MIME type: "R7" with
                // "application/pdf" gives folder "application/pdf", file "R7_<hash>.pdf".
                // A MIME type without "/" throws here.
                String fileName = requestId + "_" + Integer.toHexString(String.valueOf(detail.getValue()).hashCode())
                        + "." + mimeType.split("/")[1];
                String folderName = mimeType;
                // This flag is stored in the row item and decides whether the row shows a file
                // that can be opened or one that must be downloaded.
                boolean isFileAvailable = ChatHistoryManager.driveFileExists(folderName, fileName);
                ProductInfo item = buildDetailItem(itemValue,
                        detail.getValue(), mimeType, isFileAvailable, detail.getStyle());
                // Every attachment row shares one click listener type, which recovers the URL and
                // MIME type from tags on the row's icons.
                FormViewFactory.getInstance().addApprovalEntry(
                        activity, finalApplyInfo, item, null, createDownloadClickListener(),false);
            }
            travel_apply_detail.setVisibility(View.VISIBLE);
        }


        // userProfile and actions are used without null checks, so the request must carry both.
        UserProfile userProfile = request.getUserProfile();
        List<Action> actions = request.getActions();

        int placeholder = R.drawable.user_icon_128;
        String imgUrl = userProfile.getProfilePictureUrl();

                AppPreferences.loadCircularImage(imgUrl, empImage, activity, placeholder);


        String username = userProfile.getName();
        setTextIfNotNull(username, empName);

        String desc = request.getSubject();
        setTextIfNotNull(desc, approvalInfo);
        // createdAt is parsed as a UTC date and shown as a relative day.
        String createdAt = DateUtils.formatRelativeDay(DateUtils.parseUtcDate(request.getCreatedAt()));
        setTextIfNotNull(createdAt, approvalTime);



        String getRequestId = request.getRequestId();

        // One button is created per action. A width of 0 with weight 1 splits the row evenly, with
        // a 6-pixel right margin after each button. Codes 2000 and 2020 get the approve icon, 4000
        // gets the reject icon, and any other code gets no icon.
        for (Action action : actions) {

            View actionLayout=   activity.getLayoutInflater().inflate(R.layout.approve_reject_button, null);
            TextView actionTitle= (TextView) actionLayout.findViewById(R.id.action);
            actionTitle.setText(action.getValue());
            switch (action.getActionCode()) {
                case 2000:
                case 2020:
                    actionTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approve, 0, 0, 0);
                    break;
                case 4000:
                    actionTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reject, 0, 0, 0);
                    break;
            }

            // Action buttons get an empty comments URL and a count of 0; the comment listener
            // below gets the opposite pair.
            actionTitle.setOnClickListener(new ApprovalActionClickListener(activity, "",
                    action, getRequestId,updateUrl, listIndex,0,viewPager,decFragPos,fragPos));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
            lp.setMargins(0,0,6,0);
            actionLayout.setLayoutParams(lp);
            action_button_lay.addView(actionLayout);
        }
        Comments comments = null;
        // Without a comments object the section is hidden, and the counter is then set only by the
        // broadcast receiver.
        if (request.getComments()==null){
            commentsLayout.setVisibility(View.GONE);

        }else {
            comments = request.getComments();

        String noOfComments = comments.getTotal() + activity.getString(R.string.post_comments);
            setTextIfNotNull(noOfComments,commentsView);
        // The comment click gets the comments URL and total with a null action, so the shared
        // listener class can tell it apart from an action button.
        approvalComment.setOnClickListener(new ApprovalActionClickListener(activity, comments.getUrl(),
                null, getRequestId,updateUrl,listIndex, comments.getTotal(),viewPager,decFragPos,fragPos));

        }
    }


    /**
     * The label fills category, description and title, the value fills image URL and type, the
     * MIME type goes into color and the viewType argument into price, the slots FormViewFactory
     * reads.
     */
    private ProductInfo buildDetailItem(String label, String value, String mimeType, boolean isFileAvailable, int viewType) {
        ProductInfo item = new ProductInfo();
        item.setQuantity(0);
        item.setImageUrl(value);
        item.setType(value);
        item.setCategory(label);
        item.setDescription(label);
        item.setTitle(label);
        item.setAvailable(isFileAvailable);
        item.setColor(mimeType);
        item.setPrice(viewType);
        return item;
    }

    /**
     * The file name is built the same way as in the bind step. If the file exists and the row has
     * a folder icon, the file opens. Otherwise, on API 23 and above without storage permission,
     * the permission dialog is shown; in any other case, a row with a download icon starts the
     * download. When both icons are present, the folder icon's tags win because they are read
     * last.
     */
    private View.OnClickListener createDownloadClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout root_layout = (LinearLayout) v.findViewById(R.id.download_root_layout);

                ImageView iv_folder = (ImageView) v.findViewById(R.id.iv_folder);
                ImageView iv_download = (ImageView) v.findViewById(R.id.iv_download);
                String url = null;
                String folderName = null;
                if (iv_download != null) {
                    url = iv_download.getTag(R.string.json_value_tag).toString();
                    folderName = iv_download.getTag(R.string.json_value_mime_type).toString();
                }
                if (iv_folder != null) {
                    url = iv_folder.getTag(R.string.json_value_tag).toString();
                    folderName = iv_folder.getTag(R.string.json_value_mime_type).toString();
                }

                // This must stay in step with the name built in bindApprovalViews, or a downloaded
                // file is never found and keeps being downloaded again.
                String fileName = requestId + "_" + Integer.toHexString(url.hashCode()) + "." + folderName.split("/")[1];

                boolean fileExists = ChatHistoryManager.driveFileExists(folderName, fileName);
                if (fileExists && iv_folder != null && iv_folder instanceof ImageView) {
                    // Now open file
                    String filePath = ChatHistoryManager.getDriveFilePath(folderName, fileName);
                    openAttachment(filePath, folderName);
                } else if (folderName != null) {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission();

                    } else if (url != null && iv_download != null && iv_download instanceof ImageView) {
                        downloadAttachment(iv_download, folderName, fileName, url);
                    }
                }

            }
        };
    }


    /**
     * A null text leaves the previous text in place, so on a rebind an old value can stay visible.
     */
    private void setTextIfNotNull(String txt, TextView textView){
        if (txt!=null)
            textView.setText(txt);
    }
    /**
     * Chooses the viewer by exact MIME type. An unlisted type such as "image/gif" does nothing,
     * and a path with no file only shows a "file not found" toast.
     */
    private void openAttachment(String path, String type) {
        File fileToOpen = new File(path);
        if (fileToOpen.exists()) {
            switch (type) {
                case "application/pdf":
                    AppHelper.openBulletinPdf(activity, path, "");
                    break;
                case "image/jpeg":
                case "image/png":
                case "image/jpg":
                    activity.startActivity(new Intent(activity, AttachmentImageDetailsActivity.class)
                            .putExtra("VEDIO_URL", path));
                    break;
                case "audio/mp3":
                case "audio/mpeg":
                    activity.startActivity(new Intent(activity, AudioPlayActivity.class)
                            .putExtra("VEDIO_URL", path));
                    break;

                case "video/mp4":

                    activity.startActivity(new Intent(activity, VedioDisplayActivity.class)
                            .putExtra("VEDIO_URL", path).putExtra(IntentExtraKeys.titleExtra, requestId));
                    break;

                default:
                    break;
            }
        } else {
            MlearningUtils.showToast(activity, activity.getString(R.string.file_not_found));
        }
    }

    /**
     * Builds the list of missing permissions. The message and the first icon are filled only when
     * storage permission is among them; otherwise the dialog shows an empty message. Allow asks
     * the system for the listed permissions with request code 101, and Deny only closes the
     * dialog.
     */
    private void requestStoragePermission() {

        final List<String> permissions = new ArrayList<>();
        final List<String> permissionList = new ArrayList<>();
        String message = "";
        // The dialog takes two icon slots; only the first is ever set.
        final int[] iconIds = {0, 0};

        if (!AppPreferences.collectMissingPermission(permissions,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {

            permissionList.add("");

        }

        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message = getString(R.string.access_photo_media_files_string);
            iconIds[0] = R.drawable.permission_storage;
        }


        final View.OnClickListener allowListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 101);
            }
        };
        final View.OnClickListener denyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
            }
        };
        permissionDialog = new PermissionDialog(activity, message, iconIds,
                allowListener, denyListener);
        permissionDialog.show();
    }


    /**
     * Saves to the same folder and file name that the click handler checks, so the next click on
     * the row finds the file and opens it. With no network, an error dialog is shown and nothing
     * is downloaded.
     */
    private void downloadAttachment(final ImageView iv_download, String folderName, String fileName, String url) {
        String downloadUrl = url;
        String outputFile = ChatHistoryManager.getDriveFilePath(folderName, fileName);
        if (AppHelper.isNetworkAvailable(activity)) {
            // The task receives the URL through execute. The progress dialog is shown before the
            // task starts and hidden when its result arrives.
            new FileDownloadTask(outputFile, activity, null, folderName, fileName) {
                @Override
                protected void onPostExecute(String arg0) {
                    showDownloadResult(arg0);
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    onDownloadProgress(values);
                }

                protected void onPreExecute() {
                    AppPreferences.showProgressDialog(activity, "");
                }

                protected void showDownloadResult(String result) {

                    AppPreferences.hideProgressDialog(activity);
                    Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                    // The download icon is hidden only when the result text is exactly "File
                    // Downloaded"; any other result keeps it visible so the user can try again.
                    if (result.equals("File Downloaded")) {
                        iv_download.setVisibility(View.GONE);
                    } else {
                        iv_download.setVisibility(View.VISIBLE);
                    }

                }

                protected void onDownloadProgress(final String... values) {
                }
            }.execute(new String[]{downloadUrl});

        } else {
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
        }

    }


}
