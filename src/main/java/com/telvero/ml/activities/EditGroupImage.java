/*
 * Lets the user replace a chat group's icon. A popup on the toolbar's edit icon offers camera or
 * gallery, and the chosen picture goes through a cropper. The cropped picture is decoded with its
 * EXIF rotation applied and saved back to the media store; the save icon then uploads that file to
 * S3 and posts the group details to the server. Results arrive in onActivityResult under request
 * codes 11 (camera), 203 (crop) and any other code (gallery pick), and permission answers arrive
 * under 111 (camera and storage) and 112 (storage). State passes between steps through fields:
 * imageUri marks a cropped image as ready, and selectedImagePath holds its file path.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AwsS3Manager;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.FilePathUtils;
import com.telvero.ml.utils.RequestBodyFactory;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditGroupImage extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    private ImageView groupImageView;
    private List<String> permissionNotes;
    private List<String> requiredPermissions;
    private ImageView editImageView;
    private Dialog permissionDialog;
    private MlearningApplication app;
    /**
     * Holds the camera output URI from openCamera, and is overwritten with the gallery pick URI;
     * either one is handed to the cropper.
     */
    Uri cameraImageUri = null;
    private Cursor cursor = null;
    private boolean fromCamera;
    private String selectedImagePath;
    private TransferUtility transferUtility;
    private String userId;
    private String groupId;
    private AmazonS3 s3Client;
    /**
     * Set only by saveBitmapToUri, so a non-null value means a cropped image is ready to upload.
     */
    private Uri imageUri;
    private String newGroupImage;
    private Toolbar toolbar;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_image);
        activity = this;

        userId = AppPreferences.getPrefOrEmpty("USER_ID_ENGAGEMENT");
        transferUtility = AwsS3Manager.getTransferUtility(activity);
        app = (MlearningApplication) getApplication();

        toolbar=(Toolbar)findViewById(R.id.toolbar_edit_group_image);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
        groupImageView = (ImageView) findViewById(R.id.group_img);
        // Must run after setupToolbar, which assigns editImageView; the popup anchors to that view
        // and its click listener is set on it.
        setupImageMenu();
        // Shows the icon the caller passed in; without this extra the image view keeps what the
        // layout gives it.
        if (getIntent().hasExtra("NEW_GROUP_IMAGE")) {
            newGroupImage = getIntent().getStringExtra("NEW_GROUP_IMAGE");
            loadGroupIcon(newGroupImage);
        }
        // Without this extra groupId stays null, and uploadGroupIcon then returns at once, so
        // saving does nothing.
        if (getIntent().hasExtra("USER_GROUP_ID")) {
            groupId = getIntent().getStringExtra("USER_GROUP_ID");
        }

    }

    private void setupToolbar(Toolbar toolbar) {
        LinearLayout layoutBack = (LinearLayout) toolbar.findViewById(R.id.ll_back);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editImageView = (ImageView) toolbar.findViewById(R.id.iv_edit_group_image);

        // The save icon uploads only with a network connection and a cropped image present;
        // otherwise it shows a toast and does nothing else.
        ImageView save = (ImageView) toolbar.findViewById(R.id.iv_share);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppHelper.isNetworkAvailable(activity)) {
                    if (imageUri != null) {
                        uploadGroupIcon(groupId, false);
                    } else {
                        MlearningUtils.showToast(EditGroupImage.this, getString(R.string.please_select_image));
                    }

                } else {
                    MlearningUtils.showToast(EditGroupImage.this, getString(com.comviva.palmleaf.R.string.network_activity_no_connectivity));
                }
            }
        });
    }

    public void setupImageMenu() {

        final PopupMenu popupMenu = new PopupMenu(activity, editImageView);
        popupMenu.getMenuInflater().inflate(R.menu.group_image_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @TargetApi(23)
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.camera:
                        openCamera();
                        break;

                    case R.id.gallery:
                        // Below API 23 the gallery opens directly; the camera path checks nothing
                        // up front and instead reacts to a SecurityException in openCamera.
                        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestStoragePermission();
                        } else {
                            openGallery();
                        }

                        break;
                }
                return true;
            }
        });
        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });

    }

    private void loadGroupIcon(String iconPath) {
        // The group_default drawable shows while loading and also replaces a path that fails to
        // load.
        Glide.with(this).load(iconPath).placeholder(R.drawable.group_default).error(R.drawable.group_default).into(groupImageView);

    }

    /**
     * This listener is only attached when isRemoveIcon is false. Only COMPLETED calls
     * saveGroupDetails. Errors, FAILED and CANCELED hide the progress dialog; progress is ignored,
     * so a failed upload never calls saveGroupDetails.
     */
    private class GroupIconUploadListener implements TransferListener {

        /**
         * Passed through unchanged to saveGroupDetails once the upload completes.
         */
        private boolean isRemoveIcon;
        private String fileName;

        public GroupIconUploadListener(boolean isRemoveIcon, String fileName) {
            this.isRemoveIcon = isRemoveIcon;
            this.fileName = fileName;
        }

        @Override
        public void onError(int id, Exception ex) {
            AppPreferences.hideProgressDialog(activity);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}

        @Override
        public void onStateChanged(int id, TransferState state) {
            if (state == TransferState.COMPLETED) {
                // Stores the transfer id, not a path, under this key; the progress dialog stays up
                // until saveGroupDetails's callbacks hide it.
                AppPreferences.setPrefInt("GROUP_ICON_PATH", id);
                Toast.makeText(activity, "Uploaded", Toast.LENGTH_SHORT).show();
                saveGroupDetails(isRemoveIcon, fileName);

            } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
                AppPreferences.hideProgressDialog(activity);
                MlearningUtils.showToast(activity, getString(R.string.something_wrong_msg));
            }
        }
    }

    private void uploadGroupIcon(String groupId, boolean isRemoveIcon) {
        // Returns before the progress dialog is shown, so a missing group id gives no feedback.
        if (groupId == null || groupId.isEmpty()) {
            return;
        }
        // With no image set, selectedImagePath keeps any earlier value, null on first use, and the
        // null check below then stops the upload.
        if (imageUri != null) {
            String mimeType = activity.getContentResolver().getType(imageUri);
            selectedImagePath = FilePathUtils.getPath(activity, imageUri);
        }


        AppPreferences.showProgressDialog(activity, "");
        if (selectedImagePath == null) {
            AppPreferences.hideProgressDialog(activity);
            Toast.makeText(this, "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show();
            return;
        }

        File file = new File(selectedImagePath);
        String fileName = file.getName();
        // For example, userId "u1" and file "IMG_1.jpg" give the key
        // "engagement/chat/group_icons/u1/IMG_1.jpg", stored in the bucket named by the lowercased
        // company identifier.
        String keyDownloadObject = "engagement/chat/group_icons/" + userId + "/" + fileName;
        // The upload runs in the background with a public-read ACL; this method returns before it
        // finishes.
        TransferObserver transferObserver = transferUtility.upload(AppPreferences.getCompIdentifier(activity).toLowerCase(), keyDownloadObject, file, CannedAccessControlList.PublicRead);
        if (!isRemoveIcon) {
            transferObserver.setTransferListener(new GroupIconUploadListener(isRemoveIcon, fileName));
        } else {
            s3Client = AwsS3Manager.getS3Client();
            s3Client.deleteObject(new DeleteObjectRequest(AppPreferences.getCompIdentifier(activity).toLowerCase(), keyDownloadObject));
            saveGroupDetails(isRemoveIcon, fileName);
        }

    }

    private void saveGroupDetails(boolean isRemoveIcon, String fileName) {
        // Every field goes as a text part of a multipart request.
        Map<String, RequestBody> partMap = new HashMap<>();
        partMap.put("groupId", RequestBodyFactory.getInstance().createTextBody(groupId));
        // The icon part is left out when fileName is null; groupId and isRemoveIcon are always
        // sent.
        if (fileName != null) {
            partMap.put("icon", RequestBodyFactory.getInstance().createTextBody(fileName));
        }
        partMap.put("isRemoveIcon", RequestBodyFactory.getInstance().createTextBody(String.valueOf(isRemoveIcon)));

        String url = ApiUrls.getInstance().groupV2Url;
        // The configured URL is split: its parent path becomes the Retrofit base URL and its last
        // segment the endpoint passed to updateGroupDetails.
        ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url)).create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.updateGroupDetails(MlearningUtils.getFileName(url), null, partMap);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);
                // Both 200 and 204 count as success.
                if (response.code() == 200 || response.code() == 204) {
                    try {

                        // A 204 carries no body, so body() is null here and no message is shown.
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent();
                        // Hands the local file path, not the S3 key, back to the caller as the new
                        // icon.
                        intent.putExtra("NEW_GROUP_IMAGE", selectedImagePath);
                        setResult(RESULT_OK, intent);
                        finish();
                        // Clears the user id cached on the application object, through both the
                        // setter and the static instance.
                        app.setUserId(null);
                        MlearningApplication.instance.userId = null;

                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                        Toast.makeText(activity, response.toString(), Toast.LENGTH_SHORT).show();
                        AppLog.logError("Data parsing error");
                    }
                } else if (response.code() == 401) {
                    AppHelper.showUserStatusDialog(activity, "deleted");

                } else {
                    AppHelper.showResponseMessage(response.errorBody(), activity);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                MlearningUtils.showToast(activity, getString(R.string.something_wrong_msg));
                AppLog.logDebug(call.toString());
                finish();
            }
        });
    }

    private void openCamera() {
        try {
            // Inserts an empty media store row first, to obtain a content URI for the camera to
            // write the photo into.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "group_img.png");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(cameraIntent, 11);
        } catch (SecurityException se) {
            requestCameraPermissions();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestStoragePermission() {
        requiredPermissions = new ArrayList<>();
        permissionNotes = new ArrayList<>();
        String askMessage = "";
        int[] iconsArray = new int[2];
        if (!addPermissionIfDenied(requiredPermissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionNotes.add("");
        }

        if (requiredPermissions.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Only the first icon slot is filled; the second stays 0.
            askMessage += getString(R.string.camera_message);
            iconsArray[0] = R.drawable.permission_storage;
        }
        View.OnClickListener allowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                if (Build.VERSION.SDK_INT >= 23) {
                    // Code 112 routes the answer to the branch of onRequestPermissionsResult that
                    // opens the gallery.
                    requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), 112);
                }
            }
        };
        View.OnClickListener cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
            }
        };
        permissionDialog = new PermissionDialog(activity, askMessage, iconsArray, allowClickListener, cancelClickListener);
        permissionDialog.show();
    }

    private void openGallery() {
        // The pick result comes back under code 102, which onActivityResult handles in its final
        // else branch.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 102);
    }

    @TargetApi(23)
    private void requestCameraPermissions() {
        requiredPermissions = new ArrayList<>();
        permissionNotes = new ArrayList<>();
        String askMessage = "";
        int[] iconsArray = new int[2];
        if (!addPermissionIfDenied(requiredPermissions, android.Manifest.permission.CAMERA)) {
            permissionNotes.add("");
        }
        if (!addPermissionIfDenied(requiredPermissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionNotes.add("");
        }
        // The message and icons depend on which permissions are missing; when none are, the
        // message stays empty and both icon slots stay 0.
        if (requiredPermissions.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && requiredPermissions.contains(android.Manifest.permission.CAMERA)) {
            askMessage += getString(R.string.camera_photos_message);
            iconsArray[0] = R.drawable.permission_cam;
            iconsArray[1] = R.drawable.permission_storage;
        } else if (requiredPermissions.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            askMessage += getString(R.string.camera_message);
            iconsArray[0] = R.drawable.permission_storage;
        } else if (requiredPermissions.contains(android.Manifest.permission.CAMERA)) {
            askMessage += getString(R.string.camera_pic_message);
            iconsArray[0] = R.drawable.permission_cam;
        }
        View.OnClickListener allowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), 111);
                }
            }
        };
        View.OnClickListener cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
            }
        };
        permissionDialog = new PermissionDialog(activity, askMessage, iconsArray, allowClickListener, cancelClickListener);
        permissionDialog.show();
    }

    // Adds the permission to the list when it is not granted; always reports false.
    @TargetApi(23)
    private boolean addPermissionIfDenied(List<String> requiredPermissions, String permission) {
        // Below API 23 nothing is added, since permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(permission);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the URI stored by openCamera rather than anything in data; a RESULT_OK with no
        // stored URI shows the unsupported-camera toast.
        if (requestCode == 11) {
            fromCamera = true;
            if (resultCode == RESULT_OK) {
                if (cameraImageUri != null) {
                    startCrop(cameraImageUri);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.camera_isnot_support), Toast.LENGTH_SHORT).show();
                }

            }
        } else if (requestCode == 203) {
            if (resultCode == RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri rotatedUri = result.getUri();
                // Puts the cropped file's path in the application's auth token slot; the next call
                // reads it back from there as its decode path.
                setSelectedPath(rotatedUri, activity);
                Bitmap rotatedBitmap = decodeRotatedBitmap(app.getAuthToken());
                if (rotatedBitmap == null) {
                    MlearningUtils.showToast(activity, getString(R.string.something_wrong_msg));
                    return;
                }
                groupImageView.setImageBitmap(rotatedBitmap);
                // Each saveBitmapToUri call inserts a new media store image and overwrites
                // imageUri, so the URI from the later call is the one uploaded.
                groupImageView.setImageURI(saveBitmapToUri(rotatedBitmap));
                loadGroupIcon(saveBitmapToUri(rotatedBitmap).toString());
            }
        } else {
            fromCamera = false;
            if (resultCode == RESULT_OK) {
                // Any other request code is treated as a gallery pick, and its URI replaces
                // cameraImageUri before cropping.
                cameraImageUri = data.getData();
                startCrop(cameraImageUri);
            }
        }
    }

    private void startCrop(Uri uri) {

        // Cropping is free-form with guidelines shown; the result returns to onActivityResult
        // under 203.
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(false)
                .start(EditGroupImage.this);

    }

    @Override
    public void onClick(View v) {
        // Unlike the toolbar's save listener, this path checks neither the network nor imageUri
        // before uploading.
        if (v.getId() == R.id.iv_share) {
            uploadGroupIcon(groupId, false);

        }
    }

    public String setSelectedPath(Uri info, Activity activity) {
        try {
            // Stores the URI's path component, which is the file path when the crop result is a
            // file URI.
            app.setAuthToken(info.getPath());

            MlearningApplication.instance.authToken = app.getAuthToken();
            AppLog.logDebug("cameraget Selected path name*********");
        } finally {
            // The finally block closes and clears any cursor held in the field, even if storing
            // the path throws.
            if (cursor != null) {
                cursor.close();
            }

            cursor = null;
        }
        // The returned value is always the string "0".
        return "" + 0;
    }

    public Bitmap decodeRotatedBitmap(String imagePath) {
        // A null path yields null, which the caller reports with a toast.
        if (imagePath == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            int targetH = options.outWidth;
            int targetW = options.outHeight;
            int REQUIRED_SIZE = 70;

            while (true) {


                if (targetH / 2 < REQUIRED_SIZE || targetW / 2 < REQUIRED_SIZE) {
                    break;
                }
                targetH /= 2;
                targetW /= 2;

            }

            BitmapFactory.Options options1 = new BitmapFactory.Options();
            // Decodes at half width and height; for example, a 4000x3000 file loads as 2000x1500.
            options1.inSampleSize = 2;
            Bitmap bitmap2 = BitmapFactory.decodeFile(imagePath, options1);
            ExifInterface exif = new ExifInterface(imagePath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            AppPreferences.logInfo("ExifInteface .........", "rotation =" + rotation);

            int orientation = rotation;
            AppPreferences.logInfo("orientation", orientation + "");
            Matrix matrix = new Matrix();
            int rotationAngle = 0;
            // Only the three pure rotations map to angles; every other orientation value,
            // including flips, leaves the angle at 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
            matrix.postRotate(rotationAngle);
            AppPreferences.logInfo("in orientation", orientation + "");
            // With ROTATE_90, a 2000x1500 decode becomes a 1500x2000 bitmap; any exception,
            // including a failed decode that leaves bitmap2 null, ends in a null return.
            bitmap = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
        } catch (Exception e) {
        }

        return bitmap;
    }

    public Uri saveBitmapToUri(Bitmap bmp) {
        ByteArrayOutputStream bytes =
                new ByteArrayOutputStream();
        // Inserts the bitmap as a new media store image titled "Title" and returns its content URI
        // as a string.
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, "Title", null);
        // The parsed URI becomes the shared imageUri that the save button checks and
        // uploadGroupIcon resolves to a file path.
        imageUri = Uri.parse(path);
        return imageUri;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // Both permissions default to granted, because only denied ones were requested;
                // for example, with the camera already granted, a request for storage alone still
                // sees the camera as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    // Any denial opens this app's system settings page and shows a toast about the
                    // needed permissions.
                    permissionDialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    Toast.makeText(activity, getString(R.string.storage_camera_permission_ask), Toast.LENGTH_SHORT).show();

                }
            }
            break;
            case 112: {
                // Same defaulting as above, for storage alone; once granted, the gallery opens.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    permissionDialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    Toast.makeText(activity, getString(R.string.storage_camera_permission_ask), Toast.LENGTH_SHORT).show();

                }
            }
            break;
            default:
                // Request codes other than 111 and 112 go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
