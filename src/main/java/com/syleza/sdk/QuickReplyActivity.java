/*
 * Shows a notification-driven prompt in which the user types a phone number of a fixed length. The
 * title, message, hint and length come from the intent's payload bundle. Two overlapping send
 * buttons mirror whether the input is complete: the white one warns with a toast, and the black
 * one saves the number as a profile attribute. Saving then continues the notification flow and
 * closes the activity.
 */
package com.syleza.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class QuickReplyActivity extends Activity {

    /**
     * These defaults apply only when the intent has no payload bundle; a payload replaces both.
     */
    private int maxDigits = 10;
    private String hint = "Enter your 10 digit mobile number";

    private int findResourceId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = findResourceId("activity_quick_reply", "layout");
        setContentView(layoutId);
        // The white button stands for incomplete input and the black one for complete input. Only
        // one is visible at a time, and black starts hidden.
        final ImageButton sendWhiteButton = (ImageButton) findViewById(findResourceId("send_btn_white", "id"));
        final ImageButton sendBlackButton = (ImageButton) findViewById(findResourceId("send_btn_black", "id"));
        sendBlackButton.setVisibility(View.INVISIBLE);
        final EditText editText = (EditText) findViewById(findResourceId("edit_text", "id"));

        // The payload bundle under QG_PAYLOAD_KEY supplies the title, message, hint and required
        // digit count.
        Bundle bundle = this.getIntent().getBundleExtra(SdkConstants.QG_PAYLOAD_KEY);

        if (bundle != null) {
            TextView titleView = (TextView) findViewById(findResourceId("title", "id"));
            TextView messageView = (TextView) findViewById(findResourceId("message", "id"));

            titleView.setText(bundle.getString("title"));
            messageView.setText(bundle.getString("message"));
            hint = bundle.getString("qgHint");
            // A payload without qgNumDigits falls back to 10 digits.
            maxDigits = bundle.getInt("qgNumDigits", 10);
        }

        editText.setHint(hint);
        // The length filter stops input at maxDigits. That makes equality with maxDigits the test
        // for complete input in the listeners below.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigits)});

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The soft-input mode is applied on focus and again 100 ms later, posted on
                    // the main looper.
                    QuickReplyActivity.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    Handler handler = new Handler(QuickReplyActivity.this.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QuickReplyActivity.this.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }, 100);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With maxDigits 10, nine characters keep the white button showing, which gives
                // the toast. A tenth character swaps in the black button, which submits.
                if (editable.length() == maxDigits) {
                    sendWhiteButton.setVisibility(View.INVISIBLE);
                    sendBlackButton.setVisibility(View.VISIBLE);
                } else {
                    sendWhiteButton.setVisibility(View.VISIBLE);
                    sendBlackButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                if (action == KeyEvent.KEYCODE_BACK) {
                    // The button that matches the current length is clicked, so this path gives
                    // the same save-or-warn result as a tap.
                    if (editText.getText().length() == maxDigits) {
                        sendBlackButton.performClick();
                    } else {
                        sendWhiteButton.performClick();
                    }
                    return true;
                }
                return false;
            }

        });
        // The tracker is fetched once here and captured by the click listener below.
        final EventTracker eventTracker = EventTracker.getInstance(QuickReplyActivity.this);
        sendBlackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNo = editText.getText().toString();
                // The number is stored as a long under qgPhoneNumber. The notification intent is
                // then processed with the same code, 281739, used by the email activity.
                eventTracker.addProfile("qgPhoneNumber", Long.parseLong(phoneNo));
                NotificationIntentProcessor.processIntent(QuickReplyActivity.this, 281739);
                QuickReplyActivity.this.finish();

            }
        });

        sendWhiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast repeats the required length from maxDigits, so it follows any payload
                // override.
                Toast.makeText(QuickReplyActivity.this, "Number must be " + maxDigits + " digits long", Toast.LENGTH_LONG).show();
            }
        });

        // The transparent window background leaves whatever is behind the activity visible around
        // its layout.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }
}
