/*
 * Shows a set of approval requests as swipeable pages, each an ApprovalDetailFragment2 in a
 * ViewPager, and submits the user's decision on a request together with the device location. The
 * requests come either from intent extras or, when those are absent, from a server fetch by
 * request id that builds the pages once the response arrives. A page reports an action through
 * onContentReady, which starts a chain: location permission, then location settings, then one
 * location fix with reverse geocoding, then the approval POST. A successful POST broadcasts
 * "remove_fragment_intent", which this activity's own receiver uses to drop the finished page. The
 * action details are kept in fields between these steps because each step is asynchronous.
 */
package com.telvero.ml.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters2.StatePagerAdapter;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.fragments2.ApprovalDetailFragment2;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.listeners.ContentListener;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.vo.approvalprf.ApprovalPRF;
import com.telvero.ml.vo.approvalprf.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the ContentListener for its pages. The fragments list is shared by setupViewPager, the
 * fetch callback and the removal receiver.
 */
public class ApprovalRequestDescription_V2_Activity extends BaseActivity implements ContentListener {
    private Activity activity;

    private GoogleApiClient apiClient;
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Null until filled from extras or from the fetch response; null means no pages are built in
     * onCreate.
     */
    private List<Request> requests;
    private StatePagerAdapter adapter;
    private int listIndex;
    private String approvalType;
    private String onUpdateUrl;
    private ViewPager viewPager;
    private int approvalFragPos;
    /**
     * actionCode, requestId, requestUrl and fragPosToRemove are stored by onContentReady and read
     * later by submitApproval, after the permission, settings and location callbacks have run.
     */
    private int actionCode;
    private String requestId;
    private String requestUrl;
    private int fragPosToRemove;
    private ArrayList<ApprovalDetailFragment2> fragments;
    private Dialog permissionDialog;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 112;
    private double longitude;
    private double latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Both receivers are registered before anything else runs, so a removal broadcast or a
        // provider change is caught for the whole life of the screen; onDestroy unregisters them.
        activity.registerReceiver(removeFragmentReceiver, new IntentFilter("remove_fragment_intent"));
        registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        initApiClient();
        // If the intent has no extras, getExtras returns null and the exception is caught here.
        // The fields then keep their defaults, so requests stays null and the fetch path below is
        // taken.
        try {
            Bundle extras = getIntent().getExtras();
            listIndex = extras.getInt("list_index");
            requests = (List<Request>) extras.getSerializable("approval_list");
            approvalType = extras.getString("approval_type");
            onUpdateUrl = extras.getString("onUpdateUrl");
            approvalFragPos = extras.getInt("approval_frag_pos");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The layout must be set before bindViews, because findViewById only finds views after
        // setContentView.
        setContentView(R.layout.activity_approval_request_desc);
        bindViews();
        // With no list in the extras, the pages come from the server instead. setupViewPager below
        // then does nothing, and the fetch callback builds the adapter itself.
        if (requests == null) {
            onUpdateUrl = getIntent().getStringExtra("onUpdateUrl");
            if (getIntent().hasExtra("request_id")) {
                fetchApprovals(getIntent().getStringExtra("request_id"), getIntent().getStringExtra("getRequestUrl"));

            }

        }
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the requests for one id and rebuilds the pager from the response. The progress dialog
     * shown here is hidden in both callbacks.
     */
    private void fetchApprovals(String requestId, String getRequestUrl) {
        AppLog.logDebug(getRequestUrl);
        AppPreferences.showProgressDialog(activity, "");
        // The Retrofit base comes from MlearningUtils.getParentPath of the URL as received, and
        // the endpoint comes from getFileName of the URL after any query is appended.
        ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(getRequestUrl)).create(ApiInterface.class);
        Call<JsonObject> call;

        // An empty id fetches the URL unchanged. Otherwise the id is added as a query parameter.
        // For example, "base/list" becomes "base/list?requestId=42", and "base/list?type=a"
        // becomes "base/list?type=a&requestId=42". A URL that already contains "requestId" is left
        // as it is.
        if (requestId.isEmpty()) {
            call = apiInterface.getManagerApprovalsDataDirect(MlearningUtils.getFileName(getRequestUrl));
        } else {
            if (getRequestUrl.contains("?")) {
                if (!getRequestUrl.contains("requestId"))
                    getRequestUrl += "&requestId=" + requestId;
            } else {
                getRequestUrl += "?requestId=" + requestId;
            }
            call = apiInterface.getManagerApprovalsDataDirect(MlearningUtils.getFileName(getRequestUrl));
        }

        call.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);

