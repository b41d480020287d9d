/*
 * Shows a user profile screen, either the signed-in user's own profile or a team member's profile
 * passed in through the launching intent, and lets the own profile's privacy mode and photo be
 * edited in an editable mode. onCreate reads the intent extras and wires the views. It then fills
 * the header from the intent, from the local database cache, or from a server fetch, and builds a
 * tabbed pager from the static userProfile, which the fragments, the background sync task and the
 * save path all read. A new photo goes through camera or gallery, permission dialogs, the crop
 * screen, then scaling and EXIF rotation, before a multipart upload together with the privacy
 * mode. View and edit mode are switched by finishing this screen and starting a new one with an
 * isEditable extra, not by toggling views in place.
 */
package com.telvero.ml.engagement;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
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
import com.google.gson.JsonObject;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.activities.WriteChatActivity;
import com.telvero.ml.adapters2.MediaAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.fragments.ProfilePointsFragment;
import com.telvero.ml.fragments.TeamFragment;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.listeners.FieldListener;
import com.telvero.ml.pojo.MobileField;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.RequestBodyFactory;
import com.telvero.ml.view.MCTextView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements FieldListener so child fragments can report privacy-mode and field changes back.
 * Either callback sets hasChanges, which decides whether the Done button saves or just leaves edit
 * mode.
 */
