/*
 * Copies the app's cached data between model objects and rows of a content provider, using the
 * ContentResolver of a passed Activity or Context. Each save method turns an object into a
 * ContentValues row, gathers the rows into an array and hands them to one bulkInsert per table,
 * logging and swallowing most exceptions. Each read method walks a Cursor, either one the caller
 * supplies or one it queries itself, and rebuilds objects column by column. Events, surveys and
 * team data are also stored as Gson JSON text, and they are read back from that text alone. The
 * only state is a lazily created singleton, and all methods except saveNotificationList are
 * static.
 */
package com.telvero.ml.utilites;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.dbpojo.InfoBundle;
import com.telvero.ml.dbpojo.dashboard.CourseItem;
import com.telvero.ml.dbpojo.dashboard.DashboardResponse;
import com.telvero.ml.dbpojo.dashboard.DepartmentItem;
import com.telvero.ml.dbpojo.dashboard.GroupItem;
import com.telvero.ml.dbpojo.dashboard.RankItem;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.pojo.CourseLessonDetailsPojo;
import com.telvero.ml.pojo.lmsdata.LMSSelfData;
import com.telvero.ml.pojo.lmsevent.EventList;
import com.telvero.ml.pojo.lmsteamdata.LMSTeamData;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.vo.bots.BotItem;
import com.telvero.ml.vo.chat3.ChatMessageLog;
import com.telvero.ml.vo.chat4.ChatUser;
import com.telvero.ml.vo.reportee.ManagerReportee;
import com.telvero.ml.vo.notificationlist.Notification2;
import com.telvero.ml.vo.notificationlist.NotificationPayload;
import com.telvero.ml.vo.homenotification.Details;
import com.telvero.ml.vo.homenotification.Notification;
import com.telvero.ml.vo.homenotification.Payload;
import com.telvero.ml.vo.homenotification.UserResponsible;
import com.telvero.ml.ws.Menu;
import com.telvero.ml.ws.drivecontent.DriveDetail;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LocalContentStore {
    /**
     * Created lazily by getInstance. The class has no instance fields, so this object exists only
     * so callers can reach saveNotificationList, the one non-static method.
     */
    private static LocalContentStore contentStore = null;

    /**
     * Synchronized on the class, so two threads calling at the same moment cannot each build an
     * instance. Every later call returns the object made by the first call.
     */
    public static synchronized LocalContentStore getInstance() {
        if (contentStore == null) {
            contentStore = new LocalContentStore();
        }

        return contentStore;
    }

    /**
     * Empties all four dashboard tables first, whatever the arguments are, so a null or empty list
     * leaves its table empty instead of keeping old rows. Each non-empty list then goes in as a
     * single bulkInsert in its own try, so one failed table does not stop the next. For example,
     * three ranks plus a null course list gives three leaderboard rows and no course rows.
     */
    public static void replaceCachedLists(Activity activity, List<RankItem> rankItemsList
            , List<CourseItem> courseItems, List<DepartmentItem> departmentItemList
            , List<GroupItem> groupItems) {

        // The deletes run before any insert so rows from an earlier dashboard never mix with the
        // new ones. deleteRows swallows its own exceptions, so a failed delete does not stop the
        // inserts that follow.
        deleteRows(activity, PalmLeafContentProvider.leaderboardUri, null, null);
        deleteRows(activity, PalmLeafContentProvider.courseListUri, null, null);
        deleteRows(activity, PalmLeafContentProvider.departmentUri, null, null);
        deleteRows(activity, PalmLeafContentProvider.groupUri, null, null);

        // A null list and an empty list are treated the same here: both skip the insert, and the
        // table stays empty after the delete above.
        if (rankItemsList != null && !rankItemsList.isEmpty()) {
            // The array is sized to the list and filled index for index, so bulkInsert receives no
            // null entries. The other three lists below follow the same pattern.
            ContentValues[] headCardDetails = new ContentValues[rankItemsList.size()];
            int imageCount = rankItemsList.size();

            for (int i = 0; i < imageCount; i++) {
                RankItem rankItem = rankItemsList.get(i);
                ContentValues values = new ContentValues();
                values.put("rank", rankItem.getRank());
                values.put("points", rankItem.getPoints());
                values.put("userName", rankItem.getUserName());
                values.put("mine", rankItem.getMine());
                values.put("user_id", rankItem.getUserId());
                values.put("image_url", rankItem.getImageUrl());
                values.put("starscount", rankItem.getStarsCount());
                values.put("privacy_mode", rankItem.getPrivacyMode());
                headCardDetails[i] = values;
            }

            try {
                activity.getContentResolver()
                        .bulkInsert(PalmLeafContentProvider.leaderboardUri, headCardDetails);
            } catch (Exception e) {
                // The exception is only logged. The course, department and group lists are still
                // written, and the caller gets no sign that the leaderboard insert failed.
                AppLog.logInfo("saveLeaderBoardToCP ", e.getMessage());
            }
        }

        // Course rows keep only id, code and title. loadAllLists reads back these same three
        // columns and no others.
        if ((courseItems != null) && (! courseItems.isEmpty())) {

            ContentValues[] courseDetails = new ContentValues[courseItems.size()];
            int imageCount = courseItems.size();

            for (int i = 0; i < imageCount; i++) {

                CourseItem courseItem = courseItems.get(i);
                ContentValues values = new ContentValues();
                // The column names here must match the ones loadAllLists reads with
                // getColumnString; that call throws if a name is missing from the cursor.
                values.put("course_id", courseItem.getCourseId());
                values.put("course_code", courseItem.getCourseCode());
                values.put("title", courseItem.getTitle());

                courseDetails[i] = values;
            }

            try {
                activity.getContentResolver().bulkInsert(PalmLeafContentProvider.courseListUri, courseDetails);
            } catch (Exception e) {
                AppLog.logInfo("saveLeaderBoardToCP ", e.getMessage());
            }
        }

        // Department rows hold only an id and a name, in the same shape loadAllLists expects.
        if ((departmentItemList != null) && (! departmentItemList.isEmpty())) {

            ContentValues[] departmentDetails = new ContentValues[departmentItemList.size()];
            int imageCount = departmentItemList.size();

            for (int i = 0; i < imageCount; i++) {

                DepartmentItem departmentItem = departmentItemList.get(i);
                ContentValues values = new ContentValues();
                // The dept_id and dept_name keys are read back under the same names in
                // loadAllLists.
                values.put("dept_id", departmentItem.getDeptId());
                values.put("dept_name", departmentItem.getDeptName());

                departmentDetails[i] = values;
            }

            try {
                activity.getContentResolver()
                        .bulkInsert(PalmLeafContentProvider.departmentUri, departmentDetails);
            } catch (Exception e) {
                AppLog.logInfo("saveLeaderBoardToCP ", e.getMessage());
            }
        }

        // Group rows hold only an id and a name. They go to groupUri, which loadAllLists also
        // queries.
        if ((groupItems != null) && (! groupItems.isEmpty())) {

            ContentValues[] groupDetails = new ContentValues[groupItems.size()];
            int imageCount = groupItems.size();

            for (int i = 0; i < imageCount; i++) {

                GroupItem groupItem = groupItems.get(i);
                ContentValues values = new ContentValues();
                // group_id and group_name are the columns loadAllLists reads back for GroupItem.
                values.put("group_id", groupItem.getGroupId());
                values.put("group_name", groupItem.getGroupName());

                groupDetails[i] = values;
            }

            // Each table has its own try, so a failure while writing groups is logged without
            // undoing the rows already written to the other three tables.
            try {
                activity.getContentResolver()
                        .bulkInsert(PalmLeafContentProvider.groupUri, groupDetails);
            } catch (Exception e) {
                AppLog.logInfo("saveLeaderBoardToCP ", e.getMessage());
            }
        }
    }

    /**
     * Returns the number of rows the provider reports as deleted, or 0 if the delete throws.
     * Callers in this class pass a null where clause and null arguments, which asks the provider
     * for every row of the table.
     */
    public static int deleteRows(Activity activity, Uri uri, String where
            , String[] whereArgs) {
        int rows = 0;

        try {
            // The exception is logged at debug level and rows stays 0, so a caller cannot tell a
            // failed delete from a delete that matched nothing.
            rows = activity.getContentResolver().delete(uri, where, whereArgs);
        } catch (Exception e) {
            AppLog.logDebug(e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Works like deleteRows, but for updates. It returns the count of changed rows, and it returns
     * 0 both when no row matched and when the provider threw.
     */
    public static int updateRows(Context context, Uri uri, ContentValues values
            , String where, String[] whereArgs) {
        int rows = 0;

        try {
            rows = context.getContentResolver().update(uri, values, where, whereArgs);
        } catch (Exception e) {
            AppLog.logDebug(e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Asks for every column and every row, with no selection or sort order. The cursor goes
     * straight back to the caller, who must iterate it and close it.
     */
    public static Cursor queryRows(Activity activity, Uri uri) {
        Cursor cursor = null;
        cursor = activity.getContentResolver().query(uri, null, null, null, null);

        return cursor;
    }


    /**
     * Writes one course-description row and then one row per lesson. Most string fields pass
     * through nullToEmpty, so a missing value is stored as "" rather than NULL. module_lock and
     * the lesson fields are stored exactly as given. The course_id argument keys the description
     * row and the lesson-progress call, while each lesson row takes its course_id from the pojo.
     */
    public static void saveCourseDetails(Activity mActivity, CourseDescriptionDetailPojo courseDescriptionDetailPojo, int course_id, String courseType) {

        // bulkInsert takes an array, so the single description row is wrapped in an array of one
        // element.
        ContentValues[] courseDescriptionValuesArr = new ContentValues[1];
        ContentValues courseDescriptionValues = new ContentValues();
        courseDescriptionValues.put("course_code", nullToEmpty(courseDescriptionDetailPojo.getCourse_code()));
        courseDescriptionValues.put("course_id", course_id);
        // courseType is put three times in total: here, on the next line, and again further down.
        // ContentValues keeps only the last value put for a key, so these two earlier puts are
        // replaced.
        courseDescriptionValues.put("courseType", courseDescriptionDetailPojo.getCourse_type());
        if(courseType!=null && !courseType.isEmpty())
            courseDescriptionValues.put("courseType", courseType);
        courseDescriptionValues.put("course_image", nullToEmpty(courseDescriptionDetailPojo.getCourse_image()));
        courseDescriptionValues.put("course_image_full", nullToEmpty(courseDescriptionDetailPojo.getCourse_image_full()));
        courseDescriptionValues.put("course_description", nullToEmpty(courseDescriptionDetailPojo.getCourse_description()));
        courseDescriptionValues.put("Total_learner", nullToEmpty(courseDescriptionDetailPojo.getTotal_learner()));
        courseDescriptionValues.put("Total_recommandation", nullToEmpty(courseDescriptionDetailPojo.getTotal_recommandation()));
        courseDescriptionValues.put("Total_reviewes", nullToEmpty(courseDescriptionDetailPojo.getTotal_reviewes()));
        courseDescriptionValues.put("Total_notes", nullToEmpty(courseDescriptionDetailPojo.getTotal_notes()));
        courseDescriptionValues.put("course_ratings", nullToEmpty(courseDescriptionDetailPojo.getCourse_ratings()));
        courseDescriptionValues.put("Total_bookmarks", nullToEmpty(courseDescriptionDetailPojo.getTotal_bookmarks()));
        courseDescriptionValues.put("Expiration_date", nullToEmpty(courseDescriptionDetailPojo.getExpiration_date()));
        courseDescriptionValues.put("status", nullToEmpty(courseDescriptionDetailPojo.getStatus()));
        courseDescriptionValues.put("sessionKey", nullToEmpty(courseDescriptionDetailPojo.getSessionKey()));
        courseDescriptionValues.put("lession_count", nullToEmpty(courseDescriptionDetailPojo.getLession_count()));
        courseDescriptionValues.put("points_count", nullToEmpty(courseDescriptionDetailPojo.getPoints_count()));
        courseDescriptionValues.put("course_expire_content", nullToEmpty(courseDescriptionDetailPojo.getCourse_expire_content()));
        // module_lock is stored as its raw value with no null mapping. readCourseDetails reads it
        // back with getInt.
        courseDescriptionValues.put("module_lock", courseDescriptionDetailPojo.getModule_lock());
        courseDescriptionValues.put("assessment_analytics", nullToEmpty(courseDescriptionDetailPojo.getAssessment_analytics()));
        courseDescriptionValues.put("course_zip_Size", nullToEmpty(courseDescriptionDetailPojo.getCourse_zip_Size()));
        courseDescriptionValues.put("course_unzip_Size", nullToEmpty(courseDescriptionDetailPojo.getCourse_unzip_Size()));
        courseDescriptionValues.put("export_url", nullToEmpty(courseDescriptionDetailPojo.getExport_url()));
        courseDescriptionValues.put("module_analytics", nullToEmpty(courseDescriptionDetailPojo.getModule_analytics()));
        courseDescriptionValues.put("course_analytics", nullToEmpty(courseDescriptionDetailPojo.getCourse_analytics()));
        courseDescriptionValues.put("avbImage", nullToEmpty(courseDescriptionDetailPojo.getAvbImage()));
        courseDescriptionValues.put("avbTitle", nullToEmpty(courseDescriptionDetailPojo.getAvbTitle()));
        courseDescriptionValues.put("course_title", nullToEmpty(courseDescriptionDetailPojo.getCourse_title()));
        courseDescriptionValues.put("avbAuthor", nullToEmpty(courseDescriptionDetailPojo.getAvbAuthor()));
        courseDescriptionValues.put("avbPrice", nullToEmpty(courseDescriptionDetailPojo.getAvbPrice()));
        courseDescriptionValues.put("avbDesc", nullToEmpty(courseDescriptionDetailPojo.getAvbDesc()));
        courseDescriptionValues.put("avbFileName", nullToEmpty(courseDescriptionDetailPojo.getAvbFileName()));
        courseDescriptionValues.put("avbFormatType", nullToEmpty(courseDescriptionDetailPojo.getAvbFormatType()));
        courseDescriptionValues.put("avbVehicleType", nullToEmpty(courseDescriptionDetailPojo.getAvbVehicleType()));
        courseDescriptionValues.put("avbBuyStatus", nullToEmpty(courseDescriptionDetailPojo.getAvbBuyStatus()));
        courseDescriptionValues.put("avbSKUCode", nullToEmpty(courseDescriptionDetailPojo.getAvbSKUCode()));
        courseDescriptionValues.put("course_rating", nullToEmpty(courseDescriptionDetailPojo.getCourse_rating()));
        courseDescriptionValues.put("total_users", nullToEmpty(courseDescriptionDetailPojo.getTotal_users()));
        // This is the courseType put that takes effect. A non-empty argument wins; otherwise the
        // pojo's type is used, and null becomes "". For example, an argument of "" with a pojo
        // type of null stores "", while an argument of "X" stores "X".
        courseDescriptionValues.put("courseType", nullToEmpty((courseType != null && !courseType.isEmpty()) ? courseType : courseDescriptionDetailPojo.getCourse_type()));
        courseDescriptionValues.put("vehicleType", nullToEmpty(courseDescriptionDetailPojo.getVehicle_code()));
        courseDescriptionValues.put("course_status", nullToEmpty(courseDescriptionDetailPojo.getCourseStatus()));
        courseDescriptionValues.put("isRandomizedQuestionsAllowed", nullToEmpty (courseDescriptionDetailPojo.getIsRandomizedQuestionsAllowed()));
        courseDescriptionValues.put("course_map_type", nullToEmpty(courseDescriptionDetailPojo.getCourseMapType()));
        // Both flags are stored as 1 or 0. readCourseDetails turns only a stored 1 back into true.
        courseDescriptionValues.put("is_game_badge", ((courseDescriptionDetailPojo.isGameBadge()) ? 1 : 0));
        courseDescriptionValues.put("is_mandatory", ((courseDescriptionDetailPojo.isCourseMandatory()) ? 1 : 0));

        // A null or empty mascot URL ends up stored as "", which is the same result nullToEmpty
        // would give.
        String mascot = courseDescriptionDetailPojo.getMascotURL();
        if(mascot==null ||mascot.equals(""))
            mascot = "";

        courseDescriptionValues.put("macsotImageUrl", (mascot));



        // The description insert has its own try, so if it fails the error is logged and the
        // lessons below are still written.
        try {
            courseDescriptionValuesArr[0] = courseDescriptionValues;
            mActivity.getContentResolver().bulkInsert(PalmLeafContentProvider.courseDescriptionUri, courseDescriptionValuesArr);
        } catch (Exception e) {
            AppLog.logInfo("saveMCourseDetails ", e.toString());
            ThrowableExtension.printStackTrace(e);
        }

        // A null lesson list stops the method here. An empty list still reaches bulkInsert with a
        // zero-length array and hands an empty list to the session manager.
        ArrayList<CourseLessonDetailsPojo> courseLessonDetailsList = courseDescriptionDetailPojo.getLessionDetails();
        if (courseLessonDetailsList != null) {
            ContentValues[] courseLessonValuesArr = new ContentValues[courseLessonDetailsList.size()];
            int courseLessionCount = courseLessonDetailsList.size();
            for (int ll = 0; ll < courseLessionCount; ll++) {
                CourseLessonDetailsPojo courseLessonDetailsPojo = courseLessonDetailsList.get(ll);
                ContentValues courseLessonValues = new ContentValues();
                // The lesson code joins the lesson id and the course code with no separator. For
                // example, lesson 3 in course code AB12 gives "3AB12". The leading "" makes this
                // string concatenation whatever type the id has.
                courseLessonValues.put("lessionCode", courseLessonDetailsPojo.getLession_id() + "" + courseDescriptionDetailPojo.getCourse_code());
                // This lesson column takes the pojo's course id, not the course_id argument that
                // keyed the description row above.
                courseLessonValues.put("course_id", courseDescriptionDetailPojo.getCourse_id());
                courseLessonValues.put("lesson_name", courseLessonDetailsPojo.getLesson_name());
                courseLessonValues.put("lesson_cards", courseLessonDetailsPojo.getLesson_cards());
                courseLessonValues.put("lesson_time", courseLessonDetailsPojo.getLesson_time());
                courseLessonValues.put("lession_id", courseLessonDetailsPojo.getLession_id());
                courseLessonValues.put("completed", courseLessonDetailsPojo.getCompleted());
                courseLessonValues.put("lesson_points", courseLessonDetailsPojo.getLesson_points());
                courseLessonValues.put("lessonProgress", courseLessonDetailsPojo.getLessonProgress());

                courseLessonValuesArr[ll] = courseLessonValues;
            }

            try {
                mActivity.getContentResolver().bulkInsert(PalmLeafContentProvider.lessonDetailsUri, courseLessonValuesArr);
                // Lesson progress also goes to the session manager. It sits in the same try as the
                // insert, so it runs only when the bulkInsert did not throw.
                MlearningApplication.getInstance().getSessionManager().insertLessonProgress(course_id, courseLessonDetailsList);
            } catch (Exception e) {
                AppLog.logInfo("saveMCourseDetails ", e.toString());
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Builds one pojo from two cursors that the caller has queried and left before their first
     * row. Every course row is copied onto the same pojo, so with several rows the last row's
     * values stand, and with no rows the pojo keeps its constructor defaults. Each lesson row then
     * becomes a new lesson object, in cursor order. Neither cursor is closed here.
     */
    public static CourseDescriptionDetailPojo readCourseDetails(Cursor courseDetailCursor, Cursor lessonCursor) {
        CourseDescriptionDetailPojo courseDescriptionDetailPojo = new CourseDescriptionDetailPojo();
        while (courseDetailCursor.moveToNext()) {
            // The course fields use getColumnIndex, which returns -1 for an unknown column. The
            // lesson part below uses getColumnString instead, which throws
            // IllegalArgumentException for an unknown column.
            courseDescriptionDetailPojo.setCourse_id(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_id")));
            courseDescriptionDetailPojo.setCourse_code(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_code")));
            // courseType is read again further down, and avbVehicleType is read twice as well.
            // Each second read takes the same column, so the value does not change.
            courseDescriptionDetailPojo.setCourse_type(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("courseType")));
            courseDescriptionDetailPojo.setCourse_image(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_image")));
            courseDescriptionDetailPojo.setCourse_image_full(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_image_full")));
            courseDescriptionDetailPojo.setCourse_description(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_description")));
            courseDescriptionDetailPojo.setTotal_learner(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("Total_learner")));
            courseDescriptionDetailPojo.setTotal_recommandation(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("Total_recommandation")));
            courseDescriptionDetailPojo.setTotal_reviewes(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("Total_reviewes")));
            courseDescriptionDetailPojo.setTotal_notes(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("Total_notes")));
            courseDescriptionDetailPojo.setCourse_ratings(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_ratings")));
            courseDescriptionDetailPojo.setTotal_bookmarks(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("Total_bookmarks")));
            courseDescriptionDetailPojo.setExpiration_date(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("Expiration_date")));
            courseDescriptionDetailPojo.setStatus(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("status")));
            courseDescriptionDetailPojo.setSessionKey(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("sessionKey")));
            courseDescriptionDetailPojo.setLession_count(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("lession_count")));
            courseDescriptionDetailPojo.setPoints_count(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("points_count")));
            courseDescriptionDetailPojo.setCourse_expire_content(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_expire_content")));
            courseDescriptionDetailPojo.setModule_lock(courseDetailCursor.getInt(courseDetailCursor.getColumnIndex("module_lock")));
            courseDescriptionDetailPojo.setAssessment_analytics(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("assessment_analytics")));
            courseDescriptionDetailPojo.setAssessment_right_analytics(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("right_attempt_feedback")));
            courseDescriptionDetailPojo.setCourse_zip_Size(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_zip_Size")));
            courseDescriptionDetailPojo.setCourse_unzip_Size(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_unzip_Size")));
            courseDescriptionDetailPojo.setExport_url(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("export_url")));
            courseDescriptionDetailPojo.setModule_analytics(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("module_analytics")));
            courseDescriptionDetailPojo.setCourse_analytics(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_analytics")));
            courseDescriptionDetailPojo.setAvbImage(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbImage")));
            courseDescriptionDetailPojo.setAvbTitle(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbTitle")));
            courseDescriptionDetailPojo.setAvbAuthor(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbAuthor")));
            courseDescriptionDetailPojo.setAvbPrice(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbPrice")));
            courseDescriptionDetailPojo.setAvbDesc(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbDesc")));
            courseDescriptionDetailPojo.setAvbFileName(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbFileName")));
            courseDescriptionDetailPojo.setAvbFormatType(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbFormatType")));
            courseDescriptionDetailPojo.setAvbVehicleType(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbVehicleType")));
            courseDescriptionDetailPojo.setAvbBuyStatus(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbBuyStatus")));
            courseDescriptionDetailPojo.setAvbSKUCode(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbSKUCode")));
            courseDescriptionDetailPojo.setCourse_rating(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_rating")));
            courseDescriptionDetailPojo.setTotal_users(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("total_users")));
            courseDescriptionDetailPojo.setCourse_type(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("courseType")));
            courseDescriptionDetailPojo.setAvbVehicleType(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("avbVehicleType")));
            courseDescriptionDetailPojo.setCourse_title(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_title")));
            courseDescriptionDetailPojo.setIsRandomizedQuestionsAllowed(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("isRandomizedQuestionsAllowed")));
            // The pojo's vehicle code comes from the vehicleType column, which saveCourseDetails
            // fills from getVehicle_code.
            courseDescriptionDetailPojo.setVehicle_code(courseDetailCursor.getString(courseDetailCursor.getColumnIndex("vehicleType")));
            // A null or empty map type is replaced by "100" before it is stored on the pojo, so
            // getCourseMapType is non-empty after any row has been read.
            String mapType = courseDetailCursor.getString(courseDetailCursor.getColumnIndex("course_map_type"));
            if(mapType==null || mapType.equals(""))
            {
                mapType = "100";
            }
            courseDescriptionDetailPojo.setCourseMapType(""+ mapType);
            // Only a stored value of exactly 1 maps to true. Any other integer leaves the flag
            // false.
            int isgameBadgeInt = courseDetailCursor.getInt(courseDetailCursor.getColumnIndex("is_game_badge"));
            int isMandatoryInt = courseDetailCursor.getInt(courseDetailCursor.getColumnIndex("is_mandatory"));
            boolean _isGameBadge = false;
            boolean _isMandatory = false;

            if(isgameBadgeInt ==1)
                _isGameBadge =true ;

            if(isMandatoryInt ==1)
                _isMandatory =true ;

            courseDescriptionDetailPojo.setGameBadge(_isGameBadge);
            courseDescriptionDetailPojo.setCourseMandatory(_isMandatory);

        }

        // The lesson list is built even when the lesson cursor is empty, so setLessionDetails
        // receives an empty list rather than null.
        ArrayList<CourseLessonDetailsPojo> courseLessonDetailsList = new ArrayList<>();
        while (lessonCursor.moveToNext()) {
            CourseLessonDetailsPojo courseLessonDetailsPojo = new CourseLessonDetailsPojo();

            courseLessonDetailsPojo.setCompleted(getColumnString(lessonCursor, "completed"));
            courseLessonDetailsPojo.setLession_id(getColumnString(lessonCursor, "lession_id"));
            courseLessonDetailsPojo.setLesson_cards(getColumnString(lessonCursor, "lesson_cards"));
            courseLessonDetailsPojo.setLesson_name(getColumnString(lessonCursor, "lesson_name"));
            courseLessonDetailsPojo.setLesson_points(getColumnString(lessonCursor, "lesson_points"));
            courseLessonDetailsPojo.setLesson_time(getColumnString(lessonCursor, "lesson_time"));
            // Integer.valueOf parses the column text. A null or non-numeric value throws
            // NumberFormatException, and since nothing here catches it, the whole read ends.
            courseLessonDetailsPojo.setLessonProgress(Integer.valueOf(getColumnString(lessonCursor, "lessonProgress")));
            courseLessonDetailsList.add(courseLessonDetailsPojo);
        }
        courseDescriptionDetailPojo.setLessionDetails(courseLessonDetailsList);

        return courseDescriptionDetailPojo;
    }

    /**
     * getColumnIndexOrThrow raises IllegalArgumentException when the cursor has no such column, so
     * a mismatch between save and read column names shows up at once. Otherwise getString would be
     * called with index -1.
     */
    public static String getColumnString(Cursor cursor, String column_name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column_name));
    }

    /**
     * This is the int counterpart of getColumnString, with the same exception for a column the
     * cursor does not have.
     */
    public static int getColumnInt(Cursor cursor, String column_name) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column_name));
    }

    /**
     * Renames every last-chat row whose USER_ID equals userRefId. Unlike updateRows, this method
     * has no try, so a provider exception reaches the caller.
     */
    public static void updateChatUserName(Context mContext, String newName, String userRefId) {
        ContentValues values = new ContentValues();
        values.put("USER_OR_GROUP_NAME", newName);
        mContext.getContentResolver().update(PalmLeafContentProvider.lastChatUri, values, "USER_ID = ?", new String[]{userRefId});
    }

    /**
     * Writes one last-chat row built from a message log. It returns the provider's insert count,
     * or -1 if the insert threw, so a caller can tell a failure apart from a count of 0.
     */
    public static final int saveLastChatMessage(Context mContext, ChatMessageLog obj) {
        ContentValues[] teamRecipientValuesArr = new ContentValues[1];
        ContentValues teamRecipientValues = new ContentValues();

        // The keys mix upper case and camel case. Readers of this table must use exactly these
        // spellings.
        teamRecipientValues.put("LAST_MESSAGE", obj.getLastMessage());
        teamRecipientValues.put("CHAT_TYPE", obj.getChatType());
        teamRecipientValues.put("USER_ID", obj.getSentByUserOrGroupId());
        teamRecipientValues.put("SENT_MESSAGE_TIME", obj.getTimeLog());
        teamRecipientValues.put("USER_OR_GROUP_NAME", obj.getSentByUserOrGroupName());
        teamRecipientValues.put("PROFILE_URL", obj.getProfileUrl());
        teamRecipientValues.put("deliveredAt", obj.getDeliveredAt());
        teamRecipientValues.put("readAt", obj.getReadAt());
        teamRecipientValues.put("isMedia", obj.getIsMedia());
        teamRecipientValues.put("isSelf", obj.getIsSelf());
        teamRecipientValues.put("messageId", obj.getMessageId());
        teamRecipientValues.put("messageStatus", obj.getMessageStatus());
        // The USER_REF_ID column is filled from the message's attachment URL, so anything that
        // reads this column gets that value.
        teamRecipientValues.put("USER_REF_ID", obj.getAttachmentUrl());
        teamRecipientValues.put("isWelcomeMessage", obj.getIsWelcomeMessage());
        teamRecipientValues.put("ACTION_PERFORMED_BY_USER", obj.getActionPerformedByUser());
        teamRecipientValues.put("callSessionStatus", obj.getCallSessionStatus());
        teamRecipientValues.put("communicationType", obj.getCommunicationType());


        teamRecipientValuesArr[0] = teamRecipientValues;
        // Starts at -1 so that the value returned after a caught exception differs from any count
        // the provider can report.
        int rowsInserted = -1;
        try {
            AppLog.logInfo("saveLastChatHistoryLog ", teamRecipientValuesArr.toString());
            rowsInserted = mContext.getContentResolver().bulkInsert(PalmLeafContentProvider.lastChatUri, teamRecipientValuesArr);
        } catch (Exception e) {
            AppLog.logInfo("saveLastChatHistoryLog ", e.getMessage());
        }
        return rowsInserted;
    }

    /**
     * Appends one row per chat user in a single bulkInsert, and nothing is deleted first. A null
     * list throws at size() before the try is reached, while a failure inside the insert is only
     * logged.
     */
    public static final void saveChatUsers(Activity mContext, List<ChatUser> chatUsers) {

        // readChatUsers reads back the same four keys: user_id, userName, Picture_URL and
        // isOnline.
        ContentValues[] homeBotDetails = new ContentValues[chatUsers.size()];

        for (int i = 0; i < chatUsers.size(); i++)

        {
            ChatUser mBot = chatUsers.get(i);
            ContentValues homeBotValues = new ContentValues();
            homeBotValues.put("user_id", mBot.getRecordId());
            homeBotValues.put("userName", mBot.getUsername());
            homeBotValues.put("Picture_URL", mBot.getPictureUrl());
            homeBotValues.put("isOnline", mBot.getOnline());

            homeBotDetails[i] = homeBotValues;
        }


        try {
            AppLog.logInfo("saveChatUserList ", homeBotDetails.toString());
            mContext.getContentResolver().bulkInsert(PalmLeafContentProvider.chatUserListUri, homeBotDetails);
        } catch (Exception e) {
            AppLog.logInfo("saveChatUserList ", e.getMessage());
        }
    }

    /**
     * Stores a summary row for each bot and, for any bot that carries a menu, replaces that bot's
     * menu rows. Menu rows are written inside the loop, one bot at a time. The bot rows all go in
     * one bulkInsert after the loop, and the bot table is not cleared first.
     */
    public static final void saveBotList(Activity mContext, List<BotItem> mBotList) {

        ContentValues[] homeBotDetails = new ContentValues[mBotList.size()];

        for (int i = 0; i < mBotList.size(); i++)
        {
            BotItem mBot = mBotList.get(i);
            ContentValues homeBotValues = new ContentValues();
            homeBotValues.put("BOT_ID", mBot.getBotId());
            homeBotValues.put("BOT_COLOR", mBot.getColorCode());
            homeBotValues.put("BOT_CAPTION", mBot.getCaption());
            homeBotValues.put("BOT_SanitizedTitle", mBot.getSanitizedTitle());
            homeBotValues.put("BOT_TITLE", mBot.getBotTitle());
            // A null list URL is stored as "", so this path never writes NULL to BOT_LIST_URL.
            String mURL = mBot.getBotListUrl()==null ? "" : mBot.getBotListUrl();

            homeBotValues.put("BOT_LIST_URL", mURL);
            homeBotDetails[i] = homeBotValues;

            List<Menu> menu = mBot.getMenu();
            // A null menu leaves the bot's stored options untouched. An empty menu deletes them
            // and then inserts nothing. The delete has no try, so a provider error there ends the
            // whole save before any bot row is written.
            if (menu != null) {
                // the bot's stored menu options are replaced by the new ones
                mContext.getContentResolver().delete(PalmLeafContentProvider.homeBotOptionsUri, "BOT_ID = ?", new String[]{mBot.getBotId()});
                // The menu array is built fresh for each bot, so one bot's options never end up in
                // another bot's insert.
                ContentValues[] menuItemDetails = new ContentValues[menu.size()];
                int menuItemSize = menu.size();

                for (int j = 0; j < menuItemSize; j++) {
                    Menu menuItem = menu.get(j);
                    ContentValues menuItemValues = new ContentValues();

                    menuItemValues.put("BOT_ID", mBot.getBotId());
                    menuItemValues.put("MENU_ID", menuItem.getId());
                    menuItemValues.put("MENU_URL", menuItem.getUrl());
                    // The restart flag goes through booleanToInt, and readBotListWithMenus turns
                    // it back with intToBoolean.
                    menuItemValues.put("MENU_IS_RESTART",
                            MlearningUtils.booleanToInt(menuItem.getIsRestartBot()));
                    menuItemValues.put("MENU_TITLE", menuItem.getItem());

                    menuItemDetails[j] = menuItemValues;
                }

                try {
                    mContext.getContentResolver().bulkInsert(PalmLeafContentProvider.homeBotOptionsUri, menuItemDetails);
                } catch (Exception e) {
                    AppLog.logInfo("bot options", e.getMessage());
                }
            }
        }

        // All bot summaries are inserted only after every menu has been processed, so an exception
        // escaping the loop means no bot row is written at all.
        try {
            AppLog.logInfo("bot list ", homeBotDetails.toString());
            mContext.getContentResolver().bulkInsert(PalmLeafContentProvider.homeBotInfoUri, homeBotDetails);
        } catch (Exception e) {
            AppLog.logInfo("bot list ", e.getMessage());
        }
    }

    /**
     * Rebuilds bot summaries without menus, in cursor order. The cursor is consumed but not
     * closed.
     */
    public static final List<BotItem> readBotList(Cursor cursor) {
        List<BotItem> mHomeBOTList = new ArrayList<>();
        while (cursor.moveToNext()) {
            BotItem homeBot = new BotItem();
            homeBot.setBotId(getColumnString(cursor, "BOT_ID"));
            homeBot.setColorCode(getColumnString(cursor, "BOT_COLOR"));
            homeBot.setCaption(getColumnString(cursor, "BOT_CAPTION"));
            homeBot.setSanitizedTitle(getColumnString(cursor, "BOT_SanitizedTitle"));
            homeBot.setBotTitle(getColumnString(cursor, "BOT_TITLE"));
            // Only this reader restores the list URL. readBotListWithMenus leaves it unset.
            homeBot.setBotListUrl(getColumnString(cursor, "BOT_LIST_URL"));
            mHomeBOTList.add(homeBot);
        }

        return mHomeBOTList;
    }

    /**
     * Reads the same summary columns as readBotList except BOT_LIST_URL, and adds each bot's menu.
     * The menu comes from one extra query per bot, filtered by BOT_ID.
     */
    public static final List<BotItem> readBotListWithMenus(Activity mActivity, Cursor cursor) {
        List<BotItem> mHomeBOTList = new ArrayList<>();
        while (cursor.moveToNext()) {
            BotItem homeBot = new BotItem();
            homeBot.setBotId(getColumnString(cursor, "BOT_ID"));
            homeBot.setColorCode(getColumnString(cursor, "BOT_COLOR"));
            homeBot.setCaption(getColumnString(cursor, "BOT_CAPTION"));
            homeBot.setSanitizedTitle(getColumnString(cursor, "BOT_SanitizedTitle"));
            homeBot.setBotTitle(getColumnString(cursor, "BOT_TITLE"));

            // With a null activity no menu query is made, and the menu is left unset rather than
            // set to an empty list.
            if (mActivity != null) {
                List<Menu> menuOptions = new ArrayList<>();
                // Each bot row costs one query, so n bots means n menu queries on top of the
                // caller's cursor. Menu rows come back in whatever order the provider returns
                // them.
                Cursor menuCursor = mActivity.getContentResolver()
                        .query(PalmLeafContentProvider.homeBotOptionsUri, null
                                , "BOT_ID = ?", new String[]{homeBot.getBotId()}, null);
                while (menuCursor.moveToNext()) {
                    Menu menu = new Menu();
                    menu.setId(getColumnString(menuCursor, "MENU_ID"));
                    String _url = getColumnString(menuCursor, "MENU_URL");
                    menu.setUrl(_url);
                    menu.setIsRestartBot(
                            MlearningUtils.intToBoolean(
                                    getColumnInt(menuCursor, "MENU_IS_RESTART")));
                    menu.setItem(getColumnString(menuCursor, "MENU_TITLE"));

                    menuOptions.add(menu);
                }
                homeBot.setMenu(menuOptions);
            }
            mHomeBOTList.add(homeBot);
        }

        return mHomeBOTList;
    }

    /**
     * Flattens each home notification, together with its responsible user, payload and payload
     * details, into one wide row. All rows are appended in a single bulkInsert. When one of those
     * objects is null, its columns are not set on that row.
     */
    public static void saveNotifications(Activity mContext, List<Notification> response, String type) {


        // A null list throws here, before any insert is tried.
        ContentValues[] notiDetailsArr = new ContentValues[response.size()];
        for (int j = 0; j < response.size(); j++) {
            ContentValues notiDetailsValues = new ContentValues();
            Notification notiObj = response.get(j);
            notiDetailsValues.put("ID", notiObj.getId());
            // When type is non-null, it is stored in EVENT_ID on every row of this call.
            if (type != null) {
                notiDetailsValues.put("EVENT_ID", type);
            }

            // The user name is first and last name joined by one space. If either part is null,
            // the text "null" appears in its place.
            if (notiObj.getUserResponsible() != null) {
                notiDetailsValues.put("user_id", notiObj.getUserResponsible().getUserRefNum());
                notiDetailsValues.put("userName", notiObj.getUserResponsible().getFirstName() + " " + notiObj.getUserResponsible().getLastName());
                notiDetailsValues.put("PROFILE_URL_OR_APPROVAL_OR_REQUEST", notiObj.getUserResponsible().getProfilePicture());
            }

            // PAYLOAD_ID and the two stream columns are filled here. readNotifications reads both
            // stream columns into the same field.
            if (notiObj.getPayload() != null) {

                notiDetailsValues.put("STRIM_IP", notiObj.getPayload().getStreamIp());
                notiDetailsValues.put("stream_id", notiObj.getPayload().getStreamId());
                notiDetailsValues.put("SOURCE", notiObj.getPayload().getSource());
                notiDetailsValues.put("PAYLOAD_ID", notiObj.getPayload().getId());
                notiDetailsValues.put("payload_stream_id", notiObj.getPayload().getStreamId());
                notiDetailsValues.put("MEDIA_URL", notiObj.getPayload().getMediaUrl());
                notiDetailsValues.put("CUSTOM_URL", notiObj.getPayload().getCustomUrl());
                notiDetailsValues.put("CUSTOM_URL_CAPTION", notiObj.getPayload().getCustomUrlCaption());
                notiDetailsValues.put("TITLE", notiObj.getPayload().getTitle());
                notiDetailsValues.put("ATTACHMENTURL", notiObj.getPayload().getAttachmentUrl());
                notiDetailsValues.put("ATTACHMENTURLCAPTION", notiObj.getPayload().getAttachmentUrlCaption());


            }
            // Details are handled only when both the payload and its details exist. A payload
            // without details instead puts its own id into requestId, in the branch below.
            if (notiObj.getPayload() != null && notiObj.getPayload().getDetails() != null) {
                notiDetailsValues.put("requestId", notiObj.getPayload().getDetails().getRequestId());
                // PROFILE_URL_OR_APPROVAL_OR_REQUEST was set to the user's picture above. Because
                // the later put wins, a notification with details stores the request URL in that
                // column instead.
                notiDetailsValues.put("PROFILE_URL_OR_APPROVAL_OR_REQUEST", notiObj.getPayload().getDetails().getGetRequestUrl());
                notiDetailsValues.put("botId", notiObj.getPayload().getDetails().getBotId());
                notiDetailsValues.put("subTitle", notiObj.getPayload().getDetails().getSubTitle());
                notiDetailsValues.put("commentUrl", notiObj.getPayload().getDetails().getGetCommentsUrl());
                notiDetailsValues.put("getRequestUrl", notiObj.getPayload().getDetails().getGetRequestUrl());
                notiDetailsValues.put("onUpdateUrl", notiObj.getPayload().getDetails().getOnUpdateUrl());
                notiDetailsValues.put("actionCode", notiObj.getPayload().getDetails().getActionCode());
                notiDetailsValues.put("tag", notiObj.getPayload().getDetails().getTag());

                // The map is stored as JSON object text. readNotifications parses it back with
                // Gson into a HashMap of strings.
                HashMap<String, String> autoPopulateDataMap = notiObj.getPayload().getDetails().getAutoPopulateData();
                if (autoPopulateDataMap != null) {
                    JSONObject autoPopulateJsonObject = new JSONObject(autoPopulateDataMap);
                    notiDetailsValues.put("autoPopulateData", autoPopulateJsonObject.toString());
                }

                String bgColor = notiObj.getPayload().getDetails().getBgColor();
                // A null or empty background color falls back to the stored THEME_COLOR
                // preference, read through getPrefOrEmpty.
                if (bgColor != null && !bgColor.equals(""))
                    notiDetailsValues.put("NOTIFICATION_BG_COLOR", bgColor);
                else
                    notiDetailsValues.put("NOTIFICATION_BG_COLOR", AppPreferences.getPrefOrEmpty("THEME_COLOR"));

            } else if (notiObj.getPayload() != null) {
                // This branch runs only for a payload that has no details, so requestId then holds
                // the payload's id.
                notiDetailsValues.put("requestId", notiObj.getPayload().getId());
            }

            notiDetailsValues.put("MESSAGE", notiObj.getText());
            notiDetailsValues.put("NOTIFICATION_CATEGORY", notiObj.getNotificationCategory());
            notiDetailsValues.put("NOTIFICATION_SUBCATEGORY", notiObj.getCustomNotificationSubcategory());

            // The read flag goes through booleanToInt, and readNotifications turns it back with
            // intToBoolean.
            notiDetailsValues.put("IS_READ_STATUS", MlearningUtils.booleanToInt(notiObj.getIsRead()));
            notiDetailsValues.put("createdAt", notiObj.getCreatedAt());
            // This is the second payload block. It runs after the details block, so its puts take
            // precedence for any key the two blocks share.
            if (notiObj.getPayload() != null) {
                notiDetailsValues.put("expireAt", notiObj.getPayload().getExpireAt());
                notiDetailsValues.put("response", notiObj.getPayload().getResponse());
                notiDetailsValues.put("responseCode", notiObj.getPayload().getResponseCode());
                notiDetailsValues.put("event_date", notiObj.getPayload().getDate());
                notiDetailsValues.put("location", notiObj.getPayload().getLocation());
                notiDetailsValues.put("venue", notiObj.getPayload().getVenue());
                // getRequestUrl was filled from the details above. A non-null event URL on the
                // payload replaces it here, while a null one keeps the details value.
                if (notiObj.getPayload().getGetEventUrl() != null)
                    notiDetailsValues.put("getRequestUrl", notiObj.getPayload().getGetEventUrl());
            }

            notiDetailsArr[j] = notiDetailsValues;
        }
        try {
            AppLog.logInfo("saveNotification ", notiDetailsArr.toString());
            mContext.getContentResolver().bulkInsert(PalmLeafContentProvider.homeCardBuzzUri, notiDetailsArr);
        } catch (Exception e) {
            AppLog.logInfo("saveNotification ", e.getMessage());
        }
    }

    /**
     * Reverses saveNotifications row by row, building a fresh Notification, Payload, Details and
     * UserResponsible each time. Every restored notification has a non-null payload and details,
     * even if the saved one had neither.
     */
    public static List<Notification> readNotifications(Cursor cursor) {
        ArrayList<Notification> notiList = new ArrayList<>();
        // A null cursor gives an empty list. A non-null cursor is read to the end and is not
        // closed here.
        if (cursor != null)
            while (cursor.moveToNext()) {
                Notification notiObj = new Notification();
                notiObj.setText(getColumnString(cursor, "MESSAGE"));
                notiObj.setNotificationCategory(getColumnString(cursor, "NOTIFICATION_CATEGORY"));
                notiObj.setCustomNotificationSubcategory(getColumnString(cursor, "NOTIFICATION_SUBCATEGORY"));
                Payload payloadObj = new Payload();
                payloadObj.setStreamIp(getColumnString(cursor, "STRIM_IP"));
                // The stream id is set from stream_id and then again from payload_stream_id.
                // saveNotifications writes the same value to both columns.
                payloadObj.setStreamId(getColumnString(cursor, "stream_id"));
                payloadObj.setSource(getColumnString(cursor, "SOURCE"));
                payloadObj.setId(getColumnString(cursor, "PAYLOAD_ID"));
                payloadObj.setStreamId(getColumnString(cursor, "payload_stream_id"));
                payloadObj.setMediaUrl(getColumnString(cursor, "MEDIA_URL"));

                payloadObj.setCustomUrlCaption(getColumnString(cursor, "CUSTOM_URL_CAPTION"));
                payloadObj.setCustomUrl(getColumnString(cursor, "CUSTOM_URL"));
                payloadObj.setTitle(getColumnString(cursor, "TITLE"));
                payloadObj.setExpireAt(getColumnString(cursor, "expireAt"));
                payloadObj.setAttachmentUrl(getColumnString(cursor, "ATTACHMENTURL"));
                payloadObj.setAttachmentUrlCaption(getColumnString(cursor, "ATTACHMENTURLCAPTION"));
                // The getRequestUrl column doubles as the payload's event URL, which matches how
                // saveNotifications may overwrite it with getGetEventUrl.
                payloadObj.setGetEventUrl(getColumnString(cursor, "getRequestUrl"));
                payloadObj.setDate(getColumnString(cursor, "event_date"));

                payloadObj.setResponse(getColumnString(cursor, "response"));
                payloadObj.setResponseCode(getColumnInt(cursor, "responseCode"));
                payloadObj.setLocation(getColumnString(cursor, "location"));
                payloadObj.setVenue(getColumnString(cursor, "venue"));


                Details detailObj = new Details();

                detailObj.setBotId(getColumnString(cursor, "botId"));
                detailObj.setRequestId(getColumnString(cursor, "requestId"));
                // setGetRequestUrl is called twice. The second call, which reads the getRequestUrl
                // column, is the value that is kept.
                detailObj.setGetRequestUrl(getColumnString(cursor, "PROFILE_URL_OR_APPROVAL_OR_REQUEST"));
                detailObj.setOnUpdateUrl(getColumnString(cursor, "onUpdateUrl"));
                detailObj.setBgColor(getColumnString(cursor, "NOTIFICATION_BG_COLOR"));

                detailObj.setSubTitle(getColumnString(cursor, "subTitle"));
                detailObj.setGetCommentsUrl(getColumnString(cursor, "commentUrl"));
                detailObj.setGetRequestUrl(getColumnString(cursor, "getRequestUrl"));
                detailObj.setActionCode(getColumnInt(cursor, "actionCode"));
                detailObj.setTag(getColumnString(cursor, "tag"));
                // Bad JSON in autoPopulateData is passed to ThrowableExtension.printStackTrace and the map
                // is left unset, so one bad row does not stop the list. A null column gives a null map from
                // Gson.
                try {
                    HashMap<String, String> autoPopulateDataMap = new Gson().fromJson(
                            getColumnString(cursor, "autoPopulateData"),
                            new TypeToken<HashMap<String, String>>() {
                            }.getType());
                    detailObj.setAutoPopulateData(autoPopulateDataMap);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                // The details are attached before the EVENT_MANAGER check below, so that check
                // sees the requestId just restored.
                payloadObj.setDetails(detailObj);

                // When no requestId was stored and the source is EVENT_MANAGER (compared ignoring
                // case), the payload id is replaced with the requestId column.
                if (detailObj.getRequestId() == null)
                    if ("EVENT_MANAGER".equalsIgnoreCase(payloadObj.getSource()))
                        payloadObj.setId(getColumnString(cursor, "requestId"));


                notiObj.setPayload(payloadObj);
                // The user object is always created, so getUserResponsible is non-null even for
                // rows saved without a responsible user.
                UserResponsible userObj = new UserResponsible();
                userObj.setUserRefNum(getColumnString(cursor, "user_id"));
                // userName holds the first and last name joined at save time. The whole string
                // comes back as the first name, and the last name stays unset.
                userObj.setFirstName(getColumnString(cursor, "userName"));
                userObj.setProfilePicture(getColumnString(cursor, "PROFILE_URL_OR_APPROVAL_OR_REQUEST"));
                notiObj.setUserResponsible(userObj);
                notiObj.setCreatedAt(getColumnString(cursor, "createdAt"));
                // Only the stored value that intToBoolean maps to true marks a notification as
                // read.
                notiObj.setIsRead(MlearningUtils.intToBoolean(getColumnInt(cursor, "IS_READ_STATUS")));
                notiObj.setId(getColumnString(cursor, "ID"));
                notiList.add(notiObj);
            }

        return notiList;
    }

    /**
     * Reads chat users in cursor order, using the same four columns saveChatUsers writes. The
     * cursor is left open.
     */
    public static final List<ChatUser> readChatUsers(Cursor cursor) {
        ArrayList<ChatUser> chatUsers = new ArrayList<ChatUser>();
        while (cursor.moveToNext()) {
            ChatUser leaderboardDetailsPojo = new ChatUser();
            leaderboardDetailsPojo.setUsername(getColumnString(cursor, "userName"));
            leaderboardDetailsPojo.setOnline(getColumnInt(cursor, "isOnline"));
            leaderboardDetailsPojo.setPictureUrl(getColumnString(cursor, "Picture_URL"));
            leaderboardDetailsPojo.setRecordId(getColumnString(cursor, "user_id"));
            chatUsers.add(leaderboardDetailsPojo);
        }
        return chatUsers;
    }

    /**
     * Reads back the four tables that replaceCachedLists writes and packs them into a new
     * DashboardResponse. A null cursor or an empty table gives an empty list, never null, for that
     * field.
     */
    public static DashboardResponse loadAllLists(Activity activity) {

        DashboardResponse dashboardResponse = new DashboardResponse();

        // All four queries run before any cursor is read, so all four cursors are open at the same
        // time.
        Cursor leaderBoardCursor = activity.getContentResolver()
                .query(PalmLeafContentProvider.leaderboardUri, null, null, null, null);
        Cursor courseListCursor = activity.getContentResolver()
                .query(PalmLeafContentProvider.courseListUri, null, null, null, null);
        Cursor departmentCursor = activity.getContentResolver()
                .query(PalmLeafContentProvider.departmentUri, null, null, null, null);
        Cursor groupListCursor = activity.getContentResolver()
                .query(PalmLeafContentProvider.groupUri, null, null, null, null);

        List<RankItem> rankItems = new ArrayList<>();
        List<DepartmentItem> departmentItemList = new ArrayList<>();
        List<CourseItem> courseItems = new ArrayList<>();
        List<GroupItem> groupItems = new ArrayList<>();

        // The getCount check skips the loop and the close for an empty table.
        if (leaderBoardCursor != null) {
            if (leaderBoardCursor.getCount() > 0) {

                while (leaderBoardCursor.moveToNext()) {
                    RankItem savedRankItems = new RankItem();
                    savedRankItems.setUserName(leaderBoardCursor.getString(leaderBoardCursor.getColumnIndex("userName")));
                    savedRankItems.setMine(leaderBoardCursor.getString(leaderBoardCursor.getColumnIndex("mine")));
                    // Points and rank are read as text and parsed with Long.valueOf. A null or
                    // non-numeric value throws NumberFormatException, and the whole load fails.
                    savedRankItems.setPoints(Long.valueOf(leaderBoardCursor.getString(leaderBoardCursor.getColumnIndex("points"))));
                    savedRankItems.setRank(Long.valueOf(leaderBoardCursor.getString(leaderBoardCursor.getColumnIndex("rank"))));
                    savedRankItems.setUserId(leaderBoardCursor.getString(leaderBoardCursor.getColumnIndex("user_id")));
                    savedRankItems.setImageUrl(leaderBoardCursor.getString(leaderBoardCursor.getColumnIndex("image_url")));
                    savedRankItems.setStarsCount(leaderBoardCursor.getString(leaderBoardCursor.getColumnIndex("starscount")));
                    savedRankItems.setPrivacyMode(leaderBoardCursor.getString(leaderBoardCursor.getColumnIndex("privacy_mode")));

                    rankItems.add(savedRankItems);
                }

                // The leaderboard cursor is closed only after its rows have been read. The other
                // three cursors are closed the same way.
                if (leaderBoardCursor != null && ! leaderBoardCursor.isClosed()) {
                    leaderBoardCursor.close();
                }
            }
        }

        if (courseListCursor != null) {
            if (courseListCursor.getCount() > 0) {

                while (courseListCursor.moveToNext()) {
                    CourseItem savedCourseItem = new CourseItem();
                    savedCourseItem.setCourseCode(getColumnString(courseListCursor, "course_code"));
                    savedCourseItem.setCourseId(getColumnString(courseListCursor, "course_id"));
                    savedCourseItem.setTitle(getColumnString(courseListCursor, "title"));

                    courseItems.add(savedCourseItem);
                }

                if (courseListCursor != null) {
                    courseListCursor.close();
                }
            }
        }

        if (departmentCursor != null) {
            if (departmentCursor.getCount() > 0) {

                while (departmentCursor.moveToNext()) {
                    DepartmentItem savedDepartmentItem = new DepartmentItem();
                    savedDepartmentItem.setDeptId(getColumnString(departmentCursor, "dept_id"));
                    savedDepartmentItem.setDeptName(getColumnString(departmentCursor, "dept_name"));

                    departmentItemList.add(savedDepartmentItem);
                }

                if (departmentCursor != null) {
                    departmentCursor.close();
                }
            }
        }

        if (groupListCursor != null) {
            if (groupListCursor.getCount() > 0) {

                while (groupListCursor.moveToNext()) {
                    GroupItem savedGroupItem = new GroupItem();

                    savedGroupItem.setGroupName(getColumnString(groupListCursor, "group_name"));
                    savedGroupItem.setGroupId(getColumnString(groupListCursor, "group_id"));

                    groupItems.add(savedGroupItem);
                }

                if (groupListCursor != null) {
                    groupListCursor.close();
                }
            }
        }

        // The leaderboard rows become the response's wall of fame.
        dashboardResponse.setWallOfFame(rankItems);
        dashboardResponse.setDepartments(departmentItemList);
        dashboardResponse.setCourses(courseItems);
        dashboardResponse.setGroups(groupItems);

        return dashboardResponse;
    }

    /**
     * Returns the subcategory of every row in cursor order, duplicates and nulls included. A null
     * cursor gives an empty list.
     */
    public static List<String> readNotificationSubcategories(Cursor cursor) {
        List<String> subcategoryList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String subcategory = getColumnString(cursor, "NOTIFICATION_SUBCATEGORY");
                subcategoryList.add(subcategory);
            }
        }
        return subcategoryList;
    }

    /**
     * Appends one row per drive entry, and a null list throws at size(). Every row is tagged with
     * the given parent id, which readDriveDetails returns as ParentID.
     */
    public static void saveDriveDetails(List<DriveDetail> response, Activity mContext, String id) {

        ContentValues[] driveDetailsArr = new ContentValues[response.size()];
        for (int j = 0; j < response.size(); j++) {
            ContentValues driveDetailsValues = new ContentValues();
            DriveDetail driveDetailObj = response.get(j);

            driveDetailsValues.put("detail_id", driveDetailObj.getId());
            driveDetailsValues.put("title", driveDetailObj.getTitle());
            driveDetailsValues.put("url", driveDetailObj.getUrl());
            driveDetailsValues.put("size", driveDetailObj.getSize());
            driveDetailsValues.put("MimeType", driveDetailObj.getMimeType());
            driveDetailsValues.put("createdAt", driveDetailObj.getCreatedAt());
            // parent_id comes from the argument rather than from the entry itself, so all rows of
            // one call share it.
            driveDetailsValues.put("parent_id", id);
            driveDetailsValues.put("nextLevel", driveDetailObj.getNextLevel());
            driveDetailsValues.put("prevParentId", driveDetailObj.getPrevParentId());
            driveDetailsValues.put("count", driveDetailObj.getCount());
            driveDetailsValues.put("document_type", driveDetailObj.getDocumentType());

            driveDetailsArr[j] = driveDetailsValues;
        }
        try {
            mContext.getContentResolver().bulkInsert(PalmLeafContentProvider.driveDetailsUri, driveDetailsArr);
        } catch (Exception e) {
            AppLog.logInfo("drive list ", e.getMessage());
        }
    }

    /**
     * Appends one row per reportee to the team-members table, without clearing it first.
     * readUserProgressList reads back the same twelve columns.
     */
    public static void saveUserProgressList(List<ManagerReportee> userProgressList, Activity mContext) {

        ContentValues[] driveDetailsArr = new ContentValues[userProgressList.size()];
        for (int j = 0; j < userProgressList.size(); j++) {
            ContentValues userProgressValues = new ContentValues();
            ManagerReportee obj = userProgressList.get(j);

            userProgressValues.put("user_id", obj.getUserId());
            userProgressValues.put("userName", obj.getUserName());
            userProgressValues.put("image_url", obj.getImageUrl());
            userProgressValues.put("points", obj.getPoints());
            userProgressValues.put("completed_points", obj.getCompletedPoints());
            userProgressValues.put("inprogress_points", obj.getInprogressPoints());
            userProgressValues.put("designation", obj.getDesignation());
            userProgressValues.put("team", obj.getTeam());
            userProgressValues.put("completed_course", obj.getCompletedCourse());
            userProgressValues.put("ongoing_course", obj.getOngoingCourse());
            userProgressValues.put("managerAssignedCourseIds", obj.getManagerAssignedCourseIds());
            userProgressValues.put("totalAssignedCourseIds", obj.getTotalAssignedCourseIds());


            driveDetailsArr[j] = userProgressValues;
        }
        try {
            mContext.getContentResolver().bulkInsert(PalmLeafContentProvider.managersTeamMembersUri, driveDetailsArr);
        } catch (Exception e) {
            AppLog.logInfo("drive list ", e.getMessage());
        }


    }

    /**
     * Rebuilds drive entries in cursor order. Size, count and document type are read as ints, and
     * the cursor is left open.
     */
    public static List<DriveDetail> readDriveDetails(Cursor cursor) {
        List<DriveDetail> response = new ArrayList<DriveDetail>();
        while (cursor.moveToNext()) {
            DriveDetail driveDetailObj = new DriveDetail();
            driveDetailObj.setId(getColumnString(cursor, "detail_id"));
            driveDetailObj.setTitle(getColumnString(cursor, "title"));
            driveDetailObj.setUrl(getColumnString(cursor, "url"));
            // getInt is used for size, so a stored value beyond int range does not come back
            // whole.
            driveDetailObj.setSize(getColumnInt(cursor, "size"));
            driveDetailObj.setMimeType(getColumnString(cursor, "MimeType"));
            driveDetailObj.setCreatedAt(getColumnString(cursor, "createdAt"));
            driveDetailObj.setParentID(getColumnString(cursor, "parent_id"));
            driveDetailObj.setNextLevel(getColumnString(cursor, "nextLevel"));
            driveDetailObj.setPrevParentId(getColumnString(cursor, "prevParentId"));
            driveDetailObj.setCount(getColumnInt(cursor, "count"));
            driveDetailObj.setDocumentType(getColumnInt(cursor, "document_type"));
            response.add(driveDetailObj);

        }
        return response;

    }

    /**
     * Reads the leaderboard rows on their own, with the same column handling and Long parsing as
     * loadAllLists.
     */
    public static List<RankItem> readLeaderBoard(Activity activity) {

        DashboardResponse dashboardResponse = new DashboardResponse();

        Cursor cursor = activity.getContentResolver()
                .query(PalmLeafContentProvider.leaderboardUri, null, null, null, null);


        List<RankItem> rankItems = new ArrayList<>();

        // A null cursor or an empty table returns an empty list.
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    RankItem savedRankItems = new RankItem();
                    savedRankItems.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                    savedRankItems.setMine(cursor.getString(cursor.getColumnIndex("mine")));
                    savedRankItems.setPoints(Long.valueOf(cursor.getString(cursor.getColumnIndex("points"))));
                    savedRankItems.setRank(Long.valueOf(cursor.getString(cursor.getColumnIndex("rank"))));
                    savedRankItems.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    savedRankItems.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                    savedRankItems.setStarsCount(cursor.getString(cursor.getColumnIndex("starscount")));
                    savedRankItems.setPrivacyMode(cursor.getString(cursor.getColumnIndex("privacy_mode")));

                    rankItems.add(savedRankItems);
                }

                if (cursor != null && ! cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return rankItems;
    }

    /*
    *   Returns whether the notification is in READ state or not
    * */
    public static boolean isNotificationRead(Activity activity, String notification_id) {

        // Starts as false, so an unknown id or a null cursor reports the notification as unread.
        // If several rows share the id, the last row's status decides.
        boolean isRead = false;

        Cursor leaderBoardCursor = activity.getContentResolver()
                .query(PalmLeafContentProvider.notificationDetailsUri, new String[]{
                                "status"}, "notification_id = ?",
                        new String[]{notification_id}, null);


        if (leaderBoardCursor != null) {
            if (leaderBoardCursor.getCount() > 0) {

                while (leaderBoardCursor.moveToNext()) {
                    String status = leaderBoardCursor.getString(leaderBoardCursor.getColumnIndex("status"));
                    // Any status other than the text "0" counts as read, including the "1" that
                    // markNotificationRead writes.
                    isRead = !status.equals("0");
                }

                if (leaderBoardCursor != null && ! leaderBoardCursor.isClosed()) {
                    leaderBoardCursor.close();
                }
            }
        }

        return isRead;
    }

    /*
    *   Returns whether the all notifications are in READ state or not
    * */
    public static boolean allNotificationsRead(Activity activity) {

        // Starts as true and becomes false only when at least one row has status "0". A null
        // cursor or no matching row leaves it true.
        boolean isRead = true;

        Cursor leaderBoardCursor = activity.getContentResolver()
                .query(PalmLeafContentProvider.notificationDetailsUri, new String[]{
                                "status"}, "status = ?",
                        new String[]{"0"}, null);


        if (leaderBoardCursor != null) {
            if (leaderBoardCursor.getCount() > 0) {
                // Only the row count matters, so the rows themselves are never read.
                isRead = false;
                if (leaderBoardCursor != null && ! leaderBoardCursor.isClosed()) {
                    leaderBoardCursor.close();
                }
            }
        }

        return isRead;
    }

    /*
    *   Returns whether the all chats are in READ state or not
    * */
    public static boolean allChatsRead(Activity activity) {

        // Checks an unread count per distinct chat partner, stored in the preferences under the
        // partner's USER_OR_GROUP_ID. The first partner with a count above 0 makes the result
        // false and stops the scan.
        boolean isRead = true;

        Cursor chatCursor = activity.getContentResolver()
                .query(PalmLeafContentProvider.chatHistoryUri, new String[]{
                        "DISTINCT USER_OR_GROUP_ID"}, null, null, null);

        if (chatCursor != null) {
            if (chatCursor.getCount() > 0) {
                while (chatCursor.moveToNext()) {
                    // The preference key is the partner id itself, so the result depends on
                    // another part of the app keeping those counters up to date.
                    if (AppPreferences.getPrefInt(chatCursor.getString(chatCursor.getColumnIndex(
                            "USER_OR_GROUP_ID"))) > 0) {
                        isRead = false;
                        break;
                    }
                }

                if (chatCursor != null && ! chatCursor.isClosed()) {
                    chatCursor.close();
                }
            }
        }

        return isRead;
    }

    /*
    *   Marks the notification as READ
    * */
    public static void markNotificationRead(Activity activity, String notification_id) {

        // Sets status to "1" on every row with this notification id. Failures are logged at debug
        // level and not reported to the caller.
        try {
            ContentValues contentValues = new ContentValues();
            // "1" is the value, other than "0", that makes isNotificationRead return true.
            contentValues.put("status", "1");

            activity.getContentResolver().update(PalmLeafContentProvider.notificationDetailsUri, contentValues,
                    "notification_id = ?", new String[]{notification_id});
        } catch (Exception e) {
            AppLog.logDebug(e.getLocalizedMessage());
        }
    }

    /**
     * The only instance method, so callers reach it through getInstance(). It returns the
     * provider's insert count, or 0 when the list is null or the insert throws.
     */
    public int saveNotificationList(Activity mContext, List<Notification2> notiList) {
        int recoudInserted = 0;
        if (notiList != null) {
            ContentValues[] foodListContent = new ContentValues[notiList.size()];
            for (int j = 0; j < notiList.size(); j++) {
                Notification2 mObj = notiList.get(j);
                ContentValues values = new ContentValues();
                NotificationPayload obj = mObj.getPayload();
                // When the payload is null its columns are left unset, but the row still gets the
                // creation time, id, status and type.
                if (obj != null) {
                    values.put("admin_announcement", obj.getAdminAnnouncement());
                    values.put("course_code", obj.getCourseCode());
                    values.put("course_id", obj.getCourseId());
                    values.put("course_type", obj.getCourseType());
                    values.put("vehicletype", obj.getVehicleType());
                    values.put("course_url", obj.getCourseUrl());
                    values.put("created_by", obj.getCreatedBy());
                    values.put("title", obj.getTitle());
                    values.put("message", obj.getMessage());
                    values.put("role", obj.getRole());

                    // A missing value is stored as "F", so notification_terrafic is never left
                    // empty for a row that has a payload.
                    if (obj.getTerrific() == null) {
                        values.put("notification_terrafic", "F");
                    } else {
                        values.put("notification_terrafic", obj.getTerrific());
                    }

                }
                // These four keys are written outside the payload check, so they are present on
                // every row.
                values.put("created_on", mObj.getCreatedAt());
                values.put("notification_id", mObj.getNotificationId());
                values.put("status", mObj.getStatus());
                values.put("notification_type", mObj.getNotificationType());
                foodListContent[j] = values;
            }

            try {
                // A count of 0 and a thrown exception are logged differently, but both return 0.
                recoudInserted = mContext.getContentResolver().bulkInsert(PalmLeafContentProvider.notificationDetailsUri, foodListContent);
                if (recoudInserted == 0) {
                    AppLog.logDebug(" notification record not inserted     ");
                } else {
                    AppLog.logDebug("notification record inserted.insertaed  " + recoudInserted);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                AppLog.logDebug("notification record inserted  .Exception   ");
            }

        }


        return recoudInserted;
    }

    /**
     * Rebuilds reportees in cursor order. The three points fields are read as ints, and the cursor
     * is left open.
     */
    public static List<ManagerReportee> readUserProgressList(Cursor cursor) {
        List<ManagerReportee> response = new ArrayList<>();
        while (cursor.moveToNext()) {
            ManagerReportee obj = new ManagerReportee();

            obj.setUserId(getColumnString(cursor, "user_id"));
            obj.setUserName(getColumnString(cursor, "userName"));
            obj.setImageUrl(getColumnString(cursor, "image_url"));
            obj.setPoints(getColumnInt(cursor, "points"));
            obj.setCompletedPoints(getColumnInt(cursor, "completed_points"));
            obj.setInprogressPoints(getColumnInt(cursor, "inprogress_points"));
            obj.setDesignation(getColumnString(cursor, "designation"));
            obj.setTeam(getColumnString(cursor, "team"));
            obj.setCompletedCourse(getColumnString(cursor, "completed_course"));
            obj.setOngoingCourse(getColumnString(cursor, "ongoing_course"));
            obj.setTotalAssignedCourseIds(getColumnString(cursor, "totalAssignedCourseIds"));
            obj.setManagerAssignedCourseIds(getColumnString(cursor, "managerAssignedCourseIds"));
            response.add(obj);
        }
        return response;

    }

    /**
     * Stores one redo-history row from an InfoBundle, and a null bundle writes nothing. Name, type
     * and code go to the c_id, redo_type and modules_id columns.
     */
    public static void saveCourseProgress(Activity mActivity, InfoBundle infoBundle) {
        if (infoBundle != null) {
            ContentValues[] TeamDashBoardDetailsArr = new ContentValues[1];
            ContentValues teamDashBoardDetailsValues = new ContentValues();

            teamDashBoardDetailsValues.put("c_id", infoBundle.getName());
            teamDashBoardDetailsValues.put("redo_type", infoBundle.getType());
            teamDashBoardDetailsValues.put("modules_id", infoBundle.getCode());
            // The items are joined with commas; for example, "12" and "40" become "12,40" in the
            // time column.
            String time = TextUtils.join(",", infoBundle.getItems());
            teamDashBoardDetailsValues.put("time", time);
            teamDashBoardDetailsValues.put("course_progress", infoBundle.getNote());

            TeamDashBoardDetailsArr[0] = teamDashBoardDetailsValues;
            try {
                mActivity.getContentResolver().bulkInsert(PalmLeafContentProvider.redoHistoryUri, TeamDashBoardDetailsArr);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Writes each event both as separate columns and as its full Gson JSON. readEvents rebuilds
     * events from the json column alone, so fields without a column of their own still come back.
     * The caller chooses the table through mUri.
     */
    public static void saveEvents(Activity mActivity, List<EventList> eventLists, Uri mUri) {
        ContentValues[] LMSEventsArr = new ContentValues[eventLists.size()];
        int eventNo = eventLists.size();
        for (int i = 0; i < eventNo; i++) {
            ContentValues teamDashBoardDetailsValues = new ContentValues();
            EventList eventListPojo = eventLists.get(i);
            // The event id is put into _id, so what happens when the same event is inserted twice
            // depends on the provider.
            teamDashBoardDetailsValues.put("_id", eventListPojo.getId());
            teamDashBoardDetailsValues.put("title", eventListPojo.getEventTitle());
            teamDashBoardDetailsValues.put("start_date", eventListPojo.getEventStartDate());
            teamDashBoardDetailsValues.put("end_date", eventListPojo.getEventEndDate());
            teamDashBoardDetailsValues.put("applied", eventListPojo.getApplied());
            teamDashBoardDetailsValues.put("competency", eventListPojo.getCompetency());
            teamDashBoardDetailsValues.put("emp_id", eventListPojo.getEmpId());
            teamDashBoardDetailsValues.put("agenda", eventListPojo.getEventAgenda());
            // A new Gson is created for each event. The JSON holds every field Gson serializes,
            // not only the ones copied into columns.
            String json = new Gson().toJson(eventListPojo);
            teamDashBoardDetailsValues.put("json", json);
            // The completion flag is stored as 1 or 0.
            teamDashBoardDetailsValues.put("is_completed", (eventListPojo.getIsCompleted()) ? 1 : 0);
            teamDashBoardDetailsValues.put("location", eventListPojo.getLocation());
            teamDashBoardDetailsValues.put("method", eventListPojo.getMethedology());
            teamDashBoardDetailsValues.put("prof_level", eventListPojo.getProficiencyLevel());
            teamDashBoardDetailsValues.put("training", eventListPojo.getTrainingProgram());
            LMSEventsArr[i] = teamDashBoardDetailsValues;
        }
        // If this one bulkInsert fails, the exception is printed and none of the events are
        // reported to the caller.
        try {
            mActivity.getContentResolver().bulkInsert(mUri, LMSEventsArr);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Returns events parsed from the json column only. Both offset and filterCharacter must be
     * non-null, because equals is called on them.
     */
    public static List<EventList> readEvents(Activity mActivity, Uri mUri, String offset, String filterCharacter) {
        List<EventList> eventLists = new ArrayList<>();
        String[] columnString = {"json"};
        String selection = null;
        String[] selectionArgs = null;
        // An empty filter means no selection. Otherwise any title containing the text matches; for
        // example, "sa" becomes "%sa%". A % or _ inside the text acts as a LIKE wildcard.
        if (!filterCharacter.equals("")) {
            selection = "title LIKE ?";
            selectionArgs = new String[]{"%" + filterCharacter + "%"};
        }
        // an offset of "-1" means no row limit
        if (!offset.equals("-1"))
            mUri = mUri.buildUpon().encodedQuery("limit " + offset).build();
        // Any offset other than "-1" has been placed in the URI's encoded query as "limit " plus
        // the value; for example, "20" gives "limit 20". How that query is applied is up to the
        // provider.
        Cursor c = mActivity.getContentResolver().query(mUri, columnString, selection, selectionArgs, null);
        // Rows with a null json column are skipped, and the cursor is left open.
        while (c.moveToNext()) {
            String json = getColumnString(c, "json");
            if (json != null)
                eventLists.add(new Gson().fromJson(json, EventList.class));
        }


        return eventLists;
    }

    /**
     * Writes a single self-summary row to the caller's table, and a null summary writes nothing.
     * readSelfData reads back the same eight columns.
     */
    public static void saveSelfData(Activity mActivity, LMSSelfData selfData, Uri mUri) {
        ContentValues leaderBoardValues = new ContentValues();
        if (selfData != null) {
            leaderBoardValues.put("EMP_ID", selfData.getEmpId());
            leaderBoardValues.put("credit_hr", selfData.getCreditHour());
            leaderBoardValues.put("credit_point", selfData.getCreditPoint());
            leaderBoardValues.put("applied", selfData.getEventApplied());
            leaderBoardValues.put("event_attended", selfData.getEventAttended());
            leaderBoardValues.put("missed_count", selfData.getMissedCount());
            leaderBoardValues.put("lms_completed_count", selfData.getCompletedCount());
            leaderBoardValues.put("person_completed", selfData.getPersonCompleted());
            try {
                mActivity.getContentResolver().bulkInsert(mUri, new ContentValues[]{leaderBoardValues});
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * All rows write into the same object, so the last row wins. With no rows, the returned object
     * keeps its constructor defaults.
     */
    public static LMSSelfData readSelfData(Activity mActivity, Uri mUri) {
        LMSSelfData selfData = new LMSSelfData();
        Cursor c = mActivity.getContentResolver().query(mUri, null, null, null, null);
        while (c.moveToNext()) {
            selfData.setEmpId(getColumnString(c, "EMP_ID"));
            selfData.setCreditHour(getColumnInt(c, "credit_hr"));
            selfData.setCreditPoint(getColumnInt(c, "credit_point"));
            selfData.setEventApplied(getColumnInt(c, "applied"));
            selfData.setEventAttended(getColumnInt(c, "event_attended"));
            selfData.setMissedCount(getColumnInt(c, "missed_count"));
            selfData.setCompletedCount(getColumnInt(c, "lms_completed_count"));
            selfData.setPersonCompleted(getColumnInt(c, "person_completed"));
        }

        return selfData;
    }

    /**
     * Stores the whole team object as JSON in the team_josn column, alongside the employee id and
     * an is_manager flag of 1 or 0. A null team writes nothing.
     */
    public static void saveTeamData(Activity mActivity, LMSTeamData teamData, Uri mUri) {
        ContentValues leaderBoardValues = new ContentValues();
        if (teamData != null) {
            leaderBoardValues.put("EMP_ID", teamData.getEmpId());
            leaderBoardValues.put("is_manager", (teamData.getIsManager()) ? 1 : 0);
            leaderBoardValues.put("team_josn", new Gson().toJson(teamData));
            try {
                mActivity.getContentResolver().bulkInsert(mUri, new ContentValues[]{leaderBoardValues});
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Returns the object parsed from the last row with non-null JSON. If there is no such row, it
     * returns a freshly constructed empty object.
     */
    public static LMSTeamData readTeamData(Activity mActivity, Uri mUri) {
        LMSTeamData teamData = new LMSTeamData();
        Cursor c = mActivity.getContentResolver().query(mUri, null, null, null, null);
        while (c.moveToNext()) {
            String json = getColumnString(c, "team_josn");
            if (json != null)
                teamData = new Gson().fromJson(json, LMSTeamData.class);
        }

        return teamData;
    }

    /**
     * Clears the assigned-survey table every time, so a null or empty list leaves it empty. A
     * non-empty list is first appended to the all-surveys table through saveSurveys with isRead
     * false, which does not clear that table, and is then inserted into the assigned table.
     */
    public static void saveCourseDetailList(Activity mActivity, List<CourseDetailNew> courseDetailNewList) {
        deleteRows(mActivity, PalmLeafContentProvider.assignedSurveyUri, null, null);
        // The null and size checks guard both saveSurveys and the array built below.
        if (courseDetailNewList != null && courseDetailNewList.size() > 0) {
            saveSurveys(mActivity, courseDetailNewList, false);
            ContentValues[] courseList = new ContentValues[courseDetailNewList.size()];
            int size = courseDetailNewList.size();
            for (int i = 0; i < size; i++) {
                ContentValues values = new ContentValues();
                CourseDetailNew courseDetailNew = courseDetailNewList.get(i);
                values.put("survey_id", courseDetailNew.getSurvey_id());
                values.put("survey_title", courseDetailNew.getSurvey_name());
                String json = new Gson().toJson(courseDetailNew);
                values.put("json", json);
                courseList[i] = values;
            }
            try {
                mActivity.getContentResolver().bulkInsert(PalmLeafContentProvider.assignedSurveyUri, courseList);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Returns every assigned survey parsed from its JSON, in cursor order. Rows with null JSON are
     * skipped, and the cursor is left open.
     */
    public static List<CourseDetailNew> readCourseDetailList(Activity mActivity) {
        List<CourseDetailNew> courseDetailNewList = new ArrayList<>();
        String selection = null;
        Uri mUri = PalmLeafContentProvider.assignedSurveyUri;

        Cursor c = mActivity.getContentResolver().query(mUri, null, selection, null, null);
        while (c.moveToNext()) {
            String json = getColumnString(c, "json");
            if (json != null)
                courseDetailNewList.add(new Gson().fromJson(json, CourseDetailNew.class));
        }

        return courseDetailNewList;
    }

    /**
     * isRead controls only whether the all-surveys table is cleared first. When it is false, the
     * rows are appended to whatever is already there.
     */
    public static void saveSurveys(Activity mActivity, List<CourseDetailNew> courseDetailNewList, boolean isRead) {
        if (isRead)
            deleteRows(mActivity, PalmLeafContentProvider.allSurveyUri, null, null);
        if (courseDetailNewList != null && courseDetailNewList.size() > 0) {
            int size = courseDetailNewList.size();
            ContentValues[] courseList = new ContentValues[size];
            for (int i = 0; i < size; i++) {
                ContentValues values = new ContentValues();
                CourseDetailNew courseDetailNew = courseDetailNewList.get(i);
                values.put("survey_id", courseDetailNew.getSurvey_id());
                values.put("survey_title", courseDetailNew.getSurvey_name());
                values.put("survey_type", courseDetailNew.getSourceType());
                // The read flag is put as a Boolean. survey_type comes from the survey's source
                // type.
                values.put("survey_status", courseDetailNew.isRead());
                String json = new Gson().toJson(courseDetailNew);
                values.put("json", json);
                courseList[i] = values;
            }
            try {
                mActivity.getContentResolver().bulkInsert(PalmLeafContentProvider.allSurveyUri, courseList);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Reads the all-surveys table, parsing the json column of each row into a survey. Rows with
     * null JSON are skipped.
     */
    public static List<CourseDetailNew> readSurveys(Activity mActivity) {
        List<CourseDetailNew> courseDetailNewList = new ArrayList<>();
        String selection = null;
        Uri mUri = PalmLeafContentProvider.allSurveyUri;

        Cursor c = mActivity.getContentResolver().query(mUri, null, selection, null, null);
        while (c.moveToNext()) {
            String json = getColumnString(c, "json");
            if (json != null)
                courseDetailNewList.add(new Gson().fromJson(json, CourseDetailNew.class));
        }

        return courseDetailNewList;
    }

    /**
     * Maps null to "" and returns any other string unchanged, which lets saveCourseDetails avoid
     * storing NULL text.
     */
    private static String nullToEmpty(String value) {
        if (value == null) {
            value = "";
        }
        return value;
    }
}
