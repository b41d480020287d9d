/*
 * Lets the user edit travel preferences and sends them to the endpoint named by the "RequestURL"
 * intent extra. The data comes from a serialized TravelPreferences in the "preferenceData" extra
 * or from a GET request made through Retrofit. Text boxes copy their trimmed text into the shared
 * preferenceData object when they lose focus, while spinners and date pickers write to it at once.
 * Save moves focus to the root layout so the box being edited commits, checks that every field is
 * non-blank, and then sends PUT or POST. A 200 or 201 reply returns every field to the caller as
 * intent extras with RESULT_OK.
 */
package com.telvero.ml.travelbot.preferences;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.travelbot.data.TravelPreferences;
import com.telvero.ml.travelbot.preferences.response.PreferenceResponse;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This activity is used to provide option for user preferences such as the seating preferences,
 * emergency contact persons information etc.
 */

public class TravelPreferencesActivity extends BaseActivity {
    /**
     * View components
     */
    private TextView dobView, passportDateView, passportExpiryView;
    /**
     * Each box gets a numeric string tag in setupViews, and focusChangeListener maps that tag to
     * one setter of preferenceData.
     */
    private EditText emergencyContactNameBox, emergencyContactPhoneBox, emergencyContactAddressBox;
    private EditText nomineeNameBox, nomineeContactNoBox, nomineeAddressBox, nomineeRelationBox, motherNameBox, passportNoBox, passportPlaceOfIssueBox, passportNameBox;
    /**
     * Position 0 of each spinner is a prompt label, not a real option.
     */
    private AppCompatSpinner seatTypeSpinner, mealTypeSpinner;
    private RelativeLayout rootLayout;
    private Toolbar toolbar;
    private Button saveButton, cancelButton;
    private ImageView backButton;

    /**
     * Becomes true whenever preferenceData comes from the intent or from a successful
     * fetch. savePreferences uses it to pick PUT over POST.
     */
    private boolean isEditMode;

    /**
     * Meal options list
     */
    private List<String> mealOptions = new ArrayList<>();
    /**
     * Seat options list
     */
    private List<String> seatOptions = new ArrayList<>();
    /**
     * To store the API endpoint URL with parameters
     */
    public String requestUrl;
    /**
     * Preference data object. Model object represents the data
     */
    private TravelPreferences preferenceData;

    /**
     * Used to make asynchronous API call to get the user preferences
     */
    private Call<PreferenceResponse> preferencesCall;

    /**
     * Codes identifying which date is being picked
     */
    final int passportExpiryRequestCode = 1000, passportDateRequestCode = 2000, dobRequestCode = 3000;