public class ProfileActivityNew extends BaseActivity implements FieldListener {
    private static final int REQUEST_CAMERA_PERMISSIONS = 111;
    private static final int REQUEST_STORAGE_PERMISSION = 112;
    private static final int REQUEST_CAMERA = 11;
    /**
     * onActivityResult never compares against this code: any result that is neither the camera
     * request nor the crop result and comes back RESULT_OK is handled as a gallery pick.
     */
    private static final int REQUEST_GALLERY = 102;
    /**
     * Static, so it outlives this activity and is still set when the next instance started by
     * openEditor runs onCreate. It is written by the team-member path, loadLocalProfile and
     * loadProfileFromServer. It is read by setupViewPager, populateViews, savePrivacySettings and
     * both AsyncTasks.
     */
    public static UserProfileDetailsPojo userProfile;
    private TextView usernameView;
    private TextView locationView;
    private Activity activity;
    private ImageView profileImageView;
    private TextView mobileView;
    private TextView emailView;
    private TextView changePhotoView;
    private MlearningApplication app;
    /**
     * Filled by parsing the profile's privacymode string in applyProfileData, or by
     * onPositionChanged from a fragment. It is sent to the server as the "modetype" parameter.
     */
    private int privacyMode;
    private boolean isTeamMember = false;
    private boolean isEditable = false;
    /**
     * Set just before the crop screen opens, so the crop result can tell a camera shot (decoded on
     * the main thread) from a gallery pick (decoded in ProfileImageLoadTask).
     */
    private boolean fromCamera;
    /**
     * Rebuilt on each permission request. The dialog's positive listener later turns it into the
     * array passed to requestPermissions.
     */
    private List<String> permissionsToRequest;
    private List<String> deniedPermissions;
    private Dialog permissionDialog;
    /**
     * The profile owner's id. When it equals the USER_ID_ENGAGEMENT preference, the screen treats
     * the profile as the user's own: the edit button is shown and the chat button is hidden.
     */
    private String userId;
    private String userFullName;
    /**
     * Holds the MediaStore URI the camera writes into. A gallery pick later overwrites it with the
     * picked image's URI before cropping.
     */
    private Uri cameraUri = null;
    private boolean cameraAvailable = false;
    private TabPagerAdapter tabAdapter;
    private ProfilePointsFragment profileFragment;
    private TeamFragment teamFragment;
    private String myPageTitle, myTeamTitle;
    private ImageView editButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * -1 means no tab is remembered. Any other value is reapplied to the pager at the end of
     * setupViewPager, so a rebuild after onResume keeps the user on the same tab.
     */
    private int selectedTabPosition;
    /**
     * Controls whether loadProfileFromServer shows and hides the progress dialog. It is cleared
     * for team members, in edit mode, and when the cached profile already has a rank.
     */
    private boolean showProgress = true;
    private FloatingActionButton chatButton;
    private LinearLayout mediaLayout;
    /**
     * Set by the FieldListener callbacks and by handleImageUri. It is cleared when any upload
     * response arrives.
     */
    private boolean hasChanges = false;
    private ArrayList<MobileField> mobileFields;
    /**
     * Set in onPause, so onResume rebuilds the pager with the current userProfile after the screen
     * comes back.
     */
    private Boolean needsRefresh = false;
    private Bitmap selectedBitmap;
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no edits the Done button does not contact the server. It only returns to view
            // mode and shows a "no update" toast.
            if (hasChanges) saveProfile();
            else {
                openEditor(false);
                Toast.makeText(activity, R.string.no_update, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private String pictureUri;
    private RecyclerView mediaList;
    private UserProfileDetailsPojo selectedUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Starts with no remembered tab, so the first setupViewPager leaves the pager on its
        // default page.
        selectedTabPosition = -1;
        setContentView(R.layout.activity_profile_newcopy);
        JSONObject object = AppHelper.buildDeviceJson(this);
        MlearningApplication.getInstance().handleEvent(QgEventKeys.profileScreen, object);
        MlearningApplication.getInstance().trackScreenView(GaEventKeys.profileScreen);
        if (getIntent() != null) {
            Intent intent = getIntent();
            // A team-member profile arrives as a serialized UserProfileDetailsPojo. It supplies
            // the id, display name and picture URL used later by the chat button.
            if (intent.hasExtra(AppHelper.memberResponseKey)) {
                isTeamMember = true;
                selectedUser = (UserProfileDetailsPojo) intent.getSerializableExtra(AppHelper.memberResponseKey);
                userId = selectedUser.getUserid();
                userFullName = selectedUser.getFirstname() + " " + selectedUser.getLastname();
                pictureUri = selectedUser.getPicture_uri();
            }
            // Defaults to false when the extra is absent. The instance started by openEditor
            // always carries this extra.
            if (intent.hasExtra("isEditable")) {
                isEditable = intent.getBooleanExtra("isEditable", false);
            }
        }
        // Must run after the intent is read, because it picks the title, back icon and Done button
        // from isTeamMember and isEditable. It must also run before anything that touches the
        // views, because it looks them all up.
        initToolbar();
        myPageTitle = getString(R.string.my_page);
        myTeamTitle = getString(R.string.my_team);
        // This runs again inside populateViews, once userId has come from the loaded profile,
        // which is when the own-profile check can take effect.
        updateActionVisibility();
        app = (MlearningApplication) activity.getApplicationContext();
        // The team member's profile needs no database or network access. It becomes the shared
        // userProfile and is drawn directly.
        if (isTeamMember) {
            showProgress = false;
            usernameView.setEnabled(false);
            userProfile = selectedUser;
            populateViews();
            if (activity.getActionBar() != null) {
                activity.getActionBar().setDisplayShowHomeEnabled(false);
                activity.getActionBar().setDisplayShowTitleEnabled(false);
            }
        } else {
            // In view mode the cached profile is drawn first so the header appears at once. The
            // server fetch then refreshes it. loadLocalProfile may clear showProgress, so that
            // fetch runs without a dialog.
            if (!isEditable) {
                changePhotoView.setVisibility(View.GONE);
                loadLocalProfile();
                loadProfileFromServer();
            } else {
                changePhotoView.setVisibility(View.VISIBLE);
                showImagePickerMenu();
                showProgress = false;
                loadLocalProfile();
            }
        }
        if (userId != null) {
            // The media strip is built only for a team member, and only when chat or the
            // discussion forum is enabled in preferences. Every other case hides both the layout
            // and the list.
            if ((AppPreferences.getPrefInt("CHAT_STATUS") == 1 || (AppPreferences.getPrefInt("DISCUSSIONFORUM_STATUS") == 1)) && isTeamMember) {
                List<String> mediaFilePaths = getMediaPaths();
                ArrayList<String> validPaths = new ArrayList<>();
                for (String path : mediaFilePaths) {
                    // Entries equal to "NA" in any letter case are dropped. For example, paths
                    // ["a.jpg", "NA", "b.mp4"] give an adapter with two items.
                    if (!path.equalsIgnoreCase("NA")) {
                        validPaths.add(path);
                    }
                }

                if (validPaths != null && !validPaths.isEmpty()) {
                    MediaAdapter adapter = new MediaAdapter(activity, validPaths);
                    mediaList.setAdapter(adapter);
                    AppLog.logDebug("media size " + validPaths.size());
                    mediaLayout.setVisibility(View.VISIBLE);
                    mediaList.setVisibility(View.VISIBLE);
                } else {
                    mediaLayout.setVisibility(View.GONE);
                    mediaList.setVisibility(View.GONE);
                }
            } else {
                mediaLayout.setVisibility(View.GONE);
                mediaList.setVisibility(View.GONE);
            }
        }
        // The pager is built here only when a profile with field JSON is already known. Otherwise
        // loadProfileFromServer builds it once its response arrives.
        if (userProfile != null && userProfile.getUserFieldJson() != null) {
            setupViewPager();
        }

    }

    /**
     * Queries the chat history content provider for the local_File_Path column of rows whose
     * USER_REF_ID is this profile's userId, newest deliveredAt first. ChatHistoryManager turns the
     * cursor into the list of paths. The cursor stays null when activity is null.
     */
    private synchronized List<String> getMediaPaths() {
        String selection = "USER_REF_ID =?";
        String[] selectionArgs = {userId};
        String[] projection = {"local_File_Path"};
        String sortOrder = "deliveredAt  DESC";
        Cursor aCursor = null;
        if (activity != null) {
            aCursor = activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, projection, selection, selectionArgs, sortOrder);
        }
        return ChatHistoryManager.getInstance().getMediaFilePaths(aCursor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate sees false and skips the rebuild. Only a resume after
        // a pause rebuilds the pager.
        if (needsRefresh) {
            setupViewPager();
            needsRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needsRefresh = true;
    }

    private void setupViewPager() {
        // A fresh adapter and fresh fragments are made on each call. The fragments read the
        // profile from their arguments, so a rebuild picks up the latest userProfile.
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        //first tab
        profileFragment = ProfilePointsFragment.newInstance();
        Bundle args = new Bundle();
        args.putSerializable("USERDATA", userProfile);
        args.putBoolean(AppHelper.memberProfileKey, isTeamMember);
        profileFragment.setArguments(args);
        tabAdapter.addPage(profileFragment, myPageTitle);
        // The second tab (team) is added only for a manager viewing their own profile. For
        // everyone else there is a single page and the tab strip is hidden.
        if (AppPreferences.isUserManager(activity) && !isTeamMember) {
            //second tab
            teamFragment = TeamFragment.newInstance();
            Bundle teamArgs = new Bundle();
            teamArgs.putSerializable("USERDATA", userProfile);
            teamFragment.setArguments(teamArgs);
            tabAdapter.addPage(teamFragment, myTeamTitle);
            tabLayout.setVisibility(View.VISIBLE);
        } else
            tabLayout.setVisibility(View.GONE);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Tab selections fired while a rebuild is under way (needsRefresh still true
                // inside onResume) do not overwrite the remembered tab.
                if (!needsRefresh)
                    selectedTabPosition = tab.getPosition();
                // The edit button is hidden on the team tab at index 1 and shown on the points
                // tab.
                if (tab.getPosition() == 1) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The edit button appears only when the profile being shown belongs to the signed-in user.
        // This overrides any visibility set by the tab listener above.
        if (AppPreferences.getPrefOrEmpty("USER_ID_ENGAGEMENT").equals(userId))
            editButton.setVisibility(View.VISIBLE);
        else editButton.setVisibility(View.GONE);

        if (selectedTabPosition > -1)
            viewPager.setCurrentItem(selectedTabPosition);
    }

    /**
     * Looks up every view this screen uses and sets toolbar behaviour by mode. Team member gets a
     * read-only title. Own profile in edit mode gets a close icon and Done button. Own profile in
     * view mode gets a back icon.
     */
    private void initToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ImageView backButton = (ImageView) myToolbar.findViewById(R.id.backBtn);
        editButton = (ImageView) myToolbar.findViewById(R.id.edit_profile);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditor(true);
            }
        });
        MCTextView titleBar = (MCTextView) myToolbar.findViewById(R.id.title_bar);
        usernameView = (TextView) findViewById(R.id.username_text);
        mobileView = (TextView) findViewById(R.id.mobile_no);
        emailView = (TextView) findViewById(R.id.email_id);
        locationView = (TextView) findViewById(R.id.location);
        chatButton = (FloatingActionButton) findViewById(R.id.btnFloatingAction);
        updateActionVisibility();
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens a personal chat with this profile's user, using the id, name and picture
                // URL filled from the intent or by populateViews. This screen then finishes.
                Intent i = new Intent(ProfileActivityNew.this, WriteChatActivity.class);
                i.putExtra("USER_GROUP_NAME", userFullName)
                        .putExtra("USER_GROUP_ID", "")
                        .putExtra("USER_REF_ID", userId)
                        .putExtra("PICTURE_URL", pictureUri)
                        .putExtra("CHAT_TYPE", "PERSONAL");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                WriteChatActivity.finishActivity();
                startActivity(i);
                finish();
            }
        });
        profileImageView = (ImageView) findViewById(R.id.profile_image);
        // Shows the last cached own-profile image URL straight away. populateViews later replaces
        // it with the loaded profile's picture.
        loadProfileImage(AppPreferences.getPrefOrEmpty("USER_PROFILE_IMAGE_URL"));

        changePhotoView = (TextView) findViewById(R.id.change_photo_textView);
        mediaLayout = (LinearLayout) findViewById(R.id.media_lay);
        mediaLayout.setVisibility(View.GONE);
        mediaList = (RecyclerView) findViewById(R.id.media_list);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mediaList.setLayoutManager(llm);
        TextView doneButton = (TextView) findViewById(R.id.done_btn);
        if (isTeamMember) {
            titleBar.setText(R.string.teammember);
            editButton.setVisibility(View.GONE);
            changePhotoView.setVisibility(View.GONE);
        } else {
            titleBar.setText(getString(R.string.profile_screen));
            if (isEditable) {
                editButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                doneButton.setOnClickListener(saveClickListener);
                backButton.setImageResource(R.drawable.close_menu);
                // In edit mode the close icon returns to view mode by starting a fresh
                // non-editable instance, not by going back in the task.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openEditor(false);
                    }
                });
            } else {
                backButton.setImageResource(R.drawable.back_black);
                doneButton.setVisibility(View.GONE);
            }
        }
        doNothing();
        // The pager and tab views are needed by setupViewPager, which onCreate and the server
        // callback call after this method has run.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
    }

    /**
     * The chat button is shown only when CHAT_STATUS is 1, and is hidden again on the user's own
     * profile, where the edit button is shown instead. Before userId is known, the comparison
     * fails and the edit button stays hidden.
     */
    private void updateActionVisibility() {
        MlearningUtils.applyThemeColor(activity, chatButton);
        if (AppPreferences.getPrefInt("CHAT_STATUS") == 1) {
            chatButton.setVisibility(View.VISIBLE);
        } else {
            chatButton.setVisibility(View.GONE);
        }
        if (AppPreferences.getPrefOrEmpty("USER_ID_ENGAGEMENT").equals(userId)) {
            chatButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else
            editButton.setVisibility(View.GONE);
    }

    /**
     * Writes the privacy mode to the local cache first, so it survives even when the upload cannot
     * run. Online, it uploads with the cropped image path if one is pending. Offline with a
     * pending photo, it clears the pending flag and asks for a connection. Offline without one, it
     * treats the locally saved privacy change as done and returns to view mode.
     */
    private void saveProfile() {
        final HashMap<String, String> profileParams = new HashMap<>();
        profileParams.put("modetype", String.valueOf(privacyMode));
        savePrivacySettings(profileParams);
        if (AppHelper.isNetworkAvailable(activity)) {
            // MlearningApplication.instance.userId holds the cropped image path set by
            // handleImageUri. An empty string sends the update with no image part.
            if (AppHelper.isValidString(MlearningApplication.instance.userId))
                uploadProfileUpdate(MlearningApplication.instance.userId, profileParams);
            else
                uploadProfileUpdate("", profileParams);
        } else {
            if (AppPreferences.isProfileUpdate(activity)) {
                AppPreferences.setProfileUpdate(activity, false);
                Toast.makeText(activity, getString(R.string.please_connect_internet_for_photo_update), Toast.LENGTH_SHORT).show();
            } else {
                openEditor(false);
                Toast.makeText(getApplicationContext(), getString(R.string.profile_updated_success), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a multipart request: an optional "image" file part named from the current time in
     * milliseconds, plus one text part for each edit value. For example, a path containing ".png"
     * at millis 12345 gives "12345.png", and any other path gives "12345.jpg". Both branches pass
     * the same accepted-types string.
     */
    private void uploadProfileUpdate(String userSelected, final HashMap<String, String> editValues) {
        final MultipartBody.Part image;
        final Map<String, RequestBody> param = new HashMap<>();
        if (AppHelper.isValidString(userSelected)) {
            if (userSelected.contains(".png")) {
                String covertTime = String.valueOf(System.currentTimeMillis());
                String fileName = covertTime + ".png";
                image = RequestBodyFactory.getInstance().createFilePart("image", fileName, userSelected, "image/jpeg,image/png,image/tiff,image/bmp,image/gif");
            } else {
                String covertTime = String.valueOf(System.currentTimeMillis());
                String fileName = covertTime + ".jpg";
                image = RequestBodyFactory.getInstance().createFilePart("image", fileName, userSelected, "image/jpeg,image/png,image/tiff,image/bmp,image/gif");
            }
        } else {
            image = null;
        }

        // Each entry becomes its own text part under the same key. For example, modetype "2" is
        // sent as a part named modetype with body "2".
        for (Map.Entry<String, String> each : editValues.entrySet()) {
            param.put(each.getKey(), RequestBodyFactory.getInstance().createTextBody(each.getValue()));
        }
        // The upload goes to the company base URL stored in preferences, followed by the profile
        // update path.
        String url = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext()) + ApiConstants.profileUpdateUrl;
        ApiInterface httpService = RetrofitClient.createRetrofit().create(ApiInterface.class);
        Call<JsonObject> call = httpService.submitPostUpdatesMultiPartProfile(url, image, param);
        AppPreferences.showProgressDialog(activity, "");
        // The callbacks run on the main thread, as Retrofit delivers them on Android, so they can
        // update views and show dialogs directly.
        call.clone().enqueue(new retrofit2.Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Any server response counts as a completed save attempt. A failed save therefore
                // needs a fresh change before Done will try again.
                hasChanges = false;
                AppPreferences.hideProgressDialog(activity);
                if (response != null && response.isSuccessful()) {
                    if (AppHelper.isValidString(response.body().toString())) {
                        try {
                            JSONObject rootObj = new JSONObject(response.body().toString());
                            String result = rootObj.optString("Parameter_response", "fail");
                            // When the reply carries picture_update, it alone decides the outcome.
                            // "success" stores picture_url with a "?v=" nanoTime suffix so Glide
                            // does not reuse a cached copy of the old image. Any other value shows
                            // an error dialog.
                            if (rootObj.has("picture_update")) {
                                String profilepicUrl = rootObj.optString("picture_update", "fail");
                                if (profilepicUrl.equalsIgnoreCase("success")) {
                                    String rootPath = rootObj.optString("picture_url");
                                    AppPreferences.setProfileUpdate(activity, false);
                                    AppPreferences.setPrefValue("USER_PROFILE_IMAGE_URL", rootPath + "?v=" + System.nanoTime());
                                    Glide.with(activity).load(AppPreferences.getPrefOrEmpty("USER_PROFILE_IMAGE_URL")).asBitmap().placeholder(R.drawable.user_icon_128).error(R.drawable.user_icon_128).centerCrop().into(new BitmapImageViewTarget(profileImageView) {
                                        @Override
                                        protected void setResource(Bitmap bitmap) {
                                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                                            drawable.setCircular(true);
                                            profileImageView.setImageDrawable(drawable);
                                        }
                                    });
                                    // Clears the stored image path in both places, so a later save
                                    // without a new photo does not upload it again.
                                    app.setUserId(null);
                                    MlearningApplication.instance.userId = null;
                                    openEditor(false);
                                    Toast.makeText(getApplicationContext(), getString(R.string.profile_updated_success), Toast.LENGTH_SHORT).show();
                                } else
                                    AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                            } else if (result.equalsIgnoreCase("success")) {
                                openEditor(false);
                                Toast.makeText(getApplicationContext(), getString(R.string.profile_updated_success), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
                        }
                    }
                } else
                    AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
            }
        });
    }

    /*
    Loads up my profile data from server
     */
    private void loadProfileFromServer() {
        // With no network nothing is requested, and the cached profile drawn by loadLocalProfile
        // stays on screen.
        if (AppHelper.isNetworkAvailable(activity)) {
            if (showProgress)
                AppPreferences.showProgressDialog(activity, "");
            ApiInterface httpService = RetrofitClient.createRetrofit().create(ApiInterface.class);
            Call<JsonObject> call = httpService.getProfilePageData(ApiConstants.reporteeUrl);
            call.clone().enqueue(new retrofit2.Callback<JsonObject>() {
                                     @Override
                                     public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                         if (showProgress)
                                             AppPreferences.hideProgressDialog(activity);
                                         if (response != null && response.isSuccessful()) {
                                             String result = StringUtils.trimmed(response.body().toString());
                                             if (AppHelper.isValidString(result)) {
                                                 // A body containing "Success" is parsed into the
                                                 // shared profile. A non-null result is synced to
                                                 // preferences and the database in the background.
                                                 // The pager is rebuilt whether or not parsing
                                                 // produced a profile.
                                                 if (result.contains("Success")) {
                                                     userProfile = ContentParser.parseUserProfile(activity, result);
                                                     if (userProfile != null) {
                                                         new ProfileSyncTask().execute();
                                                     }
                                                     setupViewPager();
                                                 } else {
                                                     // Other bodies are searched for Status.user_status,
                                                     // which is shown in the account status dialog. A
                                                     // parse failure is only logged.
                                                     try {
                                                         JSONObject rootObj = new JSONObject(result);
                                                         if (rootObj.has("Status")) {
                                                             JSONObject statusObj = rootObj.getJSONObject("Status");
                                                             if (statusObj != null) {
                                                                 if (statusObj.has("user_status")) {
                                                                     String userStatus = statusObj.getString("user_status");
                                                                     AppHelper.showUserStatusDialog(activity, userStatus);
                                                                 }
                                                             }
                                                         }
                                                     } catch (Exception e) {
                                                         ThrowableExtension.printStackTrace(e);
                                                     }
                                                 }
                                             }
                                         } else
                                             Toast.makeText(activity, getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();

                                     }

                                     @Override
                                     public void onFailure(Call<JsonObject> call, Throwable t) {
                                         if (showProgress)
                                             AppPreferences.hideProgressDialog(activity);
                                         // The failure is classified into a connection status and
                                         // mapped to a message. An empty message means no dialog
                                         // is shown.
                                         String connectionStatus = ExceptionTypeResolver.classifyException(t, activity);
                                         String exceptionMessage = ErrorMessages.getErrorMessage(connectionStatus, app);
                                         if (!("").equals(exceptionMessage)) {
                                             AppHelper.showErrorDialog(activity, exceptionMessage);
                                         }

                                     }
                                 }
            );

        }
    }

    /**
     * Loads the cached profile, if available locally
     */
    private void loadLocalProfile() {
        // Reads the cached profile from the local database. The MY_PRIVACY preference, when valid,
        // overrides the cached privacy mode, because savePrivacySettings and ProfileSyncTask both
        // write that preference. A non-empty cached rank turns off the progress dialog for the
        // following server fetch. finishTransaction runs in finally even when reading throws.
        CourseDatabase courseDB = null;
        try {
            courseDB = new CourseDatabase(activity);
            courseDB.openWritableDatabase();
            userProfile = courseDB.getUserProfile();
            if (userProfile != null) {
                SharedPreferences prefs = getSharedPreferences(
                        getPackageName(), Context.MODE_PRIVATE);
                String cachedPrivacy = prefs.getString("MY_PRIVACY", null);
                if (AppHelper.isValidString(cachedPrivacy))
                    userProfile.setPrivacymode(cachedPrivacy);
                if (userProfile.getUser_rank() != null && !userProfile.getUser_rank().equalsIgnoreCase("")) {

                    showProgress = false;
                }
                populateViews();

            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (courseDB != null) {
                courseDB.finishTransaction();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isEditable)
            openEditor(false);
        else
            finish();
    }

    /**
     * Copies the shared profile into the header: name, circular picture, phone, email and
     * location. It also records the id, name and picture URL the chat button sends. Any exception,
     * including a non-numeric privacy mode in applyProfileData, is only logged, so the header may
     * be partly filled.
     */
    private void populateViews() {
        try {
            if (userProfile != null) {
                String firstName = userProfile.getFirstname();
                String lastName = userProfile.getLastname();
                usernameView.setText(firstName + " " + lastName);
                AppPreferences.loadCircularImage(userProfile.getPicture_uri(), profileImageView, activity, R.drawable.user_icon_128);
                userFullName = userProfile.getFirstname() + " " + userProfile.getLastname();
                // userId is set before updateActionVisibility at the end of this method, so the
                // own-profile check uses the loaded profile's id.
                userId = userProfile.getUserid();
                pictureUri = userProfile.getPicture_uri();
                if (AppHelper.isValidString(userProfile.getPhone()))
                    mobileView.setText("+" + userProfile.getPhone());
                emailView.setText(userProfile.getEmail());
                String location = userProfile.getLocation();
                locationView.setText((!AppHelper.isValidString(location)) ? "" : location);
                applyProfileData();
                // The points fragment exists only after setupViewPager. When it does, it gets the
                // new profile and reloads its points without a pager rebuild.
                if (profileFragment != null) {
                    profileFragment.profileDetails = userProfile;
                    profileFragment.loadPoints();
                }
                updateActionVisibility();
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Finishes this instance and starts ProfileActivityNewCopy with the isEditable extra.
     * Analytics events are sent only when entering edit mode. Callers must not rely on this screen
     * staying open.
     */
    public void openEditor(boolean canEdit) {
        if (canEdit) {
            JSONObject object = AppHelper.buildDeviceJson(this);
            MlearningApplication.getInstance().handleEvent(QgEventKeys.profileEditScreen, object);
            MlearningApplication.getInstance().trackScreenView(GaEventKeys.profileEditScreen);
        }
        Intent i = new Intent(activity, ProfileActivityNewCopy.class);
        i.putExtra("isEditable", canEdit);
        finish();
        startActivity(i);
    }

    /**
     * A privacy position change from the fragment marks the form dirty and stores the value that
     * saveProfile sends as "modetype".
     */
    @Override
    public void onPositionChanged(int privacyMode) {
        hasChanges = true;
        this.privacyMode = privacyMode;
    }

    @Override
    public void onFieldsLoaded(ArrayList<MobileField> mobileFields) {
        hasChanges = true;
        this.mobileFields = mobileFields;
    }

    /**
     * Builds the Change Photo popup once and shows it on each tap. The camera item handles
     * permissions inside openCamera via SecurityException. The gallery item checks storage
     * permission itself on API 23 and above.
     */
    public void showImagePickerMenu() {
        final PopupMenu micMenu = new PopupMenu(activity, changePhotoView);
        micMenu.getMenuInflater().inflate(R.menu.profile_image_menu, micMenu.getMenu());
        micMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.camera:
                        openCamera();
                        break;
                    case R.id.gallery:
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestStoragePermission();
                            } else {
                                openGallery();
                            }
                        } else {
                            openGallery();
                        }
                        break;
                }
                return true;
            }
        });
        changePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                micMenu.show();
            }
        });
    }

    private void openCamera() {
        // Does nothing when no app can handle image capture. A full-size image is requested by
        // inserting an empty MediaStore entry and passing its URI as EXTRA_OUTPUT.
        if (isCameraAvailable()) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "profileimg.png");
                values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
                cameraUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, REQUEST_CAMERA);
            } catch (SecurityException se) {
                requestCameraPermissions();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private void openGallery() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * collectMissingPermission's return value decides whether a placeholder is added to
     * deniedPermissions. The message and icons are then chosen from what permissionsToRequest ends
     * up holding. Both permissions use two icons. A single permission uses one icon and leaves the
     * second slot at 0.
     */
    private void requestCameraPermissions() {
        permissionsToRequest = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        String message = "";
        int[] resIds = new int[2];
        if (!AppPreferences.collectMissingPermission(permissionsToRequest, Manifest.permission.CAMERA, activity)) {
            deniedPermissions.add("");
        }
        if (!AppPreferences.collectMissingPermission(permissionsToRequest, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
            deniedPermissions.add("");
        }

        if (permissionsToRequest.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && permissionsToRequest.contains(Manifest.permission.CAMERA)) {
            message = getString(R.string.change_profile_permission_storage_camera_message);
            resIds[0] = R.drawable.permission_cam;
            resIds[1] = R.drawable.permission_storage;
        } else if (permissionsToRequest.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message = getString(R.string.change_profile_permission_storage_message);
            resIds[0] = R.drawable.permission_storage;
        } else if (permissionsToRequest.contains(Manifest.permission.CAMERA)) {
            message = getString(R.string.change_profile_permission_camera_message);
            resIds[0] = R.drawable.permission_cam;
        }

        View.OnClickListener positiveListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The system request is made only on Android M and later. On earlier versions the
                // positive button just closes the dialog.
                permissionDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                            REQUEST_CAMERA_PERMISSIONS);
                }
            }
        };

        View.OnClickListener negativeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        };

        permissionDialog = new PermissionDialog(activity, message, resIds,
                positiveListener, negativeListener);
        permissionDialog.show();
    }

    /**
     * Same flow as requestCameraPermissions, but for storage only. Its result comes back under
     * REQUEST_STORAGE_PERMISSION and reopens the gallery.
     */
    private void requestStoragePermission() {
        permissionsToRequest = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        String message = "";
        int[] resIds = new int[2];
        if (!AppPreferences.collectMissingPermission(permissionsToRequest, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
            deniedPermissions.add("");
        }
        if (permissionsToRequest.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message = getString(R.string.camera_message);
            resIds[0] = R.drawable.permission_storage;
        }

        View.OnClickListener positiveListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                            REQUEST_STORAGE_PERMISSION);
                }
            }
        };

        View.OnClickListener negativeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        };

        permissionDialog = new PermissionDialog(activity, message, resIds,
                positiveListener, negativeListener);
        permissionDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSIONS: {
                // Every expected permission starts at 0, which equals
                // PackageManager.PERMISSION_GRANTED, and the returned results then overwrite them.
                // For example, if only CAMERA was requested and granted, storage keeps 0 and the
                // camera opens.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, 0);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    // Any denial closes the explanation dialog, opens this app's system settings
                    // page and asks the user, in a toast, to grant access there.
                    permissionDialog.dismiss();
                    Intent i = new Intent();
                    i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                    Toast.makeText(activity, getString(R.string.storage_camera_permission_ask), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_STORAGE_PERMISSION: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    permissionDialog.dismiss();
                    Intent i = new Intent();
                    i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                    Toast.makeText(activity, getString(R.string.storage_camera_permission_ask), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Only a positive answer is cached. While no camera app is found, every call queries the
     * package manager again.
     */
    private boolean isCameraAvailable() {
        if (cameraAvailable) {
            return true;
        } else {
            PackageManager pm = getPackageManager();
            cameraAvailable = pm.queryIntentActivities(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            return cameraAvailable;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fromCamera is set for any camera result, but cropping starts only on RESULT_OK with a
        // capture URI. A null URI shows a "camera not supported" toast.
        if (requestCode == REQUEST_CAMERA) {
            fromCamera = true;
            if (resultCode == Activity.RESULT_OK) {
                if (cameraUri != null) {
                    startCrop(cameraUri);

                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.camera_isnot_support),
                            Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == 203) {
            if (resultCode == Activity.RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (fromCamera) {
                    // For a camera shot the decode runs on the main thread, reading the path just
                    // stored in the application object. The bitmap is saved to MediaStore so Glide
                    // can load it from a content URI.
                    handleImageUri(result.getUri());
                    selectedBitmap = decodeScaledBitmap(app.getUserIdValue());
                    AppPreferences.setProfileUpdate(activity, true);
                    loadProfileImage(bitmapToUri(selectedBitmap).toString());
                } else {
                    String profileImage = handleImageUri(result.getUri());
                    try {
                        // For a gallery pick, decoding happens in ProfileImageLoadTask behind a
                        // progress dialog. The task reads the stored path itself, not its
                        // parameter.
                        new ProfileImageLoadTask().execute("" + profileImage);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Any other successful result is treated as a gallery pick: its data URI is cropped,
            // and fromCamera is cleared so the crop result takes the background-decode path.
            fromCamera = false;
            cameraUri = data.getData();
            startCrop(cameraUri);
        }
    }

    private void startCrop(Uri imageUri) {
        // Opens the crop screen with guidelines and a free aspect ratio. Its result returns to
        // onActivityResult.
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(false).start(this);
    }

    /**
     * Marks the form dirty and stores the cropped file path in the application object and in
     * MlearningApplication.instance.userId. saveProfile and the decode steps read the path from
     * there.
     */
    public String handleImageUri(Uri photoUri) {
        hasChanges = true;
        app.setUserId(photoUri.getPath());
        MlearningApplication.instance.userId = app.getUserIdValue();
        return "" + 0;
    }

    /**
     * Returns null for a null path or on any exception. Otherwise it decodes the file at
     * inSampleSize 2, which halves each side, so 4000x3000 becomes 2000x1500, then rotates the
     * bitmap by its EXIF orientation.
     */
    public Bitmap decodeScaledBitmap(String photoUri) {

        if (photoUri == null)
            return null;

        try {
            final int THUMBNAIL_SIZE = 70;

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;

            while (true) {
                if (width_tmp / 2 < THUMBNAIL_SIZE
                        || height_tmp / 2 < THUMBNAIL_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(photoUri, o2);

            ExifInterface ei = new ExifInterface(photoUri);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotate = 0;
            // Only the 90, 180 and 270 degree orientation tags cause rotation. Every other tag,
            // including flips, leaves rotate at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // A copy is made through the rotation matrix. For example, ROTATE_90 turns a 2000x1500
            // bitmap into 1500x2000, and a rotation of 0 keeps the same size.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Inserts the bitmap into the device's image store under the title "Title" and parses the
     * returned content URI string, which loadProfileImage then loads.
     */
    public Uri bitmapToUri(Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Updates the cached database profile with the "modetype" and "ambition" keys found in the
     * parameters. It writes MY_PRIVACY to preferences and saves the profile again with flag "F".
     * When no cached profile exists, nothing is written.
     */
    protected void savePrivacySettings(final HashMap<String, String> profileParams) {
        CourseDatabase courseDB = null;
        try {
            courseDB = new CourseDatabase(getApplicationContext());
            courseDB.openWritableDatabase();
            UserProfileDetailsPojo profileData = courseDB.getUserProfile();
            if (profileData != null) {
                //update the current profile object with the new values
                courseDB.clearUserProfile();
                for (Map.Entry<String, String> each : profileParams.entrySet()
                ) {
                    if (each.getKey().equalsIgnoreCase("modetype"))
                        profileData.setPrivacymode(each.getValue());
                    if (each.getKey().equalsIgnoreCase("ambition"))
                        profileData.setAmbition(each.getValue());
                }
                SharedPreferences prefs = activity
                        .getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                // The preference is written only when the shared userProfile has a valid privacy
                // mode. The value stored is the updated one from profileData.
                if (AppHelper.isValidString(userProfile.getPrivacymode()))
                    editor.putString("MY_PRIVACY", profileData.getPrivacymode());
                editor.apply();
                courseDB.saveUserProfile(profileData, "F");

            }


        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (courseDB != null) {
                courseDB.finishTransaction();
            }
        }
    }

    /**
     * Takes the picture URL and numeric privacy mode from the shared profile. For example, "2"
     * gives privacyMode 2. A non-numeric value throws, and populateViews catches it.
     */
    private void applyProfileData() {
        userProfile.getTotal_point();
        String privacy = userProfile.getPrivacymode();
        pictureUri = userProfile.getPicture_uri();
        if (AppHelper.isValidString(privacy))
            privacyMode = Integer.parseInt(privacy);
        loadProfileImage(pictureUri);
    }

    /**
     * A non-blank path is loaded as a center-cropped circular image. A null or blank path goes
     * through a plain Glide load, which leaves the user icon placeholder or error image in the
     * view.
     */
    private void loadProfileImage(final String imagePath) {
        if (imagePath != null && !imagePath.trim().isEmpty())
            Glide.with(activity).load(imagePath).asBitmap().centerCrop().placeholder(R.drawable.user_icon_128).error(R.drawable.user_icon_128).into(new BitmapImageViewTarget(profileImageView) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                    drawable.setCircular(true);
                    profileImageView.setImageDrawable(drawable);
                }
            });
        else
            Glide.with(activity).load(imagePath).placeholder(R.drawable.user_icon_128).error(R.drawable.user_icon_128).into(profileImageView);
    }

    private void doNothing() {
    }


    /**
     * In the background it copies manager flag, user id and privacy mode into preferences, hands
     * the profile to the application and replaces the database cache with flag "T". It then
     * redraws the header on the main thread.
     */
    private class ProfileSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            AppHelper.noOp(userProfile.getUserid(), userProfile.getEmail(), userProfile.getFirstname(), userProfile.getLastname(), userProfile.getDesignation(), userProfile.getDepartment(), activity);
            SharedPreferences prefs = activity
                    .getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            // The manager flag is trimmed before storing. Empty or missing values leave the
            // existing preference entries untouched.
            if (AppHelper.isValidString(userProfile.getIs_manager()))
                editor.putString("ISMANAGER", userProfile.getIs_manager().trim());
            if (AppHelper.isValidString(userProfile.getUserid()))
                editor.putString("MYUSER_ID", userProfile.getUserid());
            if (AppHelper.isValidString(userProfile.getPrivacymode()))
                editor.putString("MY_PRIVACY", userProfile.getPrivacymode());
            editor.apply();
            MlearningApplication.instance.setUserProfile(userProfile);

            CourseDatabase courseDB = null;
            try {
                courseDB = new CourseDatabase(activity);
                courseDB.openWritableDatabase();
                // The cached row is cleared only when there is a profile to replace it with, so a
                // null profile keeps the old cache.
                if (userProfile != null) {
                    courseDB.clearUserProfile();
                    courseDB.saveUserProfile(userProfile, "T");
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (courseDB != null) {
                    courseDB.finishTransaction();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            populateViews();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * The progress dialog is built with the task and shown in onPreExecute. The bitmap is decoded
     * from the stored path in the background. loadFailed is set only by an exception. A null
     * decode leaves both loadFailed and loadedBitmap unset, so only the dialog closes.
     */
    private class ProfileImageLoadTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog = new ProgressDialog(activity);
        boolean loadFailed = false;
        Bitmap loadedBitmap;

        @Override
        protected Void doInBackground(String... params) {
            try {
                String imagePath = app.getUserIdValue();
                Bitmap image = decodeScaledBitmap(imagePath);
                if (image != null) {
                    // On success the shared profile's picture URL becomes the local file path,
                    // before any upload.
                    userProfile.setPicture_uri(app.getUserIdValue());
                    loadedBitmap = image;
                }
            } catch (Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                loadFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            if (loadFailed) {
                Toast.makeText(activity, getString(R.string.not_support_image), Toast.LENGTH_SHORT).show();
                loadFailed = false;
            } else if (loadedBitmap != null) {
                selectedBitmap = loadedBitmap;
                AppPreferences.setProfileUpdate(activity, true);
                // The decoded bitmap is saved to the image store and shown from there. The pending
                // photo flag makes an offline save ask for a connection.
                loadProfileImage(bitmapToUri(loadedBitmap).toString());
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.loading_image));
            progressDialog.show();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, where index i of each belongs to page i.
     * setupViewPager adds all pages before the adapter is attached to the pager.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> pageTitles = new ArrayList<String>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addPage(Fragment aFragment, String pageTitle) {
            fragments.add(aFragment);
            pageTitles.add(pageTitle);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }
}
