/*
 * Runs the cash-advance step of a travel request. A switch records on the host activity's
 * travelRequest whether an advance is needed, then seeds one blank AdvanceDetails or clears the
 * list, which TripNeedsAdapter edits in place. After refresh, items is the request's advance list,
 * so the next button validates that same list before moving on; back navigates without checks.
 * onCreateView needs activity already set, by newInstance or onAttach, and refresh does nothing
 * until the view, and with it the adapter, exists.
 */
package com.telvero.ml.travelbot.tripneeds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.travelbot.TravelRequestActivity;
import com.telvero.ml.travelbot.data.AdvanceDetails;
import com.telvero.ml.utils.MlearningUtils;

import java.util.ArrayList;
import java.util.List;

public class TripNeedsFragment extends Fragment {

    private Activity hostActivity;
    private TripNeedsAdapter adapter;
    private SwitchCompat advanceSwitch;
    RecyclerView recycler;
    RelativeLayout rootLayout;
    List<AdvanceDetails> items;
    private Button nextButton;
    private Button backButton;

    public TravelRequestActivity activity;

    public TripNeedsFragment() {


    }

    /**
     * The host activity is set here, and again in onAttach when the system recreates the fragment;
     * every handler below dereferences it.
     */
    public static TripNeedsFragment newInstance(TravelRequestActivity travelRequestActivity) {
        TripNeedsFragment frag = new TripNeedsFragment();
        frag.activity = travelRequestActivity;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is available here because onAttach runs earlier and has already set the same
        // value.
        hostActivity = this.getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View v = inflater.inflate(R.layout.travel_tripneeds_fragment, null);

        // Guarantees a non-null advance list before binding; refresh repeats this for requests
        // assigned later.
        if (activity.travelRequest.getAdvanceDetails() == null) {
            activity.travelRequest.setAdvanceDetails(new ArrayList<AdvanceDetails>());
        }

        bindViews(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
        if (adapter != null) {
            // A state change here fires the switch handler before items is reassigned below, so
            // that handler acts on the previously held list.
            advanceSwitch.setChecked(this.activity.travelRequest.getIsAdvanceRequired() != null && activity.travelRequest.getIsAdvanceRequired().equalsIgnoreCase(activity.getResources().getString(R.string.yesTravel)));
            if ((activity.travelRequest.getAdvanceDetails() == null)) {
                activity.travelRequest.setAdvanceDetails(new ArrayList<AdvanceDetails>());
            }

            items = activity.travelRequest.getAdvanceDetails();
            // A blank row is added only when the switch is on and the list is empty, so saved
            // advances are kept.
            if (items.isEmpty() && advanceSwitch.isChecked()) {
                addBlankItem();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
        // The null check keeps the instance passed to newInstance; the context is used only when
        // none was given.
        if (activity == null && context instanceof TravelRequestActivity) {
            activity = (TravelRequestActivity) context;
        }
    }


    private void bindViews(View v) {

        rootLayout = (RelativeLayout) v.findViewById(R.id.rootLayout);

        //advances recycler
        recycler = (RecyclerView) v.findViewById(R.id.recycler_view);

        advanceSwitch = (SwitchCompat) v.findViewById(R.id.advanceSwitch);

        nextButton = (Button) v.findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus moves to the root first so an edited box commits its text before
                // validation reads the list.
                rootLayout.requestFocus();
                if (validateItems()) {
                    activity.nextPage();
                }
            }
        });

        backButton = (Button) v.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rootLayout.requestFocus();
                activity.previousPage();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(hostActivity.getApplicationContext());
        recycler.setLayoutManager(manager);
        adapter = new TripNeedsAdapter(TripNeedsFragment.this);
        recycler.setAdapter(adapter);

        // disable the advances switch if update mode is on and advances are already added against this travel request...
        if (activity.isUpdateMode && "yes".equalsIgnoreCase(activity.travelRequest.getIsAdvanceRequired())) {
            advanceSwitch.setEnabled(false);
        }

        advanceSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            activity.travelRequest.setIsAdvanceRequired(activity.getResources().getString(R.string.yesTravel));
                            // Turning the switch on replaces any existing advances with a single
                            // blank one.
                            addBlankItem();
                        } else {
                            activity.travelRequest.setIsAdvanceRequired(activity.getResources().getString(R.string.noTravel));
                            clearItems();
                        }
                    }
                });
    }

    private void clearItems() {
        if (items != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void addBlankItem() {
        if (items != null) {
            // Clearing first leaves exactly one row, however many were present.
            items.clear();
            items.add(new AdvanceDetails());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks advances in order and stops at the first one with a missing currency or a null or
     * zero cash amount, naming it by its 1-based number. The card amount isn't checked, and an
     * empty list passes.
     */
    private boolean validateItems() {
        for (int i = 0; i < activity.travelRequest.getAdvanceDetails().size(); i++) {
            AdvanceDetails advance = activity.travelRequest.getAdvanceDetails().get(i);

            // Each new advance (id "0") reached before a failure sets isFormSaved, even when
            // validation then fails.
            if (advance.getAdvanceId().equalsIgnoreCase("0")) {
                activity.isFormSaved = true;
            }

            if (advance.getCurrency() == null || advance.getCurrency().isEmpty()) {
                MlearningUtils.showToast(hostActivity, "Please select Need " + (i + 1) + " Currency.");
                return false;
            } else if (advance.getCashAmount() == null || advance.getCashAmount() == 0) {
                MlearningUtils.showToast(hostActivity, "Please enter Need " + (i + 1) + " Cash Amount.");
                return false;
            }

        }

        return true;
    }

}
