/*
 * Static helpers that an Android learning app calls from its screens: time and date formatting and
 * conversion, theme colouring of views, path and URL query parsing, dialogs and toasts,
 * full-screen toggling, and persisting settings from a login response. The colour helpers read the
 * THEME_COLOR preference that saveCompanyConfig stores. They fall back to the darkish_purple
 * resource whenever that value is missing or unparseable, so they give a usable colour before or
 * without a saved config. The save methods take parsed response objects and spread their fields
 * across AppPreferences, the session manager's database and package-named SharedPreferences. The
 * time helpers convert between minutes since midnight, "H:m" strings and 12-hour "hh:mm aa" text
 * in Locale.US.
 */
package com.telvero.ml.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.BotAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.FlashCardTrackingPojo;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.vo.logindata.ACHIEVEMENTRATING;
import com.telvero.ml.vo.logindata.AudioCall;
import com.telvero.ml.vo.logindata.CompanyConfig;
import com.telvero.ml.vo.logindata.FlashCardSettings;
import com.telvero.ml.vo.logindata.LMSManager;
import com.telvero.ml.vo.logindata.ListViewMap;
import com.telvero.ml.vo.logindata.MOOD_DATA;
import com.telvero.ml.vo.logindata.ProfileData;
import com.telvero.ml.vo.logindata.SnippetSettings;
import com.telvero.ml.vo.logindata.VideoCall;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MlearningUtils {

    /**
     * Converts a 24-hour clock value into zero-padded 12-hour text without using a Calendar. For
     * example, (13, 5) gives "01:05 PM", (0, 30) gives "12:30 AM" and (12, 0) gives "12:00 PM".
     * Hours above 12 are not range-checked, so 25 would become "13:xx PM".
     */
    public static String formatTime12h(int hour, int min) {

        String timeSet = "";
        // Order of branches matters: hour 0 must become 12 AM and hour 12 must stay 12 but switch
        // to PM; every other hour below 12 is AM unchanged.
        if (hour > 12) {
            hour -= 12;
            timeSet = "PM";
        } else if (hour == 0) {
            hour += 12;
            timeSet = "AM";
        } else if (hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String aTime = new StringBuilder().append(padTwoDigits(hour)).append(':')
                .append(padTwoDigits(min)).append(' ').append(timeSet).toString();


        return aTime;
    }

    /**
     * Puts the hour and minute onto today's date in the default time zone and lets
     * SimpleDateFormat produce the 12-hour text, so out-of-range values roll over leniently
     * instead of failing. For example, (14, 75) becomes "03:15 PM".
     */
    public static String formatTimeOfDay(int hour, int min) {

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, hour, min);
        // Locale.US fixes the AM/PM markers to English whatever the device language.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        String dt = dateFormat.format(calendar.getTime());
        return dt;
    }

    /**
     * Pads only on the left for values below 10. For example, 7 gives "07" and 42 stays "42".
     */
    private static String padTwoDigits(int n) {
        return (n < 10) ? ("0" + n) : String.valueOf(n);
    }

    /**
     * The view's background must already be a GradientDrawable (for example a shape resource),
     * otherwise the cast throws. The colour string must be one Color.parseColor accepts, such as
     * "#RRGGBB".
     */
    public static void setGradientColor(Activity mContext, View view, String color) {
        if (view != null && color != null) {
            GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
            gradientDrawable.setColor(Color.parseColor(color));
        }
    }

    /**
     * Picks how to colour a view by its type, checking the classes in this order: layouts,
     * toolbar, button, text view, then plain-colour or layered backgrounds. Each branch tries the
     * saved THEME_COLOR and falls back to darkish_purple on any exception, including an empty or
     * malformed preference. Views that match no branch are left unchanged.
     */
    public static void applyThemeColor(Activity mContext, View view) {
        if (view != null && view instanceof RelativeLayout || view instanceof LinearLayout) {
            try {
                view.setBackgroundColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
            } catch (Exception e) {
                view.setBackgroundColor(mContext.getResources().getColor(R.color
                        .darkish_purple));
            }
        } else if (view != null && view instanceof Toolbar) {
            try {
                view.setBackgroundColor(Color.parseColor(AppPreferences.getPrefOrEmpty
                        ("THEME_COLOR")));
            } catch (Exception e) {
                view.setBackgroundColor(mContext.getResources().getColor(R.color
                        .darkish_purple));
            }
        } else if (view != null && view instanceof Button) {
            try {
                // A colour filter keeps the existing background drawable object and recolours it
                // in place, whereas setBackgroundColor swaps in a plain colour.
                view.getBackground().setColorFilter(Color.parseColor(AppPreferences
                        .getPrefOrEmpty("THEME_COLOR")), PorterDuff.Mode.SRC);
            } catch (Exception e) {
                view.getBackground().setColorFilter(mContext.getResources().getColor(R.color
                        .darkish_purple), PorterDuff.Mode.SRC);
            }
        } else if (view != null && view instanceof TextView) {
            try {
                view.setBackgroundColor(Color.parseColor(AppPreferences.getPrefOrEmpty
                        ("THEME_COLOR")));
            } catch (Exception e) {
                view.setBackgroundColor(mContext.getResources().getColor(R.color
                        .darkish_purple));
            }
        } else if (view != null && view.getBackground() instanceof ColorDrawable) {
            try {
                view.setBackgroundColor(Color.parseColor(AppPreferences.getPrefOrEmpty
                        ("THEME_COLOR")));
            } catch (Exception e) {
                view.setBackgroundColor(mContext.getResources().getColor(R.color
                        .darkish_purple));
            }

        } else if (view != null && view.getBackground() instanceof LayerDrawable) {
            try {
                view.getBackground().setColorFilter(Color.parseColor(AppPreferences.getPrefOrEmpty
                        ("THEME_COLOR")), PorterDuff.Mode.SRC);
            } catch (Exception e) {
                view.getBackground().setColorFilter(mContext.getResources().getColor(R.color
                        .darkish_purple), PorterDuff.Mode.SRC);
            }
        }

    }

    /**
     * Tints the image itself rather than the view background. ImageView.setColorFilter(int) uses
     * SRC_ATOP, so transparent pixels stay transparent and only the drawn shape takes the theme
     * colour.
     */
    public static void applyThemeColorToImage(Activity mContext, ImageView view) {
        try {
            view.setColorFilter(Color.parseColor(AppPreferences.getPrefOrEmpty
                    ("THEME_COLOR")));
        } catch (Exception e) {
            view.setColorFilter(mContext.getResources().getColor(R.color
                    .darkish_purple));
        }
    }

    /**
     * Colours the text rather than the background, with the same THEME_COLOR and darkish_purple
     * fallback as the other theme helpers.
     */
    public static void applyThemeColorToText(Activity mContext, TextView view) {
        try {
            view.setTextColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch (Exception e) {
            view.setTextColor(mContext.getResources().getColor(R.color
                    .darkish_purple));
        }
    }

    /**
     * Takes epoch milliseconds and formats them with the day-month-year DateFormat that DateUtils
     * supplies.
     */
    public static String formatDate(long pickDate) {
        DateFormat dateFormat = DateUtils.getDayMonthYearFormat();
        return (dateFormat.format(new Date(pickDate)));
    }

    /**
     * Same input as formatDate, formatted with DateUtils.getDateTimeFormat.
     */
    public static String formatTimeMillis(long pickDate) {
        DateFormat dateFormat = DateUtils.getDateTimeFormat();
        return (dateFormat.format(new Date(pickDate)));
    }

    /**
     * Same input as formatDate, formatted with DateUtils.getMonthDayFormat.
     */
    public static String formatDateTime(long pickDate) {
        DateFormat dateFormat = DateUtils.getMonthDayFormat();
        return (dateFormat.format(new Date(pickDate)));
    }

    /**
     * Splits a second count into minutes and seconds without rolling minutes into hours. For
     * example, 125 gives "02:05" and 3725 gives "62:05".
     */
    public static String formatDuration(int totalSecs) {
        int minutes = totalSecs / 60;
        int seconds = totalSecs % 60;

        return String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * Returns null when the text does not match the DateUtils day-month-year pattern. The parse
     * error is passed to ThrowableExtension.printStackTrace.
     */
    public static Date parseDate(final String date) {
        DateFormat dateFormat = DateUtils.getDayMonthYearFormat();
        Date d = null;
        try {
            d = dateFormat.parse(date);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return d;
    }

    /**
     * Returns everything up to and including the last '/', so the result always ends with a slash.
     * For example, "/data/media/clip.mp4" gives "/data/media/". The path is expected to contain at
     * least one '/'.
     */
    public static String getParentPath(String path) {

        int endIndex = 0;
        String parentFolderPath;
        try {
            endIndex = path.lastIndexOf('/');
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        parentFolderPath = path.substring(0, endIndex);
        parentFolderPath += "/";
        return parentFolderPath;

    }

    /**
     * Returns the text after the last '/'. For example, "/data/media/clip.mp4" gives "clip.mp4".
     * When there is no slash, lastIndexOf returns -1, the start becomes 0 and the whole string
     * comes back.
     */
    public static String getFileName(String path) {
        int startIndex = 0;
        String fileName = "";
        try {
            startIndex = path.lastIndexOf('/') + 1;
        } catch (StringIndexOutOfBoundsException e) {
            ThrowableExtension.printStackTrace(e);
        }
        fileName = path.substring(startIndex, path.length());
        return fileName;
    }


    /**
     * Parses "hh:mm" text into a Date that carries only the time fields, so its date part is 1
     * January 1970 in the default time zone. Returns null when parsing fails.
     */
    public static Date parseTime(String time) {
        Date convertedTime = null;
        final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.US);
        try {
            convertedTime = sdf.parse(time);
        } catch (final ParseException e) {
        }
        return convertedTime;
    }


    /**
     * Rewrites 12-hour text to 24-hour text. For example, "02:30 PM" gives "14:30". The input must
     * carry an English AM/PM marker because of Locale.US. Returns null if parsing fails.
     */
    public static String convertTo24Hour(String time) {
        String timeIn24Hours = null;
        try {
            final SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm aa", Locale.US);
            final SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm", Locale.US);
            Date date = sdf12.parse(time);
            timeIn24Hours = sdf24.format(date);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return timeIn24Hours;
    }

    /**
     * Turns minutes since midnight into 12-hour text by going through minutesToTimeString and the
     * 24-hour parser. For example, 870.0 gives "14:30", which becomes "02:30 PM". Any failure,
     * including a null argument, is caught and yields an empty string.
     */
    public static String convertTo12Hour(Double minutes) {
        String timeIn12Hours = "";
        try {
            String timeIn24Hours = minutesToTimeString(minutes);
            final SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm", Locale.US);
            final SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm aa", Locale.US);
            // SimpleDateFormat accepts the unpadded "H:m" form produced by minutesToTimeString.
            // For example, "9:5" parses as 09:05.
            Date date = sdf24.parse(timeIn24Hours);
            timeIn12Hours = sdf12.format(date);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return timeIn12Hours;
    }

    /**
     * Inverse of minutesToTimeString: "14:30" gives 14*60+30 = 870. The result is minutes, not
     * milliseconds. A string without ':' or with non-digit parts throws.
     */
    public static long timeToMinutes(String time) {
        String[] hmTime = time.split(":");
        long timeInMilli = (Integer.parseInt(hmTime[0]) * 60) + (Integer.parseInt(hmTime[1]));
        return timeInMilli;
    }

    public static String minutesToTimeString(Double minutes) {

        // intValue drops any fraction, so 905.7 counts as 905.
        int minutes24Hours = minutes.intValue();
        int hour = minutes24Hours / 60;
        int minutestemp = minutes24Hours % 60;
        // Neither part is zero-padded and hours are not wrapped at 24. For example, 905 gives
        // "15:5" and 1500 gives "25:0".
        String timeString = hour + ":" + minutestemp;
        return timeString;
    }

    /**
     * Maps TRUE to 1, and both FALSE and null to 0, so a missing flag counts as off.
     */
    public static final int booleanToInt(Boolean boolVal) {

        if (boolVal != null) {

            if (boolVal == true) {

                return 1;

            } else {

                return 0;
            }

        } else {

            return 0;
        }
    }

    /**
     * Only exactly 1 is true. 0, 2 and -1 are all false, so it matches booleanToInt only for 0 and
     * 1.
     */
    public static final boolean intToBoolean(int value) {

        return (value == 1 ? true : false);
    }

    /**
     * Shows a modal discard confirmation that cannot be dismissed by back or outside taps, so the
     * user must pick yes or no. Yes finishes the activity and sets BotAdapter loading to false; no
     * only closes the dialog and sets loading to true.
     */
    public static void showDiscardDialog(final Activity activity) {
        AlertDialog alert = new AlertDialog.Builder(activity).setView(R.layout.custom_discard_dialog).setCancelable(false).create();
        // The dialog must be shown before findViewById, because the custom layout is installed
        // into the dialog window only when it is first shown; before that the lookups would return
        // null.
        alert.show();
        TextView bodytitle = (TextView) alert.findViewById(R.id.bottitle);
        TextView discardMsg = (TextView) alert.findViewById(R.id.discardText);
        TextView yesBtn = (TextView) alert.findViewById(R.id.yes_btn);
        TextView noBtn = (TextView) alert.findViewById(R.id.no_btn);
        discardMsg.setText(Html.fromHtml("<font color=#292c37>Are you sure you want to </font><font color=#df3d6b>Discard</font>"));
        bodytitle.setText("");
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                BotAdapter.setLoading(false);
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
                BotAdapter.setLoading(true);
            }
        });
    }

    public static final void
    showToast(Context mContext, String Msg) {
        final Toast toast = Toast.makeText(mContext, Msg, Toast.LENGTH_SHORT);
        toast.show();
        // The Handler is bound to the calling thread's Looper, so this method must be called from
        // a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // Cancels the toast after 1000 ms, which is shorter than LENGTH_SHORT, so the message
        // disappears sooner than a normal short toast.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1000);
    }

    /**
     * Uppercases the first letter of the name, keeping a leading '#'. For example, "math" gives
     * "Math" and "#math" gives "#Math". The name needs at least one character, or two when it
     * contains '#'.
     */
    public static String withInitialLetter(String name) {

        if (name.contains("#"))
            return "#"+getInitialLetter(name)+name.substring(2);

        return getInitialLetter(name)+name.substring(1);
    }
    /**
     * Returns the first character of the uppercased name as a string, or the second character when
     * the name contains '#'. For example, "#abc" gives "A". Uppercasing uses the default locale.
     */
    public static String getInitialLetter(String name){
        String initialLetter="";
        if (name.contains("#"))
            initialLetter += name.toUpperCase().charAt(1);
        else
            initialLetter += name.toUpperCase().charAt(0);
        return initialLetter;
    }

    /**
     * Returns the query parameters of the given URL with all values of each parameter.
     *
     * @param url from which query parameter map is needed
     * @return an insertion-ordered map with keys representing query parameter
     * names and values listing every occurrence of each parameter (null where a
     * parameter has no value).
     * @throws UnsupportedEncodingException if UTF-8 decoding is not supported
     */
    public static Map<String, List<String>> parseQueryParams(URL url) throws UnsupportedEncodingException {
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        // getQuery returns null for a URL without a query, so the split below requires a query to
        // be present.
        final String query = url.getQuery();
        final String[] pairs = query.split("&");
        int idx;
        for (final String pair : pairs) {
            final String key;
            // idx > 0 means an '=' exists and is not the first character. A pair without '=' or
            // starting with '=' is used whole as the key and is not URL-decoded.
            if ((idx = pair.indexOf("=")) > 0) {
                key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
            } else {
                key = pair;
            }
            // A repeated key appends to the same list, so "a=1&a=2&b" produces {a=[1, 2],
            // b=[null]} in first-seen key order.
            if (!params.containsKey(key)) {
                params.put(key, new LinkedList<String>());
            }
            final String value;
            // The pre-increment moves idx past the '='; the length check then requires at least
            // one character after it. So "a=" stores a null value rather than an empty string.
            if (idx > 0 && pair.length() > ++idx) {
                value = URLDecoder.decode(pair.substring(idx), "UTF-8");
            } else {
                value = null;
            }
            params.get(key).add(value);
        }

        return params;
    }

    /**
     * Hides the system bars. Below API 16 it sets the window FULLSCREEN flag; from API 16 it sets
     * layout-stable, fullscreen and immersive system UI flags and also hides the support action
     * bar, which must exist. Always returns false.
     */
    public static boolean enterFullScreen(AppCompatActivity activity) {
        boolean fullScreen = false;
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT < 16) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
            );
            activity.getSupportActionBar().hide();
        }
        return fullScreen;
    }

    /**
     * Clears only the IMMERSIVE flag compared with enterFullScreen, so FULLSCREEN stays set while
     * the support action bar is shown again. Always returns true.
     */
    public static boolean exitFullScreen(AppCompatActivity activity) {
        boolean fullScreen = true;
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        activity.getSupportActionBar().show();
        return fullScreen;
    }

    /**
     * Anything Double.parseDouble accepts counts as numeric, including surrounding whitespace,
     * exponents such as "1e3", "NaN", "Infinity" and a trailing 'd' or 'f'. A null argument is
     * caught and gives false.
     */
    public static boolean isNumeric(final String string) {
        try {
            Double.parseDouble(string);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }

        return true;
    }

    /**
     * Copies the company configuration into AppPreferences. Each feature is stored only when its
     * section is present, so a missing section leaves any previously stored value untouched.
     * Features store their status with setPrefInt and their URL with setPrefValue.
     */
    public static void saveCompanyConfig(CompanyConfig companyConfigs) {

        String mask_code = companyConfigs.getMaskCode();
        AudioCall audioCall = companyConfigs.getAudioCall();
        VideoCall videoCall = companyConfigs.getVideoCall();
        LMSManager lmsManager = companyConfigs.getLmsManager();
        ListViewMap listViewMap = companyConfigs.getListViewMap();
        ACHIEVEMENTRATING achievementrating = companyConfigs.getAchievementrating();

        if (null != mask_code) {
            AppPreferences.setPrefValue("MASK_CODE", mask_code);
        }
        String themeColor = companyConfigs.getThemeColor();

        String faq_url = companyConfigs.getFaq_url();
        String consent_form_url = companyConfigs.getConsent_form_url();
        if (themeColor != null) {
            // THEME_COLOR is the key read by applyThemeColor, applyThemeColorToImage and
            // applyThemeColorToText, so they pick up a new colour from the next call onward.
            AppPreferences.setPrefValue("THEME_COLOR", themeColor);
        }
        if (faq_url != null)
            AppPreferences.setPrefValue("FAQ_URL", faq_url);

        if (consent_form_url != null)
            AppPreferences.setPrefValue("CONSENT_FORM_URL", consent_form_url);


        MOOD_DATA mood_data = companyConfigs.getMood_data();
        if (mood_data != null) {
            // Stores the mood popup start and end times as the values returned by MOOD_DATA, under
            // separate keys from MOOD_STATUS below.
            AppPreferences.setPrefValue("MOOD_POPUP_START", mood_data.getStart_time());
            AppPreferences.setPrefValue("MOOD_POPUP_END", mood_data.getEnd_time());
        }


        if (null != companyConfigs.getDISCUSSIONFORUM()) {
            AppPreferences.setPrefValue("DISCUSSIONFORUM_URL", companyConfigs.getDISCUSSIONFORUM().getUrl());
            AppPreferences.setPrefInt("DISCUSSIONFORUM_STATUS", companyConfigs.getDISCUSSIONFORUM().getStatus());
        }

        if (null != listViewMap) {
            AppPreferences.setPrefInt("LIST_VIEW_MAP_STATUS", listViewMap.getStatus());
        }

        if (null != achievementrating) {
            AppPreferences.setPrefInt("ACHIEVEMENT_RATING_STATUS", achievementrating.getStatus());
        }

        if (null != audioCall) {
            AppPreferences.setPrefValue("AUDIO_CALL_URL", audioCall.getUrl());
            AppPreferences.setPrefInt("AUDIO_CALL_STATUS", audioCall.getStatus());
        }

        if (null != videoCall) {
            AppPreferences.setPrefValue("VIDEO_CALL_URL", videoCall.getUrl());
            AppPreferences.setPrefInt("VIDEO_CALL_STATUS", videoCall.getStatus());
        }

        if (null != companyConfigs.getDISCUSSIONFORUM()) {
            AppPreferences.setPrefValue("DISCUSSIONFORUM_URL", companyConfigs.getDISCUSSIONFORUM().getUrl());
            AppPreferences.setPrefInt("DISCUSSIONFORUM_STATUS", companyConfigs.getDISCUSSIONFORUM().getStatus());
        }

        if (null != companyConfigs.getTASKMANAGER()) {
            AppPreferences.setPrefValue("TASK_MANAGER_URL", companyConfigs.getTASKMANAGER().getUrl());
            AppPreferences.setPrefInt("TASK_MANAGER_STATUS", companyConfigs.getTASKMANAGER().getStatus());
        }

        if (null != companyConfigs.getEVENTMANAGER()) {
            AppPreferences.setPrefValue("EVENT_MANAGER_URL", companyConfigs.getEVENTMANAGER().getUrl());
            AppPreferences.setPrefInt("EVENT_MANAGER_STATUS", companyConfigs.getEVENTMANAGER().getStatus());
        }
        if (null != lmsManager) {
            AppPreferences.setPrefValue("LMS_URL", lmsManager.getUrl());
            AppPreferences.setPrefInt("LMS_STATUS", lmsManager.getStatus());
        }
        if (null != companyConfigs.getEXPLORE()) {
            AppPreferences.setPrefInt("EXPLORE_STATUS", companyConfigs.getEXPLORE().getStatus());
            AppPreferences.setPrefValue("EXPLORE_URL", companyConfigs.getEXPLORE().getUrl());
        }
        if (null != companyConfigs.getLEADERBOARD()) {
            AppPreferences.setPrefInt("LEADERBOARD_STATUS", companyConfigs.getLEADERBOARD().getStatus());
            AppPreferences.setPrefValue("LEADERBOARD_URL", companyConfigs.getLEADERBOARD().getUrl());
        }
        if (null != companyConfigs.getUSERPROFILE()) {
            AppPreferences.setPrefInt("USERPROFILE_STATUS", companyConfigs.getUSERPROFILE().getStatus());
            AppPreferences.setPrefValue("USERPROFILE_URL", companyConfigs.getUSERPROFILE().getUrl());
        }
        if (null != companyConfigs.getASSIGNANDONGOING()) {
            AppPreferences.setPrefInt("ASSIGN_AND_ONGOING_STATUS", companyConfigs.getASSIGNANDONGOING().getStatus());
            AppPreferences.setPrefValue("ASSIGN_AND_ONGOING_URL", companyConfigs.getASSIGNANDONGOING().getUrl());
        }
        if (null != companyConfigs.getTRENDING()) {
            AppPreferences.setPrefInt("TRENDING_STATUS", companyConfigs.getTRENDING().getStatus());
            AppPreferences.setPrefValue("TRENDING_URL", companyConfigs.getTRENDING().getUrl());
        }
        if (null != companyConfigs.getrECOMMENDED()) {
            AppPreferences.setPrefInt("RECOMMENDED_STATUS", companyConfigs.getrECOMMENDED().getStatus());
            AppPreferences.setPrefValue("RECOMMENDED_URL", companyConfigs.getrECOMMENDED().getUrl());
        }
        if (null != companyConfigs.getPEERUPDATES()) {
            AppPreferences.setPrefInt("PEER_UPDATES_STATUS", companyConfigs.getPEERUPDATES().getStatus());
            AppPreferences.setPrefValue("PEER_UPDATES_URL", companyConfigs.getPEERUPDATES().getUrl());
        }
        if (null != companyConfigs.getMYWORK()) {
            AppPreferences.setPrefInt("MYCONTRIBUTION_STATUS", companyConfigs.getMYWORK().getStatus());
            AppPreferences.setPrefValue("MYCONTRIBUTION_URL", companyConfigs.getMYWORK().getUrl());
        }
        if (null != companyConfigs.getBOT()) {
            AppPreferences.setPrefInt("BOT_STATUS", companyConfigs.getBOT().getStatus());
            AppPreferences.setPrefValue("BOT_URL", companyConfigs.getBOT().getUrl());
        }
        if (null != companyConfigs.getCHAT()) {
            AppPreferences.setPrefInt("CHAT_STATUS", companyConfigs.getCHAT().getStatus());
            AppPreferences.setPrefValue("CHAT_URL", companyConfigs.getCHAT().getUrl());

        }
        if (null != companyConfigs.getBULLETIN()) {
            AppPreferences.setPrefInt("BULLETIN_STATUS", companyConfigs.getBULLETIN().getStatus());
            AppPreferences.setPrefValue("BULLETIN_URL", companyConfigs.getBULLETIN().getUrl());
        }
        // These sections have no URL; only their status integer is kept.
        if (null != companyConfigs.getMood_popup()) {
            AppPreferences.setPrefInt("MOOD_STATUS", companyConfigs.getMood_popup().getStatus());
        }
        if (null != companyConfigs.getInfotainment()) {
            AppPreferences.setPrefInt("INFOTAINMENT", companyConfigs.getInfotainment().getStatus());
        }
        if (null != companyConfigs.getLmsselfSummary()) {
            AppPreferences.setPrefInt("LMS_SELF_SUMMARY", companyConfigs.getLmsselfSummary().getStatus());
        }
        if (null != companyConfigs.getLmsteamSummary()) {
            AppPreferences.setPrefInt("LMS_TEAM_SUMMARY", companyConfigs.getLmsteamSummary().getStatus());
        }


        if (null != companyConfigs.getNOTIFICATION()) {
            AppPreferences.setPrefInt("NOTIFICATION_STATUS", companyConfigs.getNOTIFICATION().getStatus());
            AppPreferences.setPrefValue("NOTIFICATION_URL", companyConfigs.getNOTIFICATION().getUrl());
        }
        if (null != companyConfigs.getSURVEY()) {
            AppPreferences.setPrefInt("SURVEY_STATUS", companyConfigs.getSURVEY().getStatus());
            AppPreferences.setPrefValue("SURVEY_URL", companyConfigs.getSURVEY().getUrl());
        }

        if (null != companyConfigs.getPOLL()) {

            AppPreferences.setPrefInt("POLL_STATUS", companyConfigs.getPOLL().getStatus());
            AppPreferences.setPrefValue("POLL_URL", companyConfigs.getPOLL().getUrl());
        }
        if (null != companyConfigs.getVIDEOSTREAMING()) {

            AppPreferences.setPrefInt("VIDEOSTREAMING_STATUS", companyConfigs.getVIDEOSTREAMING().getStatus());
            AppPreferences.setPrefValue("VIDEOSTREAMING_URL", companyConfigs.getVIDEOSTREAMING().getUrl());
        }
        if (null != companyConfigs.getEXPLOREMETHODOLOGY()) {

            // These keys use mixed case, so readers must use exactly "Explore_Method_Status" and
            // "Explore_Method_url".
            AppPreferences.setPrefInt("Explore_Method_Status", companyConfigs.getEXPLOREMETHODOLOGY().getStatus());
            AppPreferences.setPrefValue("Explore_Method_url", companyConfigs.getEXPLOREMETHODOLOGY().getUrl());
        }
        if (null != companyConfigs.getPALMLEAFDRIVE()) {

            AppPreferences.setPrefInt("DRIVE_STATUS", companyConfigs.getPALMLEAFDRIVE().getStatus());
            AppPreferences.setPrefValue("DRIVE_URL", companyConfigs.getPALMLEAFDRIVE().getUrl());
        }
    }

    /**
     * Copies profile fields into a UserProfileDetailsPojo and into AppPreferences, then writes the
     * pojo through AppHelper.saveUserProfile on a background thread. The preference writes happen
     * synchronously before the background save starts.
     */
    public static void saveProfile(ProfileData mProfile, Activity mActivity) {
        final UserProfileDetailsPojo userInfoDetails = new UserProfileDetailsPojo();
        // Set user Info Details

        userInfoDetails.setFirstname(mProfile.getFirstName());
        userInfoDetails.setLastname(mProfile.getLastName());
        userInfoDetails.setIs_manager(mProfile.getIsManager());
        // Only the exact string "1", ignoring case, marks the user as a manager; any other value
        // stores false. A null value throws here.
        if(mProfile.getIsManager().equalsIgnoreCase("1")){
            AppPreferences.setUserManager(mActivity,true);
        }
        else{
            AppPreferences.setUserManager(mActivity,false);
        }
        userInfoDetails.setUserid(mProfile.getUserId());
        userInfoDetails.setEmail(mProfile.getEmailId());
        userInfoDetails.setPhone(mProfile.getPhone());
        userInfoDetails.setPicture_uri(mProfile.getImageUrl());
        AppPreferences.setUserId(mActivity, mProfile.getUserId());
        AppPreferences.setPrefValue("USER_ID_ENGAGEMENT", mProfile.getUserId());
        AppHelper.noOp(mProfile.getUserId(), mProfile.getEmailId(), mProfile.getFirstName(), mProfile.getLastName(), mProfile.getDesignation(),mProfile.getDepartment(), mActivity);

        AppPreferences.setPrefValue("USER_PROFILE_IMAGE_URL",mProfile.getImageUrl());
        AppPreferences.setUserEmailId(mActivity,mProfile.getEmailId());
        AppPreferences.setMobileNo(mActivity,mProfile.getPhone());
        AppPreferences.setFirstName(mActivity,mProfile.getFirstName());
        AppPreferences.setLastName(mActivity,mProfile.getLastName());
        AppHelper.clearDeviceRegistration(mActivity);

        // doInBackground runs off the main thread. The pojo is final so that the anonymous task
        // can capture it.
        AsyncTask<Void,Void,Void> saveProfileAsync = new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                AppHelper.saveUserProfile(mActivity, userInfoDetails);

                return null;
            }
        };
        saveProfileAsync.execute();


    }

    /**
     * Persists flash-card exclusion hours and snooze time in the session manager's store and
     * mirrors them into SharedPreferences named after the package.
     */
    public static void saveFlashCardSettings(FlashCardSettings flashcardData, Activity mActivity) {
        String end_flash = flashcardData.getExclusionEndHours();
        String start_flash = flashcardData.getExclusionStartHours();
        String snooze_flash_str = flashcardData.getSnoozeTime();
        int snooze_flash = 0;
        // The snooze time stays 0 unless AppHelper.isValidString accepts the string; when it does,
        // the string must be an integer, or parseInt throws.
        if (AppHelper.isValidString(snooze_flash_str)) {
            snooze_flash = Integer.parseInt(snooze_flash_str);
        }
        MlearningApplication mlApplication = (MlearningApplication) mActivity.getApplication();

        try {
            // The session manager is opened here and closed in the finally block, so it is
            // released even when a step below fails.
            mlApplication.getSessionManager().open();
            ArrayList<FlashCardTrackingPojo> mylist = mlApplication.getSessionManager().getFlashCardTrackingList();
            // Existing tracking rows are cleared only when there are any, before the new settings
            // row is inserted.
            if (mylist != null && mylist.size() > 0) {
                mlApplication.getSessionManager().clearFlashCardTracking();
            }
            // The settings row is written with id 0 and empty strings in the last two fields.
            mlApplication.getSessionManager().insertFlashCardSettings(0, start_flash, end_flash, snooze_flash, "", "");


            SharedPreferences fetcharifacts = mActivity.
                    getSharedPreferences(mActivity.
                            getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editArtifacts = fetcharifacts.edit();
            editArtifacts.putInt("snooze_flash", snooze_flash);
            editArtifacts.putString("start_flash", start_flash);
            editArtifacts.putString("end_flash", end_flash);
            // apply writes the values to disk asynchronously, but they are visible to readers of
            // the same preferences at once.
            editArtifacts.apply();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            mlApplication.getSessionManager().close();
        }


    }

    /**
     * Passes the snippet settings to AppHelper.saveSnoozeSettings. The end time is passed as the
     * reminder time and the snooze time as the notification time, together with the start date and
     * the deactivate flag.
     */
    public static void saveSnippetSettings(SnippetSettings snippetsData, Activity mActivity) {
        String startDate = snippetsData.getStartDate();
        String reminderTime = snippetsData.getEndTime();
        String notificationTime = snippetsData.getSnoozeTime();
        String REMIND_DISABLE = snippetsData.getDeactivate();
        AppHelper.saveSnoozeSettings(mActivity, startDate, reminderTime, notificationTime, REMIND_DISABLE);

    }
}
