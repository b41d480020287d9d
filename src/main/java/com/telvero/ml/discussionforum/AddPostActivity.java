/*
 * Screen for writing a discussion-forum post, either a new one (mode "mode_add_post") or an edit
 * of an existing one ("mode_edit_post"). onCreate reads the intent extras and prepares the
 * endpoint URLs. The toolbar action checks the text and network, then calls submitPost, which
 * builds a Gson body and posts it asynchronously through Retrofit. Tagging groups runs through
 * showGroupDialog, which fetches the group choices and opens ItemPickerDialog; onPostsLoaded
 * receives the chosen groups and onDismiss switches back to public mode. The overridden finish
 * hands fragPos and the outcome back to the calling screen.
 */
package com.telvero.ml.discussionforum;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.ApiConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnDismissListener and PostsCallback so it can take group selections through
 * onPostsLoaded and dialog dismissals through onDismiss.
 */
public final class AddPostActivity extends BaseActivity implements
        DialogInterface.OnDismissListener, PostsCallback {
    private EditText postEditText;
    private String postContent;
    /**
     * Choices from the latest group fetch; rebuilt on every showGroupDialog call and handed to the
     * picker under "pojo_data".
     */
    public ArrayList<ChoiceItem> groups;
    /**
     * Groups chosen in the picker, set by onPostsLoaded; card posts start with an empty list.
     * submitPost loops over it in group mode.
     */
    private ArrayList<DiscussionGroup> selectedGroups;
    private Activity activity;
    /**
     * Returned to the caller in finish as "fragPos"; defaults to 2 when the intent has no value.
     */
    private int fragPos;
    /**
     * Launch origin compared against "fromDiscuss" and "fromCard" to choose the add endpoint.
     */
    private String source;
    /**
     * Either "mode_add_post" or "mode_edit_post"; decides the URL, the body shape and the result
     * set in finish.
     */
    private String mode;
    private String editUrl;
    private String discussionUrl;
    /**
     * Card endpoint template; onCreate fills its COURSEID, MODULEID and CARDID placeholders for
     * card posts.
     */
    private String cardPostUrl;
    private String groupUrl;
    /**
     * Number of entries in the latest group reply; zero means no picker is shown.
     */
    private int groupCount;
    private TextView tagSmeView;
    private TextView actionView;
    private JsonObject postJson;
    /**
     * Value of the server's "status" after a submit; stays null until a reply is parsed, and
     * finish reads it to pick the result code.
     */
    private String responseStatus;
    private String toastMessage;
    /**
     * true means the post is public; onPostsLoaded sets it to false once at least one group comes
     * back, and getOptionType reads it.
     */
    private boolean individualMode = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);
        activity = this;
        final Intent extras = getIntent();
        if (extras != null) {
            // The child position falls back to 2 when the caller sends none.
            fragPos = extras.getIntExtra(AppHelper.childPositionKey, 2);
            mode = (String) extras.getSerializableExtra("ACTIVITY_MODE");
            source = (String) extras.getSerializableExtra("from_activity");
        }
        initViews();
        JSONObject properties = AppHelper.buildDeviceJson(activity);
        MlearningApplication.getInstance().handleEvent(QgEventKeys.discussionForumScreen, properties);
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.createDiscussionForumEvent);
        discussionUrl = ApiConstants.addPostUrl;
        cardPostUrl = ApiConstants.addPostWithCardUrl;
        groupUrl = ApiConstants.targetGroupUrl + AppHelper.groupType;
        // Callers must send ACTIVITY_MODE, and in add mode also from_activity, because both are
        // dereferenced without a null check.
        if (mode.equals("mode_edit_post")) {
            String editContent = extras.getStringExtra("editContent");
            String postId = (String) extras.getSerializableExtra("POSTID");
            String userId = (String) extras.getSerializableExtra("user_id");
            // setText here fires the TextWatcher from initViews, so the post action is already
            // highlighted for non-empty edit content.
            postEditText.setText(editContent);
            postEditText.setSelection(postEditText.getText().length());
            // The post id is appended straight to the edit base URL, so for id "42" the URL ends
            // in "42".
            editUrl = ApiConstants.editPostUrl + postId;
        } else {
            if (source.equals("fromCard")) {
                selectedGroups = new ArrayList<>();
                String courseName = (String) extras.getSerializableExtra("course_name");
                String moduleName = (String) extras.getSerializableExtra("module_name");
                String courseId = (String) extras.getSerializableExtra("course_id");
                String moduleId = (String) extras.getSerializableExtra("Module_id");
                String cardNo = (String) extras.getSerializableExtra("Card_no");
                // String.replace swaps every occurrence of each placeholder with the matching
                // extra.
                cardPostUrl = cardPostUrl.replace("COURSEID", courseId);
                cardPostUrl = cardPostUrl.replace("MODULEID", moduleId);
                cardPostUrl = cardPostUrl.replace("CARDID", cardNo);
            }
        }
        tagSmeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Network is checked before the fetch so that offline taps show a toast and no
                // progress dialog is opened.
                if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                    showGroupDialog();
                } else {
                    Toast.makeText(getApplicationContext(),
                            activity.getString(R.string.internet_connect_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.addForumPostEvent);
    }

    private void initViews() {
        postEditText = (EditText) findViewById(R.id.post_edit_text);
        tagSmeView = (TextView) findViewById(R.id.tag_sme_text);
        // Scroller, a three-line maximum, a scrollbar and ScrollingMovementMethod together let
        // long text scroll inside the field.
        postEditText.setScroller(new Scroller(getApplicationContext()));
        postEditText.setMaxLines(3);
        postEditText.setVerticalScrollBarEnabled(true);
        postEditText.setMovementMethod(new ScrollingMovementMethod());
        // LengthFilter stops input at 500 characters, whether typed or pasted.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(500)};
        postEditText.setFilters(filters);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setupToolbar must run before the watcher is added, because the watcher writes to
        // actionView, which setupToolbar assigns.
        setupToolbar(toolbar);
        postEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Highlight the post action once there is text
                if (s.toString().length() > 0) {
                    actionView.setTextColor(getResources().getColor(R.color.dark_three));
                } else {
                    actionView.setTextColor(getResources().getColor(R.color.dark_34));
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    private void setupToolbar(final Toolbar mToolbar) {
        ImageView backBtn = (ImageView) mToolbar.findViewById(R.id.backBtn);
        ImageView userImage = (ImageView) mToolbar.findViewById(R.id.user_image);
        TextView titleView = (TextView) mToolbar.findViewById(R.id.title_bar);
        actionView = (TextView) mToolbar.findViewById(R.id.toolbar_action);
        // A separate ToolbarClickListener is attached to each view; it branches on the view id.
        actionView.setOnClickListener(new ToolbarClickListener());
        backBtn.setOnClickListener(new ToolbarClickListener());
        String imagePath = AppPreferences.getPrefOrEmpty("USER_PROFILE_IMAGE_URL");
        AppPreferences.loadCircularImage(imagePath, userImage, activity, R.drawable.user_icon_128);
        // The display name comes from the "Profile" preferences and is blank when no name is
        // stored.
        SharedPreferences sharedPrefs = getSharedPreferences("Profile", 0);
        String userName = sharedPrefs.getString("name", "");
        titleView.setText(userName);
    }

    private void showGroupDialog() {
        // Reset on every open so repeated taps do not add the same groups twice.
        groups = new ArrayList<>();
        try {
            if (AppHelper.isNetworkAvailable(
                    activity)) {
                AppPreferences.showProgressDialog(activity, "");
                ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
                Call<JsonArray> subscribedCall = apiInterface.getTargetGroupData(groupUrl);
                // The call is cloned before enqueueing, and Retrofit delivers the callbacks on the
                // Android main thread, so the UI can be touched directly.
                subscribedCall.clone()
                        .enqueue(new retrofit2.Callback<JsonArray>() {
                            public String responseTag = "";

                            @Override
                            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                                AppPreferences.hideProgressDialog(activity);
                                if (response != null && response.isSuccessful()) {
                                    String result = StringUtils.trimmed(response.body().toString());
                                    if (AppHelper.isValidString(result)) {
                                        try {
                                            // The Gson body is turned into text and parsed again
                                            // with org.json.
                                            JSONArray jArray = new JSONArray(result);
                                            groupCount = jArray.length();
                                            for (int i = 0; i < groupCount; i++) {
                                                JSONObject jsonObject = jArray.getJSONObject(i);
                                                // Entries missing "groupnames" or "groupid" keep
                                                // "NA" for that value.
                                                String groupName = "NA";
                                                String groupId = "NA";
                                                if (jsonObject.has("groupnames")) {
                                                    groupName = jsonObject.getString("groupnames");
                                                }
                                                if (jsonObject.has("groupid")) {
                                                    groupId = jsonObject.getString("groupid");
                                                }
                                                ChoiceItem choiceItem = new ChoiceItem(groupName,
                                                        false, groupId);
                                                groups.add(choiceItem);
                                            }
                                        } catch (JSONException e) {
                                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                        }
                                        // groupCount comes from the array length, so the picker
                                        // opens only if the reply held at least one entry.
                                        if (groupCount > 0) {
                                            FragmentManager fm = getSupportFragmentManager();
                                            ItemPickerDialog itemPickerDialog = new ItemPickerDialog();
                                            Bundle bundle = new Bundle();
                                            // Mark groups that were already picked earlier
                                            for (DiscussionGroup discussionGroup : ItemPickerDialog
                                                    .selectedItems
                                                    ) {
                                                // Matching uses ChoiceItem.getValue against the
                                                // selected group's id; for selected id "7" and
                                                // values ["3","7"], the item at index 1 is selected
                                                // and the inner scan stops.
                                                for (int t = 0; t < groups.size(); t++) {
                                                    if (discussionGroup.getId().equals(groups.get(t).getValue())) {
                                                        groups.get(t).setSelected(true);
                                                        break;
                                                    } else {
                                                        if (!groups.get(t).isSelected()) {
                                                            groups.get(t).setSelected(false);
                                                        }
                                                    }
                                                }
                                            }
                                            // The whole list goes to the picker as a Serializable
                                            // argument.
                                            bundle.putSerializable("pojo_data", groups);
                                            itemPickerDialog.setArguments(bundle);
                                            itemPickerDialog.show(fm,
                                                    "tagSelection");
                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    R.string.no_group_found,
                                                    Toast.LENGTH_LONG).show();
                                            // With no groups to tag, the post stays public.
                                            individualMode = true;
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<JsonArray> call, Throwable t) {
                                AppPreferences.hideProgressDialog(activity);
                                // The Throwable is classified and mapped to a message; an empty
                                // message falls back to the generic error string.
                                String exceptionType = ExceptionTypeResolver.classifyException(t, activity);
                                String errMessage = ErrorMessages.getErrorMessage(exceptionType, MlearningApplication.getInstance());
                                if (!"".equals(errMessage)) {
                                    if (errMessage.equalsIgnoreCase("sockettimeout")
                                            || errMessage.equalsIgnoreCase("connecttimeout")) {
                                        AppHelper.showErrorDialog(activity, errMessage);
                                    } else {
                                        AppHelper.showErrorDialog(activity, errMessage);
                                    }
                                } else {
                                    AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                                }
                            }
                        });
            } else {
                AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Dispatches on the clicked view's id; ids other than the action and back button do
            // nothing.
            switch (v.getId()) {
                case R.id.toolbar_action:
                    Context context = getApplicationContext();
                    // Trimmed before the check, so a post of only whitespace is refused with the
                    // invalid-question toast.
                    postContent = postEditText.getText().toString().trim();
                    if (postContent.length() == 0) {
                        Toast.makeText(context, getString(R.string.invalid_ques), Toast.LENGTH_SHORT).show();
                    } else {
                        MlearningApplication.getInstance().showMessage(QgEventKeys.dfAddPostScreen);
                        if (AppHelper.isNetworkAvailable(
                                getApplicationContext())) {
                            // In add mode the source is compared ignoring case; any other source
                            // sends nothing.
                            if (mode.equals("mode_add_post")) {
                                if (source.equalsIgnoreCase("fromDiscuss")) {
                                    submitPost(discussionUrl);
                                } else if (source.equalsIgnoreCase("fromCard")) {
                                    submitPost(cardPostUrl);
                                }
                            } else if (mode.equals("mode_edit_post")) {
                                submitPost(editUrl);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.backBtn:
                    // Goes through the overridden finish, so a result is still prepared before the
                    // screen closes.
                    AddPostActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void submitPost(String url) {
        ApiInterface api = RetrofitClient.createRetrofit().create(ApiInterface.class);
        try {
            // A fresh body for each submit; for a public post it is {"option_type": publicType,
            // "user_type": [{"names": publicType}], "content": text}.
            postJson = new JsonObject();
            if (mode.equals("mode_add_post")) {
                String premPostType = getOptionType();
                postJson.addProperty("option_type", premPostType);
                JsonArray jsonArray = new JsonArray();
                if (premPostType.equals(AppHelper.publicType)) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("names", AppHelper.publicType);
                    jsonArray.add(jsonObject);
                } else if (premPostType.equals(AppHelper.groupType)) {
                    MlearningApplication.getInstance().trackEvent(GaEventKeys.addForumPostEvent, GaEventKeys
                            .groupTagEvent);
                    // In group mode each selected group adds one {"groupnames": name} entry to
                    // user_type.
                    for (DiscussionGroup discussionGroup : selectedGroups) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("groupnames", discussionGroup.getName());
                        jsonArray.add(jsonObject);
                    }
                } else if (premPostType.equals(AppHelper.individualType)) {
                    for (DiscussionGroup discussionGroup : selectedGroups) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("usernames", discussionGroup.getName());
                        jsonArray.add(jsonObject);
                    }
                }
                postJson.add("user_type", jsonArray);
                postJson.addProperty("content", postContent);
            } else if (mode.equals("mode_edit_post")) {
                // Edits send only the content.
                postJson.addProperty("content", postContent);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // The body is fully built before the call is created; the progress dialog opens here and
        // both callbacks close it.
        Call<JsonObject> subscribedCall = api.addPostToServer(url, postJson);
        AppPreferences.showProgressDialog(activity, "");
        subscribedCall.clone()
                .enqueue(new retrofit2.Callback<JsonObject>() {

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        AppPreferences.hideProgressDialog(activity);
                        if (response != null && response.isSuccessful()) {
                            String result = response.body().toString();
                            if (AppHelper.isValidString(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // A missing "status" counts as "false".
                                    responseStatus = jsonObject.optString("status", "false");
                                    if (responseStatus.equalsIgnoreCase("true")) {
                                        if (mode.equals("mode_add_post")) {
                                            toastMessage = getString(R.string.post_added);
                                        } else if (mode.equals("mode_edit_post")) {
                                            toastMessage = getString(R.string.post_edited);
                                        }
                                    } else {
                                        // When status is not true, the toast shows the reply's
                                        // "downloadFileUrl" text if present, otherwise the generic
                                        // error.
                                        if (jsonObject.has("downloadFileUrl")) {
                                            toastMessage = jsonObject.getString("downloadFileUrl");
                                        } else {
                                            toastMessage = getString(R.string.something_wrong_msg);
                                        }
                                    }
                                    Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
                                    // Only a true status closes the screen, and finish then reads
                                    // responseStatus to pick RESULT_OK.
                                    if (responseStatus.equalsIgnoreCase("true")) {
                                        if (source.equals("fromCard")) {
                                            finish();
                                        } else {
                                            finish();
                                        }
                                    }
                                } catch (Exception e) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                }
                            }
                        } else {
                            // A non-2xx reply shows an error dialog and keeps the screen open so
                            // the text can be sent again.
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        AppPreferences.hideProgressDialog(activity);
                        AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                    }
                });
    }

    @Override
    public void onPostsLoaded(ArrayList<DiscussionGroup> selectedGroups) {
        // The list is stored as given; an empty list leaves individualMode unchanged.
        this.selectedGroups = selectedGroups;
        if (this.selectedGroups.size() > 0) {
            individualMode = false;
        }
    }

    @Override
    public void finish() {
        // fragPos always goes into the intent so the caller can find the fragment to refresh.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("fragPos", fragPos);
        if (mode.equals("mode_edit_post")) {
            // postContent is set only when the post action is tapped, so leaving by back before
            // any tap gives the edit-mode cancel path.
            String content = this.postContent;
            if (AppHelper.isValidString(content)) {
                resultIntent.putExtra("editContent", content);
                setResult(Activity.RESULT_OK, resultIntent);
            } else {
                setResult(Activity.RESULT_CANCELED, null);
            }
        } else if (mode.equals("mode_add_post")) {
            // In add mode a result is set only after a submit reply was parsed; otherwise nothing
            // is set here.
            if (AppHelper.isValidString(responseStatus)) {
                if (responseStatus.equalsIgnoreCase("true")) {
                    setResult(Activity.RESULT_OK, resultIntent);
                } else {
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                }
            }
        }
        super.finish();
    }

    // Posts are public unless groups have been tagged
    private String getOptionType() {
        if (individualMode) {
            return AppHelper.publicType;
        } else {
            return AppHelper.groupType;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal returns posting to public mode; selectedGroups is left as it was.
        individualMode = true;
    }
}
