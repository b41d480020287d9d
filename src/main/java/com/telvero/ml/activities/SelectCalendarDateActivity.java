/*
 * Lets the user pick one date, or a from/to range, on a CalendarView and returns the choice to the
 * calling activity as millisecond timestamps. onCreate reads limits, mode and any dates being
 * edited from the intent, then selects the 'from' side. setFromSelected switches which side the
 * calendar edits and moves the calendar to that side's date, and updateCalendarView applies the
 * min/max limits and installs dateChangeListener. Picks flow through that listener into fromDate
 * or toDate according to the fromSelected flag, and the select button checks those fields before
 * it sets RESULT_OK and finishes.
 */
package com.telvero.ml.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectCalendarDateActivity extends BaseActivity {
    private CalendarView calendarView;
    private LinearLayout fromLayout, toLayout;
    private MCTextView fromDateText, toDateText, selectButton;
    private TextView fromLabel, toLabel, headerTitle;
    /**
     * fromSelected decides whether a calendar pick writes fromDate or toDate; fromEditMode is true
     * when the caller passed existing dates; isRange shows and requires the second 'to' field.
     */
    private boolean fromSelected, fromEditMode, isRange;
    private Date fromDate, toDate, minDate, maxDate;
    private Context context;
    /**
     * These three indexes are read from the intent and sent back unchanged in the result;
     * targetIndex is returned only in single-date mode.
     */
    private int displayElementIndex;
    private int elementListIndex;
    private int targetIndex;

    /**
     * In range mode a 'from' pick hands selection to the 'to' side, so two taps choose a range; in
     * single mode the 'to' side stays hidden, fromSelected stays true and every pick replaces
     * fromDate.
     */
    private CalendarView.OnDateChangeListener dateChangeListener = new CalendarView.OnDateChangeListener() {
        @Override
        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
            // getInstance starts at the current moment and set replaces only year, month and day,
            // so each stored Date keeps the time of day of the pick; month is zero-based, as
            // CalendarView supplies it.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth);
            if (fromSelected) {
                fromDate = calendar.getTime();
                DateFormat dateFormat = DateUtils.getDayMonthYearFormat();
                fromDateText.setText(dateFormat.format(fromDate));
                if (isRange)
                    setFromSelected(false);
            } else {
                toDate = calendar.getTime();
                DateFormat dateFormat = DateUtils.getDayMonthYearFormat();
                toDateText.setText(dateFormat.format(toDate));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view);
        bindViews();
        context = this;
        Intent intent = getIntent();
        targetIndex = intent.getIntExtra("targetIndex", 0);
        // maxDate and range mode are read only when display_element_index is present; without it
        // isRange stays false and no upper limit is set.
        if (intent.hasExtra("display_element_index")) {
            displayElementIndex = intent.getIntExtra("display_element_index", 0);
            elementListIndex = intent.getIntExtra("element_list_index", 0);
            String extra = intent.getStringExtra("range_end_tag");
            maxDate = DateUtils.parseUtcDate(extra);
            isRange = intent.getBooleanExtra("IS_RANGE", false);
        }
        if (intent.hasExtra("range_start_tag")) {
            String extra = intent.getStringExtra("range_start_tag");
            minDate = DateUtils.parseUtcDate(extra);
        }
        // Edit mode: the dates arrive as formatted strings that are shown as given, but they are
        // returned as long milliseconds under the same keys.
        if (intent.hasExtra("from_date_key")) {
            fromEditMode = true;
            String fromDateString = intent.getStringExtra("from_date_key");
            fromDate = MlearningUtils.parseDate(fromDateString);
            fromDateText.setText(fromDateString);
            if (isRange) {
                String toDateString = intent.getStringExtra("to_date_key");
                toDate = MlearningUtils.parseDate(toDateString);
                toDateText.setText(toDateString);
            }
        } else {
            // A new selection defaults 'from' to minDate when one was given, otherwise to today
            // formatted and parsed back from text.
            Calendar calendar = Calendar.getInstance();
            DateFormat dateFormat = DateUtils.getDayMonthYearFormat();
            if (minDate != null) {
                fromDate = minDate;
                fromDateText.setText(dateFormat.format(minDate));
            } else {
                fromDateText.setText(dateFormat.format(new Date()));
                fromDate = MlearningUtils.parseDate(dateFormat.format(new Date()));
            }
            // Shows today first; fromLayout.performClick below then moves the calendar to
            // fromDate. Edit mode skips this call and relies on that click alone.
            updateCalendarView(calendar);
        }

        fromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFromSelected(true);
            }
        });

        toLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFromSelected(false);
            }
        });
            // Runs setFromSelected(true) in every mode; in edit mode it is the first call to
            // updateCalendarView and so the one that installs dateChangeListener.
            fromLayout.performClick();
        // Range mode selects 'from' again and shows the 'to' field; single mode hides the 'to'
        // field and the 'from' label so that only one date is shown.
        if (isRange) {
            fromDateText.requestFocus();
            setFromSelected(true);
            toLayout.setVisibility(View.VISIBLE);
            fromLabel.setText(getString(R.string.from));
            headerTitle.setText(getString(R.string.select_dates));
        } else {
            toLayout.setVisibility(View.GONE);
            fromLabel.setVisibility(View.GONE);
            headerTitle.setText(getString(R.string.select_date));
        }

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Range mode needs both dates with 'to' strictly after 'from', compared on full
                // millisecond values including time of day: equal values show from_to_not_same, an
                // earlier 'to' shows from_to_greater. A from of 10 March with a to of 12 March
                // passes and both go back as getTime() longs, while a to of 8 March is refused.
                if (isRange) {
                    if (fromDate != null) {
                        if (toDate != null) {
                            if (toDate.equals(fromDate)) {
                                Toast.makeText(context, getString(R.string.from_to_not_same), Toast.LENGTH_SHORT).show();
                            } else if (toDate.after(fromDate)) {
                                Intent intent = new Intent();
                                intent.putExtra("from_date_key", fromDate.getTime());
                                intent.putExtra("to_date_key", toDate.getTime());
                                intent.putExtra("from_edit_mode", fromEditMode);
                                intent.putExtra("display_element_index", displayElementIndex);
                                intent.putExtra("element_list_index", elementListIndex);
                                intent.putExtra("IS_RANGE", isRange);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(context, R.string.from_to_greater, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.select_to_date, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.select_from_date, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Single mode needs only fromDate and, unlike range mode, also returns
                    // targetIndex.
                    if (fromDate != null) {
                        Intent intent = new Intent();
                        intent.putExtra("from_date_key", fromDate.getTime());
                        intent.putExtra("from_edit_mode", fromEditMode);
                        intent.putExtra("display_element_index", displayElementIndex);
                        intent.putExtra("element_list_index", elementListIndex);
                        intent.putExtra("IS_RANGE", isRange);
                        intent.putExtra("targetIndex", targetIndex);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(context, R.string.select_any_date, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void bindViews() {
        calendarView = (CalendarView) findViewById(R.id.calendar_view);
        fromLayout = (LinearLayout) findViewById(R.id.fromMainView);
        toLayout = (LinearLayout) findViewById(R.id.toMainView);
        fromLabel = (TextView) findViewById(R.id.formView);
        toLabel = (TextView) findViewById(R.id.toView);
        fromDateText = (MCTextView) findViewById(R.id.fromDate);
        toDateText = (MCTextView) findViewById(R.id.toDate);
        selectButton = (MCTextView) findViewById(R.id.selectDate);

        // The custom action bar is built only when a support action bar exists; headerTitle is
        // assigned only here, and onCreate later writes the header text to it.
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            View mCustomView = getLayoutInflater().inflate(R.layout.custom_actionbar_white, null);
            ImageView backButton = (ImageView) mCustomView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            headerTitle = (TextView) mCustomView.findViewById(R.id.header_title);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white_two)));
        }
    }

    /**
     * Expects each side layout to hold an MCTextView label at child 0 and a marker at child 2: the
     * active side gets greeny_blue text and a visible marker, while the other side is greyed out
     * and its marker hidden but still taking space. The calendar then moves to the active side's
     * date, or to today when that date is still null.
     */
    private void setFromSelected(boolean selected) {
        if (selected) {
            ((MCTextView) fromLayout.getChildAt(0)).setTextColor(DateUtils.getCompatColor(context, R.color.greeny_blue));
            ((MCTextView) toLayout.getChildAt(0)).setTextColor(DateUtils.getCompatColor(context, R.color.from_to_deselect_color));
            fromLayout.getChildAt(2).setVisibility(View.VISIBLE);
            toLayout.getChildAt(2).setVisibility(View.INVISIBLE);
            fromSelected = true;
            Calendar calendar = Calendar.getInstance();
            if (fromDate != null) {
                calendar.setTime(fromDate);
            }
            updateCalendarView(calendar);
        } else {
            ((MCTextView) fromLayout.getChildAt(0)).setTextColor(DateUtils.getCompatColor(context, R.color.from_to_deselect_color));
            ((MCTextView) toLayout.getChildAt(0)).setTextColor(DateUtils.getCompatColor(context, R.color.greeny_blue));
            fromLayout.getChildAt(2).setVisibility(View.INVISIBLE);
            toLayout.getChildAt(2).setVisibility(View.VISIBLE);
            fromSelected = false;
            Calendar calendar = Calendar.getInstance();
            if (toDate != null) {
                calendar.setTime(toDate);
            }
            updateCalendarView(calendar);
        }
    }

    /**
     * The min and max limits are reapplied on every call. When the intent sets
     * IS_SELECT_CURRENT_DATE the calendar shows the current moment and the passed calendar is
     * ignored; otherwise it shows the passed calendar's moment. The listener is installed last.
     */
    private void updateCalendarView(Calendar calendar) {
        if (minDate != null)
            calendarView.setMinDate(minDate.getTime());
        if (maxDate != null)
            calendarView.setMaxDate(maxDate.getTime());
        if (getIntent().getBooleanExtra("IS_SELECT_CURRENT_DATE", false)) {
            Calendar calendar1 = Calendar.getInstance();
            Date currentTime = calendar1.getTime();
            calendarView.setDate(Calendar.getInstance().getTimeInMillis());

        } else {
            calendarView.setDate(calendar.getTimeInMillis());
        }
        calendarView.setOnDateChangeListener(dateChangeListener);
    }

}
