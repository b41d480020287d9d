/*
 * Lets the user pick a single time, or a from/to pair, with one TimePicker, checks the picks
 * against numeric bounds passed in by the caller, and returns them as result extras. onCreate
 * reads the extras, fills the text fields, wires the two tabs and the select button. selectTab
 * switches which field the picker edits and re-seeds it through initTimePicker. The picker
 * listener writes into fromDateValue or toDateValue depending on the shared fromSelected flag. The
 * select button validates those strings and finishes with RESULT_OK.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectTimeActivity extends BaseActivity {
    /**
     * Kept so the anonymous listeners can use it as the Context for toasts and colour lookups.
     */
    private Activity activity;

    private MCEditText fromDateField, toDateField;
    private LinearLayout toMainView, fromMainView;
    /**
     * This and elementListIndex are not used here; they are echoed back unchanged in the result
     * intent so the caller can find the form element.
     */
    private int displayElementIndex;
    private int elementListIndex;
    /**
     * The two tags are numeric strings parsed into the lower and upper bounds that picked times
     * are compared with.
     */
    private String fromDateValue, toDateValue, rangeStartTag, rangeEndTag;
    /**
     * Parsed only in edit mode and never updated by the picker, so switching tabs re-seeds the
     * picker from the original value, not the latest pick.
     */
    private Date fromDate, toDate;
    /**
     * fromSelected decides which of the two values the picker listener writes; selectTab is the
     * only place that sets it.
     */
    private boolean fromEditMode, fromSelected, isRange;
    private TimePicker timePicker;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_timepicker_view);
        timePicker = (TimePicker) findViewById(R.id.timePicker);

        fromMainView = findViewById(R.id.fromMainView);
        toMainView = findViewById(R.id.toMainView);

        TextView formViewHeader = findViewById(R.id.formView);
        TextView toViewHeader = findViewById(R.id.toView);

        fromDateField = findViewById(R.id.fromDate);
        toDateField = findViewById(R.id.toDate);

        MCTextView selectTime = findViewById(R.id.selectDate);

        activity = this;

        Intent intent = getIntent();
        // The range tags are read only inside this branch, so without display_element_index they
        // stay null when they are parsed below.
        if (intent.hasExtra("display_element_index")) {
            displayElementIndex = intent.getIntExtra("display_element_index",0);
            elementListIndex = intent.getIntExtra("element_list_index",0);
            rangeStartTag =  intent.getStringExtra("range_start_tag");
            rangeEndTag =  intent.getStringExtra("range_end_tag");
            isRange = intent.getBooleanExtra("IS_RANGE",false);
        }

        // Bounds are compared with the value from timeToMinutes; for example bounds 540 and 1020
        // accept any time whose value lies from 540 to 1020 inclusive.
        final Double minValue = Double.parseDouble(rangeStartTag);
        final Double maxValue = Double.parseDouble(rangeEndTag);


        // Edit mode pre-fills the previous choice; the to value is read only for ranges.
        if (intent.hasExtra("from_date_key")) {
            fromEditMode = true;
            fromDateValue = intent.getStringExtra("from_date_key");
            fromDate =MlearningUtils.parseTime(fromDateValue);
            fromDateField.setText(fromDateValue);

            if(isRange) {
                toDateValue = intent.getStringExtra("to_date_key");
                toDate = MlearningUtils.parseTime(toDateValue);
                toDateField.setText(toDateValue);
            }
        } else {

            Calendar c = Calendar.getInstance();

            // A new selection shows the current time in 12-hour form with an AM/PM marker;
            // toDateValue stays null, so a range cannot be submitted until a to time is picked.
            fromDateValue =   new SimpleDateFormat("hh:mm aa").format(new Date());
            fromDateField.setText(fromDateValue);

            initTimePicker(c);
        }

        fromMainView.setOnClickListener
            (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(true);
            }
        });

        toMainView.setOnClickListener
            (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(false);
            }
        });


        // Runs selectTab(true), making the from tab active and seeding the picker from fromDate or
        // the current time.
        fromMainView.performClick();

        if (isRange) {

            fromDateField.requestFocus();
        selectTab(true);
            toMainView.setVisibility(View.VISIBLE);
            formViewHeader.setText(getString(R.string.from));
        }else {

            // Single mode hides the to tab and reuses the from header as the one time label.
            toMainView.setVisibility(View.GONE);
            formViewHeader.setText(getString(R.string.time_select));
        }

        selectTime.setOnClickListener
            (new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: from present, to present, then both within the bounds; each
                // failure shows its own toast and keeps the screen open.
                if (isRange) {
                    if (fromDateValue != null) {
                        if (toDateValue != null) {


                            // Both strings go through convertTo24Hour and then timeToMinutes so
                            // they are on the same numeric scale as minValue and maxValue; with
                            // bounds 540 to 1020, values 600 and 1080 fail because the to value
                            // exceeds the maximum.
                            long fromTime = MlearningUtils.timeToMinutes(MlearningUtils.convertTo24Hour(fromDateValue));
                            long toTime   = MlearningUtils.timeToMinutes(MlearningUtils.convertTo24Hour(toDateValue));

                            if ((fromTime >= minValue) && (fromTime <= maxValue) && (toTime >= minValue) && (toTime <= maxValue)) {

                                Intent intent = new Intent();
                                intent.putExtra("from_date_key", fromDateValue);
                                intent.putExtra("to_date_key", toDateValue);
                                // from_edit_mode tells the caller whether an existing value was
                                // edited or a new one chosen.
                                intent.putExtra("from_edit_mode", fromEditMode);
                                intent.putExtra("display_element_index", displayElementIndex);
                                intent.putExtra("element_list_index", elementListIndex);
                                intent.putExtra("IS_RANGE", isRange);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                // The bounds are turned back into 12-hour text for the message.
                                Toast.makeText(activity, getString(R.string.provide_value)+MlearningUtils.convertTo12Hour(minValue) + " and " + MlearningUtils.convertTo12Hour(maxValue), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(activity,getString(R.string.select_to_time_msg),Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity,R.string.select_from_time,Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (fromDateValue != null) {
                        // Single mode applies the same inclusive bounds check to the from value
                        // only.
                        long fromTime = MlearningUtils.timeToMinutes(MlearningUtils.convertTo24Hour(fromDateValue));

                        if ((fromTime >= minValue) && (fromTime <= maxValue)){
                            Intent intent = new Intent();
                            intent.putExtra("from_date_key", fromDateValue);
                            intent.putExtra("from_edit_mode", fromEditMode);
                            intent.putExtra("display_element_index", displayElementIndex);
                            intent.putExtra("element_list_index", elementListIndex);
                            intent.putExtra("IS_RANGE", isRange);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(activity, getString(R.string.provide_val)+MlearningUtils.convertTo12Hour(minValue)+getString(R.string.and) + MlearningUtils.convertTo12Hour(maxValue), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity,getString(R.string.select_any_time),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Each tab layout must have at least three children, with an MCTextView label at index 0 and a
     * selection indicator at index 2. The selected label is coloured and its indicator shown, the
     * other is dimmed and hidden.
     */
    private void selectTab(boolean isFromSelect) {

        if (isFromSelect) {

            ((MCTextView)fromMainView.getChildAt(0)).setTextColor(DateUtils.getCompatColor(activity,R.color.greeny_blue));
            ((MCTextView)toMainView.getChildAt(0)).setTextColor(DateUtils.getCompatColor(activity,R.color.from_to_deselect_color));

            fromMainView.getChildAt(2).setVisibility(View.VISIBLE);
            toMainView.getChildAt(2).setVisibility(View.INVISIBLE);

            fromSelected = true;

            // The picker is seeded from the stored from time in edit mode, otherwise from the
            // current time.
            Calendar c = Calendar.getInstance();
            if (fromDate != null) {
                c.setTime(fromDate);
            }

            initTimePicker(c);
        }else {
            ((MCTextView)fromMainView.getChildAt(0)).setTextColor(DateUtils.getCompatColor(activity,R.color.from_to_deselect_color));
            ((MCTextView)toMainView.getChildAt(0)).setTextColor(DateUtils.getCompatColor(activity,R.color.greeny_blue));

            fromMainView.getChildAt(2).setVisibility(View.INVISIBLE);
            toMainView.getChildAt(2).setVisibility(View.VISIBLE);

            fromSelected = false;


            Calendar c = Calendar.getInstance();
            if (toDate != null) {
                c.setTime(toDate);
            }

            initTimePicker(c);
        }
    }




    /**
     * Re-seeds the picker and installs a fresh listener. The old listener is removed first,
     * because setCurrentHour and setCurrentMinute would otherwise fire it, overwrite a value and
     * possibly switch tabs.
     */
    private void initTimePicker(Calendar c) {
        timePicker.setOnTimeChangedListener(null);
        // Captured so the new listener's first call compares against the seeded minute.
        final int startMinute = c.get(Calendar.MINUTE);
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            private int lastMinute = startMinute;

            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                // Tells a minute change from an hour change. Seeded at 10:15, moving the hour to
                // 11 keeps minute 15 and stays on the from tab; then setting minute 30 in range
                // mode calls selectTab(false), which replaces this listener.
                boolean minuteChanged = minute != lastMinute;
                lastMinute = minute;
                if (fromSelected) {
                    // The stored value uses formatTimeOfDay while the field shows 12-hour text;
                    // the stored value is the one validated and returned.
                    fromDateValue = MlearningUtils.formatTimeOfDay(hour, minute);
                    fromDateField.setText(MlearningUtils.formatTime12h(hour, minute));
                    // after the from minute is selected totime should be displayed if its range
                    if (isRange && minuteChanged){
                        selectTab(false);
                    }
                }
                else {
                    toDateValue   = MlearningUtils.formatTimeOfDay(hour,minute);
                    toDateField.setText(MlearningUtils.formatTime12h(hour, minute));

                }
            }
        });
    }




}