                if (response != null && response.body() != null && response.code() == 200) {
                    try {
                        // Both fields are read with optInt, so a missing viewType or totalCount
                        // counts as 0.
                        JSONObject data = new JSONObject(response.body().toString()).getJSONObject("data");
                        int viewType = data.optInt("viewType"), totalCount = data.optInt("totalCount");

                        // Only the description view types are shown as pages here
                        if (viewType != 1004 && (viewType == 1005 || viewType == 1008)) {

                            // The same body is parsed a second time with Gson into typed objects
                            // so the Request items can be passed to the fragments as Serializable.
                            ApprovalPRF prf = new Gson().fromJson(response.body(), ApprovalPRF.class);

                            ApprovalRequestDescription_V2_Activity.this.requests = new ArrayList<>();
                            if (prf.getData().getRequests().size() > 0) {
                                ApprovalRequestDescription_V2_Activity.this.requests.clear();//clear the old requests .
                                ApprovalRequestDescription_V2_Activity.this.requests = prf.getData().getRequests();
                            }

                            String onUpdate = prf.getData().getOnUpdate();
                            // These pages get the onUpdate URL from the response rather than the
                            // one from the intent. They get no "approval_frag_pos", and the pager
                            // is not moved to listIndex.
                            fragments = new ArrayList<>();

                            for (int i = 0; i < requests.size(); i++) {
                                ApprovalDetailFragment2 descriptionFragment = ApprovalDetailFragment2.newInstance();
                                Bundle bundle = new Bundle();
                                // Each page stores its original index as "approval_dec_frag_pos".
                                // The removal receiver matches on that value later.
                                bundle.putSerializable("approval_data", requests.get(i));
                                bundle.putInt("approval_dec_frag_pos", i);
                                bundle.putInt("list_index", listIndex);
                                bundle.putString("approval_type", approvalType);
                                bundle.putString("onUpdateUrl", onUpdate);
                                descriptionFragment.setArguments(bundle);
                                fragments.add(descriptionFragment);
                            }

                            adapter = new StatePagerAdapter(getSupportFragmentManager(), fragments, activity);
                            viewPager.setAdapter(adapter);
                        }

                        // A count of 0 closes the screen even if pages were just built. When the
                        // "CALLED_FROM_FCM" preference is set, the main drawer is opened so the
                        // user does not fall out of the app.
                        if (totalCount == 0) {
                            finish();
                            if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM"))
                                startActivity(new Intent(activity, MainDrawerActivity.class));
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (response != null &&
                        response.code() == 401) {
                    // A 401 response logs the user out through AppHelper instead of showing an
                    // error.
                    AppHelper.logout((Context) ApprovalRequestDescription_V2_Activity.this.activity);
                } else {
                    try {
                        // Any other status shows the raw error body text as a toast.
                        if (response.errorBody() != null)
                            Toast.makeText(activity, response.errorBody().string(), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                ThrowableExtension.printStackTrace(t);
                Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Watches provider changes. If GPS is switched off while a location listener is still waiting
     * for a fix (a non-null locationListener), the settings check runs again so the user is asked
     * to turn location back on.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager lm_ = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean isGpsProviderEnabled_ = lm_.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isGpsProviderEnabled_ && locationListener != null) {
                    checkLocationSettings();
                }
            }
        }
    };

    /**
     * Removes the page whose stored "approval_dec_frag_pos" equals the broadcast position.
     * Matching on the argument rather than the list index keeps removals correct after earlier
     * ones. For example, with pages 0, 1 and 2, removing 1 leaves [0, 2], and a later removal of 2
     * finds it at list index 1.
     */
    private BroadcastReceiver removeFragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Post onclick actions
                int posToRemove = intent.getIntExtra("frag_pos_to_remove", 0);
                for (int i = 0; i < fragments.size(); i++) {
                    Bundle args = fragments.get(i).getArguments();
                    if (args != null && args.getInt("approval_dec_frag_pos") == posToRemove) {
                        fragments.remove(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate, so unregistering here pairs with that.
        if (removeFragmentReceiver != null)
            activity.unregisterReceiver(removeFragmentReceiver);
        if (locationReceiver != null)
            unregisterReceiver(locationReceiver);
        // Drops a pending location request, so a late fix cannot call submitApproval after the
        // screen is gone.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Builds a client limited to LocationServices and connects it once; checkLocationSettings
     * passes this client to the settings API.
     */
    private void initApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds one page per request from the intent data, then opens the pager on listIndex, the
     * item the user came from. It does nothing when requests is null.
     */
    private void setupViewPager() {

        if (requests != null) {

            fragments = new ArrayList<>();

            for (int i = 0; i < requests.size(); i++) {
                ApprovalDetailFragment2 descriptionFragment = ApprovalDetailFragment2.newInstance();
                Bundle bundle = new Bundle();
                bundle.putSerializable("approval_data", requests.get(i));
                bundle.putInt("approval_dec_frag_pos", i);
                // Only pages built here carry the list screen's "approval_frag_pos".
                // submitApproval sends the activity's own field value in the broadcast.
                bundle.putInt("approval_frag_pos", approvalFragPos);
                bundle.putInt("list_index", listIndex);
                bundle.putString("approval_type", approvalType);
                bundle.putString("onUpdateUrl", onUpdateUrl);
                descriptionFragment.setArguments(bundle);
                fragments.add(descriptionFragment);
            }

            adapter = new StatePagerAdapter(getSupportFragmentManager(), fragments, activity);
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(adapter);//Setting the adapter
            viewPager.setCurrentItem(listIndex);
        }
    }

    private void bindViews() {
        // The close control is looked up as a RelativeLayout; tapping it only finishes the
        // activity.
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.llClose);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * First step after a page action. If fine location is missing, it explains why in a
     * PermissionDialog and asks for it. Otherwise it goes straight to checkLocationSettings.
     */
    private void checkLocationPermission() {

        final List<String> missingPermissions = new ArrayList<>();
        // The message is built as the for_completing_action_ text, then the app name, then
        // requires_permission, and access_location is appended below when that permission is the
        // one missing.
        String toastMessage = getString(R.string.for_completing_action_) +
                AppHelper.getAppName(activity) +
                getString(R.string.requires_permission);
        String permissionMsg = "";
        int[] permissionIcons = {R.drawable.ic_perm_device, 0};
        boolean isPermissionGranted;

        isPermissionGranted = addPermissionIfMissing(missingPermissions, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (!isPermissionGranted) {
            for (int i = 0; i < missingPermissions.size(); i++) {
                if (missingPermissions.get(i).equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    permissionMsg = getString(R.string.access_location);
                }
            }
        }
        if (permissionMsg.length() > 0) {
        }
        // The list only gets entries on API 23 and above (see addPermissionIfMissing), so on older
        // versions this always goes straight to the settings check.
        if (missingPermissions.size() > 0) {
            toastMessage += permissionMsg;

            final View.OnClickListener okOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    // Runtime permission requests exist only from API 23, which matches the only
                    // case where the list can be non-empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Request permissions
                        requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), permissionRequestCode);
                    }
                }
            };
            // Cancelling ends the chain, so no location is read and nothing is submitted for the
            // stored action.
            final View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    dismissPermissionDialog();
                }
            };
            permissionDialog = new PermissionDialog(activity, toastMessage, permissionIcons, okOnClickListener, cancelOnClickListener);
            permissionDialog.show();
        } else {
            checkLocationSettings();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Handles the answer to the request made from the dialog's OK button.
        if (requestCode == permissionRequestCode) {
            // The map is prefilled with GRANTED so the lookup below never returns null, which
            // would throw when unboxed for the == comparison. As a result, empty result arrays
            // count as granted, and the flow goes on to the settings check.
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            // Fill with results
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            // Check for Permissions
            Integer locationPermission = perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                // Granted continues the chain. Denied only closes any dialog that is still
                // showing, and nothing is submitted.
                checkLocationSettings();
            } else {
                dismissPermissionDialog();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void dismissPermissionDialog() {
        if (null != permissionDialog && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Adds the permission to the list when it is not held. Before API 23 permissions are granted
     * at install, so nothing is added there. TargetApi covers the call to checkSelfPermission,
     * which only runs behind the SDK check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
        return false;
    }

    /**
     * Called by a page when the user acts on a request. The values are kept in fields because the
     * rest of the chain runs in later callbacks. A second call before a fix arrives overwrites
     * them, so only the latest action is submitted.
     */
    @Override
    public void onContentReady(int actionCode, String requestId, String requestUrl, int fragPosToRemove) {

        this.actionCode = actionCode;
        this.requestId = requestId;
        this.requestUrl = requestUrl;
        this.fragPosToRemove = fragPosToRemove;
        checkLocationPermission();
    }

    /**
     * Asks Play services whether the device location settings can serve a high-accuracy request.
     * The fix is only requested once they can, either directly or after the user accepts the
     * system dialog.
     */
    private void checkLocationSettings() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Requests a 30-second interval and allows updates as often as every second. Only the
        // settings check uses this request; the actual fix comes from LocationManager.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true); //this is the key ingredient
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Request code 1 is the one onActivityResult checks for.
                            status.startResolutionForResult(activity,
                                    1);
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().

                        } catch (IntentSender.SendIntentException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        break;
                    // In this case nothing further happens, so the stored action is not submitted.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Continues only when the user accepted the settings dialog; a refusal leaves the action
        // unsubmitted.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            startLocationUpdates();
        }
    }

    /**
     * Registers one listener on both GPS and network providers. The first fix from either one is
     * used once.
     */
    private void startLocationUpdates() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Removes any earlier listener so that only one fix request is pending at a time.
            if (locationListener != null)
                locationManager.removeUpdates(locationListener);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    // The listener unregisters itself from both providers on the first fix and
                    // clears the field. This is also what the locationReceiver checks to know
                    // whether a fix is still pending.
                    locationManager.removeUpdates(locationListener);
                    locationListener = null;

                    JsonObject completedAtLocation = new JsonObject();
                    completedAtLocation.addProperty("longitude", longitude);
                    completedAtLocation.addProperty("latitude", latitude);

                    // Reverse-geocodes the fix into at most one address. On I/O failure or no
                    // match, only longitude and latitude are sent.
                    Geocoder geocoder = new Geocoder(ApprovalRequestDescription_V2_Activity.this.activity);
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    } catch (IOException ioException) {
                        ThrowableExtension.printStackTrace(ioException);
                    }

