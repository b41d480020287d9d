/*
 * Shows a list of notifications in a RecyclerView and turns a tap on one into the matching action.
 * Each row shows the payload message, a formatted creation time, a read or unread text colour and
 * a letter badge coloured from a hash of the course code or title. The click listener records an
 * analytics event, marks the notification read in memory and in LocalContentStore, and reports the
 * first open to the server. It then shows the message in a dialog, opens course analytics (fetched
 * online or computed offline from the session manager) or opens the course. The adapter's
 * activity, list and application sit in static fields shared by these static helpers.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.AnalyticsActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.snippet.ContentFetchTask;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCButtonNormal;
import com.telvero.ml.vo.notificationlist.Notification2;
import com.telvero.ml.vo.notificationlist.NotificationPayload;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationAdapter extends RecyclerView.Adapter {
    private static final int TYPE_NOTIFICATION = 1100;
    /**
     * These fields are static, and the constructor overwrites them. Every instance, each static
     * helper and the static click listener therefore use the activity, list and application of the
     * most recently constructed adapter.
     */
    private static Activity activity;
    private static List<Notification2> notifications;
    private static MlearningApplication app;
    /**
     * clickable guards NotificationClickListener.onClick against re-entry while it runs;
     * bindNotification resets both it and deleteCount on every bind.
     */
    private static boolean clickable = true;
    private static int deleteCount = 0;
    private boolean selectable;
    /**
     * The palette from R.array.username_colors, indexed by colorForName to colour each row's
     * letter badge.
     */
    private int[] userColors;

    public NotificationAdapter(final Activity activity, boolean selectable, boolean showDelete, int courseType, List<Notification2> notifications_list) {
        this.activity = activity;
        this.notifications = notifications_list;
        this.selectable = selectable;
        this.app = (MlearningApplication) activity.getApplicationContext();
        userColors = activity.getResources().getIntArray(R.array.username_colors);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((NotificationViewHolder) holder, position);
    }


    public NotificationViewHolder createRow(ViewGroup parent, int viewType) {
        int layout_id = -1;
        switch (viewType) {
            case TYPE_NOTIFICATION:
                layout_id = R.layout.notification_list_row;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
        NotificationViewHolder holder = new NotificationViewHolder(view, viewType);
        return holder;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * getItemViewType returns TYPE_NOTIFICATION for every position, so each row goes to
     * bindNotification.
     */
    public void bindRow(NotificationViewHolder notificationViewHolder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_NOTIFICATION:
                notificationViewHolder.bindNotification(position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NOTIFICATION;
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView descText;
        private TextView titleText;
        private RelativeLayout layout;
        private CheckBox deleteCheck;
        private TextView timeText;
        private TextView logoText;


        NotificationViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {

                case TYPE_NOTIFICATION:
                    container = (RelativeLayout) itemView.findViewById(R.id.main_notify_linearlayout);
                    descText = (TextView) itemView.findViewById(R.id.admin_desc_textView);
                    titleText = (TextView) itemView.findViewById(R.id.admin_text);
                    deleteCheck = (CheckBox) itemView.findViewById(R.id.admindelete_notification_check);
                    timeText = (TextView) itemView.findViewById(R.id.admin_alert_time_textView);
                    layout = (RelativeLayout) itemView.findViewById(R.id.admin_layout2);
                    logoText = (TextView) itemView.findViewById(R.id.title_logo);
                    break;
            }
        }

        /**
         * The row is filled only when the notification has a payload; otherwise none of its views
         * are rebound.
         */
        void bindNotification(int position) {
            // Because these flags are static, binding any row re-enables clicks and zeroes
            // deleteCount for all rows.
            clickable = true;
            deleteCount = 0;
            // The row's position is stored on the checkbox, keyed by the checkbox's own id, so the
            // checkbox can be matched back to its list entry.
            deleteCheck.setTag(R.id.admindelete_notification_check, position);
            Notification2 notification = notifications.get(position);

            NotificationPayload notificationPayload = notification.getPayload();
            if (notification != null && notificationPayload != null) {
                if (selectable) {
                    deleteCheck.setVisibility(View.VISIBLE);
                } else {
                    deleteCheck.setVisibility(View.GONE);
                }

                // A message tied to a course goes into the description view; any other message
                // goes into the title view, and the unused view is hidden.
                if (notificationPayload.getCourseId() != null && AppHelper.isValidString(notificationPayload.getCourseId())) {
                    descText.setText(notificationPayload.getMessage());
                    AppPreferences.logInfo("notification message", notification.getText());
                    descText.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                } else {
                    titleText.setText(notificationPayload.getMessage());
                    descText.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                }

                try {

                    layout.setVisibility(View.VISIBLE);


                    // The time renders as day/month/year followed by a 12-hour clock with an AM/PM
                    // marker, using US locale. If parsing or formatting throws, the exception is
                    // printed and the time text is not updated.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
                    Date parsedDate;
                    parsedDate = DateUtils.parseUtcDate(notification.getCreatedAt());
                    timeText.setText(String.valueOf(sdf.format(parsedDate)));


                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // A read notification is drawn in grey; an unread one, or one whose read flag is
                // null, is drawn in the dark colour.
                if (notification.getRead() != null) {
                    if (notification.getRead()) {
                        descText.setTextColor(activity.getResources().getColor(R.color.battleship_grey));
                        titleText.setTextColor(activity.getResources().getColor(R.color.battleship_grey));
                    } else {
                        descText.setTextColor(activity.getResources().getColor(R.color.dark));
                        titleText.setTextColor(activity.getResources().getColor(R.color.dark));
                    }

                } else {
                    descText.setTextColor(activity.getResources().getColor(R.color.dark));
                    titleText.setTextColor(activity.getResources().getColor(R.color.dark));
                }


                // The badge shows the upper-cased first character of the course code, or of the
                // title when the code is null or empty. mutate() gives this view its own drawable
                // state, so setting the colour does not recolour other views that share the same
                // background resource. When both strings are empty, neither the letter nor the
                // colour is set.
                logoText.setBackgroundResource(R.drawable.square_shape_rounded_corner);
                String courseCode = notificationPayload.getCourseCode();
                String courseTitle = notificationPayload.getTitle();
                if (courseCode != null && !courseCode.equals("")) {
                    logoText.setText(Character.toString(courseCode.charAt(0)).toUpperCase());
                    GradientDrawable bgShape5 = (GradientDrawable) logoText.getBackground().mutate();
                    bgShape5.setColor(colorForName(courseCode));
                } else if (courseTitle != null && !courseTitle.equals("")) {
                    logoText.setText(Character.toString(courseTitle.charAt(0)).toUpperCase());
                    GradientDrawable bgShape5 = (GradientDrawable) logoText.getBackground().mutate();
                    bgShape5.setColor(colorForName(courseTitle));
                }


                // The arguments are matched by position, not by name. The listener's courseCode
                // field receives the notification id, vehicleType receives the payload course
                // code, userId receives the payload vehicle type, and notifType receives the
                // payload notification type. titleView and descView also receive the description
                // and title views in swapped order.
                container.setOnClickListener(new NotificationClickListener(notificationPayload.getCourseId(),
                        notificationPayload.getSource(),
                        notification.getNotificationId(), position, notificationPayload.getCourseCode(),
                        notificationPayload.getTitle(), layout, notificationPayload.getVehicleType(),
                        notificationPayload.getMessage(), descText,
                        titleText, container, notificationPayload.getNotificationType()));
            }
        }
    }

    /**
     * Carries one row's data from bind time to the tap; all work happens in onClick. courseId2 is
     * never assigned, and titleSource is assigned from itself, so both stay null.
     */
    private static class NotificationClickListener implements View.OnClickListener {
        String courseId, courseType, courseCode, courseTitle, courseName,
                notifType, titleSource, userId, vehicleType, courseId2;
        int position;
        RelativeLayout mainLayout;
        TextView titleView, descView;
        RelativeLayout rowLayout;

        NotificationClickListener(String courseId, String courseType, String courseCode,
                                  int pos, String vehicleType, String courseTitle, RelativeLayout layout,
                                  String type, String courseName, TextView titleView, TextView descView,
                                  RelativeLayout rowLayout, String userId) {
            this.courseId = courseId;
            this.courseType = courseType;
            this.courseCode = courseCode;
            this.position = pos;
            this.notifType = userId;
            this.courseTitle = courseTitle;
            this.userId = type;
            this.mainLayout = layout;
            this.vehicleType = vehicleType;
            this.courseName = courseName;
            this.titleSource = titleSource;
            this.titleView = titleView;
            this.descView = descView;
            this.rowLayout = rowLayout;
        }

        @Override
        public void onClick(View v) {
            // clickable is set back to true at the end of this method, so it only blocks clicks
            // that arrive while the synchronous work below is running, not the asynchronous server
            // call.
            if (clickable) {
                clickable = false;
                // report the click as a notification event
                String[] keys = {QgEventKeys.courseWareKey, QgEventKeys.courseIdKey};
                String[] values = {courseTitle, "" + courseId};
                JSONObject payload = AppHelper.buildJson(keys, values);
                MlearningApplication.getInstance().handleEvent(QgEventKeys.notificationEvent, payload);

                // courseCode here holds the notification id, so a notification without a valid id
                // records the event but neither marks anything read nor opens anything.
                if (AppHelper.isValidString(courseCode)) {
                    if (notifications != null && notifications.size() > position) {
                        // This only updates the in-memory list entry; the grey read colour appears
                        // when the row is next bound.
                        notifications.get(position).setRead(true);
                        notifications.get(position).getRead();
                    }
                    if (AppHelper.isNetworkAvailable(activity)) {
                        titleView.setTextColor(activity.getResources().getColor(R.color.home_text_color));
                        descView.setTextColor(activity.getResources().getColor(R.color.home_text_color));
                    }
                    try {
                        app.getSessionManager().open();
                        boolean isNotificationRead = LocalContentStore.isNotificationRead(
                                activity, courseCode);
                        // On the first open the id is recorded in LocalContentStore and, when
                        // online, reported to the server. Later opens skip both steps; either way
                        // the target is then opened.
                        if (isNotificationRead) {
                            openCourse(courseId, notifType, vehicleType, courseType, courseTitle, userId, courseCode, courseName, courseId2, titleSource, rowLayout);
                        } else {
                            LocalContentStore.markNotificationRead(activity, courseCode);
                            if (AppHelper.isNetworkAvailable(activity)) {
                                fetchNotificationData(courseCode);
                                deleteCount--;
                            }
                            openCourse(courseId, notifType, vehicleType, courseType, courseTitle, userId, courseCode, courseName, courseId2, titleSource, rowLayout);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                clickable = true;
            }
        }
    }

    /**
     * When called from the click listener, courseTitle holds the payload course code, userId the
     * payload title, vehicleType the payload vehicle type and courseType the payload source. An
     * invalid courseId shows the message text in a dialog, notification type "T" opens analytics
     * when online, and anything else opens the course.
     */
    private static void openCourse(String courseId, String notifType, String courseTitle, String courseType, String userId, String vehicleType,
                                   String courseCode, String courseName, String courseId2, String titleSource, RelativeLayout layout) {

        if (!AppHelper.isValidString(courseId)) {
            showMoreTextDialog((FragmentActivity) activity, courseName);
        } else if (notifType != null && notifType.equalsIgnoreCase("T")) {
            if (AppHelper.isNetworkAvailable(activity)) {
                openAnalytics(courseId, courseTitle, courseType, userId);
            } else {
                AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
            }
        } else {
            // Because of the argument order above, the course ends up with the payload's course
            // code, vehicle type and title. The expiry date is set to an empty string.
            CourseDetailNew course = new CourseDetailNew();
            course.setmCourseID(courseId);

            course.setmCourseExpireDate("");

            course.setmCourseCode(courseTitle);
            course.setmVehicleType(vehicleType);
            course.setmCourseTitle(userId);
            // This replaces the row's notification listener with the course listener and fires it
            // at once. Later taps on the row open the course directly until the row is bound
            // again.
            layout.setOnClickListener(AppHelper.createCourseClickListener(course, "", activity, app, activity));
            layout.performClick();

        }
    }

    /**
     * Marks the notification as seen on the server by sending a GET to notificationStatusUrl
     * followed by the id, with a progress dialog shown until the callback runs.
     */
    private static void fetchNotificationData(final String notificationId) {
        try {
            if (AppHelper.isNetworkAvailable(activity)) {
                ApiInterface apiInterface;
                AppPreferences.showProgressDialog(activity, "");
                apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);

                Call<JsonObject> call = apiInterface.getDataCommon(com.telvero.ml.utils.ApiConstants.notificationStatusUrl + notificationId);
                // A Retrofit Call can only be executed once, so a clone is enqueued and the
                // original call is left unexecuted.
                call.clone().enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                        AppPreferences.hideProgressDialog(activity);
                        // A successful call with an empty or blank body shows a short toast.
                        // Otherwise, whether the response succeeded or not, only the progress
                        // dialog is hidden and the body is not used.
                        if (response != null && response.isSuccessful()) {
                            // handling empty response
                            if (response.body() == null || !AppHelper.isValidString(StringUtils.trimmed(
                                    response.body().toString()))) {
                                Toast.makeText(activity,
                                        activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {


                        // The failure is classified into a message. A blank message falls back to
                        // the generic error text, and the progress dialog is hidden before either
                        // error dialog is shown.
                        String msg = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity),
                                MlearningApplication.getInstance());
                        AppPreferences.hideProgressDialog(activity);
                        if (!"".equals(msg)) {
                            AppHelper.showErrorDialog(activity, msg);
                        } else {
                            AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                        }
                    }
                });
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shows the text in an untitled dialog with an OK button that dismisses it. Invalid text shows
     * nothing, and any exception while building the dialog is only printed.
     */
    protected static void showMoreTextDialog(final FragmentActivity activity, String moreText) {

        if (AppHelper.isValidString(moreText)) {
            try {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_notification_moretext);

                TextView txtView = (TextView) dialog.findViewById(R.id.dialogtext);

                txtView.setText(moreText);

                MCButtonNormal btnOk = (MCButtonNormal) dialog.findViewById(R.id.ok);

                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Touching outside the dialog does not close it, so the OK button or the back key
                // is needed.
                dialog.setCanceledOnTouchOutside(false);

                dialog.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Online, analytics come from the server at the company URL plus analyticsUrl plus the course
     * id. A reply containing "Success" is parsed, any other non-null reply falls back to local
     * computation, and a null reply only hides the progress dialog. Offline, local computation is
     * used directly. Reached from openCourse, courseType holds the payload course code, courseCode
     * the payload source and courseName the payload title.
     */
    public static void openAnalytics(String courseId, String courseType, String courseCode, String courseName) {
        if (AppHelper.isNetworkAvailable(activity)) {
            String uri = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext()) + ApiConstants.analyticsUrl + courseId;
            try {
                ContentFetchTask contentFetchTask = new ContentFetchTask(activity, StringUtils.encodeSpaces(uri)) {
                    @Override
                    protected void onPostExecute(Object text) {
                        handleResult(((String) text));
                    }

                    @Override
                    protected void onPreExecute() {
                        AppPreferences.showProgressDialog(activity, "");
                    }

                    protected void handleResult(String text) {
                        AppPreferences.hideProgressDialog(activity);
                        if (text != null) {
                            String data = StringUtils.trimmed((text));
                            AnalyticsPojo pojo = new AnalyticsPojo();
                            if (data.contains("Success")) {
                                pojo = ContentParser.parseAnalytics(data);
                                launchAnalyticsActivity(pojo, courseId, courseType, courseCode, courseName);
                            } else {
                                //We are going to do it locally.
                                computeAndOpenAnalytics(courseId, courseType, courseCode, courseName);
                            }
                        }
                    }
                };
                contentFetchTask.execute();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            //This is in offline mode, compute and send to Activity
            computeAndOpenAnalytics(courseId, courseType, courseCode, courseName);
        }
    }


    /**
     * Builds the analytics locally from the session manager. User points are combined with the
     * group and organisation figures stored in the course analytics, and the result is passed to
     * launchAnalyticsActivity. Any exception, including number-parse failures, is printed and
     * nothing opens.
     */
    private static void computeAndOpenAnalytics(String courseId, String contentType, String courseCode, String courseName) {
        try {
            app.getSessionManager().open();
            app.getSessionManager().prepareCourseAnalytics(courseId, contentType);
            String user_points_str = app.getSessionManager().getUserPoints(courseId);
            String user_deduction_str = app.getSessionManager().getUserDeductions(courseId);

            int user_points = 0, user_deductions = 0;
            if (AppHelper.isValidString(user_deduction_str)) {
                user_deductions = Integer.parseInt(user_deduction_str);
            }
            if (AppHelper.isValidString(user_points_str)) {
                user_points = Integer.parseInt(user_points_str);
            }
            // Deductions are subtracted only when they do not exceed the points. For example, 50
            // points with 20 deductions gives 30, but 10 points with 20 deductions stays 10.
            if (user_points >= user_deductions) {
                user_points = user_points - user_deductions;
            }
            user_points_str = "" + user_points;


            String user_time_str = app.getSessionManager().getUserTime(courseId);

            /**
             * STEP-1: GET COURSE SPECIFIC GROUP AND ORGANISATION DATA
             */
            AnalyticsPojo pojo = app.getSessionManager().getCourseAnalytics(courseId);
            pojo.setUser_points(user_points_str);
            pojo.setUser_time(user_time_str);
            if (!AppHelper.isValidString(pojo.getGroupAssign())) {
                pojo.setGroupAssign("false");
            }
            // Group figures are blended only when groupAssign is "true". A missing or literal
            // "null" group value is replaced by the user's value; otherwise the two are averaged,
            // for example group 40 and user 30 give "35.0".
            if (AppHelper.isValidString(pojo.getGroupAssign()) && pojo.getGroupAssign().equalsIgnoreCase("true")) {
                String group_points_data = pojo.getGroup_points();
                String group_time_data=pojo.getGroup_time();
                double gp;
                double gt;
                if (group_points_data.equalsIgnoreCase("null") || group_points_data.isEmpty()) {
                    pojo.setGroup_points(user_points_str);
                } else {
                    gp = Double.parseDouble((pojo.getGroup_points()).trim());
                    if (user_points_str.equalsIgnoreCase("null") || user_points_str.isEmpty()) {
                    } else {
                        gp = (gp + Double.parseDouble(user_points_str.trim())) / 2.0;
                        pojo.setGroup_points("" + gp);
                    }
                }

                if (group_time_data.equalsIgnoreCase("null") || group_time_data.isEmpty()) {
                    pojo.setGroup_time(user_time_str);
                } else {
                    gt = Double.parseDouble((pojo.getGroup_time()).trim());
                    if (user_time_str.equalsIgnoreCase("null") || user_time_str.isEmpty()) {
                    } else {
                        // The averaged group time is written with setOrganisation_time, not
                        // setGroup_time. Because organisation_time_data is read after this block,
                        // the organisation step averages it with the user time again. For example,
                        // group 100 and user 50 give 75, and then 75 and 50 give 62.5.
                        gt = (gt + Double.parseDouble(user_time_str)) / 2.0;
                        pojo.setOrganisation_time("" + gt);
                    }
                }
            }

            String organisation_points_data = pojo.getOrganisation_points();
            String organisation_time_data = pojo.getOrganisation_time();
            int op;
            double ot;
            if (!AppHelper.isValidString(organisation_points_data)) {
                pojo.setOrganisation_points(user_points_str);
            } else {
                // Organisation points are truncated to int before averaging, and the division is
                // integer. For example, organisation 41.7 and user 30 become (41 + 30) / 2 = 35,
                // stored as "35.0".
                op = (int) Double.parseDouble((pojo.getOrganisation_points()).trim());

                if (user_points_str.equalsIgnoreCase("null") || user_points_str.isEmpty()) {
                } else {
                    op = (op + (int) Double.parseDouble(user_points_str)) / 2;
                    pojo.setOrganisation_points("" + (double) op);
                }
            }

            if (!AppHelper.isValidString(organisation_time_data)) {
                pojo.setOrganisation_time(user_time_str);
            } else {
                ot = Double.parseDouble((pojo.getOrganisation_time()).trim());
                if (user_time_str.equalsIgnoreCase("null") || user_time_str.isEmpty()) {
                } else {
                    ot = (ot + Integer.parseInt(user_time_str)) / 2.0;
                    pojo.setOrganisation_time("" + ot);
                }
            }
            launchAnalyticsActivity(pojo, courseId, contentType, courseCode, courseName);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The session manager is told analytics were opened before the activity starts. The
     * "Course_type" extra carries the courseCode argument, which on the notification path is the
     * payload source, and the status extra marks the launch as coming from a notification.
     */
    private static void launchAnalyticsActivity(AnalyticsPojo pojo, String courseId, String contentType, String courseCode, String courseName) {
        app.getSessionManager().onAnalyticsOpened(courseId);
        Intent intent = new Intent(activity, AnalyticsActivity.class);
        intent.putExtra("pojo_data", pojo);
        intent.putExtra("course_id", courseId);
        intent.putExtra("Course_type", courseCode);
        intent.putExtra("course_name", courseName);
        intent.putExtra(AppHelper.notificationStatusKey, "fromNotification");
        activity.startActivity(intent);
    }

    /**
     * Gives a stable colour per name: hash starts at 7, and each code point is added to hash * 31,
     * since (hash << 5) - hash equals 31 * hash. For "A" this gives 65 + 217 = 282; with an
     * eight-colour palette, index 282 % 8 = 2.
     */
    private int colorForName(String userName) {
        int hash = 7;
        for (int i = 0, len = userName.length(); i < len; i++) {
            hash = userName.codePointAt(i) + (hash << 5) - hash;
        }
        // The hash can overflow to a negative value, which makes the remainder negative. Math.abs
        // brings the index back into 0 to length - 1.
        int index = Math.abs(hash % userColors.length);
        return userColors[index];
    }
}
