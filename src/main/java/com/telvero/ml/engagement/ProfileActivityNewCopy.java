/*
 * Shows a user's profile screen in one of three modes picked from intent extras: a team member's
 * profile passed in the intent, the current user's editable profile, or the current user's
 * read-only profile refreshed from the server. Profile data comes from the intent, the local
 * CourseDatabase or the network into the shared profile field, which populateViews and
 * populatePoints render as text, a points list and a circular avatar. In edit mode a photo goes
 * camera or gallery, then crop, then decode, with permission dialogs in between, while field and
 * privacy edits arrive through FieldListener callbacks and set dataChanged. Done saves locally and
 * uploads a multipart request, and switching between viewing and editing finishes this activity
 * and starts ProfileActivityNew with an isEditable extra.
 */
package com.telvero.ml.engagement;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.activities.WriteChatActivity;
import com.telvero.ml.adapters2.MediaAdapter;
import com.telvero.ml.adapters2.UserProfileAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.listeners.FieldListener;
import com.telvero.ml.pojo.MobileField;
import com.telvero.ml.pojo.ProfilePointsPojo;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.RequestBodyFactory;
import com.telvero.ml.view.MCTextView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The FieldListener callbacks are the only place fields is set and one of two places privacyMode
 * is set, and both mark dataChanged so Done uploads.
 */
public class ProfileActivityNewCopy extends BaseActivity implements FieldListener {

    private ImageView profileImage;
    private TextView changePhotoText, emailText, mobileText, locationText, usernameText;
    private RecyclerView pointsList, mediaList;
    /**
     * profile is the working copy that populateViews renders and saves read; intentProfile only
     * holds a team member's profile from the intent and becomes profile in that mode.
     */
    private UserProfileDetailsPojo profile, intentProfile;
    private Activity activity;
    /**
     * These feed the floating chat button and the media query; the intent sets them in team-member
     * mode and populateViews overwrites them whenever a profile is rendered.
     */
    private String fullName, userId, pictureUri;
    private FloatingActionButton floatingButton;
    private MlearningApplication app;
    /**
     * Both are read from intent extras before setupViews, which, with onCreate, uses them to pick
     * the mode; populatePoints also passes them to UserProfileAdapter.
     */
    private boolean isTeamMember = false, isEditable = false;
    private Bitmap bitmap;
    /**
     * Set in onActivityResult before cropping and read when the crop result returns, to choose
     * between decoding on the main thread (camera) and in ProfileImageLoadTask (gallery).
     */
    private boolean fromCamera;
    /**
     * Holds the MediaStore row the camera writes into, and is reused for the image URI a gallery
     * pick returns.
     */
    private Uri cameraUri = null;
    /**
     * Caches only a positive answer from hasCameraApp; while it is false the package query runs
     * again on each call.
     */
    private boolean hasCamera = false;
    /**
     * Decides whether fetchProfile shows and hides the progress dialog. It is cleared in
     * team-member and edit modes, and when the cached profile already has a rank.
     */
    private boolean showProgress = true;
    /**
     * dataChanged gates the upload on Done. removePhoto appends remove_image=true to the upload
     * URL until the server confirms the removal or a new crop arrives.
     */
    private boolean dataChanged = false, removePhoto = false;
    /**
     * Null until onFieldsLoaded runs; while null, saveProfile sends only modetype.
     */
    private ArrayList<MobileField> fields;
    /**
     * Parsed from the profile in populatePoints, replaced by onPositionChanged, and sent as the
     * "modetype" value on save.
     */
    private int privacyMode;
    private LinearLayout mediaLayout;

