/*
 * Static helpers, mostly for dates. They parse ISO-style UTC timestamp strings into Date objects
 * and format Dates in several fixed US-locale patterns. They also turn dates into relative labels
 * such as "Just Now", "5 min", "Today" or "Yesterday", and turn those day labels back into dates.
 * The rest are Android UI helpers: loading a company logo with Glide and then leaving for the main
 * drawer screen through navigateAfterDelay, attaching a long-click delete dialog, and filling a
 * progress bar. Every date formatter is built fresh inside each call, so no formatter state is
 * shared between methods or threads. Parse failures mostly fall back to the current time or zero
 * instead of throwing.
 */
package com.telvero.ml.date;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telvero.ml.activities.CompanyLogoActivity;
import com.telvero.ml.activities.SplashActvity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.customviews.DeleteCourseDialog;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.application.MlearningApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    public static String USER_INPUT_TYPE = "USER_INPUT";
    public static String SELECT_TYPE = "SELECT";




    /**
     * The view's background must be a GradientDrawable, such as one inflated from a shape
     * drawable. Any other background type makes the cast throw ClassCastException, and setColor
     * then recolors that drawable in place.
     */
    public static void setViewBackgroundColor(Context context, View onVu, int color) {
        GradientDrawable drawable = (GradientDrawable) onVu.getBackground();
        drawable.setColor(color);
    }


    /**
     * On API 23 and later the color is resolved through ContextCompat. On older versions it falls
     * back to Resources.getColor, which only has the one-argument form there.
     */
    public static final int getCompatColor(Context context, int id) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Both times are cut to whole seconds before subtracting, and the difference picks a bucket.
     * For example, 150 seconds gives 150/60 = 2, so "2 min", and 7300 seconds gives 7300/3600 = 2,
     * so "2 hour". A creation time in the future gives a negative difference, which is below 60
     * and so shows "Just Now".
     */
    public static String getRelativeTime(long creationTime) {
        String relativeDateTimeString = "";
        Date date = new Date();
        //Getting current time in millis
        long now = date.getTime();
        long creationTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(creationTime);
        long nowSeconds = TimeUnit.MILLISECONDS.toSeconds(now);
        long timeDifferenceSeconds = nowSeconds - creationTimeSeconds;
        if (timeDifferenceSeconds < 60) {
            relativeDateTimeString = "Just Now";
        } else if (timeDifferenceSeconds >= 60 && timeDifferenceSeconds < 60 * 60) {
            long time = (timeDifferenceSeconds / 60);
            relativeDateTimeString = time + " min";
        } else if (timeDifferenceSeconds >= 60 * 60 && timeDifferenceSeconds < 60 * 60 * 24) {
            long time = timeDifferenceSeconds / (60 * 60);
            relativeDateTimeString = time + " hour";
        } else {
            // One day or more falls back to the default-locale medium date style.
            // DateFormat.format accepts the long as a Number and treats it as epoch milliseconds.
            DateFormat dateFormat = DateFormat.getDateInstance();
            relativeDateTimeString = dateFormat.format(creationTime);
        }
        return relativeDateTimeString;
    }


    /**
     * Maps a field type name to its numeric code, matching case exactly, and any unlisted name
     * returns 0. Switching on a String calls hashCode on it, so a null name throws
     * NullPointerException.
     */
    public static int getTypeCode(String fieldTypeName){

        switch(fieldTypeName){

            case "STRING":
                return 111;

            case "DATE":
                return 112;

            case "TIME":
                return 113;

            case "MENTION":
                return 114;

            case "NUMBER":
                return 116;

            case "LOCATION":
                return 117;

            case "URL":
                return 119;

            case "FILE":
                return 121;

            case "INFO":
                return 110;

        }

        return 0;
    }


    /**
     * The input is read as a UTC timestamp with milliseconds but printed in the device's default
     * zone. So a value late in the UTC day can show the next calendar day on a device ahead of
     * UTC. Unparseable input prints today's date, because parseUtcDate falls back to now.
     */
    public static String formatDayMonthYear(String date_before) {
        SimpleDateFormat controlDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        return controlDateFormat.format(parseUtcDate(date_before)) + "";
    }

    /**
     * epochDate starts as the current time, so both null input and a ParseException return "now"
     * rather than null. The pattern quotes the trailing Z as a plain character, so the zone cannot
     * come from the text and the formatter must be set to UTC before parsing.
     */
    public static Date parseUtcDate(String dateString) {
        Date epochDate = new Date();
        SimpleDateFormat dateFormat = getIsoDateFormat();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (dateString != null) {
            try {
                epochDate = dateFormat.parse(dateString);
            } catch (ParseException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return epochDate;
    }

    /**
     * Same parse as parseUtcDate, with the same UTC zone and the same fallback to now on a
     * ParseException, but it has no null check on dateString.
     */
    public static Date parseLocalDate(String dateString) {
        SimpleDateFormat dateFormat = getIsoDateFormat();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1;
        try {
            d1 = dateFormat.parse(dateString);
            dateFormat.setTimeZone(TimeZone.getDefault());
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            d1 = new Date();
        }
        return d1;
    }

    // Parses a UTC timestamp without milliseconds; falls back to the current date
    public static Date parseLocalDateNoMillis(String dateString) {
        // The pattern has no milliseconds, so input like "...:03.250Z" stops at the '.', throws
        // ParseException and returns the current time. Timestamps that carry milliseconds go
        // through parseLocalDate or parseUtcDate.
        SimpleDateFormat dateFormat = getIsoDateFormatNoMillis();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1;
        try {
            d1 = dateFormat.parse(dateString);
            dateFormat.setTimeZone(TimeZone.getDefault());
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            d1 = new Date();
        }
        return d1;
    }

    /**
     * Prints the time of day in 12-hour form with an AM/PM marker, so an instant at 14:05 local
     * time becomes "02:05 PM". A null date gives an empty string instead of throwing.
     */
    public static String formatLocalTime(Date dateObj) {
        SimpleDateFormat sdf = getTimeFormat();
        // The zone id is read from a fresh Calendar, which carries the device default zone, so the
        // output follows the phone's current time zone.
        sdf.setTimeZone(TimeZone.getTimeZone(Calendar.getInstance().getTimeZone().getID()));

        String formattedDate = "";
        if (dateObj != null) {
            formattedDate = sdf.format(dateObj);
        }

        return formattedDate;
    }

    /**
     * A new instance is returned on each call because SimpleDateFormat keeps mutable state and
     * callers change its time zone. The quoted 'Z' means callers must set UTC themselves, as every
     * caller in this class does.
     */
    public static SimpleDateFormat getIsoDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    }

    public static SimpleDateFormat getIsoDateFormatNoMillis() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    }

    /**
     * Inverse of parseUtcDate: the instant is written in UTC with milliseconds, so passing the
     * result back through parseUtcDate yields the same instant.
     */
    public static String formatIsoUtc(Date userStartDate) {
        SimpleDateFormat sdf = getIsoDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = sdf.format(userStartDate);
        return formattedDate;
    }

    /**
     * Prints, for example, day 5 of March as "5 - Mar - " followed by the year. getRelativeDayName
     * parses this same pattern, and resolveDayLabel and formatRelativeDay produce it, so these
     * strings round-trip between them.
     */
    public static DateFormat getDayMonthYearFormat() {
        return new SimpleDateFormat("d - MMM - yyyy", Locale.US);
    }

    /**
     * Two-digit day, month and year, then a 12-hour time with AM/PM, in US locale.
     */
    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("dd/MM/yy hh:mm a", Locale.US);
    }

    /**
     * Short month name and two-digit day, such as "Mar 05".
     */
    public static DateFormat getMonthDayFormat() {
        return new SimpleDateFormat("MMM dd", Locale.US);
    }

    /**
     * 12-hour clock with AM/PM, used only by formatLocalTime.
     */
    private static SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat("hh:mm a", Locale.US);
    }


    //Function to fetch Company Logo
    public static void loadCompanyLogo(final String url, final ImageView iv_default_logo, final ImageView iv_url, final Activity activity) {
        // A null or blank url skips the network load and goes straight on to navigation. Otherwise
        // the listener decides when to navigate: at once if loading fails, or two seconds after
        // the logo appears.
        if (url != null && !url.trim().isEmpty()) {
            Glide.with(activity)
                    .load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so Glide does not apply
                            // an error drawable to the target; the screen simply moves on.
                            navigateAfterDelay(activity, 0);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The logo is scaled to fit the screen with its aspect ratio kept,
                            // using the smaller of the two scale factors. For example, a 1080x1920
                            // display and a 500x200 image give 1920/200 = 9.6 and 1080/500 = 2.16.
                            // The ratio is 2.16, so the logo becomes 1080x432.
                            int w = resource.getIntrinsicWidth();
                            int h = resource.getIntrinsicHeight();
                            iv_default_logo.setVisibility(View.GONE);
                            Display display = activity.getWindowManager().getDefaultDisplay();
                            @SuppressWarnings("deprecation")
                            float width = display.getWidth();
                            float height = display.getHeight();
                            float ratio = Math.min(height / h, width / w);
                            float logo_height = h * ratio;
                            float logo_width = w * ratio;
                            // Clamps each side to the display size in case float rounding pushes a
                            // scaled side past it.
                            logo_width = logo_width > width ? width : logo_width;
                            logo_height = logo_height > height ? height : logo_height;
                            ViewGroup.LayoutParams params = iv_url.getLayoutParams();
                            params.width = (int) logo_width;
                            params.height = (int) logo_height;
                            iv_url.setLayoutParams(params);
                            // onResourceReady returns true, so Glide does not put this resource
                            // into the target itself. This second request is what actually shows
                            // the logo at the new layout size.
                            Glide.with(activity)
                                    .load(url)
                                    .into(iv_url);

                            // The scaled size is saved under fixed keys in a private preferences
                            // file named after the package, so other screens can size the logo
                            // without reloading it. apply writes to disk in the background.
                            SharedPreferences settings = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("Company Logo Image Width", (int) logo_width);
                            editor.putInt("Company Logo Image Height", (int) logo_height);
                            editor.apply();

                            // The 2000 ms delay keeps the logo on screen for two seconds before
                            // navigating.
                            navigateAfterDelay(activity, 2000);
                            return true;
                        }
                    }).into(iv_url);
        } else {
            // With no usable url, the load skips both memory and disk caches, so no earlier logo
            // is shown from cache. Navigation then happens with no delay.
            Glide.with(activity)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(iv_url);
            navigateAfterDelay(activity, 0);
        }
    }

    /**
     * Acts only when called from CompanyLogoActivity or SplashActvity; for any other activity
     * nothing happens. Handler() binds to the calling thread's Looper, so this must run on a
     * thread that has one, such as the main thread or the Glide callbacks above. delay is in
     * milliseconds.
     */
    public static void navigateAfterDelay(final Activity activity, int delay) {

        if (activity instanceof CompanyLogoActivity) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent homeIntent = new Intent(activity, MainDrawerActivity.class);
                    // CLEAR_TOP plus finish removes the current screen, so Back from the drawer
                    // does not return to it. The extra put on the intent tells MainDrawerActivity
                    // which screen launched it.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.putExtra("explorelist", true);
                    activity.startActivity(homeIntent);
                    activity.finish();
                }
            }, delay);
        } else if (activity instanceof SplashActvity) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent homeIntent = new Intent(activity, MainDrawerActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.putExtra(AppHelper.launchFromSplashKey, true);
                    activity.startActivity(homeIntent);
                    activity.finish();
                }
            }, delay);
        }
    }

    //get the start of a particular day
    public static Date startOfDay(Date date) {
        // Both HOUR and HOUR_OF_DAY are set, but HOUR_OF_DAY is set last, so Calendar resolves the
        // hour from it. The result is 00:00:00.000 in the device's default zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Takes local midnight the same way as startOfDay and then writes it in UTC. So the clock part
     * of the string is the zone offset: on a device at UTC+5:30 it reads the previous day at
     * 18:30:00.000Z.
     */
    public static String formatStartOfDayUtc(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat sdf = getIsoDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(cal.getTime());
    }

    //format date as relative from the server value
    public static String getRelativeDayName(String moduleDateVal) {
        // Input that does not match "d - MMM - yyyy", including a label like "Today", is logged
        // and returned unchanged.
        DateFormat outputformat = getDayMonthYearFormat();

        Date selectedDate = null;
        try {
            selectedDate = outputformat.parse(moduleDateVal);
        } catch (ParseException e) {
            AppLog.logError("Date parsing error: " + e);
            return moduleDateVal;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar yesterday = Calendar.getInstance();
        yesterday.set(Calendar.HOUR, 0);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        // Adding -1 to DATE rolls back across month and year edges while keeping local midnight.
        // The +1 for tomorrow below works the same way.
        yesterday.add(Calendar.DATE, -1);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR, 0);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DATE, 1);

        // Calendar.compareTo compares exact instants, so a match needs the same millisecond. That
        // works here because a parsed date string always lands on local midnight, exactly like
        // today, yesterday and tomorrow.
        int compareToday = calendar.compareTo(today);
        int compareYesterday = calendar.compareTo(yesterday);
        int compareTomorrow = calendar.compareTo(tomorrow);
        if (compareToday == 0) {
            return "Today";
        } else if (compareYesterday == 0) {
            return "Yesterday";
        } else if (compareTomorrow == 0) {
            return "Tomorrow";
        } else {
            return moduleDateVal;
        }
    }


    //format date as relative from the device value
    public static String formatRelativeDay(Date moduleDate) {

        // The same label check as getRelativeDayName, but on a Date. A label is returned only when
        // moduleDate is exactly local midnight, such as a value from startOfDay. A Date at 10:00
        // today compares greater than today and is printed as "d - MMM - yyyy" instead.
        DateFormat format = getDayMonthYearFormat();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(moduleDate);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar yesterday = Calendar.getInstance();
        yesterday.set(Calendar.HOUR, 0);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        yesterday.add(Calendar.DATE, -1);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR, 0);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DATE, 1);

        int compareToday = calendar.compareTo(today);
        int compareYesterday = calendar.compareTo(yesterday);
        int compareTomorrow = calendar.compareTo(tomorrow);
        if (compareToday == 0) {
            return "Today";
        } else if (compareYesterday == 0) {
            return "Yesterday";
        } else if (compareTomorrow == 0) {
            return "Tomorrow";
        } else {
            return format.format(moduleDate);
        }
    }


    //format date as relative from the device value
    public static String formatRelativeDayShort(Date modified_date) {

        // Same exact-midnight comparison as formatRelativeDay, but the fallback prints as
        // "dd/MM/yy".
        DateFormat format_short = new SimpleDateFormat("dd/MM/yy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(modified_date);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar yesterday = Calendar.getInstance();
        yesterday.set(Calendar.HOUR, 0);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        yesterday.add(Calendar.DATE, -1);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR, 0);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DATE, 1);

        int compareToday = calendar.compareTo(today);
        int compareYesterday = calendar.compareTo(yesterday);
        int compareTomorrow = calendar.compareTo(tomorrow);
        if (compareToday == 0) {
            return "Today";
        } else if (compareYesterday == 0) {
            return "Yesterday";
        } else if (compareTomorrow == 0) {
            return "Tomorrow";
        } else {
            return format_short.format(modified_date);
        }
    }

    //take a relative day value and assign the real day
    public static String resolveDayLabel(String moduleDayLabel) {

        // The reverse of getRelativeDayName: "Today", "Tomorrow" and "Yesterday" become the
        // matching device date in "d - MMM - yyyy", and any other string passes through unchanged.
        // For example, "Tomorrow" takes the current time, adds one to DATE (rolling month or year
        // when needed) and formats that. The checks match case exactly, and calling equals on a
        // null label throws NullPointerException.
        String returnLabel;
        DateFormat dtf = getDayMonthYearFormat();
        if (moduleDayLabel.equals("Today")) {
            returnLabel = dtf.format(new Date());
        } else if (moduleDayLabel.equals("Tomorrow")) {
            Calendar morrow1 = new GregorianCalendar();
            morrow1.add(Calendar.DATE, 1);
            returnLabel = dtf.format(morrow1.getTime());
        } else if (moduleDayLabel.equals("Yesterday")) {
            Calendar morrow1 = new GregorianCalendar();
            morrow1.add(Calendar.DATE, -1);
            returnLabel = dtf.format(morrow1.getTime());
        } else {
            returnLabel = moduleDayLabel;
        }

        return returnLabel;
    }

    //handle long-click event on Downloaded course
    public static void attachLongClickDialog(View v, final String courseDirName, final String courseName, final Activity activity){
        // Replaces any long-click listener already on v. Returning false when the course folder is
        // absent leaves the event unconsumed, so no dialog appears and other handling can run.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //check if file is downloaded before initiating Delete dialog
                if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder,courseDirName,activity)) {
                    new DeleteCourseDialog(activity, courseName, courseDirName).showConfirmation();
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

    //update progress
    public static void updateProgress(ProgressBar myProgressBar, TextView textView, String secondaryType, String myLearningUid){
        // Each content type is accepted both by its display name and by its upper-case code. An
        // unlisted type leaves both views unchanged, and switching on a null String throws
        // NullPointerException.
        switch (secondaryType) {
            case "CourseWare":
            case "COURSES":
            case "AssessO":
            case "ASSESSMENTS":
            case "AuDO-VDO":
            case "AUDIO_VIDEO":
            case "Games-Led":
            case "GAMES":
            case "Book Crux":
            case "BOOKSUMMARIES":
                //progress bar - read course percentage
                String course_progress = MlearningApplication.getInstance().getSessionManager().getCourseProgress(myLearningUid) + "";
                // The stored progress may carry a percent sign, so it is removed before parsing.
                // For example, "45%" becomes 45 on the bar and shows as "45%" in the text.
                course_progress = course_progress.replace("%", "");
                //Set progress value on progress bar
                myProgressBar.setProgress(Integer.parseInt(course_progress));
                //Set progress value on textView
                textView.setText(Integer.parseInt(course_progress) + "%");
                break;
            case "Snippetz":
            case "SNIPPETS":
            case "SURVEY":
                //For Snippetz & Survey hide progress bar and the associated TextView showing the numeric progress value
                myProgressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                break;
        }
    }

    //days elapsed since the given UTC timestamp
    public static long daysSince(String lastUpdateWrapper) {
        // The result is truncated to whole days, because TimeUnit.DAYS.convert drops the
        // remainder: 47 hours since the timestamp gives 1. A timestamp in the future gives a
        // negative count. A ParseException returns 0, the same as a timestamp from today.
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = getIsoDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date noteStartTime;
        long timeDifferenceInDays = 0;
        try {
            noteStartTime = sdf.parse(lastUpdateWrapper);
            sdf.setTimeZone(TimeZone.getDefault());
            timeDifferenceInDays = TimeUnit.DAYS.convert(now.getTime() - noteStartTime.getTime(), TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return timeDifferenceInDays;
    }

    //format date with ordinal suffix and weekday
    public static String formatDateWithOrdinalAndWeekday(Date fDate) {
        // The ordinal suffix and weekday are built first and then quoted into the pattern as
        // literals. For example, on day 22 the suffix is "nd", so the pattern becomes " d'nd' MMM
        // yyyy, 'Mon'". The output starts with a space. The weekday comes from Android's
        // DateFormat in the device locale, while the month name uses Locale.US.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fDate);
        String dateWithOrdinal = getOrdinalSuffix(calendar.get(Calendar.DAY_OF_MONTH));
        String strWeek = android.text.format.DateFormat.format("EEE", fDate).toString();
        String control_date_format = " d'" + dateWithOrdinal + "' MMM yyyy, '" + strWeek + "'";

        SimpleDateFormat controlDateFormat = new SimpleDateFormat(control_date_format, Locale.US);
        return controlDateFormat.format(calendar.getTime());
    }

    //format date with ordinal suffix
    public static String formatDateWithOrdinal(Date fDate) {
        // Same pattern as formatDateWithOrdinalAndWeekday without the weekday part, so day 3 gives
        // " 3rd " followed by the month and year, still with the leading space.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fDate);
        String dateWithOrdinal = getOrdinalSuffix(calendar.get(Calendar.DAY_OF_MONTH));
        String strWeek = android.text.format.DateFormat.format("EEE", fDate).toString();
        String control_date_format = " d'" + dateWithOrdinal + "' MMM yyyy";
        SimpleDateFormat controlDateFormat = new SimpleDateFormat(control_date_format, Locale.US);
        return controlDateFormat.format(calendar.getTime());
    }

    //get ordinal suffix for date
    private static String getOrdinalSuffix(int number) {
        // 11 to 13 are checked first because their last digits would otherwise give "st", "nd" and
        // "rd". So 12 gives "th", 22 gives 22 % 10 = 2 and so "nd", and 31 gives "st".
        if (number >= 11 && number <= 13) {
            return "th";
        } else {
            switch (number % 10) {
                case 1:
                    return "st";
                case 2:
                    return "nd";
                case 3:
                    return "rd";
                default:
                    return "th";
            }
        }
    }

}
