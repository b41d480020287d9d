/*
 * Handles a tap on a course item. It settles the course status from the session store and the
 * content provider, saves the status and list tab to default shared preferences, then picks a
 * route from the status, the network state and the vehicle type. The route ends in the course
 * details screen, the game module, the audio/video/book description, a snippet details request or
 * a remote course-details load. When the device is online, the ongoing, trending and default
 * routes may first show a feedback dialog. openCourse and openGameModule use local screens only
 * when the course's content folder is downloaded.
 */
package com.telvero.ml.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.telvero.ml.activities.CourseDetailsActvity;
import com.telvero.ml.activities.GameContentModuleActivitry;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.bookaudiovideo.AudioVideoBooksDescription;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.dbpojo.AddressSettingsPojo;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.snippet.CourseDetailsLoader;
import com.telvero.ml.snippet.CourseLauncher;
import com.telvero.ml.snippet.SnippetCourseDetailsLoader;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

/**
 * CourseClickListener - Handles course click events for various course types.
 *
 * <p>This class orchestrates navigation when a user taps on a course item.
 * The click behavior varies based on:</p>
 * <ul>
 *   <li>Course status (ongoing, trending, completed)</li>
 *   <li>Course type (course, assessment, book, game, etc.)</li>
 *   <li>Network availability</li>
 * </ul>
 *
 * <p>Supported course types:</p>
 * <ul>
 *   <li>Courses and assessments - Opens CourseDetailsActvity</li>
 *   <li>Games - Opens GameContentModuleActivitry</li>
 *   <li>Books - Opens AudioVideoBooksDescription</li>
 *   <li>Snippets - Loads the snippet course details</li>
 * </ul>
 *
 * @see CourseDetailsActvity
 * @see GameContentModuleActivitry
 */
public class CourseClickListener implements View.OnClickListener {

    /**
     * Content kind, matched case-insensitively against the AppHelper type constants and the
     * literal "Games-Led".
     */
    private String vehicleType;
    private String courseId;
    private Context context;
    /**
     * Names the folder under AppHelper.learningContentFolder that tells openCourse and
     * openGameModule whether the content is on the device.
     */
    private String courseCode;
    private Activity activity;
    private String courseName;
    private int categoryId;
    /**
     * Picks the onClick branch: "Ongoing_courses", "trending" or "completed"; an empty value is
     * resolved from stored data, and anything else takes the default branch.
     */
    private String courseStatus;
    private MlearningApplication application;
    /**
     * Saved by onClick under AppHelper.courseExpDateKey.
     */
    private String listTab;

    /**
     * This is the only constructor that sets courseId, courseStatus and vehicleType, and onClick
     * reads all three.
     */
    public CourseClickListener(String courseId, int categoryId, String courseStatus,
                               String listTab, String courseCode, String vehicleType,
                               String courseName, Context context,
                               MlearningApplication application, Activity activity) {

        this.courseId = courseId;
        this.categoryId = categoryId;
        this.courseStatus = courseStatus;
        this.listTab = listTab;
        this.vehicleType = vehicleType;
        this.courseCode = courseCode;
        this.courseName = courseName;
        this.context = context;
        this.activity = activity;
        this.application = application;
    }

    /**
     * Casts the context to Activity, so it must be an Activity or a ClassCastException follows;
     * course fields stay unset, so the public open methods need their arguments.
     */
    public CourseClickListener(Context context, MlearningApplication application) {
        this.context = context;
        this.application = application;
        activity = (Activity) context;
    }

    /**
     * Like the two-argument constructor, but it also sets courseCode for the downloaded-content
     * check.
     */
    public CourseClickListener(Context context, MlearningApplication application, String courseCode) {
        this.context = context;
        this.application = application;
        activity = (Activity) context;
        this.courseCode = courseCode;
    }

