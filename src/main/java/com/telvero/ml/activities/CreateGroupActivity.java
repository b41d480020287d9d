/*
 * Lets the user pick chat users and either create a new group with a name and optional icon, or
 * add the picked users to an existing group. Candidates come from the local chat-user table
 * through UserSearchTask, or page by page from the server through loadUsers. Server results skip
 * anyone WriteChatActivity.isMember reports and are written back locally by MemberSaveTask. Picks
 * live in static lists and a map that the adapters change through addSelectedMember and
 * removeSelectedMember, and they are cleared on success, on a failed create, or on destroy. An
 * icon goes from camera or gallery through the crop screen, is decoded and rotated, then inserted
 * into MediaStore, and createGroup uploads that Uri as a multipart part.
 */
package com.telvero.ml.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters2.ChatListAdapter;
import com.telvero.ml.adapters2.SelectedMemberAdapter;
import com.telvero.ml.adapters2.UserSelectionAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.FilePathUtils;
import com.telvero.ml.utils.IntentExtraKeys;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.RequestBodyFactory;
import com.telvero.ml.view.EndlessRecyclerListener;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.attachmentresponseone.Data;
import com.telvero.ml.vo.chat4.ChatUser;
import com.telvero.ml.vo.chat4.ChatUserResponse;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The activity is its own click listener, but onClick only acts on the create/add button; every
 * other view uses its own anonymous listener.
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static so the static addSelectedMember and removeSelectedMember can notify it; setupViews
     * must have run before either is called, since both dereference the two adapters without a
     * null check.
     */
    private static UserSelectionAdapter memberAdapter;
    private static SelectedMemberAdapter selectedMemberAdapter;
    /**
     * Only ever closed and set to null in setSelectedImagePath; nothing in this class assigns it a
     * cursor.
     */
    static Cursor imageCursor;
    /**
     * Record ids of the picked users as strings, kept in step with selectedMembers; onClick needs
     * at least one entry before createGroup runs.
     */
    static ArrayList<String> selectedUserIds = new ArrayList<>();
    /**
     * Shared list backing SelectedMemberAdapter; createGroup and addMembersToGroup read record ids
     * from it to build the request.
     */
    private static List<ChatUser> selectedMembers;
    /**
     * Keyed by record id, so addSelectedMember can skip a user who is already picked without
     * scanning the list.
     */
    private static Map<String, ChatUser> selectedMemberMap;
    /**
     * Static so that the static setSelectedImagePath can store the cropped path; assigned in
     * onCreate before any image flow can start.
     */
    private static MlearningApplication application;

    static {
        selectedMembers = new ArrayList<>();
        selectedMemberMap = new HashMap<>();
    }

    /**
     * Output Uri for the camera (a new MediaStore row from openCamera) or the Uri returned by the
     * gallery pick; either is passed to the cropper.
     */
    private Uri cameraUri = null;
    /**
     * Reassigned by every local query; in onCreate only its count is used to choose between the
     * local list and a server fetch.
     */
    private Cursor userCursor;
    private RecyclerView memberList, selectedGroupList;
    private List<String> pendingPermissions;
    private MCTextView noDataView;
    private MCEditText searchEdit;
    private LinearLayout createLayout;
    private MCTextView createUpdateView;
    private List<String> deniedPermissions;
    private MCTextView titleView;
    private EndlessRecyclerListener endlessScrollListener;
    /**
     * The one list behind memberAdapter; it is cleared and refilled in place rather than replaced,
     * so the adapter keeps seeing current contents.
     */
    private List<ChatUser> searchResults =null;
    /**
     * Kept as a template; loadUsers enqueues a clone, so the stored call itself stays unexecuted.
     */
    private Call<ChatUserResponse> activeUserCall = null;
    private MCEditText groupNameEdit;
    private ImageView profileImage, placeholderImage, selectedImageView;
    private Dialog permissionDialog;
    private Activity activity;
    /**
     * MediaStore Uri of the processed icon, set as a side effect of saveBitmapToMedia; when
     * non-null createGroup attaches it as the "icon" file part.
     */
    private Uri imageUri;
    /**
     * groupId is only set in add-member mode from the intent; imagePath is resolved inside
     * createGroup and stays null when no icon was chosen.
     */
    private String groupId, imagePath;
    /**
     * Set true when the camera result arrives and false on a gallery pick; the crop result branch
     * uses it to choose synchronous or background decoding.
     */
    private boolean fromCamera;

    /**
     * The map check makes a repeated add of the same record id a no-op for the collections, yet
     * the adapters are still notified whenever at least one member is picked. Example: adding a
     * user with id "a1" twice leaves one entry in each of the list, the id list and the map.
     */
    public static void addSelectedMember(ChatUser user) {
        if (selectedMembers != null && !selectedMemberMap.containsKey(user.getRecordId())) {
            selectedMembers.add(user);
            selectedUserIds.add(String.valueOf(user.getRecordId()));
            selectedMemberMap.put(user.getRecordId(), user);

        }
        if (selectedMembers!=null && !selectedMembers.isEmpty()) {
            selectedMemberAdapter.notifyDataSetChanged();
            memberAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Removes the map entry, then every list entry with a matching record id, and the first
     * matching string id.
     */
    public static void removeSelectedMember(ChatUser user) {
        try {

            if (selectedMembers != null && !selectedMembers.isEmpty()) {
                selectedMemberMap.remove(user.getRecordId());
                // Iterates over a copy so removing from selectedMembers inside the loop cannot
                // raise ConcurrentModificationException on the list being walked.
                ArrayList currentList = new ArrayList<>(selectedMembers);
                for (Object obj : currentList) {
                    ChatUser member = (ChatUser) obj;
                    if (member.getRecordId().equals(user.getRecordId())) {
                        selectedMembers.remove(member);
                    }
                }
            }
            selectedUserIds.remove(String.valueOf(user.getRecordId()));

        } catch (Exception ex) {
            // Any exception is printed and swallowed, and the adapters below are still notified so
            // the screen reflects whatever was removed.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
        selectedMemberAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupToolbar must run before setupViews, because setupViews writes titleView in
        // add-member mode and titleView is only assigned in setupToolbar; the search listener
        // below in turn needs searchEdit from setupViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        activity = this;
        application = (MlearningApplication) getApplication();
        setupToolbar();
        setupViews();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's search or done action, or to an Enter key event; a
                // blank query does nothing but still hides the keyboard and consumes the event.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    if (!searchEdit.getText().toString().trim().isEmpty()) {
                        if (AppHelper.isNetworkAvailable(activity)) {
                            // Offset 0 makes loadUsers clear previous results and reset paging
                            // before this new search.
                            loadUsers(0);
                        } else {
                            AppHelper.showErrorDialog(activity, getString(R.string.internet_connect_error));
                        }
                    }
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        createLayout.setOnClickListener(this);

        // Queries every locally stored chat user just to see whether any exist.
        userCursor = activity.getContentResolver().query(PalmLeafContentProvider.chatUserListUri, null, null, null, "userName" + " " + "DESC");

        // With a local cache, an empty-string search lists everyone, because the LIKE pattern
        // becomes "%%"; with an empty cache the first server page is requested, and only when the
        // network is up, otherwise the list stays empty.
        if (userCursor.getCount() > 0) {
            new UserSearchTask().execute("");
        } else {
            if (AppHelper.isNetworkAvailable(activity)) {
                loadUsers(0);
            }
        }

        hideKeyboard();
        setupProfileImageMenu();
    }

    @Override
    protected void onDestroy() {
        // Clears the static selections so that the next instance of this screen starts with
        // nothing picked.
        super.onDestroy();
        if (selectedMembers != null && !selectedMembers.isEmpty())
            selectedMembers.clear();
        if (selectedUserIds != null && !selectedUserIds.isEmpty())
            selectedUserIds.clear();
        if (selectedMemberMap != null && !selectedMemberMap.isEmpty())
            selectedMemberMap.clear();
    }

    /**
     * Tints the back arrow white, hides the toolbar action view, centres the title, and makes back
     * simply finish the screen.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MlearningUtils.applyThemeColor(activity, findViewById(R.id.toolbar));
        ImageView backView = toolbar.findViewById(R.id.backBtn);
        titleView = toolbar.findViewById(R.id.title_bar);
        MCTextView actionView = toolbar.findViewById(R.id.toolbar_action);
        actionView.setVisibility(View.GONE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(R.string.initiate_group);
        Drawable backArrow = backView.getDrawable();
        backArrow.setColorFilter(getResources().getColor(R.color.white_F7), PorterDuff.Mode.SRC_IN);
        backView.setImageDrawable(backArrow);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Wires the candidate list with endless paging, the horizontal list of picked members, the
     * name counter, the search field and the icon views, and switches the screen into add-member
     * mode when the intent asks for it.
     */
    private void setupViews() {
        final RelativeLayout collaboration_layout = findViewById(R.id.groupcreate);
        createUpdateView = findViewById(R.id.tv_create_update_group);
        noDataView = findViewById(R.id.tv_nodata_available);
        memberList = findViewById(R.id.create_colleboration);
        LinearLayoutManager memberLayoutManager = new LinearLayoutManager(this);
        memberList.setLayoutManager(memberLayoutManager);
        noDataView.setVisibility(View.GONE);
        memberList.setVisibility(View.VISIBLE);

        endlessScrollListener = new EndlessRecyclerListener(memberLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // totalItemsCount is passed as the server offset; loadUsers clears searchResults
                // and resets this listener only for offset 0, so later pages are appended.
                loadUsers(totalItemsCount);
            }

            @Override
            public int getViewType(int currentPage) {
                // Returns one fixed view type for every page.
                return 0;
            }
        };
        // Must be created before the adapter below is built on it; later code only mutates this
        // same list.
        searchResults = new ArrayList<>();
        memberList.addOnScrollListener(endlessScrollListener);
        memberAdapter = new UserSelectionAdapter(searchResults, this);
        memberList.setAdapter(memberAdapter);

        // recycler view for selected members in horizontal list
        selectedGroupList = findViewById(R.id.recy_selected_group);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedGroupList.setLayoutManager(horizontalLayoutManager);


        createLayout = findViewById(R.id.layout_create);

        // Add-member mode hides the group name and icon section, relabels the button, and tags it
        // "ADD_MEMBER", which onClick checks to choose between adding members and creating a
        // group.
        if (getIntent().hasExtra(IntentExtraKeys.fromAddEditMemberExtra)) {
            collaboration_layout.setVisibility(View.GONE);
            createUpdateView.setText(getString(R.string.add_member));
            createLayout.setTag("ADD_MEMBER");
            groupId = getIntent().getStringExtra("USER_GROUP_ID");
            titleView.setText(R.string.title_select_member);
        }

        searchEdit = findViewById(R.id.et_searchUser);
        final TextView textView = findViewById(R.id.tv_rest_text_count);

        groupNameEdit = findViewById(R.id.etgroupName);
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows how many of 20 characters remain; for a name "Team" the counter reads 16.
                // The watcher only displays the number and does not limit the input.
                int count = 20 - editable.length();
                textView.setText(String.valueOf(count));

            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search box reloads the full local list, since the trimmed empty
                // text turns into the pattern "%%" in searchUsers.
                if (s.length() == 0) {
                    new UserSearchTask().execute(searchEdit.getText().toString().trim());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }
        });


        // Bound to the static selectedMembers list, so add and remove show up after the adapter is
        // notified.
        selectedMemberAdapter = new SelectedMemberAdapter(selectedMembers, this);
        selectedGroupList.setAdapter(selectedMemberAdapter);

        profileImage = findViewById(R.id.profile_image);
        placeholderImage = findViewById(R.id.imageView4);
        selectedImageView = findViewById(R.id.imageView5);
        // Stays hidden until an icon has been decoded, at which point the placeholder is hidden
        // and this view shown.
        selectedImageView.setVisibility(View.GONE);
    }

    // load user from server
    private void loadUsers(final int current_page) {
        // Offset 0 marks a fresh search: previous results are dropped and the scroll listener's
        // page state is reset, while any other offset appends to the list.
        if (current_page == 0) {
            searchResults.clear();
            endlessScrollListener.resetState();
        }
        noDataView.setVisibility(View.GONE);
        memberList.setVisibility(View.VISIBLE);

        AppPreferences.showProgressDialog(activity, "");

        String searchUserUrl;
        // The offset and then the raw search text replace their placeholders in the configured
        // URL; the search text is inserted as typed, without trimming.
        searchUserUrl = ApiUrls.getInstance().searchUserUrl.replace(ApiConstants.searchPeopleOffsetKey, "" + current_page);
        AppLog.logDebug("urlbearer " + AppHelper.getDeviceId(CreateGroupActivity.this));

        searchUserUrl = searchUserUrl.replace(ApiUrls.getInstance().searchWord, searchEdit.getText().toString());
        activeUserCall = RetrofitClient.createRetrofit().create(ApiInterface.class).getActiveUserListData(searchUserUrl);
        // Retrofit delivers this callback on the main thread, so the views and searchResults can
        // be changed directly in it.
        activeUserCall.clone().enqueue(new Callback<ChatUserResponse>() {
            @Override
            public void onResponse(Call<ChatUserResponse> call, Response<ChatUserResponse> response) {
                AppPreferences.hideProgressDialog(activity);
                // Anything other than a successful 200 is an error: 401 shows the deleted-user
                // dialog and other codes show the server's error body, while a null response shows
                // nothing.
                if (!(response != null && response.isSuccessful() && response.code() == 200)) {
                    if ((response != null)) {

                        if (response.code() == 401) {
                            AppHelper.showUserStatusDialog(activity, "deleted");
                        } else {
                            AppHelper.showResponseMessage(response.errorBody(), activity);
                        }
                    }
                } else {
                    // hide the keyboard
                    searchEdit.clearFocus();
                    hideKeyboard();
                    // A total count of 0 shows the server's message as a toast and replaces the
                    // list with the no-data view.
                    if (response.body() != null && response.body().getTotalCount().intValue() == 0) {
                        MlearningUtils.showToast(activity, response.body().getMessage());
                        noDataView.setVisibility(View.VISIBLE);
                        memberList.setVisibility(View.GONE);
                    } else {
                        if (!response.body().getUsers().isEmpty()) {
                            // Clears again on the first page so results added after the request
                            // was sent are not mixed into a fresh search.
                            if (current_page == 0 && searchResults != null && !searchResults.isEmpty()) {
                                searchResults.clear();
                            }
                            for (ChatUser listData : response.body().getUsers()) {
                                // Skips users that WriteChatActivity.isMember reports by their
                                // userRefId, so they cannot be picked again.
                                if (!WriteChatActivity.isMember(listData.getUserRefId())) {
                                    searchResults.add(listData);
                                }
                            }
                            memberAdapter.notifyDataSetChanged();
                            // save the loaded users in the local db
                            new MemberSaveTask().execute(searchResults);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatUserResponse> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
            }
        });
    }

    /**
     * Runs on UserSearchTask's background thread and returns users whose userName contains the
     * given text, in ascending name order; for example "an" matches both "Anita" and "Ryan". The
     * text is passed as a bound argument, not spliced into the selection.
     */
    private List<ChatUser> searchUsers(String user) {

        AppLog.logInfo("alex", "record updated CourseLessionDetailsContentObserver");
        String $where_condition_chat_users = "userName" + " LIKE ?";
        String whereClause = "%" + user + "%";
        String[] whereArgs = new String[]{whereClause};
        userCursor = activity.getContentResolver().query(PalmLeafContentProvider.chatUserListUri, null, $where_condition_chat_users, whereArgs, "userName" + " " + "ASC");
        // LocalContentStore turns the cursor rows into ChatUser objects; userCursor is reassigned
        // to this latest query.
        return LocalContentStore.readChatUsers(userCursor);

    }

    /**
     * Does nothing when no view has focus, since the focused view's window token is needed to hide
     * the keyboard.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    // ask for storage permission before picking an image from the gallery
    private void showStoragePermissionDialog() {
        // The lists are rebuilt on each call, so the accept listener below requests only what is
        // missing at the moment the dialog is built.
        pendingPermissions = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        int drawable[] = new int[2];
        String message = "";

        // On API levels below 23 nothing is added, so the pending list stays empty there.
        if (!addIfPermissionMissing(pendingPermissions, WRITE_EXTERNAL_STORAGE)) {
            deniedPermissions.add("");
        }
        // Only the storage case sets text and an icon; the second icon slot stays 0.
        if (pendingPermissions.contains(WRITE_EXTERNAL_STORAGE)) {
            message = getString(R.string.change_profile_permission_storage_message);
            drawable[0] = R.drawable.permission_storage;

        }

        View.OnClickListener accept = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                // Request code 112 routes the answer to the storage branch of
                // onRequestPermissionsResult, which opens the gallery when access is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(pendingPermissions.toArray(new String[pendingPermissions
                            .size()]), 112);
                }
            }
        };

        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();

            }
        };


        permissionDialog = new PermissionDialog(this, message, drawable, accept, cancel);
        permissionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Request 11 is the camera capture started by openCamera; a result of RESULT_OK with no
        // cameraUri means no MediaStore row was made for the photo, so a toast is shown instead of
        // cropping.
        if (requestCode == 11) {
            fromCamera = true;
            if (resultCode == Activity.RESULT_OK) {
                if (cameraUri != null) {
                    startCrop(cameraUri);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.camera_isnot_support), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 203) {
            if (resultCode == Activity.RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                // After a camera capture the cropped image is decoded on the main thread; after a
                // gallery pick decoding is left to ImageLoadTask in the background.
                if (fromCamera) {
                    // Stores the cropped file path in the application, and decodeRotatedBitmap
                    // reads it straight back from getAuthToken.
                    setSelectedImagePath(result.getUri(), activity);
                    Bitmap imgPhoto = decodeRotatedBitmap(application.getAuthToken());
                    if (imgPhoto == null) {
                        Toast.makeText(activity, getString(R.string.not_support_image), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    placeholderImage.setVisibility(View.GONE);
                    selectedImageView.setVisibility(View.VISIBLE);
                    Uri tempImgUri;
                    // saveBitmapToMedia also sets imageUri, which is what createGroup later
                    // uploads as the group icon.
                    tempImgUri = saveBitmapToMedia(imgPhoto);
                    tempImgUri.toString();

                    // The preview is loaded from the cropped file path, not from the MediaStore
                    // copy.
                    AppPreferences.loadCircularImage(application.getAuthToken(),
                            profileImage, activity,
                            R.drawable.user_icon_128);
                } else {
                    // The returned string is only passed to the task as an argument; the task
                    // reads the path again from the application.
                    String tempImagePath = setSelectedImagePath(result.getUri(), activity);
                    try {
                        new ImageLoadTask().execute("" + tempImagePath);
                    } catch (Exception ex) {
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            fromCamera = false;
            cameraUri = imageReturnedIntent.getData();
            startCrop(cameraUri);
        }
    }

    private void startCrop(Uri uri) {
        // Shows crop guidelines and lets the user choose any aspect ratio; the library returns the
        // result to onActivityResult with request code 203.
        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(false).start(this);
    }

    /**
     * stores the path of the cropped image in the application
     */
    public static String setSelectedImagePath(Uri selectedImage, Activity activity) {

        // Writes the cropped path both to the static application reference and to
        // MlearningApplication.instance, then closes imageCursor in the finally block; it returns
        // the string "0" whatever the input.
        try {
            application.setAuthToken(selectedImage.getPath());
            MlearningApplication.instance.authToken = application.getAuthToken();
            AppLog.logDebug("cameraget Selected path name*********");
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
            imageCursor = null;
        }

        return "" + 0;

    }


    /**
     * Returns null for a null path; later steps that fail on a file that cannot be read end in the
     * catch block, which also returns null.
     */
    public Bitmap decodeRotatedBitmap(String path) {
        if (path == null) return null;

        Bitmap bitmap = null;

        try {
            BitmapFactory.Options o_1 = new BitmapFactory.Options();
            o_1.inJustDecodeBounds = true;

            final int REQUIRED_SIZE = 70;

            int width_tmp = o_1.outWidth, height_tmp = o_1.outHeight;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A fixed sample size of 2 halves each side, so a 4000x3000 photo decodes to
            // 2000x1500, a quarter of the pixels.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(path, options);

            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag reads as 1, the normal orientation, which gives no
            // rotation.
            int rotation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            AppPreferences.logInfo("ExifInteface .........", "rotation =" + rotation);
            AppPreferences.logInfo("orientation", "" + rotation);


            int rotationAngle = 0;
            // Only the three pure rotation tags are turned into an angle; any other orientation
            // value leaves the angle at 0.
            if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;

            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            AppPreferences.logInfo("in orientation", "" + rotation);
            // Builds a rotated, filtered copy of the decoded image; if decodeFile returned null
            // this call throws, and that exception is caught below.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Inserts the bitmap into the shared image store under the title "Title"; the Uri it returns
     * is also kept in imageUri for the upload in createGroup.
     */
    public Uri saveBitmapToMedia(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Title", null);
        imageUri = Uri.parse(path);
        return imageUri;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 111 answers the camera-plus-storage request from showCameraPermissionDialog, and 112
        // answers the storage-only request from showStoragePermissionDialog.
        switch (requestCode) {
            case 111: {
                // Both permissions start as granted, so one that was already held (and therefore
                // not requested) still passes; the real results then overwrite the defaults.
                // Example: only CAMERA was requested and granted, so storage stays at its default
                // and the camera opens.
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    // On denial the dialog is dismissed, the app's system settings page is opened,
                    // and a toast tells the user what to enable.
                    permissionDialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    Toast.makeText(activity, getString(R.string.storage_camera_permission_ask), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 112: {
                Map<String, Integer> perms = new HashMap<>();

                // Same defaulting as above, with storage as the only permission that matters.
                perms.put(WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    permissionDialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    Toast.makeText(activity, R.string.storage_camera_permission_ask, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    
    private void openCamera() {
        try {
            // Creates an empty MediaStore row first so the camera app has a content Uri to write
            // the full-size photo into; that Uri is checked again in onActivityResult.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "profileimg.png");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // The value 1 asks for high quality, though this extra is defined for video capture.
            takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // Request code 11 is matched in onActivityResult.
            startActivityForResult(takePictureIntent, 11);
        } catch (SecurityException e) {
            //permission missing
            showCameraPermissionDialog();
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    
    private void openGallery() {
        Intent gallery = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 102 has no branch of its own in onActivityResult and falls into the final
        // RESULT_OK branch, which treats it as a gallery pick.
        startActivityForResult(gallery, 102);
    }
    
    /**
     * Builds the permission dialog for the camera flow, choosing text and icons according to
     * whether camera, storage or both permissions are missing.
     */
    private void showCameraPermissionDialog() {
        pendingPermissions = new ArrayList<>();
        deniedPermissions = new ArrayList<>();

        int drawable[] = new int[2];
        String message = "";

        if (!addIfPermissionMissing(pendingPermissions, Manifest.permission.CAMERA)) {
            deniedPermissions.add("");
        }

        if (!addIfPermissionMissing(pendingPermissions, WRITE_EXTERNAL_STORAGE)) {
            deniedPermissions.add("");
        }

        // The combined message is checked first so that when both are missing both icons are
        // shown; if neither is missing, message stays empty and no icon is set.
        if (pendingPermissions.contains(WRITE_EXTERNAL_STORAGE) && pendingPermissions.contains(Manifest.permission.CAMERA)) {
            message = getString(R.string.change_profile_permission_storage_camera_message);
            drawable[0] = R.drawable.permission_cam;
            drawable[1] = R.drawable.permission_storage;
        } else if (pendingPermissions.contains(WRITE_EXTERNAL_STORAGE)) {
            message = getString(R.string.change_profile_permission_storage_message);
            drawable[0] = R.drawable.permission_storage;

        } else if (pendingPermissions.contains(Manifest.permission.CAMERA)) {
            message = getString(R.string.change_profile_permission_camera_message);
            drawable[0] = R.drawable.permission_cam;
        }

        View.OnClickListener accept = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                // Request code 111 routes the answer to the camera branch of
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(pendingPermissions.toArray(new String[pendingPermissions
                            .size()]), 111);
                }
            }
        };

        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();

            }
        };

        permissionDialog = new PermissionDialog(this, message, drawable, accept, cancel);
        permissionDialog.show();
    }
    /**
     * Adds perm to the list only on API 23 or above when it is not yet granted; the method returns
     * false on every path.
     */
    private boolean addIfPermissionMissing(List<String> pendingPermissions, String perm) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(perm);
                return false;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {

        // Only the create/add button is handled; other ids fall through with no effect.
        switch (view.getId()) {
            case R.id.layout_create:
                // Add-member mode goes straight to the request without checking that anyone is
                // picked; the member list may be empty.
                if (view.getTag() != null && view.getTag().equals("ADD_MEMBER")) {
                    if (AppHelper.isNetworkAvailable(this)) {
                        addMembersToGroup(groupId, ApiUrls.getInstance().addGroupUserUrl);
                    } else {
                        Snackbar snackbar = Snackbar.make(createLayout, getString(com.comviva.palmleaf.R.string.network_activity_no_connectivity), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }

                } else {
                    if (AppHelper.isNetworkAvailable(this)) {
                        // Creating needs a non-blank trimmed name and at least one picked user id;
                        // otherwise the error is shown on the name field.
                        if (!groupNameEdit.getText().toString().trim().isEmpty() && selectedUserIds != null && !selectedUserIds.isEmpty()) {

                            if (AppHelper.isNetworkAvailable(activity)) {
                                createGroup();
                            } else {
                                Snackbar snackbar = Snackbar.make(createLayout, getString(com.comviva.palmleaf.R.string.network_activity_no_connectivity), Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }
                        } else {
                            groupNameEdit.setError(getString(R.string.error_group_create));
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(createLayout, getString(com.comviva.palmleaf.R.string.network_activity_no_connectivity), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }


                }
                break;
        }
    }

    /**
     * Sends the picked members to an existing group with a PUT request; on success it clears the
     * static selections, shows the server message and closes the screen.
     */
    private void addMembersToGroup(String groupId, String url) {
        AppPreferences.showProgressDialog(this, "");
        JsonArray memberList = new JsonArray();
        for (ChatUser member : selectedMembers) {
            memberList.add(member.getRecordId());
        }
        JsonObject reqObj = new JsonObject();
        reqObj.addProperty("groupId", groupId);
        // userRefNums is the JSON array serialized into a string, for example "[\"a1\",\"b2\"]",
        // not a nested array.
        reqObj.addProperty("userRefNums", memberList.toString());


        // The full URL is split into a base path for Retrofit and the final segment passed to the
        // call.
        Retrofit retrofit = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url));
        com.telvero.ml.retrofit.ApiInterface apiInterface = retrofit.create(com.telvero.ml.retrofit.ApiInterface.class);
        Call<JsonObject> taskCall = apiInterface.sendDataAsPUT(MlearningUtils.getFileName(url), reqObj);
        taskCall.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(CreateGroupActivity.this);
                // Only 200 counts as success; the selections are cleared before the message is
                // parsed, so they are gone even if parsing fails.
                if (response != null && response.code() == 200) {
                    if (!response.body().toString().isEmpty()) {
                        try {
                            selectedUserIds.clear();
                            selectedMembers.clear();
                            selectedMemberMap.clear();
                            JSONObject chatObj = new JSONObject(response.body().toString());
                            Toast.makeText(CreateGroupActivity.this, chatObj.getString("message"), Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (Exception ex) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                        }
                    }

                } else if (response.code() == 401) {
                    AppHelper.showUserStatusDialog(activity, "deleted");
                } else {
                    AppHelper.showResponseMessage(response.errorBody(), activity);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(CreateGroupActivity.this);
            }
        });
    }

    /**
     * Builds a multipart create request from the group name, the picked member ids and an optional
     * icon file, then on success records a local "You created group." message and stores the
     * group's name and icon locally.
     */
    private void createGroup() {
        AppPreferences.showProgressDialog(this, "");
        Map<String, RequestBody> partMap = new HashMap<>();
        JsonArray memberList = new JsonArray();
        for (ChatUser member : selectedMembers) {
            memberList.add(member.getRecordId());
        }
        final String groupName = groupNameEdit.getText().toString().trim();
        // Callers already require a non-blank name, so both text parts are normally present.
        if (groupName != null && !groupName.isEmpty()) {
            partMap.put("userRefNums", RequestBodyFactory.getInstance().createTextBody(memberList.toString()));
            partMap.put("groupName", RequestBodyFactory.getInstance().createTextBody(groupName));
        }

        MultipartBody.Part filePart = null;
        // The icon part is added only when an image went through saveBitmapToMedia; its file path
        // is resolved from the MediaStore Uri and kept in imagePath for use after success.
        if (imageUri != null) {
            String mimeType = activity.getContentResolver().getType(imageUri);

            imagePath = FilePathUtils.getPath(this, imageUri);
            filePart = RequestBodyFactory.getInstance().createFilePart("icon", "icon", imagePath, mimeType);
        }

        Retrofit retrofit = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(ApiUrls.getInstance().groupV2Url));
        com.telvero.ml.retrofit.ApiInterface apiInterface = retrofit.create(com.telvero.ml.retrofit.ApiInterface.class);

        // retrofit Call
        Call<JsonObject> createGroup = apiInterface.createGroupForChat(MlearningUtils.getFileName(ApiUrls.getInstance().groupV2Url), filePart, partMap);
        createGroup.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(CreateGroupActivity.this);
                // response of the create API
                if (response != null) {
                    // Both 200 and 201 are treated as success; 401 shows the deleted-user dialog
                    // and other codes show the server's error body.
                    if (!(response.isSuccessful() && (response.code() == 200 || response.code() == 201))) {
                        if (response.code() == 401) {
                            AppHelper.showUserStatusDialog(activity, "deleted");
                        } else {
                            AppHelper.showResponseMessage(response.errorBody(), activity);
                        }
                    } else {
                        try {
                            // get the body from reponse
                            JSONObject mainObj = new JSONObject(response.body().toString());
                            if (response.body() != null) {
                                Toast.makeText(CreateGroupActivity.this, mainObj.getString("message"), Toast.LENGTH_SHORT).show();

                            }
                            // The new group's id is taken from data._id in the response body.
                            if (mainObj.getJSONObject("data").optString("_id") != null) {

                                String groupId = mainObj.getJSONObject("data").optString("_id");

                                // create dummy data so that group creation message can be saved in db
                                Data data = new Data();
                                // Builds a local message id from the current time in milliseconds,
                                // "EVENTID" and the group id, for example
                                // "<millis>EVENTID<groupId>".
                                data.setId(System.currentTimeMillis() + "EVENTID" + groupId);
                                // The creation time is stored as an ISO UTC string from DateUtils.
                                String date = DateUtils.formatIsoUtc(new Date());
                                data.setCreatedAt(date);
                                data.setSendToUsers(null);
                                data.setAttachmentDetails(null);
                                data.setSendByUser(null);
                                data.setUrl(null);


                                // save the group creation message in the db
                                ChatHistoryManager.getInstance().saveChatMessage(activity, groupName, groupId, null, null, data,
                                        "GROUP", "You created group.", 0, 0, 0, 1);

                                // store the group icon path with the group
                                ChatHistoryManager.getInstance().updateUserProfile(activity, imagePath, groupName, groupId);

                                ChatListAdapter.shouldRefresh = false;
                                // The static selections are cleared only after the local records
                                // are written, and then the screen closes.
                                selectedMembers.clear();
                                selectedUserIds.clear();
                                selectedMemberMap.clear();
                                finish();
                            }
                        } catch (Exception ex) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                            // A parse error still closes the screen, and shows the raw response
                            // description as a toast.
                            finish();
                            Toast.makeText(CreateGroupActivity.this, response.toString(), Toast.LENGTH_SHORT).show();
                            AppLog.logError("Data parsing error");
                        }
                    }
                }
                AppLog.logDebug(call.toString());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Unlike a failed add-member request, a failed create clears every selection and
                // refreshes both lists, while the screen stays open.
                AppPreferences.hideProgressDialog(CreateGroupActivity.this);
                selectedMembers.clear();
                selectedUserIds.clear();
                if (selectedMemberMap != null && !selectedMemberMap.isEmpty())
                    selectedMemberMap.clear();
                selectedMemberAdapter.notifyDataSetChanged();
                memberAdapter.notifyDataSetChanged();

                AppLog.logDebug(call.toString());
            }
        });
    }

    /**
     * Builds the popup once and shows it on each tap of the icon view; camera opens directly, and
     * gallery first checks storage permission on API 23 and above.
     */
    public void setupProfileImageMenu() {


        final PopupMenu popup = new PopupMenu(activity, profileImage);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.profile_image_menu, popup.getMenu());


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.camera:
                        openCamera();
                        break;
                    case R.id.gallery:
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager
                                    .PERMISSION_GRANTED) {
                                showStoragePermissionDialog();
                            } else {
                                openGallery();
                            }
                        } else {
                            openGallery();
                        }

                        break;
                }
                // Returns true for any item, so every menu click counts as handled.
                return true;
            }
        });


        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    /**
     * Decodes the cropped gallery image off the main thread and, on the main thread, shows it and
     * stores it in MediaStore so imageUri is set for the upload.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Created together with the task, so the task must be built while the activity is alive.
         */
        private ProgressDialog progressDialog = new ProgressDialog(activity);
        boolean loadFailed = false;
        Bitmap loadedBitmap;

        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.load_image_from_sd));
            progressDialog.show();
        }

        protected Void doInBackground(String... args) {
            try {
                Uri imgPath = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "" + args[0]);
                // Decodes from the path stored in the application by setSelectedImagePath, not
                // from the task's argument.
                Bitmap bmp = decodeRotatedBitmap(application.getAuthToken());

                if (bmp != null) {
                    if (bmp != null) {
                        loadedBitmap = bmp;
                    }
                } else {
                    // A null bitmap and any exception alike set loadFailed, which onPostExecute
                    // turns into a toast.
                    loadFailed = true;
                }
            } catch (IllegalStateException illegalstateexception) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                loadFailed = true;
            } catch (RuntimeException re) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                loadFailed = true;
            } catch (Exception e) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                loadFailed = true;
            } finally {
                AppPreferences.logInfo("finally", "msg");
            }
            return null;
        }

        protected void onPostExecute(Void p) {
            progressDialog.dismiss();
            if (loadFailed) {
                Toast.makeText(activity,
                        getString(R.string.not_support_image), Toast.LENGTH_SHORT).show();
                // Reset so a reused flag does not carry an earlier failure into later state.
                loadFailed = false;
            } else {
                if (loadedBitmap != null) {

                    placeholderImage.setVisibility(View.GONE);
                    selectedImageView.setVisibility(View.VISIBLE);
                    // Inserting into MediaStore here sets imageUri, which createGroup later
                    // attaches as the icon part.
                    imageUri = saveBitmapToMedia(loadedBitmap);
                    AppPreferences.loadCircularImage(application.getAuthToken(),
                            profileImage, activity,
                            R.drawable.user_icon_128);
                }
            }
        }
    }

    /**
     * Runs searchUsers off the main thread and swaps the results into the candidate list on the
     * main thread; its single argument is the search text.
     */
    private class UserSearchTask extends AsyncTask<String, Void, List<ChatUser>> {

        @Override
        protected List<ChatUser> doInBackground(String... last_user_id) {
           return queryUsers(last_user_id);
        }

        @Override
        protected void onPostExecute(List<ChatUser> list) {
            showSearchResults(list);
        }

        protected List<ChatUser> queryUsers(String... last_user_id) {
            return searchUsers(last_user_id[0]);
        }

        protected void showSearchResults(List<ChatUser> list) {
            super.onPostExecute(list);
            int listSize = list.size();
            AppLog.logInfo("dnotify size", "" + listSize);
            // An empty result leaves the current list and views as they are, with no clearing and
            // no no-data view.
            if (list != null && listSize > 0) {
                searchResults.clear();
                for (ChatUser chatUser : list) {
                    AppLog.logDebug("listData menm id  " + chatUser.getRecordId());
                    // Filters existing members by record id, whereas loadUsers checks userRefId.
                    if (!WriteChatActivity.isMember(chatUser.getRecordId())) {
                        searchResults.add(chatUser);
                    }
                }

                memberAdapter.notifyDataSetChanged();
                noDataView.setVisibility(View.GONE);
                memberList.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Writes the given list of users to the local chat-user table off the main thread, so later
     * local searches can find them without a server call.
     */
    private class MemberSaveTask extends AsyncTask<List<ChatUser>, Void, Void> {

        @Override
        protected Void doInBackground(List<ChatUser>... lists) {
            return saveMembers(lists);
        }

        protected Void saveMembers(List<ChatUser>... lists) {
            // Only the first list passed to execute is stored.
            LocalContentStore.saveChatUsers(CreateGroupActivity.this, lists[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


}