    /**
     * Permissions still missing, rebuilt by each permission dialog method and read by that
     * dialog's allow listener when it requests them.
     */
    private List<String> permissionList;
    private List<String> deniedPermissions;
    /**
     * The dialog currently shown; its listeners and onRequestPermissionsResult dismiss it.
     */
    private Dialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_profile_new);
        // Analytics for the profile screen are sent before the intent is read, so every mode
        // reports the same event.
        JSONObject profilePojo = AppHelper.buildDeviceJson(this);
        MlearningApplication.getInstance().handleEvent(QgEventKeys.profileScreen, profilePojo);
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.profileScreen);

        Intent intent = getIntent();
        if (intent != null) {
            Intent intentextra = getIntent();
            // The member extra switches to team-member mode. The display name is first and last
            // name joined by one space, so a missing part shows as "null" through string
            // concatenation.
            if (intentextra.hasExtra(AppHelper.memberResponseKey)) {
                isTeamMember = true;
                Serializable ext = intentextra.getSerializableExtra(AppHelper.memberResponseKey);
                intentProfile = (UserProfileDetailsPojo) ext;
                userId = intentProfile.getUserid();
                fullName = intentProfile.getFirstname() + " " + intentProfile.getLastname();
                pictureUri = intentProfile.getPicture_uri();
            }
            if (intentextra.hasExtra("isEditable"))
                isEditable = intentextra.getBooleanExtra("isEditable", false);
        }

        // Must run after the intent is read, because it branches on isTeamMember and isEditable,
        // and before the mode branch below, which writes to the views it looks up.
        setupViews();
        app = (MlearningApplication) activity.getApplicationContext();

        // Team-member mode renders the intent profile directly, with no database read, no server
        // fetch and no progress dialog.
        if (isTeamMember) {
            showProgress = false;
            usernameText.setEnabled(false);
            profile = intentProfile;
            populateViews();
            if (activity.getActionBar() != null) {
                activity.getActionBar().setDisplayShowHomeEnabled(false);
                activity.getActionBar().setDisplayShowTitleEnabled(false);
            }
        } else if (isEditable) {
            changePhotoText.setVisibility(View.VISIBLE);
            showPhotoMenu();
            showProgress = false;
            loadPrivacyProfile();
        } else {
            changePhotoText.setVisibility(View.GONE);
            loadPrivacyProfile();
            fetchProfile();
        }
        // userId is set here only by the intent or by populateViews from a cached profile. A fetch
        // result arrives later, so with no cached profile the media section stays as setupViews
        // left it.
        if (userId != null) {
            ArrayList<String> mediaFilePaths = new ArrayList<>();
            List<String> loadMediaPaths = loadMediaPaths();
            // Chat rows without a stored file report "NA"; for example ["a.jpg", "NA", "b.mp4"]
            // becomes ["a.jpg", "b.mp4"].
            for (String s : loadMediaPaths) {
                if (!s.equalsIgnoreCase("NA")) {
                    mediaFilePaths.add(s);
                }
            }
            // mediaFilePaths is never null here. With items the adapter is set and the list shown;
            // mediaLayout stays hidden in both branches.
            if (mediaFilePaths != null && !mediaFilePaths.isEmpty()) {
                MediaAdapter mediaAdapter = new MediaAdapter(activity, mediaFilePaths);
                mediaList.setAdapter(mediaAdapter);
                AppLog.logDebug("media size " +mediaFilePaths.size());
                mediaLayout.setVisibility(View.GONE);
                mediaList.setVisibility(View.VISIBLE);
            } else {
                mediaLayout.setVisibility(View.GONE);
                mediaList.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Queries the chat history provider for the local_File_Path of rows whose USER_REF_ID equals
     * userId, newest delivered first, and lets ChatHistoryManager turn the cursor into paths. With
     * no activity the cursor passed on is null.
     */
    private synchronized List<String> loadMediaPaths() {

        Cursor myCursor = null;

        String filter = "USER_REF_ID =?";
        String[] myArgs = {userId};
        String[] columns = {"local_File_Path"};
        String sortOrder = "deliveredAt  DESC";
        if (activity != null) {
            ContentResolver contentResolver = activity.getContentResolver();
            myCursor = contentResolver.query(PalmLeafContentProvider.chatHistoryUri, columns, filter, myArgs, sortOrder);
        }

        return ChatHistoryManager.getInstance().getMediaFilePaths(myCursor);
    }


    /**
     * Looks up every view and wires the toolbar. It reads isTeamMember and isEditable, so onCreate
     * must set them first.
     */
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ImageView backBtn = toolbar.findViewById(R.id.backBtn);
        final ImageView editBtn = toolbar.findViewById(R.id.edit_profile);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The edit button reopens the screen in edit mode through openProfileScreen(true). It
        // starts invisible and is only made visible in the read-only branch further down.
        editBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openProfileScreen(true);
            }
        });
        editBtn.setVisibility(View.INVISIBLE);

        MCTextView title = toolbar.findViewById(R.id.title_bar);
        usernameText = findViewById(R.id.username_text);
        mobileText = findViewById(R.id.mobile_no);
        emailText = findViewById(R.id.email_id);
        locationText = findViewById(R.id.location);

        // The floating button is hidden here; its handler opens a personal chat using fullName,
        // userId and pictureUri, which must already have been set by the intent or populateViews.
        floatingButton = findViewById(R.id.btnFloatingAction);
        floatingButton.setVisibility(View.GONE);

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivityNewCopy.this, WriteChatActivity.class);
                intent.putExtra("USER_GROUP_NAME", fullName).putExtra("USER_GROUP_ID", "").putExtra("USER_REF_ID", userId).
                        putExtra("PICTURE_URL", pictureUri).putExtra("CHAT_TYPE", "PERSONAL");
                // WriteChatActivity.finishActivity() is called before the new chat starts, and
                // this screen finishes after it, so the back stack does not return to the profile.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                WriteChatActivity.finishActivity();
                startActivity(intent);
                ProfileActivityNewCopy.this.finish();
            }
        });

        profileImage = findViewById(R.id.profile_image);
        changePhotoText = findViewById(R.id.change_photo_textView);

        pointsList = findViewById(R.id.points_rv);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        pointsList.setLayoutManager(mLayoutManager);

        // True when any of the listed feature flags in preferences equals 1.
        boolean isPointsEnabled = (AppPreferences.getPrefInt("TRENDING_STATUS") == 1
                || AppPreferences.getPrefInt("RECOMMENDED_STATUS") == 1
                || AppPreferences.getPrefInt("LEADERBOARD_STATUS") == 1
                || AppPreferences.getPrefInt("ASSIGN_AND_ONGOING_STATUS") == 1
                || AppPreferences.getPrefInt("PEER_UPDATES_STATUS") == 1
                || AppPreferences.getPrefInt("EXPLORE_STATUS") == 1
                || AppPreferences.getPrefInt("Explore_Method_Status") == 1);

        // Outcome of the three checks: the list is shown when any feature flag is on, hidden when
        // none is on but CHAT_STATUS is 1, and left at its layout visibility otherwise.
        if (!isPointsEnabled && AppPreferences.getPrefInt("CHAT_STATUS") == 1) {
            pointsList.setVisibility(View.GONE);
        }
        if (isPointsEnabled) {
            pointsList.setVisibility(View.VISIBLE);
        }
        if (isPointsEnabled && AppPreferences.getPrefInt("CHAT_STATUS") == 1) {
            pointsList.setVisibility(View.VISIBLE);
        }

        // The media section starts hidden; onCreate decides later whether to show mediaList.
        mediaLayout = findViewById(R.id.media_lay);
        mediaLayout.setVisibility(View.GONE);
        mediaList = findViewById(R.id.media_list);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false);
        mediaList.setLayoutManager(mLayoutManager1);

        // txtClose is the Done button and is only made visible and given doneClickListener in edit
        // mode.
        TextView txtClose = findViewById(R.id.done_btn);
        if (isTeamMember) {
            title.setText(R.string.teammember);
            editBtn.setVisibility(View.GONE);
            changePhotoText.setVisibility(View.GONE);
        } else {
            title.setText(getString(R.string.profile_screen));
            // In edit mode the back icon becomes a close icon that returns to the read-only screen
            // without saving, while Done goes through doneClickListener.
            if (isEditable) {
                editBtn.setVisibility(View.GONE);
                txtClose.setVisibility(View.VISIBLE);
                txtClose.setOnClickListener(doneClickListener);
                backBtn.setImageResource(R.drawable.close_menu);
                backBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openProfileScreen(false);
                    }
                });
            } else {
                backBtn.setImageResource(R.drawable.back_black);
                // On this path no intent extra has set userId yet, so the comparison is made
                // against null and the edit button shows whenever the preference lookup returns a
                // string.
                if (!AppPreferences.getPrefOrEmpty("USER_ID_ENGAGEMENT").equals(userId)) {
                    editBtn.setVisibility(View.VISIBLE);
                }
                txtClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Done uploads only when a field, privacy or photo change set dataChanged; otherwise it
     * returns to the read-only screen with a toast.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (dataChanged) {
                saveProfile();
            } else {
                openProfileScreen(false);
                Toast.makeText(activity, "No data change to update", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds the request map from the edited fields, keyed by lowercased display text: a field
     * shown as "Ambition" with value "x" becomes "ambition" → "x", which is the key
     * savePrivacyLocally recognises. The fields are also stored as JSON through the session
     * manager.
     */
    private void saveProfile() {
        HashMap<String, String> map = new HashMap<String, String>();

        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                MobileField field = fields.get(i);
                map.put(field.getFieldDisplayText().toLowerCase(), field.getValue());
            }
            app.getSessionManager().saveProfileFields(new Gson().toJson(fields));
        }

        // The privacy position from onPositionChanged or populatePoints travels under "modetype",
        // and the map is written to the local profile before any network check, so offline edits
        // are kept.
        map.put("modetype", String.valueOf(privacyMode));
        savePrivacyLocally(map);

        // Offline, only the local save happens. If a photo change was pending, the update flag is
        // cleared and the user is told to connect, because the picture only reaches the server
        // through uploadProfile.
        if (AppHelper.isNetworkAvailable((Context) activity)) {
            // instance.userId holds the cropped photo path stored by saveImageUri; it is passed as
            // photoPath, or "" when no new photo was chosen, in which case no image part is built.
            if (AppHelper.isValidString(MlearningApplication.instance.userId)) {
                uploadProfile(MlearningApplication.instance.userId, map);
            } else {
                uploadProfile("", map);
            }
        } else {
            openProfileScreen(false);
            if (AppPreferences.isProfileUpdate(activity)) {
                AppPreferences.setProfileUpdate(activity, false);
                Toast.makeText(activity, getString(R.string.please_connect_internet_for_photo_update), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.profile_updated_success), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends an optional image part plus one text part per map entry to the profile update URL,
     * then updates preferences and the avatar from the server's JSON reply.
     */
    private void uploadProfile(String photoPath, HashMap<String, String> map) {
        MultipartBody.Part parts = null;
        Map<String, RequestBody> requestBodyMap = new HashMap<>();

        if (AppHelper.isValidString(photoPath)) {
            // The upload file name is the current time in milliseconds with an extension chosen by
            // whether the path contains ".png": "/x/crop.png" gives "<millis>.png" and any other
            // path gives "<millis>.jpg".
            if (photoPath.contains(".png")) {
                String fileName = String.valueOf(System.currentTimeMillis()) + ".png";
                parts = RequestBodyFactory.getInstance().createFilePart("image", fileName, photoPath, "image/jpeg,image/png,image/tiff,image/bmp,image/gif");
            } else {
                String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                parts = RequestBodyFactory.getInstance().createFilePart("image", fileName, photoPath, "image/jpeg,image/png,image/tiff,image/bmp,image/gif");
            }

        }
        // Every map entry becomes a text part whose part name is the map key, so field names reach
        // the server as lowercased display texts.
        Iterator myVeryOwnIterator = map.keySet().iterator();

        while (myVeryOwnIterator.hasNext()) {
            String key = (String) myVeryOwnIterator.next();
            String value = map.get(key);
            requestBodyMap.put(key, RequestBodyFactory.getInstance().createTextBody(value));
        }
        String host = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext());

        // The URL is the company host from preferences plus profileUpdateUrl; a pending removal
        // appends the flag with "&".
        String submitPostUrl = host + ApiConstants.profileUpdateUrl;
        if (removePhoto)
            submitPostUrl = submitPostUrl + "&remove_image=true";

        Call<JsonObject> objectCall = RetrofitClient.createRetrofit().create(ApiInterface.class).
                submitPostUpdatesMultiPartProfile(submitPostUrl, parts, requestBodyMap);

        // The progress dialog shown here is hidden in both onResponse and onFailure.
        AppPreferences.showProgressDialog(activity, "");
        objectCall.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Any response clears dataChanged, save one without picture_update whose
                // Parameter_response is not a success; that one and a network failure in onFailure
                // leave it set so Done uploads again.
                dataChanged = false;
                AppPreferences.hideProgressDialog(activity);
                if (response != null && response.isSuccessful()) {
                    // The Gson JsonObject is turned back into a JSON string and reparsed with
                    // org.json to read the status keys.
                    if (AppHelper.isValidString(response.body().toString())) {
                        try {
                            JSONObject obj = new JSONObject(response.body().toString());
                            final String parameter_response = obj.optString("Parameter_response", "fail");
                            // When picture_update is present, its value alone decides success and
                            // Parameter_response is not consulted.
                            if (obj.has("picture_update")) {
                                final String picture_upload = obj.optString("picture_update", "fail");
                                if (picture_upload.equalsIgnoreCase("success")) {
                                    String picture_url = obj.optString("picture_url");
                                    AppPreferences.setProfileUpdate(activity, false);
                                    // the version suffix forces the new picture to bypass the image cache
                                    AppPreferences.setPrefValue("USER_PROFILE_IMAGE_URL", picture_url + "?v=" + System.nanoTime());
                                    Glide.with(activity)
                                            .load(AppPreferences.getPrefOrEmpty("USER_PROFILE_IMAGE_URL"))
                                            .asBitmap().placeholder(R.drawable.user_icon_128)
                                            .error(R.drawable.user_icon_128)
                                            .centerCrop().into(new BitmapImageViewTarget(profileImage) {
                                        @Override
                                        protected void setResource(Bitmap squaredBitmap) {
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(activity.getResources(), squaredBitmap);
                                            circularBitmapDrawable.setCircular(true);
                                            profileImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                                    // Clearing the stored photo path means a later save sends no
                                    // image part unless a new crop is made.
                                    app.setUserId(null);
                                    MlearningApplication.instance.userId = null;
                                    openProfileScreen(false);
                                    Toast.makeText(getApplicationContext(), getString(R.string.profile_updated_success), Toast.LENGTH_SHORT).show();
                                } else {
                                    AppHelper.showErrorDialog((Context) activity, getString(R.string.something_wrong_msg));
                                }
                            } else if (parameter_response.equalsIgnoreCase("success")) {
                                // A confirmed removal clears removePhoto so the next upload URL
                                // has no remove flag, and drops the cached image URL.
                                if (obj.has("picture_remove") && obj.getString("picture_remove").equalsIgnoreCase("success")) {
                                    removePhoto = false;
                                    AppPreferences.setProfileUpdate(activity, false);
                                    AppPreferences.setPrefValue("USER_PROFILE_IMAGE_URL", null);
                                }
                                openProfileScreen(false);
                                Toast.makeText(getApplicationContext(), getString(R.string.profile_updated_success), Toast.LENGTH_SHORT).show();
                            } else {
                                dataChanged = true;
                                AppHelper.showErrorDialog((Context) activity, getString(R.string.something_wrong_msg));
                            }
                        } catch (Exception pe) {
                            ThrowableExtension.printStackTrace(pe);
                            AppHelper.showErrorDialog((Context) activity, getString(R.string.something_wrong_msg));
                        }
                    }
                } else {
                    AppHelper.showErrorDialog((Context) activity, getString(R.string.something_wrong_msg));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                AppHelper.showErrorDialog((Context) activity, getString(R.string.something_wrong_msg));
            }
        });

    }


    /**
     * Without a network nothing happens, so the cached profile from loadPrivacyProfile stays on
     * screen. With one, profile is reset to an empty object until the response replaces it.
     */
    private void fetchProfile() {
        if (AppHelper.isNetworkAvailable((Context) activity)) {
            profile = new UserProfileDetailsPojo();
            if (showProgress)
                AppPreferences.showProgressDialog(activity, "");
            Call<JsonObject> objectCall = RetrofitClient.createRetrofit().create(ApiInterface.class).getProfilePageData(ApiConstants.reporteeUrl);
            objectCall.clone().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (showProgress)
                        AppPreferences.hideProgressDialog(activity);
                    if (response != null && response.isSuccessful()) {
                        String profileResponse = StringUtils.trimmed(response.body().toString());

                        if (AppHelper.isValidString(profileResponse)) {
                            // Success is detected by the substring "Success" anywhere in the
                            // trimmed body; any other body is checked for a Status.user_status
                            // message to show in a dialog.
                            if (profileResponse.contains("Success")) {
                                profile = ContentParser.parseUserProfile(activity, profileResponse);
                                if (profile != null) {
                                    // The parsed profile is persisted off the main thread, and
                                    // rendering waits for SaveProfileTask.onPostExecute.
                                    new SaveProfileTask().execute();
                                }
                            } else {
                                try {
                                    JSONObject jsonObj = new JSONObject(profileResponse);
                                    if (jsonObj.has("Status")) {
                                        JSONObject errorObj = jsonObj.getJSONObject("Status");
                                        if (errorObj != null) {
                                            if (errorObj.has("user_status")) {
                                                String msg = errorObj.getString("user_status");
                                                AppHelper.showUserStatusDialog(activity, msg);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(activity, getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (showProgress) {
                        AppPreferences.hideProgressDialog(activity);
                    }
                    // The throwable is classified into an error type and mapped to a message; an
                    // empty message shows no dialog.
                    String message = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), app);
                    if (!"".equals(message)) {
                        AppHelper.showErrorDialog((Context) activity, message);
                    }
                }
            });
        }
    }

    /**
     * Persists a freshly fetched profile to preferences, the application singleton and the local
     * database on a background thread, then renders it on the main thread.
     */
    private class SaveProfileTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            AppHelper.noOp(profile.getUserid(), profile.getEmail(), profile.getFirstname(), profile.getLastname(), profile.getDesignation(), profile.getDepartment(), activity);
            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Only non-empty values overwrite ISMANAGER, MYUSER_ID and MY_PRIVACY, so earlier
            // stored values survive a response that leaves them blank.
            if (AppHelper.isValidString(profile.getIs_manager()))
                editor.putString("ISMANAGER", profile.getIs_manager().trim());
            if (AppHelper.isValidString(profile.getUserid()))
                editor.putString("MYUSER_ID", profile.getUserid());
            if (AppHelper.isValidString(profile.getPrivacymode()))
                editor.putString("MY_PRIVACY", profile.getPrivacymode());
            editor.apply();
            MlearningApplication.instance.setUserProfile(profile);
            CourseDatabase db = null;
            try {
                db = new CourseDatabase(activity);
                db.openWritableDatabase();
                if (profile != null) {
                    // The stored profile is cleared before saving, so one row at most comes from
                    // this save; the flag is "T" here, while savePrivacyLocally saves with "F".
                    db.clearUserProfile();
                    db.saveUserProfile(profile, "T");
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                // finishTransaction runs in finally, so the database is finished even when saving
                // throws.
                if (db != null) {
                    db.finishTransaction();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            populateViews();
        }

    }

    /**
     * Loads the cached profile from the local database and renders it at once. The MY_PRIVACY
     * preference overrides the cached privacy because SaveProfileTask and savePrivacyLocally keep
     * it current.
     */
    private void loadPrivacyProfile() {
        CourseDatabase db = null;
        try {
            db = new CourseDatabase(activity);
            db.openWritableDatabase();
            profile = db.getUserProfile();
            if (profile != null) {
                SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                String privacy_mode = prefs.getString("MY_PRIVACY", null);
                if (AppHelper.isValidString(privacy_mode)) {
                    profile.setPrivacymode(privacy_mode);
                }
                // A cached rank means the screen already shows real data, so a later fetchProfile
                // refreshes without a progress dialog.
                if (profile.getUser_rank() != null && !profile.getUser_rank().equalsIgnoreCase("")) {
                    showProgress = false;
                }
                populateViews();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (db != null) {
                db.finishTransaction();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isEditable)
            openProfileScreen(false);
        else
            finish();
    }

    /**
     * Renders profile into the text views and copies name, id and picture into the fields used by
     * the chat button and media query. Any exception, including a non-numeric privacy or time
     * value in populatePoints, is caught here and leaves the remaining views unchanged.
     */
    private void populateViews() {

        try {
            if (profile != null) {
                String fname = profile.getFirstname();
                String lname = profile.getLastname();
                usernameText.setText(fname + " " + lname);
                // The avatar is loaded here only for a profile whose id differs from the
                // USER_ID_ENGAGEMENT preference; populatePoints loads pictureUri into the same
                // view in every case.
                if (!AppPreferences.getPrefOrEmpty("USER_ID_ENGAGEMENT").equals(profile.getUserid())) {
                    Glide.with(activity).load(profile.getPicture_uri()).asBitmap().placeholder(R.drawable.user_icon_128)
                            .error(R.drawable.user_icon_128).centerCrop().into(new BitmapImageViewTarget(profileImage) {
                        @Override
                        protected void setResource(Bitmap squaredBitmap) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(activity.getResources(), squaredBitmap);
                            circularBitmapDrawable.setCircular(true);
                            profileImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
                fullName = profile.getFirstname() + " " + profile.getLastname();
                userId = profile.getUserid();
                pictureUri = profile.getPicture_uri();

                // The phone is shown with a leading "+": "15550100" becomes "+15550100". A blank
                // phone leaves the field's previous text.
                if (AppHelper.isValidString(profile.getPhone()))
                    mobileText.setText("+" + profile.getPhone());
                emailText.setText(profile.getEmail());

                String loc = profile.getLocation();
                locationText.setText(!AppHelper.isValidString(loc) ? "" : loc);

                populatePoints();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Switching between viewing and editing always finishes this screen and starts
     * ProfileActivityNew with isEditable set; analytics for the edit screen are sent only when
     * entering edit mode.
     */
    public void openProfileScreen(boolean _openProfileScreen) {
        if (_openProfileScreen) {
            JSONObject profilePojo = AppHelper.buildDeviceJson(ProfileActivityNewCopy.this);
            MlearningApplication.getInstance().handleEvent(QgEventKeys.profileEditScreen, profilePojo);
            MlearningApplication.getInstance().trackScreenView(GaEventKeys.profileEditScreen);
        }
        Intent intent = new Intent(ProfileActivityNewCopy.this, ProfileActivityNew.class);
        intent.putExtra("isEditable", _openProfileScreen);
        ProfileActivityNewCopy.this.finish();
        startActivity(intent);
    }

    @Override
    public void onPositionChanged(int position) {
        dataChanged = true;
        privacyMode = position;
    }

    @Override
    public void onFieldsLoaded(ArrayList<MobileField> fields) {
        dataChanged = true;
        this.fields = fields;
    }

    /**
     * Wires the change-photo text to a popup with camera, gallery and remove items. Gallery checks
     * the storage permission first on API 23 and above; remove marks the change and shows the
     * default icon, and the removal reaches the server only when Done uploads.
     */
    public void showPhotoMenu() {
        final PopupMenu popupMenu = new PopupMenu(activity, changePhotoText);
        popupMenu.getMenuInflater().inflate(R.menu.profile_image_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.camera) {
                    openCamera();
                } else if (itemId == R.id.gallery) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            showStoragePermissionDialog();
                        } else {
                            openGallery();
                        }
                    } else {
                        openGallery();
                    }
                } else if (itemId == R.id.remove) {
                    dataChanged = true;
                    removePhoto = true;
                    AppPreferences.setProfileUpdate(activity, true);
                    loadProfileImage(null);
                }
                return true;
            }
        });
        changePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    /**
     * Inserts an empty MediaStore image row so the camera writes the full-size picture to
     * cameraUri, then waits for the result under code 11. A SecurityException opens the camera
     * permission dialog; with no camera app nothing happens.
     */
    private void openCamera() {
        if (hasCameraApp()) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "profileimg.png");
                values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
                cameraUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, 11);
            } catch (SecurityException se) {
                showCameraPermissionDialog();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private void openGallery() {

        // The pick result returns through the last branch of onActivityResult, which handles any
        // other request code that comes back with RESULT_OK.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 102);
    }

    private void showCameraPermissionDialog() {
        permissionList = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        String storageCameraMsg = "";
        int imageIds[] = new int[2];
        // collectMissingPermission adds each permission not yet granted to permissionList; the
        // message and icons are then chosen by which ones are missing, with both missing showing
        // two icons and one missing showing one.
        if (!AppPreferences.collectMissingPermission(permissionList, Manifest.permission.CAMERA, activity)) {
            deniedPermissions.add("");
        }

        if (!AppPreferences.collectMissingPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
            deniedPermissions.add("");
        }
        if (permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                permissionList.contains(Manifest.permission.CAMERA)) {
            storageCameraMsg = getString(R.string.change_profile_permission_storage_camera_message);
            imageIds[0] = R.drawable.permission_cam;
            imageIds[1] = R.drawable.permission_storage;
        } else if (permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            storageCameraMsg = getString(R.string.change_profile_permission_storage_message);
            imageIds[0] = R.drawable.permission_storage;
        } else if (permissionList.contains(Manifest.permission.CAMERA)) {
            storageCameraMsg = getString(R.string.change_profile_permission_camera_message);
            imageIds[0] = R.drawable.permission_cam;
        }

        View.OnClickListener allowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only the missing permissions are requested, so onRequestPermissionsResult
                    // may see one or two entries for code 111.
                    requestPermissions(permissionList.toArray(new String[permissionList.size()]),
                            111);
                }
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        };
        permissionDialog = new PermissionDialog(activity, storageCameraMsg, imageIds, allowListener, cancelListener);
        permissionDialog.show();
    }

    /**
     * Storage-only variant of the permission dialog, used before opening the gallery; its request
     * comes back under code 112.
     */
    private void showStoragePermissionDialog() {
        permissionList = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        String storageCameraMsg = "";
        int imageIds[] = new int[2];

        if (!AppPreferences.collectMissingPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
            deniedPermissions.add("");
        }

        if (permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            storageCameraMsg = getString(R.string.camera_message);
            imageIds[0] = R.drawable.permission_storage;
        }

        View.OnClickListener allowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionList.toArray(new String[permissionList.size()]),
                            112);
                }
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        };
        permissionDialog = new PermissionDialog(activity, storageCameraMsg, imageIds, allowListener, cancelListener);
        permissionDialog.show();
    }

    /**
     * For each code the requested permissions are merged over defaults of granted; if everything
     * needed is granted the blocked action is retried, otherwise the app settings page opens with
     * a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // permissions that were not requested count as already granted
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Example: only CAMERA was requested and granted, so storage keeps its granted
                // default and openCamera runs again.
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    permissionDialog.dismiss();
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                    Toast.makeText(activity, getString(R.string.storage_camera_permission_ask), Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case 112: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    permissionDialog.dismiss();
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                    Toast.makeText(activity, getString(R.string.storage_camera_permission_ask), Toast.LENGTH_SHORT).show();
                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Checks whether any activity resolves the image capture intent; a positive answer is cached
     * in hasCamera.
     */
    private boolean hasCameraApp() {
        if (hasCamera)
            return true;
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resolveInfos = packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        hasCamera = resolveInfos.size() > 0;
        return hasCamera;
    }

    /**
     * Three flows arrive here: the camera result starts a crop, the crop result decodes and shows
     * the photo, and any other code with RESULT_OK is treated as a gallery pick and also cropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // photo taken with the camera
            fromCamera = true;
            if (resultCode == Activity.RESULT_OK) {
                if (cameraUri != null) {
                    startCrop(cameraUri);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.camera_isnot_support), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 203) {
            // result of the crop screen
            if (resultCode == Activity.RESULT_OK) {
                // A new crop replaces any pending removal, so the next upload does not ask the
                // server to drop the picture.
                removePhoto = false;
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (fromCamera) {
                    // saveImageUri stores the crop's file path on the application object and
                    // decodeRotatedBitmap reads it back from there; the decoded bitmap is inserted
                    // into the gallery and that content URI is shown.
                    saveImageUri(result.getUri());
                    bitmap = decodeRotatedBitmap(app.getUserIdValue());
                    AppPreferences.setProfileUpdate(activity, true);
                    loadProfileImage(saveBitmapToGallery(bitmap).toString());
                } else {
                    // The gallery path decodes in ProfileImageLoadTask instead of on the main
                    // thread.
                    String picturePath = saveImageUri(result.getUri());
                    try {
                        ProfileImageLoadTask loadTask = new ProfileImageLoadTask();
                        try {
                            loadTask.execute(picturePath + "");
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        } else if (resultCode == RESULT_OK) {
            // picture chosen from the gallery
            fromCamera = false;
            // The picked image URI is kept in cameraUri and sent through the same crop flow as a
            // camera photo.
            cameraUri = data.getData();
            startCrop(cameraUri);
        }
    }

    private void startCrop(Uri uri) {
        // Crops with guidelines shown and a free aspect ratio; the result comes back through
        // onActivityResult.
        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(false).start(this);
    }

    /**
     * Marks the profile as changed and stores the cropped file's path through app.setUserId,
     * mirroring it on instance.userId, where saveProfile later reads it as the photo to upload.
     */
    public String saveImageUri(Uri _photoUri) {
        dataChanged = true;
        app.setUserId(_photoUri.getPath());
        MlearningApplication.instance.userId = app.getUserIdValue();
        return new StringBuilder().append("").append(0).toString();
    }

    /**
     * Decodes the file at half resolution (inSampleSize 2, so 2000×1500 becomes 1000×750) and
     * rotates it upright from the EXIF orientation. Only the 90, 180 and 270 tags rotate, other
     * values give angle 0, and a null path or any exception returns null.
     */
    public Bitmap decodeRotatedBitmap(String photoPath) {
        if (photoPath == null) {
            return null;
        }

        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            int imageHeight = bitmapOptions.outHeight;
            int imageWidth = bitmapOptions.outWidth;

            while (imageWidth / 2 >= 70 && imageHeight / 2 >= 70) {
                imageWidth /= 2;
                imageHeight /= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = 2;

            Bitmap bitmapImage = BitmapFactory.decodeFile(photoPath, o2);
            ExifInterface exifOptions = new ExifInterface(photoPath);
            int orientation = exifOptions.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            int rotationAngle = 0;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;

            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            return Bitmap.createBitmap(bitmapImage, 0, 0, bitmapImage.getWidth(),
                    bitmapImage.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inserts the bitmap into the MediaStore titled "Title" and returns the content URI string it
     * gives back, parsed as a Uri.
     */
    public Uri saveBitmapToGallery(Bitmap _bitmap) {
        String uriPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), _bitmap, "Title", null);
        return Uri.parse(uriPath);
    }

    /**
     * Updates only the privacy mode and ambition of the cached profile from the map; other keys
     * are ignored, and with no cached profile nothing is saved.
     */
    protected void savePrivacyLocally(HashMap<String, String> user_params) {
        CourseDatabase db = null;
        try {
            db = new CourseDatabase(getApplicationContext());
            db.openWritableDatabase();
            UserProfileDetailsPojo db_profile = db.getUserProfile();
            if (db_profile != null) {
                db.clearUserProfile();
                Iterator myVeryOwnIterator = user_params.keySet().iterator();
                while (myVeryOwnIterator.hasNext()) {
                    String key = (String) myVeryOwnIterator.next();
                    String value = user_params.get(key);
                    if (key.equalsIgnoreCase("modetype")) {
                        db_profile.setPrivacymode(value);
                    }
                    if (key.equalsIgnoreCase("ambition")) {
                        db_profile.setAmbition(value);
                    }
                }
                SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // MY_PRIVACY is written only when the screen's profile has a privacy mode, and the
                // value written is the one just applied to the cached copy.
                if (AppHelper.isValidString(profile.getPrivacymode())) {
                    editor.putString("MY_PRIVACY", db_profile.getPrivacymode());
                }
                editor.apply();
                db.saveUserProfile(db_profile, "F");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (db != null) {
                db.finishTransaction();
            }
        }
    }

    /**
     * Builds the stats rows shown in the points list from profile, sets privacyMode from the
     * stored privacy value, and finally loads the avatar.
     */
    private void populatePoints() {
        String total_point = profile.getTotal_point();
        String _rank = profile.getUser_rank();
        String _stars = profile.getStar_count() + "";
        String _groups = profile.getGroup_count();
        String org_rank_base_total_point = profile.getUser_organization_rank();
        String interests = profile.getExpertise();
        String privacy = profile.getPrivacymode();
        pictureUri = profile.getPicture_uri();
        // With no privacy value the adapter gets mode 1 and privacyMode keeps its previous value.
        int mode = 1;
        if (AppHelper.isValidString(privacy)) {
            privacyMode = Integer.parseInt(privacy);
            mode = privacyMode;
        }

        // time spent is given in minutes
        int time_spent_learning = 0;
        if (AppHelper.isValidString(profile.getTime_spent())) {
            time_spent_learning = Integer.parseInt(profile.getTime_spent());
        }
        String t_unit = "";
        int t_time = 0;
        // Minutes are shown in the largest unit, truncated: 3000 gives 2 days, exactly 1440 gives
        // 24 hrs because the day unit needs more than 1440, 90 gives 1 hrs, and 45 gives 45 mins.
        if (time_spent_learning > 1440) {
            t_time = time_spent_learning / 1440;
            t_unit = "days";
        } else if (time_spent_learning >= 60) {
            t_time = time_spent_learning / 60;
            t_unit = "hrs";
        } else if ((time_spent_learning > 0) && (time_spent_learning < 60)) {
            t_time = time_spent_learning;
            t_unit = "mins";
        }
        String completed_courses = profile.getTotal_completed_courses();
        String ongoing_course = profile.getOngoing_course();
        ArrayList<ProfilePointsPojo> pointList = new ArrayList<>();
        // For a team member both booleans are false on every row; the ongoing, organization-rank
        // and time rows always have both false. Empty values fall back to "0".
        pointList.add(new ProfilePointsPojo(2, activity.getString(R.string.achievement_title), false, isTeamMember ? false : true, _stars, R.drawable.achivements));
        pointList.add(new ProfilePointsPojo(3, activity.getString(R.string.points_title), isTeamMember ? false : true, isTeamMember ? false : true, !AppHelper.isValidString(total_point) ? "0" : total_point, R.drawable.points));
        pointList.add(new ProfilePointsPojo(4, activity.getString(R.string.rank_title), false, isTeamMember ? false : true, !AppHelper.isValidString(_rank) ? "0" : _rank, R.drawable.rank));
        pointList.add(new ProfilePointsPojo(5, activity.getString(R.string.groups_title), false, isTeamMember ? false : true, !AppHelper.isValidString(_groups) ? "0" : _groups, R.drawable.groups));
        pointList.add(new ProfilePointsPojo(6, activity.getString(R.string.completed_course_tile), false, isTeamMember ? false : true, AppHelper.isValidString(completed_courses) ? completed_courses : "0", R.drawable.courses_completed));
        pointList.add(new ProfilePointsPojo(7, activity.getString(R.string.ongoing_course_title), false, false, !AppHelper.isValidString(ongoing_course) ? "0" : ongoing_course, R.drawable.ongoing));
        pointList.add(new ProfilePointsPojo(8, activity.getString(R.string.organization_rank), false, false, !AppHelper.isValidString(org_rank_base_total_point) ? "0" : org_rank_base_total_point, R.drawable.organization_rank));

        // The time row is added only when some learning time was recorded, so 0 minutes leaves it
        // out.
        if (time_spent_learning > 0)
            pointList.add(new ProfilePointsPojo(9, activity.getString(R.string.time_spent_learn), false, false, t_time + " " + t_unit, R.drawable.time));

        UserProfileAdapter pointsAdapter = new UserProfileAdapter(activity, pointList, profile, mode, isEditable, isTeamMember);
        pointsList.setAdapter(pointsAdapter);
        loadProfileImage(pictureUri);
    }

    /**
     * Decodes the cropped gallery image off the main thread, then saves and shows it; the path
     * comes from app.getUserIdValue(), not from the task's argument.
     */
    private class ProfileImageLoadTask extends AsyncTask<String, String, Void> {
        /**
         * The progress dialog is built when the task is constructed, so the task must be created
         * on the main thread with the activity alive.
         */
        private ProgressDialog progressDialog = new ProgressDialog(activity);
        boolean loadFailed = false;
        Bitmap decodedBitmap;

        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.loading_image));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // decodeRotatedBitmap catches its own exceptions and returns null, so a failed
                // decode usually leaves loadFailed false and just skips the update with no toast.
                Bitmap photoResult = decodeRotatedBitmap(app.getUserIdValue());
                if (photoResult != null) {
                    profile.setPicture_uri(app.getUserIdValue());
                    decodedBitmap = photoResult;
                }
            } catch (Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                loadFailed = true;
            }
            return null;
        }

        /**
         * Runs on the main thread: a decoded bitmap is inserted into the gallery, flagged as a
         * pending profile update, and shown as the avatar.
         */
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (loadFailed) {
                Toast.makeText(activity, getString(R.string.not_support_image), Toast.LENGTH_SHORT).show();
                loadFailed = false;
            } else if (decodedBitmap != null) {
                bitmap = decodedBitmap;
                AppPreferences.setProfileUpdate(activity, true);
                loadProfileImage(saveBitmapToGallery(decodedBitmap).toString());
            }
        }
    }

    /**
     * A null or blank path goes to Glide as-is so the user_icon_128 fallback shows; any other path
     * is centre-cropped and drawn as a circle.
     */
    private void loadProfileImage(String uriPath) {
        if (uriPath == null || uriPath.trim().isEmpty()) {
            Glide.with(activity).load(uriPath).placeholder(R.drawable.user_icon_128)
                    .error(R.drawable.user_icon_128).into(profileImage);
        } else {
            Glide.with(activity).load(uriPath).asBitmap().centerCrop().placeholder(R.drawable.user_icon_128)
                    .error(R.drawable.user_icon_128).into(new BitmapImageViewTarget(profileImage) {
                @Override
                protected void setResource(Bitmap squaredBitmap) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(activity.getResources(), squaredBitmap);
                    circularBitmapDrawable.setCircular(true);
                    profileImage.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
    }


}