    /**
     * Resolves the status, saves it with the list tab, then sends the tap to a route chosen by
     * status and network state.
     */
    @Override
    public void onClick(View v) {
        // Determine course status from local database if not already set
        boolean isCourseOngoing = application.getSessionManager().isCourseOngoing(courseId);
        // A course counts as completed if the session manager says so or, failing that, the
        // content provider has a completed row; the provider is queried only when the session
        // manager says no.
        boolean isCourseCompleted = application.getSessionManager().isCourseCompleted(courseId);
        if (!isCourseCompleted) {
            isCourseCompleted = isCourseCompleted();
        }
        // Only an empty status is filled in, and completed beats ongoing: a course reported as
        // both becomes "completed". If it is neither, the status stays "" and the default branch
        // handles it.
        if (this.courseStatus.equals("")) {
            if (isCourseCompleted) {
                this.courseStatus = "completed";
            } else if (isCourseOngoing) {
                this.courseStatus = "Ongoing_courses";
            }
        }

        AppPreferences.logInfo("Course id", courseId);
        MlearningApplication.getInstance().trackEvent(
                GaEventKeys.homeLabel, courseName);
        // commit writes synchronously, so the status and tab are stored before any screen opened
        // below can read them.
        SharedPreferences appPreference = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = appPreference.edit();
        editor.putString(AppHelper.courseTypeDownloadKey, courseStatus);
        editor.putString(AppHelper.courseExpDateKey, listTab);
        editor.commit();

        if (AppHelper.isNetworkAvailable(context)) {
            if ("Ongoing_courses".equals(courseStatus)) {
                // The route is taken only when showFeedbackDialog returns false; when it returns
                // true, this tap opens nothing.
                if (AppHelper.shouldShowFeedback(context, false)) {
                    boolean result = AppHelper.showFeedbackDialog(activity, false);
                    if (!result) {
                        handleOngoingClick();
                    }
                } else {
                    handleOngoingClick();
                }
            } else if ("trending".equals(courseStatus)) {
                if (AppHelper.shouldShowFeedback(context, false)) {
                    boolean result = AppHelper.showFeedbackDialog(activity, false);
                    if (!result) {
                        handleTrendingClick();
                    }
                } else {
                    handleTrendingClick();
                }
            } else if ("completed".equals(courseStatus)) {
                // Completed courses skip the feedback check and open directly.
                openCourse(courseId, vehicleType, "completed");
            } else {
                // The default branch covers an empty status and any value not named above.
                if (AppHelper.shouldShowFeedback(context, false)) {
                    boolean result = AppHelper.showFeedbackDialog(activity, false);
                    if (!result) {
                        launchCourse(false);
                    }
                } else {
                    launchCourse(false);
                }
            }
        } else {
            // Offline there is no feedback prompt; the routes repeat the online ones except for
            // the default.
            if ("Ongoing_courses".equals(courseStatus)) {
                if (AppHelper.gamesType.equalsIgnoreCase(vehicleType)) {
                    // Game ids must be numeric, or parseInt throws NumberFormatException.
                    int gameContentId = Integer.parseInt(courseId);
                    openGameModule(vehicleType, gameContentId, courseCode);
                } else {
                    openCourse(courseId, vehicleType, "Ongoing_courses");
                }
            } else if ("trending".equals(courseStatus)) {
                if (vehicleType.equalsIgnoreCase(AppHelper.gamesType)) {
                    int gameContentId = Integer.parseInt(courseId);
                    openGameModule(vehicleType, gameContentId, courseCode);
                } else {
                    // Same status lookup as handleTrendingClick, done inline for the offline case.
                    application.getSessionManager().open();
                    boolean isOngoing = application.getSessionManager().isCourseOngoing(
                            courseId);
                    boolean isCompleted = application.getSessionManager()
                            .isCourseCompleted(courseId);
                    if (!isCompleted) {
                        isCompleted = isCourseCompleted();
                    }
                    if (isCompleted) {
                        openCourse(courseId, vehicleType,
                                "completed");
                    } else if (isOngoing) {
                        openCourse(courseId, vehicleType,
                                "Ongoing_courses");
                    } else {
                        openBook(courseId, categoryId, courseStatus);
                    }
                }
            } else if ("completed".equals(courseStatus)) {
                openCourse(courseId, vehicleType, "completed");
            } else {
                // Even offline, launchCourse may start the snippet or remote course-details
                // loaders.
                launchCourse(false);
            }
        }
    }