                    if (addresses != null && !addresses.isEmpty()) {
                        String address = addresses.get(0).getAddressLine(1); // If any additional address line present than only,check with max available address lines by getMaxAddressLineIndex()
                        // Each of these getters may return null; addProperty then stores a JSON
                        // null for that key.
                        String state = addresses.get(0).getAdminArea();
                        String city = addresses.get(0).getLocality();
                        String country = addresses.get(0).getCountryName();
                        completedAtLocation.addProperty("fullAddress", address);
                        completedAtLocation.addProperty("country", country);
                        completedAtLocation.addProperty("city", city);
                        completedAtLocation.addProperty("state", state);
                    }

                    submitApproval(actionCode, requestId, requestUrl, completedAtLocation);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            // A 100 ms minimum time and 0 m distance let the first available fix arrive as soon as
            // possible.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 0, locationListener);
        } catch (SecurityException e) {
            // A missing permission at this point sends the flow back to the permission check.
            checkLocationPermission();
        }
    }

    /**
     * Posts the decision as {"requestId", "actionCode", "completedAtLocation"}. The request goes
     * to the endpoint taken from the page's URL, and it reads fragPosToRemove and approvalFragPos
     * from the fields.
     */
    private void submitApproval(Integer actionCode, final String requestId, String url, JsonObject completedAtLocation) {
        AppPreferences.showProgressDialog(activity, "");

        try {
            ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url)).create(ApiInterface.class);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("requestId", requestId);
            jsonObject.addProperty("actionCode", actionCode);
            jsonObject.add("completedAtLocation", completedAtLocation);

            Call<JsonObject> call = apiInterface.sendApprovalData(MlearningUtils.getFileName(url), jsonObject);
            call.clone().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    AppPreferences.hideProgressDialog(activity);
                    if (response != null && response.isSuccessful()) {
                        // Only 200 and 201 count as done. Any other successful code does nothing
                        // visible, and the page stays.
                        if (response.code() == 200 || response.code() == 201) {
                            try {
                                // The server's "message" is shown as-is. If it is missing, the
                                // JSONException is caught before the broadcast, so the page is not
                                // removed.
                                String message = new JSONObject(response.body().toString()).getString("message");
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                                String[] requestIDs = {requestId};
                                // Post onclick actions: this screen's own receiver removes the
                                // page, the list screen's removes the request.
                                Intent broadCastIntentUpdateDes = new Intent("remove_fragment_intent");
                                broadCastIntentUpdateDes.putExtra("frag_pos_to_remove", fragPosToRemove);
                                // The request id is sent as a one-element array under the
                                // multi-position key, alongside the single page position.
                                broadCastIntentUpdateDes.putExtra("frag_multi_pos_to_remove", requestIDs);
                                broadCastIntentUpdateDes.putExtra("approval_frag_pos", approvalFragPos);
                                sendBroadcast(broadCastIntentUpdateDes);

                                if (AppPreferences.getPrefBoolean("CALLED_FROM_FCM"))
                                    activity.startActivity(new Intent(activity, MainDrawerActivity.class));
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } else if (response != null && response.errorBody() != null) {
                        try {
                            // Error bodies are expected to be JSON with a "message" field.
                            // Anything else is only logged.
                            String message = new JSONObject(response.errorBody().string()).getString("message");
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        } catch (JSONException | IOException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppPreferences.hideProgressDialog(activity);
                    // A network failure keeps the page in place, so the user can act on it again.
                    Toast.makeText(activity, R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
