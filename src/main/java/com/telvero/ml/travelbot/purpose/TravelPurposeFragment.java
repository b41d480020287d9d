/*
 * Binds the first form page to requestActivity.travelRequest. Text fields and spinners write their
 * values into it as they change, populateFields reads them back when the view is built, and the
 * Next button validates before it calls requestActivity.nextPage. Each spinner's option list has a
 * prompt label at index 0 that maps to null in the request, so validation treats an unchosen
 * spinner as missing. The PIN is picked in TravelPINSearchActivity, started for result with
 * request code 1000, and onActivityResult copies the returned PIN and name into the request. In
 * update mode most inputs are locked and the PIN picker does not open.
 */
package com.telvero.ml.travelbot.purpose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.travelbot.TravelRequestActivity;
import com.telvero.ml.utils.MlearningUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the travel request form. It edits requestActivity.travelRequest in place: the
 * purpose, project PIN and name, travel type, and whether accommodation and an advance are needed.
 */
public class TravelPurposeFragment extends Fragment {
    private Activity activity;
    private EditText purposeInput;
    private TextView pinInput;
    private AppCompatSpinner travelTypeSpinner;
    private AppCompatSpinner accommodationSpinner;
    private AppCompatSpinner advanceSpinner;
    private TravelRequestActivity requestActivity;
    private Button nextButton;
    private RelativeLayout rootLayout;
    /**
     * List index equals spinner position, with the prompt label at 0; the lists serve both as
     * adapter data and, through indexOf, to map stored strings back to positions.
     */
    private List<String> travelTypes = new ArrayList<>();
    private List<String> advanceOptions = new ArrayList<>();
    private List<String> accommodationOptions = new ArrayList<>();
    /**
     * These three are sent as extras to the PIN search screen whenever the request already has a
     * PIN.
     */
    String pcsCost;
    String c1Cost;
    String actualTravelCostAsOnDate;

    /**
     * requestActivity is set here, and again from the host activity in onAttach when the system
     * recreates the fragment.
     */
    public static TravelPurposeFragment newInstance(TravelRequestActivity activity) {
        TravelPurposeFragment travelPurposeFragment = new TravelPurposeFragment();
        travelPurposeFragment.requestActivity = activity;
        return travelPurposeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate and has already set this; both give the host activity.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.travel_purpose_fragment, null);

        // The lists are cleared first because onCreateView can run again on the same fragment
        // instance, for example when it returns from the back stack; without clearing, every
        // option would appear twice.
        travelTypes.clear();
        advanceOptions.clear();
        accommodationOptions.clear();
        travelTypes.add(activity.getResources().getString(R.string.typeLabel));
        travelTypes.add(activity.getResources().getString(R.string.travelTypeProject));
        travelTypes.add(activity.getResources().getString(R.string.travelTypeBidding));
        travelTypes.add(activity.getResources().getString(R.string.travelTypeOpportunity));
        travelTypes.add(activity.getResources().getString(R.string.travelTypeImplementation));
        travelTypes.add(activity.getResources().getString(R.string.travelTypeImplementationSupport));
        travelTypes.add(activity.getResources().getString(R.string.travelTypeGeneral));

        advanceOptions.add(activity.getResources().getString(R.string.advanceSpinnerLabel));
        advanceOptions.add(activity.getResources().getString(R.string.yesTravel));
        advanceOptions.add(activity.getResources().getString(R.string.noTravel));

        accommodationOptions.add(activity.getResources().getString(R.string.accomodationSpinnerLabel));
        accommodationOptions.add(activity.getResources().getString(R.string.yesTravel));
        accommodationOptions.add(activity.getResources().getString(R.string.noTravel));
        accommodationOptions.add(activity.getResources().getString(R.string.cpd));