    /**
     * Queries the course description table in the content provider for the course_status of rows
     * with this courseId. It returns true at the first row whose status equals
     * AppHelper.completedStatus, ignoring case. A null cursor, no rows or no match give false.
     */
    private boolean isCourseCompleted() {
        ContentResolver cr;
        cr = context.getContentResolver();
        String projection[] = {"course_status"};
        String where = "course_id=?";
        String[] selectionArgs = {courseId};
        Cursor cursor = cr.query(
                PalmLeafContentProvider.courseDescriptionUri, projection,
                where, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String status = cursor.getString(cursor.getColumnIndex("course_status"));
                if (status != null
                        && status.equalsIgnoreCase(AppHelper.completedStatus)) {
                    return true;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Picks a loader by vehicle type. Games and "Games-Led" load course details remotely, snippets
     * request snippet details, and every other type opens the book flow. If vehicleType fails
     * isValidString, nothing happens.
     */
    private void launchCourse(boolean isFromDownLoad) {
        if (AppHelper.isValidString(vehicleType)) {
            if (vehicleType.equalsIgnoreCase(AppHelper.gamesType)
                    || vehicleType.equalsIgnoreCase("Games-Led")) {
                int gameContentId = Integer.parseInt(courseId);
                openCourseContent(vehicleType, gameContentId, isFromDownLoad);
            } else if (vehicleType.equalsIgnoreCase(AppHelper.snippetsType)) {
                // The snippet URL is ApiConstants.snippetDetailsUrl plus the id, with no company
                // URL in front, unlike openBook and openCourseContent.
                String snippetUrl = ApiConstants.snippetDetailsUrl + courseId;
                SnippetCourseDetailsLoader
                        snippetCourseDetailsLoader = new SnippetCourseDetailsLoader();
                snippetCourseDetailsLoader.requestCourseDetails(activity,
                        snippetUrl, courseId);
            } else {
                openBook(courseId, categoryId, courseStatus);
            }
        }
    }

    /**
     * For trending items, only AppHelper.gamesType goes to the game module; "Games-Led" is not
     * checked here. Other types open as completed or ongoing if stored data says so, else through
     * openBook with the current status.
     */
    private void handleTrendingClick() {
        if (vehicleType.equalsIgnoreCase(AppHelper.gamesType)) {
            int gameContentId = Integer.parseInt(courseId);
            openGameModule(vehicleType, gameContentId, courseCode);
        } else {
            // The session manager is opened before the lookups below.
            application.getSessionManager().open();

            boolean isOngoingCourse = application.getSessionManager().isCourseOngoing(
                    courseId);

            boolean isCourseCompleted = application.getSessionManager()
                    .isCourseCompleted(courseId);

            if (!isCourseCompleted) {
                isCourseCompleted = isCourseCompleted();
            }

            if (isCourseCompleted) {
                openCourse(courseId, vehicleType, "completed");
            } else if (isOngoingCourse) {
                openCourse(courseId, vehicleType, "Ongoing_courses");
            } else {
                openBook(courseId, categoryId, courseStatus);
            }
        }
    }

    /**
     * Checks vehicleType for null first, then sends games and "Games-Led" to the game module and
     * all other types to openCourse as ongoing.
     */
    private void handleOngoingClick() {
        if (vehicleType != null
                && (vehicleType.equalsIgnoreCase(AppHelper.gamesType) || vehicleType
                .equalsIgnoreCase("Games-Led"))) {
            int gameContentId = Integer.parseInt(courseId);
            openGameModule(vehicleType, gameContentId, courseCode);
        } else {
            openCourse(courseId, vehicleType, "Ongoing_courses");
        }
    }

    /**
     * Copies the non-null arguments into the fields. courseStatus is replaced whenever vehicleType
     * is non-null, even if courseStatus itself is null. Comparisons below use the field, while the
     * bundle gets the parameter.
     */
    public void openCourse(String courseNewId, String vehicleType,
                           String courseStatus) {
        if (vehicleType != null)
            this.vehicleType = vehicleType;
        if (courseNewId != null)
            this.courseId = courseNewId;
        if (vehicleType != null)
            this.courseStatus = courseStatus;

        // Local screens open only when the course's content folder is downloaded; otherwise
        // launchCourse(true) loads the course remotely.
        if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder,
                courseCode, context)) {
            CourseDescriptionDetailPojo c = new CourseDescriptionDetailPojo();
            application.getSessionManager().open();
            c = application
                    .getSessionManager()
                    .getCourseDetail(Integer.valueOf(Integer.parseInt(courseNewId)));
            Bundle bundle = new Bundle();

            // Course-like types get their bookmark and note counts added to the detail as strings
            // before the course details screen opens.
            if (AppHelper.assessmentsType.equalsIgnoreCase(this.vehicleType)
                    || AppHelper.coursesType.equalsIgnoreCase(this.vehicleType)
                    || AppHelper.assessoType.equalsIgnoreCase(this.vehicleType)
                    || AppHelper.courseWareType.equalsIgnoreCase(this.vehicleType)) {
                c.setTotal_bookmarks(application.getSessionManager()
                        .getBookmarkCount(Integer.parseInt(courseNewId))
                        + "");
                c.setTotal_notes(application.getSessionManager().getNotesCount(Integer.parseInt(courseNewId)) + "");
                bundle.putInt("childType", 0);
                bundle.putString("Course_type", courseStatus);
                bundle.putInt("course_id", Integer.parseInt(courseNewId));
                bundle.putString("vehicleType", vehicleType);
                bundle.putString("from_activity", "from_courselist_activity");
                bundle.putSerializable(AppHelper.courseDetailRequestKey, c);
                Intent startCourseDetailsIntent = new Intent(context,
                        CourseDetailsActvity.class);
                startCourseDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startCourseDetailsIntent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startCourseDetailsIntent.putExtras(bundle);
                context.startActivity(startCourseDetailsIntent);

            } else if (AppHelper.gamesType.equalsIgnoreCase(this.vehicleType)
                    || "Games-Led".equalsIgnoreCase(this.vehicleType)) {
                int gameContentId = Integer.parseInt(courseNewId);
                openGameModule(vehicleType, gameContentId, courseCode);
            } else {
                AddressSettingsPojo pojo = application.getSessionManager()
                        .getAudioVideoBookDetails(Integer.parseInt(courseNewId));
                c.setAvbTitle(pojo.getTitle());
                c.setAvbAuthor(pojo.getAuthor());
                c.setAvbPrice(pojo.getPrice());
                c.setAvbDesc(pojo.getDescription());
                c.setAvbImage(c.getCourse_image_full());
                c.setAvbFileName(pojo.getFileName());
                c.setAvbFormatType(pojo.getFormatType());
                c.setAvbVehicleType(pojo.getVehicleType());
                c.setCourse_type(courseStatus);
                bundle.putSerializable(AppHelper.courseDetailRequestKey, c);
                bundle.putString("courseType", courseStatus);
                Intent intent = new Intent(context,
                        AudioVideoBooksDescription.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } else {
            // true tells the game path in launchCourse that the call came from the download check.
            launchCourse(true);
        }
    }

    /**
     * Builds the URL as the user's company URL, then ApiConstants.courseClickDescUrl, then the id,
     * encodes spaces, and starts CourseLauncher with the "from_courselist_activity" origin. The
     * parameters hide the fields of the same names.
     */
    public void openBook(String courseId, int categoryId, String courseStatus) {
        String bookUrl = AppPreferences
                .getUserCompanyUrl(MlearningApplication.getAppContext())
                + ApiConstants.courseClickDescUrl;
        new CourseLauncher().launchCourse(activity,
                StringUtils.encodeSpaces(bookUrl + courseId), courseId,
                categoryId, courseStatus, "from_courselist_activity");
    }

    /**
     * Uses the same URL form as openBook and passes the numeric id to CourseDetailsLoader as a
     * string, together with the vehicle type and the download flag.
     */
    public void openCourseContent(String vehicleType, int courseNewId,
                                  boolean isFromDownLoad) {
        String coursedetailsendPoint = AppPreferences
                .getUserCompanyUrl(MlearningApplication.getAppContext())
                + ApiConstants.courseClickDescUrl + courseNewId;
        CourseDetailsLoader courseDetailsLoader = new CourseDetailsLoader();
        courseDetailsLoader.loadCourseDetails(activity,
                StringUtils.encodeSpaces(coursedetailsendPoint), courseNewId
                        + "", vehicleType, isFromDownLoad);
    }

    /**
     * If the content is downloaded, opens the game module with the id, code and the stored course
     * name. Otherwise it loads the course details remotely with the download flag set to false.
     */
    public void openGameModule(String vehicleType, int courseNewId,
                               String courseCode) {
        if (AppHelper.isFileDownloaded(AppHelper.learningContentFolder,
                courseCode, context)) {
            Intent intent = new Intent(context,
                    GameContentModuleActivitry.class);
            intent.putExtra("course_id", courseNewId + "");
            intent.putExtra("course_code", courseCode);
            intent.putExtra("course_name", courseName);
            // Reads the courseStatus field, not a parameter, so it must be non-null here; only
            // "completed" adds the extra.
            if (courseStatus.equals("completed")) {
                intent.putExtra("completed",
                        "completed");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            openCourseContent(vehicleType, courseNewId, false);
        }
    }
}