    /**
     * The option lists are filled before setupViews because the spinner adapters wrap those lists.
     * setupViews runs before populateFields or fetchPreferences because both touch the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_preferences);

        //extract the URL
        requestUrl = getIntent().getStringExtra("RequestURL");

        // The prompt label takes index 0. The listeners store "" for it, and populateFields can
        // only select an entry whose text equals the stored value exactly.
        mealOptions.add(getString(R.string.mealSpinnerLabel));
        mealOptions.add(getString(R.string.mealTypeVeg));
        mealOptions.add(getString(R.string.mealTypeNonVeg));

        seatOptions.add(getString(R.string.seatSpinnerLabel));
        seatOptions.add(getString(R.string.seatTypeWindow));
        seatOptions.add(getString(R.string.seatTypeAisle));
        seatOptions.add(getString(R.string.seatTypeMiddle));

        // Set-up the toolbar
        setupToolbar();

        // Find view components object reference and set-up behavior
        setupViews();

        // extract the preference data object

        preferenceData = (TravelPreferences) getIntent().getSerializableExtra("preferenceData");

        // Without intent data, an empty preferenceData is used until the fetch returns 200 and
        // replaces it. A save before then is sent as POST.
        if (preferenceData == null) {
            preferenceData = new TravelPreferences();
            // If no data was provided, call the API to get the data
            fetchPreferences();
            // This assignment runs after the request is queued but before its callback, which
            // arrives later through enqueue, so a 200 reply still ends with the flag set to true.
            isEditMode = false;
        } else {
            // populate the fields from the preference data object
            populateFields();
            isEditMode = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the toolbar setup again on each resume, which looks up the toolbar again and
        // reattaches the back handler and title.
        setupToolbar();
    }

    /**
     * Set-up toolbar
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without calling setResult, so the caller gets Android's default
                // RESULT_CANCELED, the same as the cancel button.
                finish();
            }
        });
        TextView mTitle = (TextView) findViewById(R.id.header_title);

        mTitle.setText("Travel Preferences");
    }

    /**
     * Looks up every view and attaches the listeners that keep preferenceData in step with what
     * the user changes.
     */
    private void setupViews() {
        // View component references
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        // Tags "100" to "110" are parsed as integers by focusChangeListener. A new box needs an
        // unused tag and a matching case there, or its text never reaches preferenceData and
        // validateFields keeps failing.
        emergencyContactNameBox = (EditText) findViewById(R.id.emergencyContactPersonNameBox);
        emergencyContactNameBox.setTag("100");
        emergencyContactNameBox.setOnFocusChangeListener(focusChangeListener);

        emergencyContactPhoneBox = (EditText) findViewById(R.id.emergencyContactPersonPhoneBox);
        emergencyContactPhoneBox.setTag("101");
        emergencyContactPhoneBox.setOnFocusChangeListener(focusChangeListener);

        emergencyContactAddressBox = (EditText) findViewById(R.id.emergencyContactPersonAddressBox);
        emergencyContactAddressBox.setTag("102");
        emergencyContactAddressBox.setOnFocusChangeListener(focusChangeListener);

        nomineeNameBox = (EditText) findViewById(R.id.nomineeNameBox);
        nomineeNameBox.setTag("103");
        nomineeNameBox.setOnFocusChangeListener(focusChangeListener);

        nomineeContactNoBox = (EditText) findViewById(R.id.nomineeContactNoBox);
        nomineeContactNoBox.setTag("104");
        nomineeContactNoBox.setOnFocusChangeListener(focusChangeListener);

        nomineeAddressBox = (EditText) findViewById(R.id.nomineeAddressBox);
        nomineeAddressBox.setTag("105");
        nomineeAddressBox.setOnFocusChangeListener(focusChangeListener);

        nomineeRelationBox = (EditText) findViewById(R.id.nomineeRelationBox);
        nomineeRelationBox.setTag("106");
        nomineeRelationBox.setOnFocusChangeListener(focusChangeListener);

        motherNameBox = (EditText) findViewById(R.id.motherNameBox);
        motherNameBox.setTag("107");
        motherNameBox.setOnFocusChangeListener(focusChangeListener);

        passportNoBox = (EditText) findViewById(R.id.passportNoBox);
        passportNoBox.setTag("108");
        passportNoBox.setOnFocusChangeListener(focusChangeListener);

        passportPlaceOfIssueBox = (EditText) findViewById(R.id.passportPlaceOfIssueBox);
        passportPlaceOfIssueBox.setTag("109");
        passportPlaceOfIssueBox.setOnFocusChangeListener(focusChangeListener);

        passportNameBox = (EditText) findViewById(R.id.passportNameBox);
        passportNameBox.setTag("110");
        passportNameBox.setOnFocusChangeListener(focusChangeListener);

        // The three date views are not typed into. A click opens a date picker with a request
        // code, and the chosen date is stored as ISO UTC text while the view shows the
        // MlearningUtils.formatDate form.
        dobView = (TextView) findViewById(R.id.dOBBtn);

        passportDateView = (TextView) findViewById(R.id.passportDateBox);

        passportExpiryView = (TextView) findViewById(R.id.passportExpiryBox);

        passportExpiryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the root layout takes focus, the box that had focus loses it, and its
                // listener copies the typed text into preferenceData before the dialog opens.
                rootLayout.requestFocus();
                showDatePicker(passportExpiryRequestCode);
            }
        });
        passportDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootLayout.requestFocus();
                showDatePicker(passportDateRequestCode);
            }
        });
        dobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootLayout.requestFocus();
                showDatePicker(dobRequestCode);
            }
        });

        saveButton = (Button) findViewById(R.id.saveBtn);
        cancelButton = (Button) findViewById(R.id.cancelBtn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This focus move is needed here because validateFields and savePreferences read
                // only preferenceData. Without it, text in the box that still has focus would be
                // missing from the check and the request.
                rootLayout.requestFocus();
                if (validateFields())
                    savePreferences();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootLayout.requestFocus();
                // Reports the cancel explicitly before closing; nothing is sent to the server.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });


        seatTypeSpinner = (AppCompatSpinner) findViewById(R.id.seatTypeSpinner);
        mealTypeSpinner = (AppCompatSpinner) findViewById(R.id.mealTypeSpinner);

        // The adapter shows the same list that the listener indexes, so position i always matches
        // mealOptions.get(i).
        ArrayAdapter<String> mealTypeSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, mealOptions);

        mealTypeSpinner.setAdapter(mealTypeSpinnerAdapter);

        mealTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                rootLayout.requestFocus();
                // The null check covers any callback made before onCreate assigns preferenceData.
                if (preferenceData != null) {
                    // For example, position 2 stores the non-veg label string. Position 0 stores
                    // "", which validateFields later rejects, so the user must pick a real option.
                    if (i > 0)
                        preferenceData.setMeal(mealOptions.get(i));
                    else
                        preferenceData.setMeal("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                rootLayout.requestFocus();
            }
        });

        ArrayAdapter<String> seatTypeSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, seatOptions);

        seatTypeSpinner.setAdapter(seatTypeSpinnerAdapter);

        seatTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                rootLayout.requestFocus();
                if (preferenceData != null) {
                    if (i > 0)
                        preferenceData.setSeat(seatOptions.get(i));
                    else
                        preferenceData.setSeat("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                rootLayout.requestFocus();
            }
        });
    }

    /**
     * Get the travel preferences
     */
    private void fetchPreferences() {
        // requestUrl is split into a parent path, used as the Retrofit base URL, and a file name,
        // used as the endpoint. The progress dialog opened here is closed in both callbacks.
        AppPreferences.showProgressDialog(this, "");
        String parentPath = MlearningUtils.getParentPath(requestUrl);
        Retrofit retrofit = RetrofitFactory.createRetrofit(parentPath);
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        String fileName = MlearningUtils.getFileName(requestUrl);
        preferencesCall = apiInterface.getTravelPreferences(fileName);
        // The request is sent through a clone, which leaves preferencesCall itself unexecuted. A
        // Retrofit Call can be executed only once.
        preferencesCall.clone().enqueue(new Callback<PreferenceResponse>() {
            @Override
            public void onResponse(Call<PreferenceResponse> call, Response<PreferenceResponse> response) {
                AppPreferences.hideProgressDialog(TravelPreferencesActivity.this);
                // Only a 200 reply replaces the data. Any other code, or a failure, keeps the
                // empty object and the false edit flag, so a later save goes out as POST.
                if (null != response && response.isSuccessful() && response.code() == 200) {
                    PreferenceResponse responseObject = response.body();
                    // The whole object is replaced, so anything the user stored into the empty
                    // object before the reply is dropped, and populateFields then overwrites the
                    // boxes.
                    preferenceData = responseObject.getData();
                    populateFields();
                    isEditMode = true;
                }
            }

            @Override
            public void onFailure(Call<PreferenceResponse> call, Throwable t) {
                AppPreferences.hideProgressDialog(TravelPreferencesActivity.this);
            }
        });
    }

    /**
     * update changes to the server through the API
     */
    private void savePreferences() {
        // Uses the same URL split as fetchPreferences; the body is preferenceData.toJson() in both
        // branches.
        AppPreferences.showProgressDialog(this, "");
        String parentPath = MlearningUtils.getParentPath(requestUrl);
        Retrofit retrofit = RetrofitFactory.createRetrofit(parentPath);
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<JsonObject> callback = null;
        String fileName = MlearningUtils.getFileName(requestUrl);
        // Data received through the intent or a successful fetch is taken to exist already on the
        // server and is updated with PUT; otherwise it is created with POST.
        if (isEditMode)
            callback = apiInterface.sendDataAsPUT(fileName, preferenceData.toJson());
        else
            callback = apiInterface.sendDataAsPOST(fileName, preferenceData.toJson());
        // The request is sent through a clone, as in fetchPreferences.
        callback.clone().enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(TravelPreferencesActivity.this);
                // Both 200 and 201 count as success.
                if (null != response && (response.code() == 200 || response.code() == 201)) {
                    // A "message" string in the reply body is shown as a toast. A missing key or
                    // an unparsable body is only printed, and the result is still returned.
                    if (!response.body().toString().isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            try {
                                String message = jsonObject.getString("message");
                                MlearningUtils.showToast(TravelPreferencesActivity.this, message);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // Returns each of the 16 preference fields under its own key. The date fields
                    // hold the ISO UTC strings written by the pickers or received from the server.
                    Intent resultData = new Intent();
                    resultData.putExtra("DateOfBirth", preferenceData.getDateOfBirth());
                    resultData.putExtra("EmergencyContactAddress", preferenceData.getEmergencyContactAddress());
                    resultData.putExtra("EmergencyContactName", preferenceData.getEmergencyContactName());
                    resultData.putExtra("EmergencyContactNo", preferenceData.getEmergencyContactNo());
                    resultData.putExtra("Meal", preferenceData.getMeal());
                    resultData.putExtra("MotherName", preferenceData.getMotherName());
                    resultData.putExtra("NomineeAddress", preferenceData.getNomineeAddress());
                    resultData.putExtra("NomineeContactNo", preferenceData.getNomineeContactNo());
                    resultData.putExtra("NomineeName", preferenceData.getNomineeName());
                    resultData.putExtra("NomineeRelation", preferenceData.getNomineeRelation());
                    resultData.putExtra("PassportExpiry", preferenceData.getPassportExpiry());
                    resultData.putExtra("PassportIssueDate", preferenceData.getPassportIssueDate());
                    resultData.putExtra("PassportIssuePlace", preferenceData.getPassportIssuePlace());
                    resultData.putExtra("PassportName", preferenceData.getPassportName());
                    resultData.putExtra("PassportNo", preferenceData.getPassportNo());
                    resultData.putExtra("Seat", preferenceData.getSeat());
                    // The result is set before finish so that the caller receives these extras.
                    setResult(Activity.RESULT_OK, resultData);
                    finish();
                } else if (null != response) {
                    // A 401 shows the user-status dialog with "deleted". Any other error code
                    // shows the message from the error body. In both cases the activity stays open
                    // so the user can try again.
                    if (response.code() == 401) {
                        AppHelper.showUserStatusDialog(TravelPreferencesActivity.this, "deleted");
                    } else
                        AppHelper.showResponseMessage(response.errorBody(), TravelPreferencesActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only shows a generic toast; no result is set and the form
                // stays as it is.
                AppPreferences.hideProgressDialog(TravelPreferencesActivity.this);
                MlearningUtils.showToast(TravelPreferencesActivity.this, getResources().getString(R.string.something_wrong_msg));
            }
        });
    }

    /**
     * Initialize the view components with the given data
     */
    private void populateFields() {
        // Copies every stored value into the views. It runs once preferenceData holds intent data
        // or a fetched reply.
        emergencyContactNameBox.setText(preferenceData.getEmergencyContactName());
        emergencyContactPhoneBox.setText(preferenceData.getEmergencyContactNo());
        emergencyContactAddressBox.setText(preferenceData.getEmergencyContactAddress());
        nomineeNameBox.setText(preferenceData.getNomineeName());
        nomineeContactNoBox.setText(preferenceData.getNomineeContactNo());
        nomineeAddressBox.setText(preferenceData.getNomineeAddress());
        nomineeRelationBox.setText(preferenceData.getNomineeRelation());
        motherNameBox.setText(preferenceData.getMotherName());
        passportNoBox.setText(preferenceData.getPassportNo());
        passportPlaceOfIssueBox.setText(preferenceData.getPassportIssuePlace());
        passportNameBox.setText(preferenceData.getPassportName());

        // indexOf gives -1 for a value missing from the list, such as "" or a server value spelled
        // differently, and the spinner then keeps its current position. For example, a stored
        // aisle label gives 2 and selects that row. indexOf never returns a value at or above
        // size, so the upper bound always holds.
        int seatIndex = seatOptions.indexOf(preferenceData.getSeat());
        if (seatIndex > -1 & seatIndex < seatOptions.size())
            seatTypeSpinner.setSelection(seatIndex);

        int mealIndex = mealOptions.indexOf(preferenceData.getMeal());
        if (mealIndex > -1 & mealIndex < mealOptions.size())
            mealTypeSpinner.setSelection(mealIndex);

        // Each stored date string is parsed as UTC, and its epoch milliseconds are formatted for
        // display, the same form the picker writes.
        Date date = DateUtils.parseUtcDate(preferenceData.getPassportExpiry());

        passportExpiryView.setText(MlearningUtils.formatDate(date.getTime()));


        Date date2 = DateUtils.parseUtcDate(preferenceData.getPassportIssueDate());

        passportDateView.setText(MlearningUtils.formatDate(date2.getTime()));


        Date date3 = DateUtils.parseUtcDate(preferenceData.getDateOfBirth());

        dobView.setText(MlearningUtils.formatDate(date3.getTime()));

    }

    /**
     * To ensure all the mandatory data of preference object are available
     *
     * @return true if every field has a value
     */
    public boolean validateFields() {

        // All 16 fields must be non-null and non-blank after trimming. The || chain stops at the
        // first failing field, and one generic toast covers every case.
        if (preferenceData == null ||
                (preferenceData.getDateOfBirth() == null || preferenceData.getDateOfBirth().trim().isEmpty()) ||
                (preferenceData.getEmergencyContactAddress() == null || preferenceData.getEmergencyContactAddress().trim().isEmpty()) ||
                (preferenceData.getEmergencyContactName() == null || preferenceData.getEmergencyContactName().trim().isEmpty()) ||
                (preferenceData.getEmergencyContactNo() == null || preferenceData.getEmergencyContactNo().trim().isEmpty()) ||
                (preferenceData.getMeal() == null || preferenceData.getMeal().trim().isEmpty()) ||
                (preferenceData.getMotherName() == null || preferenceData.getMotherName().trim().isEmpty()) ||
                (preferenceData.getNomineeAddress() == null || preferenceData.getNomineeAddress().trim().isEmpty()) ||
                (preferenceData.getNomineeContactNo() == null || preferenceData.getNomineeContactNo().trim().isEmpty()) ||
                (preferenceData.getNomineeName() == null || preferenceData.getNomineeName().trim().isEmpty()) ||
                (preferenceData.getNomineeRelation() == null || preferenceData.getNomineeRelation().trim().isEmpty()) ||
                (preferenceData.getPassportExpiry() == null || preferenceData.getPassportExpiry().trim().isEmpty()) ||
                (preferenceData.getPassportIssueDate() == null || preferenceData.getPassportIssueDate().trim().isEmpty()) ||
                (preferenceData.getPassportIssuePlace() == null || preferenceData.getPassportIssuePlace().trim().isEmpty()) ||
                (preferenceData.getPassportName() == null || preferenceData.getPassportName().trim().isEmpty()) ||
                (preferenceData.getPassportNo() == null || preferenceData.getPassportNo().trim().isEmpty()) ||
                (preferenceData.getSeat() == null || preferenceData.getSeat().trim().isEmpty())) {

            // Returning false stops savePreferences from running, so nothing is sent.
            MlearningUtils.showToast(this, "Please enter all fields data");
            return false;
        }
        return true;
    }

    /**
     * Focus change listener
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Acts only when focus is lost. While the user is still typing, preferenceData keeps
            // the older value.
            if (!hasFocus) {
                EditText editText = (EditText) v;
                // Every view using this listener gets a numeric string tag in setupViews. A number
                // without a matching case falls through the switch and changes nothing.
                int throttleType = Integer.valueOf((String) v.getTag());
                // The text is trimmed before it is stored, so input of only spaces becomes "" and
                // fails validateFields.
                String value = editText.getText().toString().trim();

                // Tags 100 to 102 are the emergency contact boxes, 103 to 106 the nominee boxes,
                // 107 the mother's name box and 108 to 110 the passport boxes.
                switch (throttleType) {
                    case 100:
                        preferenceData.setEmergencyContactName(value);
                        break;
                    case 101:
                        preferenceData.setEmergencyContactNo(value);
                        break;
                    case 102:
                        preferenceData.setEmergencyContactAddress(value);
                        break;
                    case 103:
                        preferenceData.setNomineeName(value);
                        break;
                    case 104:
                        preferenceData.setNomineeContactNo(value);
                        break;
                    case 105:
                        preferenceData.setNomineeAddress(value);
                        break;
                    case 106:
                        preferenceData.setNomineeRelation(value);
                        break;
                    case 107:
                        preferenceData.setMotherName(value);
                        break;
                    case 108:
                        preferenceData.setPassportNo(value);
                        break;
                    case 109:
                        preferenceData.setPassportIssuePlace(value);
                        break;
                    case 110:
                        preferenceData.setPassportName(value);
                        break;

                }
            }
        }
    };

    /**
     * Show date picker dialog
     *
     * @param type which date the picked value is stored to
     */
    private void showDatePicker(final int type) {
        // The picker always opens at today's date, not at the date already stored.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        // The listener keeps the request code, so one dialog method serves all three date views.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Material_Dialog_Alert, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // monthOfYear is 0-based, like Calendar.MONTH. Only year, month and day are set,
                // so the instant keeps the current local time of day. After ISO UTC formatting,
                // the stored text can fall on the previous or next calendar day, depending on the
                // zone offset and that time.
                c.set(year, monthOfYear, dayOfMonth);
                Date date = c.getTime();
                // Each code writes the ISO UTC text to preferenceData and the display form to its
                // view. Both must change together so that validation and the screen agree.
                switch (type) {
                    case passportExpiryRequestCode:
                        preferenceData.setPassportExpiry(DateUtils.formatIsoUtc(date));
                        passportExpiryView.setText(MlearningUtils.formatDate(date.getTime()));
                        break;
                    case passportDateRequestCode:
                        preferenceData.setPassportIssueDate(DateUtils.formatIsoUtc(date));
                        passportDateView.setText(MlearningUtils.formatDate(date.getTime()));
                        break;
                    case dobRequestCode:
                        preferenceData.setDateOfBirth(DateUtils.formatIsoUtc(date));
                        dobView.setText(MlearningUtils.formatDate(date.getTime()));
                        break;
                }

            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
        // Accepts a date for any of the three request codes in the same way as the picker. The
        // result code is not checked, so any result that carries extras is applied.
        super.onActivityResult(requestCode, resultCode, extras);

        // Results with no extras are ignored, and a request code outside the three cases changes
        // nothing.
        if (extras != null) {
            Date date = new Date();
            // The date arrives as epoch milliseconds under "from_date_key". A missing extra gives
            // 0, which is the start of the epoch.
            date.setTime(extras.getLongExtra("from_date_key", 0L));
            switch (requestCode) {
                case passportExpiryRequestCode:
                    preferenceData.setPassportExpiry(DateUtils.formatIsoUtc(date));
                    passportExpiryView.setText(MlearningUtils.formatDate(date.getTime()));
                    break;
                case passportDateRequestCode:
                    preferenceData.setPassportIssueDate(DateUtils.formatIsoUtc(date));
                    passportDateView.setText(MlearningUtils.formatDate(date.getTime()));
                    break;
                case dobRequestCode:
                    preferenceData.setDateOfBirth(DateUtils.formatIsoUtc(date));
                    dobView.setText(MlearningUtils.formatDate(date.getTime()));
                    break;
            }
        }

    }
}