        bindViews(view);
        populateFields();
        return view;
    }

    /**
     * This runs after bindViews has set the adapters. indexOf returns -1 for a null value or one
     * that is not in the list; for example, a request with no travel type yet asks for position
     * -1.
     */
    private void populateFields() {
        purposeInput.setText(requestActivity.travelRequest.getTravelPurpose());
        // This shows the project name, while onActivityResult shows the PIN after a new pick.
        pinInput.setText(requestActivity.travelRequest.getProjectName());

        accommodationSpinner.setSelection(accommodationOptions.indexOf(requestActivity.travelRequest.getIsAccomodationRequired()));
        advanceSpinner.setSelection(advanceOptions.indexOf(requestActivity.travelRequest.getIsAdvanceRequired()));
        travelTypeSpinner.setSelection(travelTypes.indexOf(requestActivity.travelRequest.getTravelType()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 matches the startActivityForResult call in the PIN click listener. resultCode is
        // not checked: the search screen returns data only when it sets RESULT_OK with a selected
        // project, so data is null when the user backs out with nothing selected.
        if (requestCode == 1000) {
            if (data != null) {
                requestActivity.travelRequest.setProjectPin(data.getStringExtra("ProjectPIN"));
                requestActivity.travelRequest.setProjectName(data.getStringExtra("ProjectName"));
                pinInput.setText(requestActivity.travelRequest.getProjectPin());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Puts the saved advance and accommodation choices back on the spinners; advance is skipped
     * when it is unset, but accommodation is always applied, so a null value reaches setSelection
     * as -1.
     */
    public void restoreSpinnerSelections() {
        if (requestActivity.travelRequest.getIsAdvanceRequired() != null)
            advanceSpinner.setSelection(advanceOptions.indexOf(requestActivity.travelRequest.getIsAdvanceRequired()));

        accommodationSpinner.setSelection(accommodationOptions.indexOf(requestActivity.travelRequest.getIsAccomodationRequired()));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        // The reference from newInstance takes precedence; only a recreated fragment, whose field
        // starts as null, takes it from the host.
        if (requestActivity == null && context instanceof TravelRequestActivity) {
            requestActivity = (TravelRequestActivity) context;
        }
    }

    private void bindViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
        purposeInput = (EditText) view.findViewById(R.id.purposeInputBox);
        pinInput = (TextView) view.findViewById(R.id.pinInputBox);
        accommodationSpinner = (AppCompatSpinner) view.findViewById(R.id.accomodationSpinner);
        travelTypeSpinner = (AppCompatSpinner) view.findViewById(R.id.travelTypeSpinner);
        advanceSpinner = (AppCompatSpinner) view.findViewById(R.id.advanceSpinner);
        nextButton = (Button) view.findViewById(R.id.nextBtn);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving focus to the root makes purposeInput lose focus, so its focus listener
                // stores the text before validation runs.
                rootLayout.requestFocus();
                if (validateInput() == true) {
                    requestActivity.nextPage();
                }
            }
        });

        purposeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    requestActivity.travelRequest.setTravelPurpose(purposeInput.getText().toString().trim());
                }
            }
        });

        pinInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purposeInput.clearFocus();
                // In update mode the PIN cannot be changed, so the search screen is not opened.
                if (!requestActivity.isUpdateMode) {
                    Intent intent = new Intent(activity, TravelPINSearchActivity.class);
                    // The current PIN and name are passed only when one exists, so the search
                    // screen can preselect and checkmark it.
                    if (requestActivity.travelRequest.getProjectPin() != null) {
                        intent.putExtra("ProjectPIN", requestActivity.travelRequest.getProjectPin());
                        intent.putExtra("ProjectName", requestActivity.travelRequest.getProjectName());
                        intent.putExtra("pcsCost", pcsCost);
                        intent.putExtra("c1Cost", c1Cost);
                        intent.putExtra("actualTravelCostAsOnDate", actualTravelCostAsOnDate);
                    }
                    intent.putExtra("RequestURL", requestActivity.requestUrl);
                    startActivityForResult(intent, 1000);
                }
            }
        });
        ArrayAdapter<String> accommodationSpinnerAdapter = new ArrayAdapter<String>
                (activity, R.layout.spinner_item, accommodationOptions);
        accommodationSpinner.setAdapter(accommodationSpinnerAdapter);

        ArrayAdapter<String> advanceSpinnerAdapter = new ArrayAdapter<String>
                (activity, R.layout.spinner_item, advanceOptions);
        advanceSpinner.setAdapter(advanceSpinnerAdapter);

        ArrayAdapter<String> typeSpinnerAdapter = new ArrayAdapter<String>
                (activity, R.layout.spinner_item, travelTypes);
        travelTypeSpinner.setAdapter(typeSpinnerAdapter);

        // In update mode the type, purpose and accommodation are locked; advance stays editable
        // unless it is already yes, so it can be switched on but not back off.
        if (requestActivity.isUpdateMode) {
            travelTypeSpinner.setEnabled(false);
            purposeInput.setEnabled(false);
            accommodationSpinner.setEnabled(false);

            // This compares against the literal "yes", while the listener below uses
            // R.string.yesTravel.
            if ("yes".equalsIgnoreCase(requestActivity.travelRequest.getIsAdvanceRequired())) {
                advanceSpinner.setEnabled(false);
            }
        }

        accommodationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                purposeInput.clearFocus();
                // Position 0 is the prompt label and is stored as null, so validateInput reports
                // accommodation as unchosen.
                if (i == 0) {
                    requestActivity.travelRequest.setIsAccomodationRequired(null);
                } else {
                    requestActivity.travelRequest.setIsAccomodationRequired(accommodationOptions.get(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                purposeInput.clearFocus();
            }
        });

        travelTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                purposeInput.clearFocus();
                // Same prompt-to-null mapping as for accommodation, so the travel type check in
                // validateInput fails until a real type is picked.
                if (i == 0) {
                    requestActivity.travelRequest.setTravelType(null);
                } else {
                    requestActivity.travelRequest.setTravelType(travelTypes.get(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                purposeInput.clearFocus();
            }
        });

        advanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                purposeInput.clearFocus();
                if (i == 0) {
                    requestActivity.travelRequest.setIsAdvanceRequired(null);
                } else {
                    requestActivity.travelRequest.setIsAdvanceRequired(advanceOptions.get(i));
                }

                // Attachments are reset whenever advance is not the yesTravel string; for example,
                // choosing No, or going back to the prompt (null), drops any attachments already
                // added.
                if (requestActivity.travelRequest.getIsAdvanceRequired() == null ||
                        !requestActivity.travelRequest.getIsAdvanceRequired().equalsIgnoreCase(requestActivity.getResources().getString(R.string.yesTravel))) {
                    requestActivity.travelRequest.setAttachments(new ArrayList());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                purposeInput.clearFocus();
            }
        });
    }

    /**
     * The fields are checked in form order and the check stops at the first missing one with a
     * toast; for example, an empty purpose and no PIN report only the purpose.
     */
    private boolean validateInput() {
        purposeInput.clearFocus();
        // The trimmed text is stored directly, not left to the focus listener, so input made only
        // of spaces becomes empty and fails the next check.
        requestActivity.travelRequest.setTravelPurpose(purposeInput.getText().toString().trim());

        if (requestActivity.travelRequest.getTravelPurpose() == null ||
                requestActivity.travelRequest.getTravelPurpose().isEmpty()) {
            MlearningUtils.showToast(activity,
                    "Please enter travel purpose.");
            return false;
        }

        // The PIN is set only through onActivityResult or the existing request, because the PIN
        // field opens the search screen instead of taking typed text.
        if (requestActivity.travelRequest.getProjectPin() == null ||
                requestActivity.travelRequest.getProjectPin().isEmpty()) {
            MlearningUtils.showToast(activity,
                    "Please select project pin.");
            return false;
        }

        if (requestActivity.travelRequest.getTravelType() == null ||
                requestActivity.travelRequest.getTravelType().isEmpty()) {
            MlearningUtils.showToast(activity,
                    "Please select travel type.");
            return false;
        }

        if (requestActivity.travelRequest.getIsAdvanceRequired() == null ||
                requestActivity.travelRequest.getIsAdvanceRequired().isEmpty()) {
            MlearningUtils.showToast(activity,
                    "Please select advance details.");
            return false;
        }

        if (requestActivity.travelRequest.getIsAccomodationRequired() == null ||
                requestActivity.travelRequest.getIsAccomodationRequired().isEmpty()) {
            MlearningUtils.showToast(activity,
                    "Please select accommodation details.");
            return false;
        }
        return true;
    }
}
