/*
 * Every public method is one or a few SQL statements on the helper's writable database, built from
 * small private helpers. rows, row, text, number and exists run a query and close its cursor;
 * values builds ContentValues without nulls; insert, update and delete wrap SQLiteDatabase. Reads
 * that find nothing give null, 0, false or an empty list rather than throwing. Many writes set a
 * sync column to "F" for a local change, and the matching mark-synced methods set it to "T". A
 * course's progress, points and completion are spread over several tables keyed by course id, so
 * the reset, delete and completion methods touch several of them together.
 */
package com.telvero.ml.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvero.ml.NameValueItem;
import com.telvero.ml.activities.BookmarkModuleShowActivity;
import com.telvero.ml.activities.CourseDetailsActvity;
import com.telvero.ml.activities.ModulesActivity;
import com.telvero.ml.activities.ViewNoteActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.dbpojo.AddressPojo;
import com.telvero.ml.dbpojo.AddressSettingsPojo;
import com.telvero.ml.dbpojo.BookmarkPojo;
import com.telvero.ml.dbpojo.CardDetailsPojo;
import com.telvero.ml.dbpojo.CatalogItemPojo;
import com.telvero.ml.dbpojo.ContactPojo;
import com.telvero.ml.dbpojo.CourseCard;
import com.telvero.ml.dbpojo.LessonProgressPojo;
import com.telvero.ml.dbpojo.MessagePojo;
import com.telvero.ml.dbpojo.ParcelableRecord;
import com.telvero.ml.dbpojo.PersonNamePojo;
import com.telvero.ml.dbpojo.ProfileRecordPojo;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.dbpojo.ScheduleRecordPojo;
import com.telvero.ml.infotainment.InfotainmentItem;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.BrowseCoursePojo;
import com.telvero.ml.pojo.CardFeedbackPojo;
import com.telvero.ml.pojo.Certificate.CertificatePojo;
import com.telvero.ml.pojo.CompletedCourseDetailspojo;
import com.telvero.ml.pojo.CompletedCoursesList;
import com.telvero.ml.pojo.CourseDescriptionDetailPojo;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.pojo.CourseLessonDetailsPojo;
import com.telvero.ml.pojo.FaqPojo;
import com.telvero.ml.pojo.FlashCardTrackingPojo;
import com.telvero.ml.pojo.GameSyncDataPojo;
import com.telvero.ml.pojo.LearningHourBean;
import com.telvero.ml.pojo.NotesContent;
import com.telvero.ml.pojo.NotesContentDetails;
import com.telvero.ml.pojo.PointsBreakupsInnerPojo;
import com.telvero.ml.pojo.ReadTimeBean;
import com.telvero.ml.pojo.ReadreviewPojo;
import com.telvero.ml.pojo.ScreenFourPojo;
import com.telvero.ml.pojo.ScreenThreePojo;
import com.telvero.ml.pojo.ScreenTwoPojo;
import com.telvero.ml.pojo.SnippetCourseDetailsPojo;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.pojo.SnippetSettingsPojo;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.pojo.explore.Course;
import com.telvero.ml.pojo.explore.Topic;
import com.telvero.ml.pojo.explore.Vehicle;
import com.telvero.ml.travelbot.Itinerary.model.ItineraryOption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The app's data access over palmLeaf.db (PalmLeafDatabaseHelper's schema), grouped by table. One
 * object is shared through MlearningApplication.getSessionManager(). Values go in as ContentValues
 * or selection arguments.
 */
public class CourseDatabase {

    /**
     * Lazily created shared instance; getInstance builds it on the application context, so it does
     * not keep an activity alive.
     */
    private static CourseDatabase instance;
    /**
     * Reference time for daysUntil. It is set once when the class loads and changes only through
     * setCurrentDate, so it does not advance by itself.
     */
    private static Date currentDate = new Date();
    private final PalmLeafDatabaseHelper helper;

    public CourseDatabase(Context context) {
        helper = PalmLeafDatabaseHelper.getInstance(context);
    }

    /**
     * synchronized so two threads arriving together cannot both see null and create two instances.
     */
    public static synchronized CourseDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CourseDatabase(context.getApplicationContext());
        }
        return instance;
    }

    // ---- lifecycle ----

    /**
     * Opens (creating or upgrading) palmLeaf.db. Every query below takes the helper's shared
     * connection itself, so the calls here only mark where callers start and stop their work.
     */
    public void open() {
        helper.getWritableDatabase();
    }

    public void openWritableDatabase() {
        open();
    }

    /**
     * The connection belongs to the shared PalmLeafDatabaseHelper and serves every other caller
     * and thread as well, so it stays open.
     */
    public void close() {
    }

    public void finishTransaction() {
        close();
    }

    /**
     * Runs a complete SQL statement with no bound arguments and no result. The caller builds the
     * whole text.
     */
    public void executeSql(String sql) {
        db().execSQL(sql);
    }

    // ---- dates ----

    private static SimpleDateFormat dateFormat() {
        // A new formatter per call, because SimpleDateFormat keeps state while parsing and is not
        // thread-safe. Locale.US keeps the digits and text fixed whatever the phone's language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static String formatDate(Date date) {
        return dateFormat().format(date);
    }

    /**
     * Tries the date-and-time pattern first, then a date-only one, which reads a bare date as the
     * start of that day. Null, or text matching neither pattern, gives null.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return dateFormat().parse(text);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    public static void setCurrentDate(Date date) {
        currentDate = date;
    }

    /**
     * Whole days from currentDate to the parsed date, truncated toward zero by long division: 36
     * hours ahead gives 1 and 36 hours behind gives -1. A null or unreadable date gives 0, the
     * same as a date within the current day.
     */
    public static long daysUntil(String date) {
        Date end = parseDate(date);
        if (end == null) {
            return 0;
        }
        return (end.getTime() - currentDate.getTime()) / (24L * 60 * 60 * 1000);
    }

    // ---- shared helpers ----

    private interface Row<T> {
        /**
         * Maps the cursor's current row to one result. rows calls it once per row and owns moving
         * and closing the cursor.
         */
        T read(Cursor c);
    }

    /**
     * No handle is cached; every call asks the helper for its connection (see open).
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Turns each bound value into the String form that rawQuery and the where clauses take. Null
     * becomes "" rather than SQL NULL, so a null id matches only rows whose column holds the empty
     * string. anyCourse relies on this: a null course id becomes "" and selects every course.
     */
    private static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i] == null ? "" : String.valueOf(values[i]);
        }
        return out;
    }

    /**
     * Runs the query, maps each row and closes the cursor in finally, so a mapper that throws
     * still releases it. No match gives an empty list, never null.
     */
    private <T> ArrayList<T> rows(String sql, Row<T> row, Object... values) {
        ArrayList<T> out = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args(values));
        try {
            while (c.moveToNext()) {
                out.add(row.read(c));
            }
        } finally {
            c.close();
        }
        return out;
    }

    /**
     * Appends LIMIT 1, so sql must not already end in a LIMIT; an ORDER BY in sql decides which
     * row is returned. Null when nothing matches.
     */
    private <T> T row(String sql, Row<T> row, Object... values) {
        ArrayList<T> list = rows(sql + " LIMIT 1", row, values);
        return list.isEmpty() ? null : list.get(0);
    }

    private String text(String sql, Object... values) {
        // First column of the first row as text. Null both when there is no row and when the value
        // is NULL.
        return row(sql, c -> c.getString(0), values);
    }

    /**
     * Parses through double, so SUM over real values and text such as "12.0" still give an int;
     * "12.7" gives 12. No row, NULL (as SUM returns over no rows) or text that is not a number
     * gives 0, so a caller cannot tell missing from zero.
     */
    private int number(String sql, Object... values) {
        String v = text(sql, values);
        try {
            return v == null ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when at least one row matches. The mapper reads no columns, so any SELECT list will do.
     */
    private boolean exists(String sql, Object... values) {
        return row(sql, c -> Boolean.TRUE, values) != null;
    }

    private ArrayList<String> texts(String sql, Object... values) {
        return rows(sql, c -> c.getString(0), values);
    }

    /**
     * Looks the column up by name and gives null when the result has no such column, so a mapper
     * over SELECT * does not throw for a column the table lacks.
     */
    private static String col(Cursor c, String name) {
        int i = c.getColumnIndex(name);
        return i < 0 ? null : c.getString(i);
    }

    /**
     * Same lookup; a column absent from the result gives 0.
     */
    private static int intCol(Cursor c, String name) {
        int i = c.getColumnIndex(name);
        return i < 0 ? 0 : c.getInt(i);
    }

    /** Column/value pairs; a null value leaves its column out, so the column keeps its default. */
    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        // Reads the arguments two at a time, so there must be an even count with a String column
        // name at each even index. Values are stored through String.valueOf, so numbers are handed
        // to SQLite as text.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        return v;
    }

    /** A course filter of the sync reads; the full sync asks with an empty course id, meaning every course. */
    private static String anyCourse(String column) {
        // ?1 is a numbered parameter, so the one course id bound first fills both places. With "5"
        // the filter is c_id='5' OR '5'='', matching only course 5. With "" or null it is c_id=''
        // OR ''='', matching every row. Callers must bind the course id as the first value.
        return "(" + column + "=?1 OR ?1='')";
    }

    /** For NOT NULL columns that have no default. */
    private static Object orEmpty(Object value) {
        return value == null ? "" : value;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for instance a NOT NULL column
     * left out.
     */
    private long insert(String table, ContentValues v) {
        return db().insert(table, null, v);
    }

    /**
     * Returns the number of rows changed; the upsert methods below test it for 0 to decide to
     * insert.
     */
    private int update(String table, ContentValues v, String where, Object... values) {
        return db().update(table, v, where, args(values));
    }

    /**
     * A null where deletes every row of the table.
     */
    private int delete(String table, String where, Object... values) {
        return db().delete(table, where, args(values));
    }

    // ---- mlearning_course_display ----

    public void insertCourseDisplay(CatalogItemPojo p) {
        insert("mlearning_course_display", displayValues(p));
    }

    /**
     * Update-or-insert by c_id: the first call for a course inserts, later calls overwrite the
     * same row. Null fields of p are left out of the update, so their columns keep the stored
     * values instead of being cleared.
     */
    public void updateCourseDisplay(CatalogItemPojo p) {
        if (update("mlearning_course_display", displayValues(p), "c_id=?", p.getCId()) == 0) {
            insertCourseDisplay(p);
        }
    }

    private static ContentValues displayValues(CatalogItemPojo p) {
        return values("type_of_course", p.getType(), "c_id", p.getCId(), "c_code", p.getCode(),
                "course_title", p.getCourseTitle(), "deadline", p.getDeadline(), "average", p.getAverage(),
                "total_user", p.getTotalUser(), "reviews", p.getReviews(), "course_image", p.getCourseImage(),
                "moreinfo", p.getMoreInfo(), "completed", p.getNote(), "course_image_full", p.getSourceName(),
                "users_completed_course", p.getCompletedUsers(), "course_level_points", p.getCoverUrl(),
                "vehicle_icon", p.getThumbUrl(), "vehicle_type", p.getFileUrl(), "course_type", p.getKeywords(),
                "download_date", p.getSummary(), "completed_on", p.getRating(),
                "assessment_analytics", p.getLanguage(), "module_analytics", p.getSubtitle(),
                "course_analytics", p.getAuthor(), "right_attempt_feedback", p.getGenre(),
                "assessment_randomisation", p.getFormat(), "isRandomizedQuestionsAllowed", p.getTitle(),
                "export_url", p.getIsbn(), "course_zip_Size", p.getEdition(), "course_unzip_Size", p.getPublisher());
    }

    public void deleteCourseDisplay(int courseId) {
        delete("mlearning_course_display", "c_id=?", courseId);
    }

    /**
     * COUNT(*) always returns one row, so the result is 0 or more and never the no-row case.
     */
    public int getCourseDisplayCount(int courseId) {
        return number("SELECT COUNT(*) FROM mlearning_course_display WHERE c_id=?", courseId);
    }

    /**
     * A course id that is not a number goes through toInt and is looked up as course 0.
     */
    public boolean isCourseDisplayed(String courseId) {
        return getCourseDisplayCount(toInt(courseId)) > 0;
    }

    /**
     * column is pasted into the SQL text, so it must be one of this class's own column names; only
     * the course id is bound.
     */
    private String display(String column, Object courseId) {
        return text("SELECT " + column + " FROM mlearning_course_display WHERE c_id=?", courseId);
    }

    public String getCourseTitle(String courseId) {
        return display("course_title", courseId);
    }

    public String getCourseTitle2(String courseCode) {
        return text("SELECT course_title FROM mlearning_course_display WHERE c_code=?", courseCode);
    }

    public String getCourseCode(String courseId) {
        return display("c_code", courseId);
    }

    /**
     * Two separate lookups joined with "/". A course with no display row gives "null/null", since
     * string concatenation writes null as that text.
     */
    public String getCourseCodeAndTitle(Integer courseId) {
        return display("c_code", courseId) + "/" + display("course_title", courseId);
    }

    public String getVehicleType(String courseId) {
        return display("vehicle_type", courseId);
    }

    public String getCourseWareType(String courseCode) {
        return text("SELECT vehicle_type FROM mlearning_course_display WHERE c_code=?", courseCode);
    }

    public String getCourseLevel(String courseId) {
        return display("level", courseId);
    }

    public String getCourseLastDate(String courseId) {
        return display("deadline", courseId);
    }

    public String getAssignedDate(String courseId) {
        return display("assignedTime", courseId);
    }

    /**
     * Prefers the assignment time that saveAssignedCourses copies onto the display row. When
     * AppHelper.isValidString rejects it, download_date is used instead.
     */
    public String getAssignedOrCourseTime(String courseId) {
        String assigned = getAssignedDate(courseId);
        return AppHelper.isValidString(assigned) ? assigned : display("download_date", courseId);
    }

    public String getCourseImagePath(String courseId) {
        return display("course_image", courseId);
    }

    public String getCoursePath(int courseId) {
        return display("c_code", courseId);
    }

    public String getCompletedFlag(String courseId) {
        return display("completed", courseId);
    }

    public void updateCompletedFlag(String courseId, String flag) {
        update("mlearning_course_display", values("completed", flag), "c_id=?", courseId);
    }

    public void updateCompletedDate(String courseId, String date) {
        update("mlearning_course_display", values("completed_on", date), "c_id=?", courseId);
    }

    public void updateCompleteDateTimespent(String courseId, String date) {
        update("mlearning_course_display", values("complete_date_timespent", date), "c_id=?", courseId);
    }

    public String getCompleteDateTimespent(String courseId) {
        return display("complete_date_timespent", courseId);
    }

    public Boolean isRandomizedQuestionsAllowed(String courseId) {
        String v = display("isRandomizedQuestionsAllowed", courseId);
        // Three spellings mean yes: "1", and "true" or "Y" in any case. Null or anything else
        // gives false, so the Boolean is never null.
        return "1".equals(v) || "true".equalsIgnoreCase(v) || "Y".equalsIgnoreCase(v);
    }

    public String getLogoutFlag(int courseId) {
        return display("reviewed", courseId);
    }

    public void updateCourseUnlock(String courseId) {
        update("mlearning_course_display", values("reviewed", "unlock"), "c_id=?", courseId);
    }

    public void updateUnlockedCourse(int courseId) {
        // Writes "F" to the course's updated flag in the progress table, the same flag
        // markCoursesUpdated sets for several courses.
        update("mlearning_c_lp_view", values("updated_data", "F"), "c_id=?", courseId);
    }

    public String getUpdatedDataFlag(int courseId) {
        return text("SELECT updated_data FROM mlearning_c_lp_view WHERE c_id=?", courseId);
    }

    /**
     * One UPDATE per id; an id with no progress row changes nothing.
     */
    public void markCoursesUpdated(int[] courseIds, boolean updated) {
        for (int id : courseIds) {
            update("mlearning_c_lp_view", values("updated_data", updated ? "T" : "F"), "c_id=?", id);
        }
    }

    public ArrayList<Integer> getCourseIds() {
        return rows("SELECT c_id FROM mlearning_course_display", c -> c.getInt(0));
    }

    public boolean isCourseOngoing(String courseId) {
        // Both must hold: a display row whose completed flag is not "yes" (NULL counts as not
        // done), and no record in the completed-course table.
        return exists("SELECT 1 FROM mlearning_course_display WHERE c_id=? AND (completed IS NULL OR completed<>'yes')", courseId)
                && !isCourseCompleted(courseId);
    }

    public ArrayList<CourseDetailNew> getOngoingCourses() {
        // The LEFT JOIN keeps courses that have no progress row, whose progress then reads null.
        // Courses with a completed-course record are left out whatever their display row says.
        return rows("SELECT d.*, v.progress FROM mlearning_course_display d LEFT JOIN mlearning_c_lp_view v ON v.c_id=d.c_id "
                + "WHERE d.c_id NOT IN (SELECT c_id FROM mlearning_completed_course_profile)", c -> {
            CourseDetailNew n = new CourseDetailNew();
            n.setmCourseID(col(c, "c_id"));
            n.setmCourseCode(col(c, "c_code"));
            n.setmCourseTitle(col(c, "course_title"));
            n.setmCourseType(col(c, "course_type"));
            n.setmVehicleType(col(c, "vehicle_type"));
            n.setmVehicleIcon(col(c, "vehicle_icon"));
            n.setmCourseExpireDate(col(c, "deadline"));
            n.setmCourseRating(col(c, "rating"));
            n.setmCourseAvarage(col(c, "average"));
            n.setmCourseCompletedUsers(col(c, "users_completed_course"));
            n.setmProgressPercentage(col(c, "progress"));
            return n;
        });
    }

    /**
     * Clears the course from the display, card, card-status, course-progress and module-progress
     * tables, and removes its questions. The completion record, notes, bookmarks and snippets are
     * not touched.
     */
    public void deleteCourse(String courseId) {
        String[] tables = {"mlearning_course_display", "mlearning_c_lp_item_details", "mlearning_c_lp_item_view",
                "mlearning_c_lp_view", "mlearning_lp_progress_details"};
        for (String t : tables) {
            delete(t, "c_id=?", courseId);
        }
        delete("mlearning_assesments_new", "course_id=?", courseId);
    }

    /** A course left from its page: its rows go with its content, so the course lists drop it. */
    public void deleteCourseByCode(String courseCode) {
        // The id is looked up by code first; an unknown code deletes nothing.
        String courseId = text("SELECT c_id FROM mlearning_course_display WHERE c_code=?", courseCode);
        if (courseId != null) {
            deleteCourse(courseId);
        }
    }

    /**
     * Also removes the completion record, so afterwards the course no longer counts as completed.
     */
    public void deleteCourseData(String courseId) {
        deleteCourse(courseId);
        delete("mlearning_completed_course_profile", "c_id=?", courseId);
    }

    /**
     * Null when the course has no display row. Only the first row is read.
     */
    public CourseDescriptionDetailPojo getCourseDetail(Integer courseId) {
        return row("SELECT * FROM mlearning_course_display WHERE c_id=?", c -> {
            CourseDescriptionDetailPojo p = new CourseDescriptionDetailPojo();
            p.setCourse_id(col(c, "c_id"));
            p.setCourse_code(col(c, "c_code"));
            p.setCourse_title(col(c, "course_title"));
            p.setCourse_type(col(c, "type_of_course"));
            p.setCourse_image(col(c, "course_image"));
            p.setCourse_image_full(col(c, "course_image_full"));
            p.setCourse_rating(col(c, "rating"));
            p.setTotal_users(col(c, "total_user"));
            p.setTotal_reviewes(col(c, "reviews"));
            p.setExpiration_date(col(c, "deadline"));
            p.setCourse_description(col(c, "moreinfo"));
            p.setVehicle_code(col(c, "vehicle_type"));
            p.setCourse_analytics(col(c, "course_analytics"));
            p.setAssessment_analytics(col(c, "assessment_analytics"));
            p.setModule_analytics(col(c, "module_analytics"));
            p.setExport_url(col(c, "export_url"));
            p.setCourse_zip_Size(col(c, "course_zip_Size"));
            p.setCourse_unzip_Size(col(c, "course_unzip_Size"));
            p.setAssessment_randomisation(col(c, "assessment_randomisation"));
            p.setAssessment_right_analytics(col(c, "right_attempt_feedback"));
            p.setIsRandomizedQuestionsAllowed(col(c, "isRandomizedQuestionsAllowed"));
            return p;
        }, courseId);
    }

    public ArrayList<CourseLessonDetailsPojo> getLessonDetails(int courseId, MlearningApplication app) {
        // Each module row (item_type 'dir') becomes a lesson with its child count and a
        // "completed" mark read by two further queries, so a course with n modules costs 1 + 2n
        // queries.
        return rows("SELECT * FROM mlearning_c_lp_item_details WHERE c_id=? AND item_type='dir' ORDER BY id_item_details", c -> {
            String id = col(c, "id_item_details");
            CourseLessonDetailsPojo p = new CourseLessonDetailsPojo(id, col(c, "title"),
                    String.valueOf(countLpItemsByParent(courseId, toInt(id))), col(c, "time_req"),
                    isProgressComplete(String.valueOf(courseId), id) ? "completed" : "");
            p.setLesson_points(col(c, "points"));
            return p;
        }, courseId);
    }

    public String getTotalLessons(String courseId) {
        // Number of module rows for the course, returned as text; an unknown course gives "0".
        return String.valueOf(number("SELECT COUNT(*) FROM mlearning_c_lp_item_details WHERE c_id=? AND item_type='dir'", courseId));
    }

    public ArrayList<String> getLessonIds(String courseId) {
        return texts("SELECT id_item_details FROM mlearning_c_lp_item_details WHERE c_id=? AND item_type='dir' ORDER BY id_item_details", courseId);
    }

    // ---- mlearning_c_lp_item_details (cards) ----

    public void insertCardDetails(CardDetailsPojo p) {
        // Required text columns go through orEmpty so a null is stored as "". The other columns
        // are left out when null and take their defaults.
        insert("mlearning_c_lp_item_details", values("c_id", p.getCId(), "id_item_details", p.getItemDetailsId(),
                "item_type", orEmpty(p.getItemType()), "title", orEmpty(p.getTitle()), "path", orEmpty(p.getPath()),
                "parent_item_id", p.getParentItemId(), "real_course_id", p.getRealCourseId(),
                "time_req", orEmpty(p.getTimeReq()), "points", p.getPoints(), "preAssessmentModule", p.getPreAssessmentModule(),
                "module_success_feedback", p.getSuccessFeedback(), "module_wrong_feedback", p.getWrongFeedback(),
                "card_type", p.getDescription(), "threshold_value", p.getScore(), "image_names", p.getHint(),
                "swipeable", p.getLevel(), "min_time", p.getAttempts()));
    }

    public void deleteCardDetails(int courseId) {
        delete("mlearning_c_lp_item_details", "c_id=?", courseId);
    }

    /**
     * Like display: column is pasted into the SQL and must be a known column name, while course
     * and item ids are bound.
     */
    private String item(String column, Object courseId, Object itemId) {
        return text("SELECT " + column + " FROM mlearning_c_lp_item_details WHERE c_id=? AND id_item_details=?", courseId, itemId);
    }

    /** The module's cards, each with the file URL of its page in the course's folder. */
    public List<MessagePojo> getLpItems(Integer courseId, Integer moduleId, String courseCode, MlearningApplication app, ModulesActivity activity) {
        // Loads the module's cards, then replaces each stored relative path with a file URL under
        // the course's content folder. With a null courseCode every card's path becomes "".
        List<MessagePojo> cards = lpItems("", courseId, moduleId);
        for (MessagePojo m : cards) {
            m.setFilePath(cardFile(activity, courseCode, m.getFilePath()));
        }
        return cards;
    }

    /** The module's completed cards. */
    public List<MessagePojo> getLpItemsByKey(Integer courseId, Integer moduleId) {
        // The subquery's course id is the third bound value, passed to lpItems as an extra after
        // courseId and moduleId.
        return lpItems(" AND id_item_details IN (SELECT lp_item_id FROM mlearning_c_lp_item_view WHERE c_id=? AND status='completed')",
                courseId, moduleId, courseId);
    }

    private List<MessagePojo> lpItems(String where, Integer courseId, Integer moduleId, Object... more) {
        // Bound values are courseId, moduleId, then the extras, matching the order of the ? marks:
        // the base WHERE's two come first, then any in the extra clause.
        Object[] values = new Object[2 + more.length];
        values[0] = courseId;
        values[1] = moduleId;
        System.arraycopy(more, 0, values, 2, more.length);
        return rows("SELECT * FROM mlearning_c_lp_item_details WHERE c_id=? AND parent_item_id=?" + where + " ORDER BY id_item_details", c -> {
            MessagePojo m = new MessagePojo(moduleId, intCol(c, "id_item_details"), col(c, "path"));
            m.setCardName(col(c, "title"));
            m.setCardType(intCol(c, "card_type"));
            // A card is tracked for reading time only when its configured min_time is above 0.
            m.setTrackReadTime(intCol(c, "min_time") > 0 ? 1 : 0);
            return m;
        }, values);
    }

    public int countLpItems(int courseId) {
        // Counts cards only, since rows with item_type 'dir' are modules.
        return number("SELECT COUNT(*) FROM mlearning_c_lp_item_details WHERE c_id=? AND item_type<>'dir'", courseId);
    }

    public int countLpItemsByParent(Integer courseId, Integer moduleId) {
        // Counts every row whose parent is the given id; for a module this is its cards.
        return number("SELECT COUNT(*) FROM mlearning_c_lp_item_details WHERE c_id=? AND parent_item_id=?", courseId, moduleId);
    }

    public int getModuleCardCount(String courseId, String moduleId) {
        return countLpItemsByParent(toInt(courseId), toInt(moduleId));
    }

    public List<ScreenTwoPojo> getModules(int courseId) {
        // For each module, the earned points (card-status table) and available points (card-detail
        // table) each cost one more query.
        return rows("SELECT id_item_details, title, points FROM mlearning_c_lp_item_details WHERE c_id=? AND item_type='dir'", c -> {
            ScreenTwoPojo p = new ScreenTwoPojo();
            p.setModule_id(c.getString(0));
            p.setModule(c.getString(1));
            p.setPoints(String.valueOf(getCompletedPoints(String.valueOf(courseId), c.getString(0))));
            p.setTotalpoints(String.valueOf(sumItemPoints(courseId, c.getInt(0))));
            return p;
        }, courseId);
    }

    public String getItemTitle(Integer courseId, Integer itemId) {
        return item("title", courseId, itemId);
    }

    public String getItemTitlePath(Integer courseId, Integer moduleId, Integer itemId) {
        // Title and path of the same card joined with "/"; a missing card gives "null/null".
        return item("title", courseId, itemId) + "/" + item("path", courseId, itemId);
    }

    public NameValueItem getModuleFeedback(int moduleId, int courseId) {
        return row("SELECT module_success_feedback, module_wrong_feedback FROM mlearning_c_lp_item_details WHERE c_id=? AND id_item_details=?",
                c -> new NameValueItem(c.getString(0), c.getString(1), 0), courseId, moduleId);
    }

    public String getThresholdValue(String courseId, String moduleId) {
        return item("threshold_value", courseId, moduleId);
    }

    public long getItemMinTime(String courseId, String moduleId) {
        // Sums the configured min_time of the module's cards and multiplies by 1000: values 5 and
        // 10 give 15000. A module with no cards gives 0.
        return number("SELECT SUM(min_time) FROM mlearning_c_lp_item_details WHERE c_id=? AND parent_item_id=?", courseId, moduleId) * 1000L;
    }

    /** The reading time of the module's cards that updateReadTime recorded, in milliseconds. */
    public long getTotalMinTime(String courseId, String moduleId) {
        // Sums what updateReadTime wrote; SUM over no rows is NULL, which gives 0, and the double
        // parse drops any fraction.
        String total = text("SELECT SUM(min_time) FROM mlearning_c_lp_item_view WHERE c_id=? AND parent_item_id=?", courseId, moduleId);
        return total == null ? 0 : (long) Double.parseDouble(total);
    }

    public String getPageType(Integer cardId, int moduleId, int courseId) {
        return item("card_type", courseId, cardId);
    }

    public String getQuizId(String courseId, String cardId) {
        return item("parent_item_id", courseId, cardId);
    }

    public String getImageIds(int courseId, Integer itemId) {
        return item("image_names", courseId, itemId);
    }

    public String getFileExtension() {
        return ".html";
    }

    public String getCardFileUrl(int courseId, int cardId, String courseCode, MlearningApplication app, BookmarkModuleShowActivity activity) {
        return cardFile(activity, courseCode, item("path", courseId, cardId));
    }

    public String getDocumentUrl(Integer courseId, Integer cardId, String courseCode, MlearningApplication app, ViewNoteActivity activity) {
        return cardFile(activity, courseCode, item("path", courseId, cardId));
    }

    public String getDocumentPath(String courseId, int cardId, MlearningApplication app, Activity activity, String courseCode) {
        return cardFile(activity, courseCode, item("path", courseId, cardId));
    }

    public String getCardZipPath(String courseId, Integer cardId, MlearningApplication app, Activity activity, String courseCode) {
        return cardFile(activity, courseCode, item("path", courseId, cardId));
    }

    private static String cardFile(Activity activity, String courseCode, String path) {
        if (courseCode == null) {
            // A course not on this phone has no card file.
            return "";
        }
        return "file:///" + new File(new File(AppHelper.getLearningContentDir(activity), courseCode), path == null ? "" : path).getAbsolutePath();
    }

    public boolean isAssessmentCard(Integer cardId, int moduleId, int courseId) {
        // A card counts as an assessment when a question row exists for the same course, module
        // and card.
        return exists("SELECT 1 FROM mlearning_assesments_new WHERE course_id=? AND module_id=? AND card_id=?", courseId, moduleId, cardId);
    }

    public String getTrackingId(Integer cardId, int moduleId, int courseId) {
        return item("id_item_details", courseId, cardId);
    }

    public Boolean getTrackingFlag(Integer cardId, int moduleId, int courseId) {
        // Reads the card's swipeable column; only the text "1" means true.
        return "1".equals(item("swipeable", courseId, cardId));
    }

    public int[] getLpPointsTotals(int courseId) {
        // Index 0 holds the points earned from card status, index 1 the points available from card
        // details.
        return new int[]{getTotalPoints(String.valueOf(courseId)), getTotalLpPoints(String.valueOf(courseId))};
    }

    // ---- mlearning_c_lp_item_view (card status) ----

    public void insertItemViewPaths(int courseId, MlearningApplication app, List<ParcelableRecord> records) {
        // Replaces the course's whole card-status set: existing rows go first, so a card missing
        // from records loses its status row.
        delete("mlearning_c_lp_item_view", "c_id=?", courseId);
        for (ParcelableRecord r : records) {
            insert("mlearning_c_lp_item_view", itemViewValues(r));
        }
    }

    private ContentValues itemViewValues(ParcelableRecord r) {
        // When the record carries no parent, the parent is looked up in the card details. Path and
        // card type always come from there, so each record costs up to three extra queries.
        return values("c_id", r.getCategoryId(), "lp_view_id", r.getGroupId(), "lp_item_id", r.getUnitId(),
                "status", orEmpty(r.getTitle()), "completion_date", r.getName(),
                "parent_item_id", r.getSortOrder() != null ? r.getSortOrder() : item("parent_item_id", r.getCategoryId(), r.getUnitId()),
                "points", r.getCount(), "path", orEmpty(item("path", r.getCategoryId(), r.getUnitId())),
                "card_type", item("card_type", r.getCategoryId(), r.getUnitId()));
    }

    public void insertListViewPaths(int courseId, MlearningApplication app, String courseCode) {
        // Adds a "not started" row only for card-detail rows that have no status row yet, so
        // existing statuses are kept. Module rows get one too, as the query does not filter by
        // type. The course id is bound once for each ?.
        for (String itemId : texts("SELECT id_item_details FROM mlearning_c_lp_item_details WHERE c_id=? AND id_item_details NOT IN "
                + "(SELECT lp_item_id FROM mlearning_c_lp_item_view WHERE c_id=?)", courseId, courseId)) {
            insert("mlearning_c_lp_item_view", values("c_id", courseId, "lp_item_id", itemId, "status", "not started",
                    "parent_item_id", item("parent_item_id", courseId, itemId), "path", orEmpty(item("path", courseId, itemId))));
        }
    }

    public List<ParcelableRecord> getLpItemViews(String courseId) {
        // When AppHelper.isValidString rejects the id, null is passed on, which args turns into ""
        // and anyCourse reads as every course.
        return getCardRecords(AppHelper.isValidString(courseId) ? toInt(courseId) : null, false);
    }

    /** The course's card records; feedsOnly keeps those of its suggested readings (module 99999). */
    public ArrayList<ParcelableRecord> getCardRecords(Integer courseId, boolean feedsOnly) {
        // The feeds filter is appended after anyCourse, so the course id remains the only bound
        // value.
        return rows("SELECT * FROM mlearning_c_lp_item_view WHERE " + anyCourse("c_id") + (feedsOnly ? " AND parent_item_id=99999" : ""), c -> {
            ParcelableRecord r = new ParcelableRecord(intCol(c, "c_id"), intCol(c, "lp_view_id"), intCol(c, "lp_item_id"), col(c, "status"), intCol(c, "parent_item_id"));
            r.setName(col(c, "completion_date"));
            r.setCount(intCol(c, "points"));
            r.setImageUrl(col(c, "path"));
            r.setDescription(col(c, "card_type"));
            return r;
        }, courseId);
    }

    private String itemStatus(Object courseId, Object itemId) {
        return text("SELECT status FROM mlearning_c_lp_item_view WHERE c_id=? AND lp_item_id=?", courseId, itemId);
    }

    private void setItemStatus(Object courseId, Object itemId, String status) {
        // Every status change also sets sync to "F", flagging the row as changed since
        // markItemsSynced last set it to "T".
        update("mlearning_c_lp_item_view", values("status", status, "sync", "F"), "c_id=? AND lp_item_id=?", courseId, itemId);
    }

    public boolean isLpItemCompleted(String courseId, String moduleId, String itemId) {
        // Matches on course and card only; a card with no status row counts as not completed.
        return "completed".equals(itemStatus(courseId, itemId));
    }

    public void markLpItemCompleted(String courseId, String moduleId, String itemId) {
        setItemStatus(courseId, itemId, "completed");
    }

    public void markMarkChildItemsCompleted(String courseId, String moduleId) {
        // Completes every card of the module in one UPDATE; cards without a status row stay
        // without one.
        update("mlearning_c_lp_item_view", values("status", "completed", "sync", "F"), "c_id=? AND parent_item_id=?", courseId, moduleId);
    }

    public void updateItemStatus(ParcelableRecord r) {
        // The record's title is its status, the same mapping itemViewValues and getCardRecords
        // use.
        update("mlearning_c_lp_item_view", values("status", r.getTitle(), "sync", "F"), "c_id=? AND lp_item_id=?", r.getCategoryId(), r.getUnitId());
    }

    public void updateItemStatusById(Integer courseId, Integer itemId, Integer moduleId, String status) {
        setItemStatus(courseId, itemId, status);
    }

    public void setCompletionDate(String courseId, String moduleId, String itemId, String date) {
        update("mlearning_c_lp_item_view", values("completion_date", date), "c_id=? AND lp_item_id=?", courseId, itemId);
    }

    public int countCompletedItems(Integer courseId) {
        return number("SELECT COUNT(*) FROM mlearning_c_lp_item_view WHERE c_id=? AND status='completed'", courseId);
    }

    public Integer countCompletedLpItems(Integer courseId, Integer moduleId) {
        return number("SELECT COUNT(*) FROM mlearning_c_lp_item_view WHERE c_id=? AND parent_item_id=? AND status='completed'", courseId, moduleId);
    }

    public ArrayList<String> getCompletedItemIds(int courseId, Integer moduleId) {
        return texts("SELECT lp_item_id FROM mlearning_c_lp_item_view WHERE c_id=? AND parent_item_id=? AND status='completed'", courseId, moduleId);
    }

    public int countIncompleteItems(int courseId, int moduleId) {
        // Cards under the module minus completed status rows: 8 cards with 3 completed gives 5.
        // The two counts come from different tables.
        return countLpItemsByParent(courseId, moduleId) - countCompletedLpItems(courseId, moduleId);
    }

    public boolean hasCompletedItems(String courseId) {
        return countCompletedItems(toInt(courseId)) > 0;
    }

    /**
     * Joins completed module ids with commas and no spaces: ids 3 and 7 give "3,7". None gives "".
     */
    public String getCompletedChapterIds(String courseId) {
        StringBuilder out = new StringBuilder();
        for (String id : texts("SELECT id FROM mlearning_lp_progress_details WHERE c_id=? AND status='completed'", courseId)) {
            out.append(out.length() == 0 ? "" : ",").append(id);
        }
        return out.toString();
    }

    public void resetCourseItem(String courseId, String itemId, Activity activity) {
        // Status and earned points reset together, and sync is set to "F" so the reset is sent as
        // a change.
        update("mlearning_c_lp_item_view", values("status", "not started", "points", 0, "sync", "F"), "c_id=? AND lp_item_id=?", courseId, itemId);
    }

    public void resetModule(String courseId, String moduleId, Activity activity) {
        update("mlearning_c_lp_item_view", values("status", "not started", "points", 0, "sync", "F"), "c_id=? AND parent_item_id=?", courseId, moduleId);
    }

    public void resetCourse(String courseId) {
        update("mlearning_c_lp_item_view", values("status", "not started", "points", 0, "sync", "F"), "c_id=?", courseId);
    }

    public void setCardType(Integer courseId, Integer moduleId, Integer itemId) {
        // Tags the card's status row "flash". resetCardType clears the tag from all of a course's
        // tagged cards at once.
        update("mlearning_c_lp_item_view", values("card_type", "flash"), "c_id=? AND lp_item_id=?", courseId, itemId);
    }

    public void resetCardType(String courseId) {
        update("mlearning_c_lp_item_view", values("card_type", ""), "c_id=? AND card_type='flash'", courseId);
    }

    /** Stores the points a card earned (of at most maxPoints). */
    public void updateLpItemPoints(int courseId, int moduleId, int itemId, int maxPoints, int points) {
        update("mlearning_c_lp_item_view", values("points", points), "c_id=? AND lp_item_id=?", courseId, itemId);
    }

    public int getItemPoints(Integer courseId, int itemId, int moduleId) {
        return number("SELECT points FROM mlearning_c_lp_item_view WHERE c_id=? AND lp_item_id=?", courseId, itemId);
    }

    public int sumItemPoints(int courseId, int moduleId) {
        // Points available in the module, from the card details.
        return number("SELECT SUM(points) FROM mlearning_c_lp_item_details WHERE c_id=? AND parent_item_id=?", courseId, moduleId);
    }

    public int getCompletedPoints(String courseId, String moduleId) {
        // Points earned in the module, from the card statuses; getItemPointsStats pairs the two.
        return number("SELECT SUM(points) FROM mlearning_c_lp_item_view WHERE c_id=? AND parent_item_id=?", courseId, moduleId);
    }

    public int getTotalPoints(String courseId) {
        return number("SELECT SUM(points) FROM mlearning_c_lp_item_view WHERE c_id=?", courseId);
    }

    public int getTotalLpPoints(String courseId) {
        return number("SELECT SUM(points) FROM mlearning_c_lp_item_details WHERE c_id=?", courseId);
    }

    public int[] getItemPointsStats(int courseId, int moduleId) {
        return new int[]{getCompletedPoints(String.valueOf(courseId), String.valueOf(moduleId)), sumItemPoints(courseId, moduleId)};
    }

    public boolean isAnalyticsSubmitted(int courseId) {
        // Only the text "T" counts, so a course with no analytics row reads as not submitted.
        // onAnalyticsOpened writes the "T".
        return "T".equals(text("SELECT analytics_status FROM mlearning_analytics WHERE course_id=?", courseId));
    }

    public void markItemsSynced(Integer courseId, Integer moduleId, String[] itemIds) {
        for (String id : itemIds) {
            // Marks each listed card's status row as sent, matching on course and card.
            update("mlearning_c_lp_item_view", values("sync", "T"), "c_id=? AND lp_item_id=?", courseId, id);
        }
    }

    public void updateReadTime(ArrayList<ReadTimeBean> readTimes) {
        for (ReadTimeBean r : readTimes) {
            // Overwrites each card's min_time with the given read time rather than adding to it.
            update("mlearning_c_lp_item_view", values("min_time", r.getReadTime()), "c_id=? AND lp_item_id=?", r.getCourseID(), r.getCardID());
        }
    }

    // ---- mlearning_c_lp_view (course progress) ----

    private static ProfileSummary summary(Cursor c) {
        // Maps a progress row onto ProfileSummary's fields. startYear holds the course id, endYear
        // the view id, title the view count, subject the last item and summary the progress.
        // location holds the review flag, phone the completion date, and email the course code
        // from the joined display row.
        ProfileSummary s = new ProfileSummary(intCol(c, "c_id"), intCol(c, "id_view_id"), col(c, "view_count"), col(c, "last_item"), col(c, "progress"));
        s.setLocation(col(c, "review"));
        s.setStatus(col(c, "sync"));
        s.setPhone(col(c, "completedate"));
        s.setPsync(col(c, "psync"));
        s.setReviewScreenShown(col(c, "reviewscreen"));
        // The stored review flag is passed on only when progress is exactly "100". Any other
        // course gets "T", so an unfinished course never looks as if a review is pending.
        s.setReviewFlag("100".equals(col(c, "progress")) ? col(c, "review") : "T");
        s.setEmail(col(c, "c_code"));
        return s;
    }

    private static ContentValues summaryValues(ProfileSummary s) {
        // The inverse of summary() for the stored columns. A null status is saved as "F", so a new
        // row counts as unsynced.
        return values("c_id", s.getStartYear(), "id_view_id", s.getEndYear(), "view_count", orEmpty(s.getTitle()),
                "last_item", orEmpty(s.getSubject()), "progress", s.getSummary(), "review", s.getLocation(),
                "sync", s.getStatus() == null ? "F" : s.getStatus(), "completedate", s.getPhone());
    }

    /**
     * The LEFT JOIN keeps progress rows whose course has no display row; their course code reads
     * null.
     */
    private static final String VIEW = "SELECT v.*, d.c_code FROM mlearning_c_lp_view v LEFT JOIN mlearning_course_display d ON d.c_id=v.c_id ";

    public ProfileSummary getLpView(Integer courseId) {
        return row(VIEW + "WHERE v.c_id=?", CourseDatabase::summary, courseId);
    }

    public List<ProfileSummary> getLpViews(String courseId) {
        return rows(VIEW + "WHERE " + anyCourse("v.c_id"), CourseDatabase::summary, courseId);
    }

    public int getCourseProgress(String courseId) {
        return number("SELECT progress FROM mlearning_c_lp_view WHERE c_id=?", courseId);
    }

    public String getCourseStatus(int courseId) {
        return text("SELECT review FROM mlearning_c_lp_view WHERE c_id=?", courseId);
    }

    public ProfileSummary getCompletedSummary(int courseId) {
        // Only a progress of exactly '100' counts as complete.
        return row(VIEW + "WHERE v.c_id=? AND v.progress='100'", CourseDatabase::summary, courseId);
    }

    public ProfileSummary findCompletedCourseNotReviewed() {
        // Any one finished course whose review flag is "F"; with several, which one comes back is
        // not ordered.
        return row(VIEW + "WHERE v.progress='100' AND v.review='F'", CourseDatabase::summary);
    }

    public int countReviewPending() {
        return number("SELECT COUNT(*) FROM mlearning_c_lp_view WHERE progress='100' AND review='F'");
    }

    public int countReviewPending(Integer courseId) {
        return number("SELECT COUNT(*) FROM mlearning_c_lp_view WHERE c_id=? AND progress='100' AND review='F'", courseId);
    }

    public void insertViewPojo(ProfileSummary s, String courseType, boolean replace) {
        // With replace, the course's old row is deleted first, so the insert leaves exactly one.
        // Without it, another row is added next to any existing one.
        if (replace) {
            delete("mlearning_c_lp_view", "c_id=?", s.getStartYear());
        }
        insert("mlearning_c_lp_view", summaryValues(s));
    }

    public void insertSummary(ProfileSummary s) {
        insertViewPojo(s, null, true);
    }

    public void saveLpViews(List<ProfileSummary> list, boolean replace) {
        for (ProfileSummary s : list) {
            // replace is forced when the course already has a row, so the list never doubles a
            // course; this costs one lookup per entry.
            insertViewPojo(s, null, replace || getLpView(s.getStartYear()) != null);
        }
    }

    private void updateSummary(ProfileSummary s, Object... pairs) {
        // Updates only the named columns of the course's row; a null value is dropped by values()
        // and leaves its column unchanged.
        update("mlearning_c_lp_view", values(pairs), "c_id=?", s.getStartYear());
    }

    public void updateCourseProgress(ProfileSummary s) {
        // Progress changes set sync to "F"; the review and review-screen updates below do not
        // touch sync.
        updateSummary(s, "last_item", s.getSubject(), "progress", s.getSummary(), "sync", "F");
    }

    public void updateCourseProgressFull(ProfileSummary s) {
        updateSummary(s, "last_item", s.getSubject(), "progress", s.getSummary(), "completedate", s.getPhone(), "sync", "F");
    }

    public void updateCourseReview(ProfileSummary s) {
        updateSummary(s, "review", s.getLocation(), "completedate", s.getPhone());
    }

    public void updateReviewScreen(ProfileSummary s) {
        updateSummary(s, "reviewscreen", s.getReviewScreenShown());
    }

    public void updateSummaryStatus(ProfileSummary s) {
        updateSummary(s, "review", s.getLocation());
    }

    public void updateSummarySync(ProfileSummary s) {
        updateSummary(s, "sync", s.getStatus());
    }

    public void saveLearningActivity(String courseId, String progress, String date, String review) {
        update("mlearning_c_lp_view", values("progress", progress, "completedate", date, "review", review), "c_id=?", courseId);
    }

    public String getLastItem(int courseId) {
        return text("SELECT last_item FROM mlearning_c_lp_view WHERE c_id=?", courseId);
    }

    public void updateLastItem(String courseId, String itemId) {
        update("mlearning_c_lp_view", values("last_item", itemId), "c_id=?", courseId);
    }

    public void resetCourseProgress(String courseId) {
        // Zeroes the course-level counters, then every card status through resetCourse. Module
        // progress rows are reset separately by resetLessonProgress.
        update("mlearning_c_lp_view", values("progress", "0", "last_item", "0", "view_count", "0"), "c_id=?", courseId);
        resetCourse(courseId);
    }

    public void markFeedClicked(Integer courseId) {
        update("mlearning_c_lp_view", values("feedclick", "T"), "c_id=?", courseId);
    }

    public boolean hasUnclickedFeed(Integer courseId) {
        // True until markFeedClicked writes "T"; a course with no progress row also counts as not
        // clicked.
        return !"T".equals(text("SELECT feedclick FROM mlearning_c_lp_view WHERE c_id=?", courseId));
    }

    public String getCourseProgressData(String courseId) {
        // Serialises the progress rows to a JSON array with keys c_id, view_count, last_item,
        // progress and completed_date. An empty or null course id gives every course. A failed put
        // is logged and the partly filled object is still added.
        JSONArray out = new JSONArray();
        for (ProfileSummary s : getLpViews(courseId)) {
            JSONObject o = new JSONObject();
            try {
                o.put("c_id", s.getStartYear()).put("view_count", s.getTitle()).put("last_item", s.getSubject())
                        .put("progress", s.getSummary()).put("completed_date", s.getPhone());
            } catch (Exception e) {
                AppHelper.logException(e);
            }
            out.put(o);
        }
        return out.toString();
    }

    public void syncCourseProgress(String courseId) {
        // Marks the course's progress row as sent; updateCourseProgress sets it back to "F".
        update("mlearning_c_lp_view", values("sync", "T"), "c_id=?", courseId);
    }

    public boolean isCourseDataSynced(String courseId) {
        return "T".equals(text("SELECT sync FROM mlearning_c_lp_view WHERE c_id=?", courseId));
    }

    // ---- mlearning_lp_progress_details (module progress) ----

    private static LessonProgressPojo progress(Cursor c) {
        LessonProgressPojo p = new LessonProgressPojo();
        p.setCourseId(intCol(c, "c_id"));
        p.setModuleId(intCol(c, "id"));
        p.setCardNo(intCol(c, "card_no"));
        p.setCardCount(intCol(c, "card_count"));
        p.setProgress(intCol(c, "progress"));
        p.setPoints(col(c, "points"));
        p.setStatus(col(c, "status"));
        p.setSync(col(c, "sync"));
        return p;
    }

    public List<LessonProgressPojo> getLpStatuses(String courseId) {
        return rows("SELECT * FROM mlearning_lp_progress_details WHERE c_id=?", CourseDatabase::progress, courseId);
    }

    public LessonProgressPojo getProgressDetail(Integer courseId, Integer moduleId) {
        return row("SELECT * FROM mlearning_lp_progress_details WHERE c_id=? AND id=?", CourseDatabase::progress, courseId, moduleId);
    }

    public List<LessonProgressPojo> getProgressDetails(boolean completedOnly, String courseId) {
        // Rows not yet sent, whose sync is NULL or anything but "T"; completedOnly narrows them to
        // progress '100'.
        return rows("SELECT * FROM mlearning_lp_progress_details WHERE " + anyCourse("c_id") + " AND (sync IS NULL OR sync<>'T')"
                + (completedOnly ? " AND progress='100'" : ""), CourseDatabase::progress, courseId);
    }

    public void updateProgressDetail(LessonProgressPojo p) {
        // Null card_no and card_count are written as 0, a null sync as "F", and date_time is
        // always now. The same values serve the update and the fallback insert, so a new row
        // carries both keys.
        ContentValues v = values("c_id", p.getCourseId(), "id", p.getModuleId(), "card_no", p.getCardNo() == null ? 0 : p.getCardNo(),
                "card_count", p.getCardCount() == null ? 0 : p.getCardCount(), "progress", p.getProgress(), "points", p.getPoints(),
                "status", orEmpty(p.getStatus()), "sync", p.getSync() == null ? "F" : p.getSync(), "date_time", formatDate(new Date()));
        // Update-or-insert on course and module: the first save for a module inserts, later saves
        // overwrite it.
        if (update("mlearning_lp_progress_details", v, "c_id=? AND id=?", p.getCourseId(), p.getModuleId()) == 0) {
            insert("mlearning_lp_progress_details", v);
        }
    }

    public void markProgressStarted(String courseId, int moduleId) {
        // Changes status only; a module without a row is not created here (markLessonOpened does
        // that).
        update("mlearning_lp_progress_details", values("status", "started"), "c_id=? AND id=?", courseId, moduleId);
    }

    public boolean isProgressComplete(String courseId, String moduleId) {
        return "completed".equals(text("SELECT status FROM mlearning_lp_progress_details WHERE c_id=? AND id=?", courseId, moduleId));
    }

    public void updateLessonCompleted(int courseId, Integer moduleId) {
        // Sets status and progress together, leaving sync as it was.
        update("mlearning_lp_progress_details", values("status", "completed", "progress", 100), "c_id=? AND id=?", courseId, moduleId);
    }

    public void updateProgressSync(int courseId, Integer moduleId) {
        update("mlearning_lp_progress_details", values("sync", "T"), "c_id=? AND id=?", courseId, moduleId);
    }

    public void updateProgressDateTime(Integer courseId, String date) {
        update("mlearning_lp_progress_details", values("date_time", date), "c_id=?", courseId);
    }

    public void resetLessonProgress(String courseId) {
        update("mlearning_lp_progress_details", values("status", "not started", "progress", 0, "card_no", 0, "points", "0", "sync", "F"), "c_id=?", courseId);
    }

    public String getLessonScore(String courseId, String moduleId) {
        return text("SELECT points FROM mlearning_lp_progress_details WHERE c_id=? AND id=?", courseId, moduleId);
    }

    public void markBelowThreshold(String courseId, String moduleId) {
        update("mlearning_lp_progress_details", values("below_threshold", "T"), "c_id=? AND id=?", courseId, moduleId);
    }

    public void clearBelowThreshold(String courseId, String moduleId) {
        update("mlearning_lp_progress_details", values("below_threshold", "F"), "c_id=? AND id=?", courseId, moduleId);
    }

    public ArrayList<String> getBelowThresholdIds(String courseId) {
        return texts("SELECT id FROM mlearning_lp_progress_details WHERE c_id=? AND below_threshold='T'", courseId);
    }

    public boolean hasBelowThreshold(String courseId) {
        return !getBelowThresholdIds(courseId).isEmpty();
    }

    public int getLessonOpenMode(int courseId, MlearningApplication app) {
        // Number of module-progress rows for the course; 0 means no module has one yet.
        return number("SELECT COUNT(*) FROM mlearning_lp_progress_details WHERE c_id=?", courseId);
    }

    public void markLessonOpened(int courseId, int moduleId) {
        // A module seen for the first time gets a "started" row whose card_count comes from its
        // cards.
        if (getProgressDetail(courseId, moduleId) == null) {
            insert("mlearning_lp_progress_details", values("c_id", courseId, "id", moduleId, "status", "started", "progress", 0,
                    "card_no", 0, "card_count", countLpItemsByParent(courseId, moduleId), "date_time", formatDate(new Date()), "sync", "F"));
        }
        // The UPDATE matches only 'not started', so an earlier row is promoted to started while a
        // completed one is left alone.
        update("mlearning_lp_progress_details", values("status", "started"), "c_id=? AND id=? AND status='not started'", courseId, moduleId);
    }

    /** A "not started" row for each of the course's modules that has none: the module map reads one per module. */
    public void insertLessonProgress(int courseId, List<CourseLessonDetailsPojo> lessons) {
        for (CourseLessonDetailsPojo lesson : lessons) {
            // Only missing rows are added, so this never resets existing progress.
            if (getProgressDetail(courseId, toInt(lesson.getLession_id())) == null) {
                insert("mlearning_lp_progress_details", values("c_id", courseId, "id", lesson.getLession_id(), "status", "not started",
                        "progress", 0, "card_no", 0, "card_count", 0, "date_time", formatDate(new Date()), "sync", "F"));
            }
        }
    }

    public boolean isNextLessonOpened(String courseId) {
        // True when more than one module has left 'not started': one started plus one completed
        // gives 2 and true, only the first module begun gives false.
        return number("SELECT COUNT(*) FROM mlearning_lp_progress_details WHERE c_id=? AND status<>'not started'", courseId) > 1;
    }

    public String getLastOpenedLessonId(int courseId) {
        // Latest date_time first, then highest pid for equal times. date_time holds yyyy-MM-dd
        // HH:mm:ss text, which sorts in time order.
        return text("SELECT id FROM mlearning_lp_progress_details WHERE c_id=? ORDER BY date_time DESC, pid DESC", courseId);
    }

    public String getNextLessonId(int courseId) {
        // The lowest-ordered module without a completed progress row; null once all are completed.
        // The course id is bound once for each ?.
        return text("SELECT id_item_details FROM mlearning_c_lp_item_details WHERE c_id=? AND item_type='dir' AND id_item_details NOT IN "
                + "(SELECT id FROM mlearning_lp_progress_details WHERE c_id=? AND status='completed') ORDER BY id_item_details", courseId, courseId);
    }

    // ---- mlearning_track_e_course_access ----

    public void startLessonTracking(int pageIndex, int moduleId, String courseCode, MlearningApplication app, CourseDetailsActvity activity) {
        String now = formatDate(new Date());
        // Login and logout are both set to now, with sync "F". The course id is looked up by code,
        // and an unknown code leaves c_id out of the row.
        insert("mlearning_track_e_course_access", values("c_id", text("SELECT c_id FROM mlearning_course_display WHERE c_code=?", courseCode),
                "login_course_date", now, "logout_course_date", now, "counter", pageIndex, "sync", "F"));
    }

    public List<ScheduleRecordPojo> getUnsyncedCourseAccess(String courseId) {
        return rows("SELECT * FROM mlearning_track_e_course_access WHERE " + anyCourse("c_id") + " AND (sync IS NULL OR sync<>'T')", c -> {
            ScheduleRecordPojo p = new ScheduleRecordPojo();
            p.setCourseId(col(c, "c_id"));
            p.setCount(col(c, "counter"));
            // Stored times are parsed back with parseDate, so an unreadable value becomes null.
            p.setStartDate(parseDate(col(c, "login_course_date")));
            p.setEndDate(parseDate(col(c, "logout_course_date")));
            return p;
        }, courseId);
    }

    // ---- mlearning_assesments_new (questions and answers) ----

    private static ProfileRecordPojo assessment(Cursor c) {
        ProfileRecordPojo p = new ProfileRecordPojo();
        p.setCourseId(col(c, "course_id"));
        p.setModuleId(col(c, "module_id"));
        p.setCardId(col(c, "card_id"));
        p.setAnswerType(col(c, "answer_type"));
        // Option, score and feedback columns are named by word (option_one … six_feedback), so
        // they are read in a loop into a 3×6 table and then handed to the numbered setters.
        String[] n = {"one", "two", "three", "four", "five", "six"};
        String[][] o = new String[3][6];
        for (int i = 0; i < 6; i++) {
            o[0][i] = col(c, "option_" + n[i]);
            o[1][i] = col(c, "score_" + n[i]);
            o[2][i] = col(c, n[i] + "_feedback");
        }
        p.setOption1(o[0][0]); p.setOption2(o[0][1]); p.setOption3(o[0][2]);
        p.setOption4(o[0][3]); p.setOption5(o[0][4]); p.setOption6(o[0][5]);
        p.setScore1(o[1][0]); p.setScore2(o[1][1]); p.setScore3(o[1][2]);
        p.setScore4(o[1][3]); p.setScore5(o[1][4]); p.setScore6(o[1][5]);
        p.setFeedback1(o[2][0]); p.setFeedback2(o[2][1]); p.setFeedback3(o[2][2]);
        p.setFeedback4(o[2][3]); p.setFeedback5(o[2][4]); p.setFeedback6(o[2][5]);
        p.setOptionSelected(col(c, "selectedoption"));
        p.setRightOption(col(c, "currect_answer"));
        p.setScoreSecured(col(c, "selectedscore"));
        p.setRightCount(col(c, "right_count"));
        p.setWrongCount(col(c, "wrong_count"));
        p.setRightCountPercentage(intCol(c, "right_count_percentage"));
        p.setWrongCountPercentage(intCol(c, "wrong_count_percentage"));
        p.setQuestion(col(c, "question"));
        p.setAssessmentDescription(col(c, "description"));
        p.setAssessmentScoreType(col(c, "assessment_score_type"));
        p.setTotalOptionCount(col(c, "option_count"));
        p.setPartialCorrectAnswerFeedback(col(c, "partial_correct_feedback"));
        p.setCorrectAnswerFeedback(col(c, "correct_feedback"));
        p.setWrongAnswerFeedback(col(c, "wrong_feedback"));
        p.setOption2ImageSize(col(c, "options_two_image_size"));
        p.setDateTime(col(c, "datetime"));
        return p;
    }

    public void insertAssessmentList(List<ProfileRecordPojo> list) {
        for (ProfileRecordPojo p : list) {
            // Each question replaces any stored row for the same course, module and card.
            delete("mlearning_assesments_new", "course_id=? AND module_id=? AND card_id=?", p.getCourseId(), p.getModuleId(), p.getCardId());
            // Rows from the server are stored with sync "T", so only answers changed later through
            // updateAssessment show as unsynced.
            insert("mlearning_assesments_new", values("course_id", p.getCourseId(), "module_id", p.getModuleId(),
                    "card_id", p.getCardId(), "answer_type", p.getAnswerType(),
                    "option_one", p.getOption1(), "option_two", p.getOption2(), "option_three", p.getOption3(),
                    "option_four", p.getOption4(), "option_five", p.getOption5(), "option_six", p.getOption6(),
                    "score_one", p.getScore1(), "score_two", p.getScore2(), "score_three", p.getScore3(),
                    "score_four", p.getScore4(), "score_five", p.getScore5(), "score_six", p.getScore6(),
                    "one_feedback", p.getFeedback1(), "two_feedback", p.getFeedback2(), "three_feedback", p.getFeedback3(),
                    "four_feedback", p.getFeedback4(), "five_feedback", p.getFeedback5(), "six_feedback", p.getFeedback6(),
                    "selectedoption", p.getOptionSelected(), "currect_answer", p.getRightOption(),
                    "selectedscore", p.getScoreSecured(), "right_count", p.getRightCount(), "wrong_count", p.getWrongCount(),
                    "right_count_percentage", p.getRightCountPercentage(), "wrong_count_percentage", p.getWrongCountPercentage(),
                    "question", p.getQuestion(), "description", p.getAssessmentDescription(),
                    "assessment_score_type", p.getAssessmentScoreType(), "option_count", p.getTotalOptionCount(),
                    "partial_correct_feedback", p.getPartialCorrectAnswerFeedback(), "correct_feedback", p.getCorrectAnswerFeedback(),
                    "wrong_feedback", p.getWrongAnswerFeedback(), "options_two_image_size", p.getOption2ImageSize(), "sync", "T"));
        }
    }

    private static final String QUESTION = "SELECT * FROM mlearning_assesments_new WHERE course_id=? AND module_id=? AND card_id=?";

    public ProfileRecordPojo getAssessment(String courseId, String moduleId, String cardId) {
        return row(QUESTION, CourseDatabase::assessment, courseId, moduleId, cardId);
    }

    /**
     * Arguments arrive as card, module, course and are bound as course, module, card to match the
     * WHERE.
     */
    private String question(String column, Object cardId, Object moduleId, Object courseId) {
        return text("SELECT " + column + " FROM mlearning_assesments_new WHERE course_id=? AND module_id=? AND card_id=?", courseId, moduleId, cardId);
    }

    public String getAnswerType(Integer cardId, int moduleId, int courseId) {
        return question("answer_type", cardId, moduleId, courseId);
    }

    public String getCorrectAnswer(int cardId, int moduleId, int courseId) {
        return question("currect_answer", cardId, moduleId, courseId);
    }

    public String getSelectedOption(int cardId, int moduleId, int courseId) {
        return question("selectedoption", cardId, moduleId, courseId);
    }

    /** Whether the card is a question (it has an assessment row), answered or not. */
    public boolean hasAnsweredCard(int cardId, int moduleId, Integer courseId) {
        return exists(QUESTION, courseId, moduleId, cardId);
    }

    public boolean isCardCorrect(int cardId, int moduleId, int courseId) {
        // An exact text comparison; an unanswered card (null selection) is never correct.
        String selected = getSelectedOption(cardId, moduleId, courseId);
        return selected != null && selected.equals(getCorrectAnswer(cardId, moduleId, courseId));
    }

    public boolean isAssessmentAnswered(String courseId, String moduleId, String cardId) {
        // String ids go through toInt, so a non-numeric id is looked up as 0.
        return AppHelper.isValidString(getSelectedOption(toInt(cardId), toInt(moduleId), toInt(courseId)));
    }

    public String getOptionCount(String courseId, String moduleId, String cardId) {
        return question("option_count", cardId, moduleId, courseId);
    }

    public void updateAssessment(String courseId, String moduleId, String cardId, String selectedOption,
                                 String score, String date, String rightCount, String wrongCount) {
        // Sets the answer fields and sync "F" on an existing question; a question with no stored
        // row is not created.
        update("mlearning_assesments_new", values("selectedoption", selectedOption, "selectedscore", score,
                "datetime", date, "right_count", rightCount, "wrong_count", wrongCount, "sync", "F"),
                "course_id=? AND module_id=? AND card_id=?", courseId, moduleId, cardId);
    }

    public int getTotalAssessmentScore(String courseId) {
        // Sums the stored scores; unanswered rows add nothing, and a course with no answers gives
        // 0.
        return number("SELECT SUM(selectedscore) FROM mlearning_assesments_new WHERE course_id=?", courseId);
    }

    public int[] getAssessmentScoreStats(int courseId, int moduleId) {
        // Index 0 counts right answers, whose stored selection is "opt" followed by the
        // correct-answer value: answer "2" matches "opt2". Index 1 counts answered questions,
        // those with a non-empty selection. NULL selections fall out of both counts.
        return new int[]{
                number("SELECT COUNT(*) FROM mlearning_assesments_new WHERE course_id=? AND module_id=? AND selectedoption='opt'||currect_answer", courseId, moduleId),
                number("SELECT COUNT(*) FROM mlearning_assesments_new WHERE course_id=? AND module_id=? AND selectedoption<>''", courseId, moduleId)};
    }

    public ArrayList<ProfileRecordPojo> getUnsyncedAssessments() {
        return rows("SELECT * FROM mlearning_assesments_new WHERE sync='F'", CourseDatabase::assessment);
    }

    public ProfileRecordPojo getUnsyncedAssessments(String courseId) {
        // Only the first unsynced question, of one course or, with an empty id, of any course.
        return row("SELECT * FROM mlearning_assesments_new WHERE sync='F' AND " + anyCourse("course_id"), CourseDatabase::assessment, courseId);
    }

    public ArrayList<ProfileRecordPojo> getAllUnsyncedAssessments(String courseId) {
        return rows("SELECT * FROM mlearning_assesments_new WHERE sync='F' AND course_id=?", CourseDatabase::assessment, courseId);
    }

    public void markAssessmentsSynced(ArrayList<ProfileRecordPojo> list) {
        for (ProfileRecordPojo p : list) {
            // Marks each given question as sent, matching on course, module and card.
            update("mlearning_assesments_new", values("sync", "T"), "course_id=? AND module_id=? AND card_id=?", p.getCourseId(), p.getModuleId(), p.getCardId());
        }
    }

    public List<ScreenThreePojo> getScreenThreeList(String courseId, String moduleId) {
        return rows("SELECT * FROM mlearning_assesments_new WHERE course_id=? AND module_id=?", c -> {
            ScreenThreePojo p = new ScreenThreePojo();
            p.setModule_id(col(c, "module_id"));
            p.setQues_no(col(c, "card_id"));
            p.setQuestion(col(c, "question"));
            p.setAnswered(col(c, "selectedoption"));
            p.setCorrect_answer(col(c, "currect_answer"));
            return p;
        }, courseId, moduleId);
    }

    public List<ScreenFourPojo> getScreenFourList(String moduleId, String courseId, String moduleName) {
        return rows("SELECT * FROM mlearning_assesments_new WHERE course_id=? AND module_id=?", c -> {
            ScreenFourPojo p = new ScreenFourPojo();
            p.setModule(moduleName);
            p.setModule_id(col(c, "module_id"));
            p.setQues_no(col(c, "card_id"));
            p.setQuestion(col(c, "question"));
            p.setExplanation(col(c, "description"));
            return p;
        }, courseId, moduleId);
    }

    // ---- mlearning_assesments_mark_secured ----

    public void insertAssessmentMarks(List<PersonNamePojo> marks) {
        for (PersonNamePojo p : marks) {
            // Appends only; earlier marks for the same course and module stay.
            insert("mlearning_assesments_mark_secured", values("c_id", p.getCourseId(), "l_id", p.getModuleId(),
                    "mark_secured", p.getScoreSecured(), "option_selected", p.getOptionSelected()));
        }
    }

    // ---- mlearning_card_feedback ----

    private static CardFeedbackPojo feedback(Cursor c) {
        CardFeedbackPojo p = new CardFeedbackPojo(col(c, "courseId"), col(c, "moduleId"), col(c, "cardId"),
                intCol(c, "designRating"), intCol(c, "contentRating"), col(c, "feedback"), col(c, "createdDate"), col(c, "updatedDate"));
        p.setPid(col(c, "pid"));
        return p;
    }

    private static ContentValues feedbackValues(CardFeedbackPojo p) {
        // Always writes sync "F", so both insert and update mark the feedback as unsent; null text
        // fields are stored as "".
        return values("courseId", p.getCourseId(), "moduleId", p.getModuleId(), "cardId", p.getCardId(),
                "designRating", p.getDesignRating(), "contentRating", p.getContentRating(), "feedback", orEmpty(p.getFeedbackText()),
                "createdDate", orEmpty(p.getCreatedDate()), "updatedDate", orEmpty(p.getUpdatedDate()), "sync", "F");
    }

    public long insertCardFeedback(CardFeedbackPojo p) {
        return insert("mlearning_card_feedback", feedbackValues(p));
    }

    public long updateCardFeedback(CardFeedbackPojo p) {
        // Returns the number of rows changed, 0 when the card has no feedback row yet.
        return update("mlearning_card_feedback", feedbackValues(p), "courseId=? AND moduleId=? AND cardId=?", p.getCourseId(), p.getModuleId(), p.getCardId());
    }

    public CardFeedbackPojo getCardFeedback(String courseId, String moduleId, String cardId) {
        return row("SELECT * FROM mlearning_card_feedback WHERE courseId=? AND moduleId=? AND cardId=?", CourseDatabase::feedback, courseId, moduleId, cardId);
    }

    public List<CardFeedbackPojo> getAllCardFeedback(String courseId) {
        return rows("SELECT * FROM mlearning_card_feedback WHERE " + anyCourse("courseId") + " AND sync='F'", CourseDatabase::feedback, courseId);
    }

    // ---- mlearning_c_notebook ----

    private static CourseCard note(Cursor c) {
        CourseCard n = new CourseCard(intCol(c, "c_id"), intCol(c, "card_id"), intCol(c, "notebook_id"), col(c, "card_title"), col(c, "description"));
        n.setCourseCode(col(c, "notebook_course_code"));
        n.setCourseTitle(col(c, "notebook_course_title"));
        n.setVehicleType(col(c, "notebook_vehicle_type"));
        return n;
    }

    public void insertNotebook(CourseCard n) {
        // Course code, title and vehicle fall back to the course's display row when the note lacks
        // them. Stored with sync "T", so these rows do not count as unsynced.
        insert("mlearning_c_notebook", values("c_id", n.getCourseId(), "card_id", n.getCardId(), "notebook_id", n.getNotebookId(),
                "card_title", orEmpty(n.getCardTitle()), "description", orEmpty(n.getDescription()), "sync", "T",
                "notebook_course_code", n.getCourseCode() != null ? n.getCourseCode() : getCourseCode(String.valueOf(n.getCourseId())),
                "notebook_course_title", n.getCourseTitle() != null ? n.getCourseTitle() : getCourseTitle(String.valueOf(n.getCourseId())),
                "notebook_vehicle_type", n.getVehicleType() != null ? n.getVehicleType() : getVehicleType(String.valueOf(n.getCourseId()))));
    }

    public void insertNotes(List<CourseCard> notes) {
        for (CourseCard n : notes) {
            // Delete then insert per note keeps a single note per course and card.
            delete("mlearning_c_notebook", "c_id=? AND card_id=?", n.getCourseId(), n.getCardId());
            insertNotebook(n);
        }
    }

    public void insertNote(int courseId, int notebookId, int cardId, String title, String text, int moduleId) {
        // A note written on the phone: the card's old note is removed and the new one stored with
        // sync "F", so getUnsyncedNotebookEntries returns it.
        deleteNote(courseId, cardId);
        insert("mlearning_c_notebook", values("c_id", courseId, "notebook_id", notebookId, "card_id", cardId,
                "card_title", orEmpty(title), "description", orEmpty(text), "notebook_moduleid", moduleId, "sync", "F",
                "notebook_course_code", getCourseCode(String.valueOf(courseId)),
                "notebook_course_title", getCourseTitle(String.valueOf(courseId)),
                "notebook_vehicle_type", getVehicleType(String.valueOf(courseId))));
    }

    public void deleteNote(int courseId, int cardId) {
        delete("mlearning_c_notebook", "c_id=? AND card_id=?", courseId, cardId);
    }

    public String getNoteTitle(Integer courseId, Integer cardId) {
        // The title comes from the card details, not the notebook row.
        return item("title", courseId, cardId);
    }

    public String getNotebookDescription(Integer courseId, Integer cardId) {
        return text("SELECT description FROM mlearning_c_notebook WHERE c_id=? AND card_id=?", courseId, cardId);
    }

    public ArrayList<CourseCard> getNotes() {
        return rows("SELECT * FROM mlearning_c_notebook", CourseDatabase::note);
    }

    public ArrayList<CourseCard> getCourseNotes(int courseId) {
        return rows("SELECT * FROM mlearning_c_notebook WHERE c_id=?", CourseDatabase::note, courseId);
    }

    public List<CourseCard> getUnsyncedNotebookEntries(String courseId) {
        return rows("SELECT * FROM mlearning_c_notebook WHERE " + anyCourse("c_id") + " AND sync='F'", CourseDatabase::note, courseId);
    }

    public NotesContentDetails getNotesContent(int courseId, String courseCode) {
        ArrayList<NotesContent> list = rows("SELECT * FROM mlearning_c_notebook WHERE c_id=?", c -> {
            NotesContent n = new NotesContent();
            n.setCourseid(courseId);
            n.setCoursecode(courseCode);
            n.setModuleid(intCol(c, "notebook_moduleid"));
            n.setCardid(intCol(c, "card_id"));
            n.setCard_title(col(c, "card_title"));
            n.setNotes(col(c, "description"));
            n.setNote_id(col(c, "notebook_id"));
            return n;
        }, courseId);
        NotesContentDetails details = new NotesContentDetails();
        details.setNotesContents(list);
        return details;
    }

    public int getNotesCount(int courseId) {
        return number("SELECT COUNT(*) FROM mlearning_c_notebook WHERE c_id=?", courseId);
    }

    public String getNotesFlag(int courseId) {
        // Empty for a completed course, otherwise its code (null when the course has no display
        // row).
        return isCourseCompleted(String.valueOf(courseId)) ? "" : getCourseCode(String.valueOf(courseId));
    }

    // ---- mlearning_course_bookmark ----

    private static BookmarkPojo bookmark(Cursor c) {
        BookmarkPojo b = new BookmarkPojo(intCol(c, "c_id"), intCol(c, "card_id"), col(c, "bookmark_name"), col(c, "URL"), col(c, "card_title"), intCol(c, "bookmark_moduleid"));
        b.setCourseCode(col(c, "bookmark_course_code"));
        b.setCourseTitle(col(c, "bookmark_course_title"));
        b.setVehicleType(col(c, "bookmark_vehicle_type"));
        return b;
    }

    private void putBookmark(BookmarkPojo b, String sync) {
        // Course code, title and vehicle fall back to the display row, costing up to three
        // lookups. An existing bookmark for the same card is not removed here.
        String id = String.valueOf(b.getCId());
        insert("mlearning_course_bookmark", values("c_id", b.getCId(), "card_id", b.getCardId(), "bookmark_name", orEmpty(b.getBookmarkName()),
                "URL", orEmpty(b.getLabel()), "card_title", orEmpty(b.getCardTitle()), "bookmark_moduleid", b.getModuleId(), "sync", sync,
                "bookmark_course_code", b.getCourseCode() != null ? b.getCourseCode() : getCourseCode(id),
                "bookmark_course_title", b.getCourseTitle() != null ? b.getCourseTitle() : getCourseTitle(id),
                "bookmark_vehicle_type", b.getVehicleType() != null ? b.getVehicleType() : getVehicleType(id)));
    }

    public void insertBookmark(BookmarkPojo b) {
        putBookmark(b, "T");
    }

    public void insertBookmarks(List<BookmarkPojo> list) {
        for (BookmarkPojo b : list) {
            // Delete then insert per entry keeps one bookmark per course and card.
            delete("mlearning_course_bookmark", "c_id=? AND card_id=?", b.getCId(), b.getCardId());
            putBookmark(b, "T");
        }
    }

    /** A bookmark made on a card: its name is the card's note, or the card title when it has none. */
    public void insertBookmark(int courseId, String sectionId, Integer cardId, String description, String moduleId) {
        // The card title is read from the card details. The note, when given, becomes the bookmark
        // name, the label is empty, and sync "F" marks it as unsent.
        String title = getItemTitle(courseId, cardId);
        putBookmark(new BookmarkPojo(courseId, cardId, description != null ? description : title, "", title, toInt(moduleId)), "F");
    }

    public void deleteBookmark(Integer cardId) {
        // Matches on card id alone, so this card's bookmarks are removed from every course.
        delete("mlearning_course_bookmark", "card_id=?", cardId);
    }

    public List<BookmarkPojo> getBookmarks(String courseId) {
        // A valid course id narrows the list to that course; otherwise every bookmark is returned.
        return AppHelper.isValidString(courseId)
                ? rows("SELECT * FROM mlearning_course_bookmark WHERE c_id=?", CourseDatabase::bookmark, courseId)
                : rows("SELECT * FROM mlearning_course_bookmark", CourseDatabase::bookmark);
    }

    public List<BookmarkPojo> getCourseBookmarks(Integer courseId) {
        return rows("SELECT * FROM mlearning_course_bookmark WHERE c_id=?", CourseDatabase::bookmark, courseId);
    }

    public List<BookmarkPojo> getUnsyncedBookmarks(String courseId) {
        return rows("SELECT * FROM mlearning_course_bookmark WHERE " + anyCourse("c_id") + " AND sync='F'", CourseDatabase::bookmark, courseId);
    }

    public int getBookmarkCount(int courseId) {
        return number("SELECT COUNT(*) FROM mlearning_course_bookmark WHERE c_id=?", courseId);
    }

    public int countBookmarkForCard(int courseId, int cardId) {
        return number("SELECT COUNT(*) FROM mlearning_course_bookmark WHERE c_id=? AND card_id=?", courseId, cardId);
    }

    public String getBookmarkStatus(String courseId, String moduleId, String cardId) {
        // "Y" when the course has at least one bookmark on the card, "N" otherwise.
        return countBookmarkForCard(toInt(courseId), toInt(cardId)) > 0 ? "Y" : "N";
    }

    // ---- mlearning_completed_course_profile ----

    public ArrayList<CompletedCourseDetailspojo> getCompletedCourses() {
        // Newest first, by the text in the date column.
        return rows("SELECT * FROM mlearning_completed_course_profile ORDER BY date DESC", c -> {
            CompletedCourseDetailspojo p = new CompletedCourseDetailspojo();
            p.setCourseid(col(c, "c_id"));
            p.setCoursecode(col(c, "course_code"));
            p.setCoursetitle(col(c, "course_title"));
            p.setPointsearnedoutof(col(c, "points_earned"));
            p.setCourse_image(col(c, "course_image"));
            p.setCourse_image_full(col(c, "course_image_full"));
            p.setFeedbackExist(intCol(c, "completed_course_feedback_exist"));
            p.setVehicleCode(col(c, "vehicle_type"));
            p.setSnippet_Status(col(c, "snippet_status"));
            p.setCompletedon(col(c, "date"));
            p.setStatus(col(c, "progress"));
            return p;
        });
    }

    public void saveCompletedCourse(CompletedCourseDetailspojo p) {
        // A completion saved without a title or vehicle (the review screen's) keeps those of the stored row.
        String title = AppHelper.isValidString(p.getCoursetitle()) ? p.getCoursetitle()
                : text("SELECT course_title FROM mlearning_completed_course_profile WHERE c_id=?", p.getCourseid());
        String vehicle = AppHelper.isValidString(p.getVehicleCode()) ? p.getVehicleCode()
                : text("SELECT vehicle_type FROM mlearning_completed_course_profile WHERE c_id=?", p.getCourseid());
        // Delete then insert keeps one completion row per course. Title and vehicle are read above
        // before the delete, which would otherwise lose them.
        delete("mlearning_completed_course_profile", "c_id=?", p.getCourseid());
        // Progress is always '100', and a null completion date is replaced with now.
        insert("mlearning_completed_course_profile", values("c_id", p.getCourseid(), "course_code", p.getCoursecode(),
                "course_title", title, "points_earned", p.getPointsearnedoutof(), "course_image", p.getCourse_image(),
                "course_image_full", p.getCourse_image_full(), "completed_course_feedback_exist", p.getFeedbackExist(),
                "vehicle_type", vehicle, "progress", "100", "snippet_status", p.getSnippet_Status(),
                "date", p.getCompletedon() == null ? formatDate(new Date()) : p.getCompletedon()));
    }

    public void saveCompletedCourses(List<CompletedCoursesList> list) {
        for (CompletedCoursesList l : list) {
            delete("mlearning_completed_course_profile", "c_id=?", l.getCourseId());
            // Each server entry replaces the local row for that course; a null completion date is
            // stored as "".
            insert("mlearning_completed_course_profile", values("c_id", l.getCourseId(), "course_code", l.getCourseCode(),
                    "course_title", l.getCourseName(), "vehicle_type", l.getVehicleCode(), "progress", "100",
                    "completed_course_feedback_exist", l.getFeedbackExist(), "date", orEmpty(l.getCompletedON())));
        }
    }

    public boolean isCourseCompleted(String courseId) {
        return exists("SELECT 1 FROM mlearning_completed_course_profile WHERE c_id=?", courseId);
    }

    /** Whether the course's completion was already handled (its completion date saved), as the game screen asks. */
    public boolean isCourseCompleted(int courseId) {
        return AppHelper.isValidString(getCompleteDateTimespent(String.valueOf(courseId)));
    }

    public int countCompletedCourses(Integer courseId) {
        // Counts the course's progress rows at '100'; with one row per course (as saveLpViews
        // keeps it) the result is 0 or 1.
        return number("SELECT COUNT(*) FROM mlearning_c_lp_view WHERE c_id=? AND progress='100'", courseId);
    }

    public void deleteCompletedCourseProfile(String courseId) {
        delete("mlearning_completed_course_profile", "c_id=?", courseId);
    }

    public void markCourseFeedbackExist(String courseId) {
        update("mlearning_completed_course_profile", values("completed_course_feedback_exist", 1), "c_id=?", courseId);
    }

    public void markCourseCompleted(String courseId) {
        markCourseCompleted(courseId, formatDate(new Date()));
    }

    public void markCourseCompleted(String courseId, String date) {
        // Sets progress 100, the date and sync "F" on the progress row, then the display row's
        // completed flag to "yes", which isCourseOngoing reads.
        update("mlearning_c_lp_view", values("progress", "100", "completedate", date, "sync", "F"), "c_id=?", courseId);
        updateCompletedFlag(courseId, "yes");
    }

    public void markCourseProgressComplete(String courseId) {
        // Same progress change without a date or the display flag.
        update("mlearning_c_lp_view", values("progress", "100", "sync", "F"), "c_id=?", courseId);
    }

    public void updateCourseCompletion(String courseId, String courseCode) {
        // Adds a completion row only when none exists. Title, vehicle and earned points are taken
        // from the local tables at that moment.
        if (!isCourseCompleted(courseId)) {
            insert("mlearning_completed_course_profile", values("c_id", courseId, "course_code", courseCode,
                    "course_title", getCourseTitle(courseId), "vehicle_type", getVehicleType(courseId),
                    "points_earned", getTotalPoints(courseId), "progress", "100", "date", formatDate(new Date())));
        }
    }

    public void saveCourseCompletion(int courseId) {
        updateCourseCompletion(String.valueOf(courseId), getCourseCode(String.valueOf(courseId)));
    }

    public void saveCourseRating(String courseId, String rating, String reviewed) {
        update("mlearning_course_display", values("rating", rating, "reviewed", reviewed), "c_id=?", courseId);
    }

    public int getCourseRating(Integer courseId) {
        // Reads the rating as a number; no course or no rating gives 0.
        return number("SELECT rating FROM mlearning_course_display WHERE c_id=?", courseId);
    }

    // ---- mlearning_course_points_profile ----

    public void insertPointsBreakup(PointsBreakupsInnerPojo p) {
        // Replaces the course's points row; name and image come from the display table.
        delete("mlearning_course_points_profile", "course_id=?", p.getCourse_id());
        insert("mlearning_course_points_profile", values("course_id", p.getCourse_id(), "course_code", p.getCourse_code(),
                "course_name", getCourseTitle(p.getCourse_id()), "points", p.getPoints(), "course_image", getCourseImagePath(p.getCourse_id())));
    }

    public int getCoursePoints(String courseId) {
        return number("SELECT points FROM mlearning_course_points_profile WHERE course_id=?", courseId);
    }

    public void updateCoursePoints(String courseId) {
        // Copies the current sum of earned card points into the course's points row; a course
        // without such a row is unchanged.
        update("mlearning_course_points_profile", values("points", getTotalPoints(courseId)), "course_id=?", courseId);
    }

    public void resetCoursePoints(String courseId) {
        update("mlearning_course_points_profile", values("points", 0), "course_id=?", courseId);
    }

    public void updatePoints(String courseCode, String points, String date, int courseId) {
        // Writes the points with sync "F" to the course's game row. When points is not a valid
        // string only sync is written, and a new row then starts at points "0".
        game(String.valueOf(courseId), "points", AppHelper.isValidString(points) ? points : null, "sync", "F");
    }

    // ---- game_details ----

    /** The pass mark (per cent) of the game, as the download stores it on the game's item (the row getGameModule reads). */
    public String getScoringThreshold(String courseId) {
        return text("SELECT threshold_value FROM mlearning_c_lp_item_details WHERE c_id=? AND item_type<>'dir' ORDER BY id_item_details", courseId);
    }

    public int getMaxScore(String courseId) {
        // The highest score is the sum of the points available on the course's card details.
        return getTotalLpPoints(courseId);
    }

    /**
     * Update-or-insert on game_details by course id. The given columns are updated first. With no
     * row, a new one is inserted with the course id added and points defaulting to "0" when not
     * given. For example, markScoreNotReached on a fresh course inserts the id, below_threshold
     * "T" and points "0".
     */
    private void game(String courseId, Object... pairs) {
        if (update("game_details", values(pairs), "c_id=?", courseId) == 0) {
            ContentValues v = values(pairs);
            v.put("c_id", courseId);
            if (!v.containsKey("points")) {
                v.put("points", "0");
            }
            insert("game_details", v);
        }
    }

    public void updateScore(String courseId, String score) {
        game(courseId, "points", score, "sync", "F");
    }

    public boolean isScoreSaved(String courseId) {
        // Since game() never writes null points and always gives new rows a value, this is true
        // whenever the course has a game row.
        return exists("SELECT 1 FROM game_details WHERE c_id=? AND points IS NOT NULL", courseId);
    }

    public void markScoreNotReached(String courseId) {
        game(courseId, "below_threshold", "T");
    }

    public void setRedoCourse(String courseId) {
        // The status values "redo", "private" and "public" change status only and leave sync as it
        // was.
        game(courseId, "status", "redo");
    }

    public void setDoNotPost(String courseId) {
        game(courseId, "status", "private");
    }

    public void setPublicPost(String courseId) {
        game(courseId, "status", "public");
    }

    public List<GameSyncDataPojo> getUnsyncedGames() {
        return rows("SELECT * FROM game_details WHERE sync='F'", c -> {
            GameSyncDataPojo p = new GameSyncDataPojo();
            p.setGame_courseid(col(c, "c_id"));
            p.setGame_points(col(c, "points"));
            p.setGame_status(col(c, "status"));
            p.setGame_sync_status(col(c, "sync"));
            p.setGame_threshold(col(c, "threshold"));
            p.setGam_below_threshold(col(c, "below_threshold"));
            return p;
        });
    }

    public void updateGameSyncStatus(GameSyncDataPojo p) {
        // Marks the course's game row as sent.
        update("game_details", values("sync", "T"), "c_id=?", p.getGame_courseid());
    }

    public ContactPojo getGameModule(String courseId) {
        // The first non-module item of the course by id, with its parent module's title from a
        // self-join. name holds the item path, mobile the parent id and email the module title.
        // Null when the course has no items.
        return row("SELECT c.path, c.parent_item_id, m.title FROM mlearning_c_lp_item_details c LEFT JOIN mlearning_c_lp_item_details m "
                + "ON m.c_id=c.c_id AND m.id_item_details=c.parent_item_id WHERE c.c_id=? AND c.item_type<>'dir' ORDER BY c.id_item_details", c -> {
            ContactPojo p = new ContactPojo();
            p.setName(c.getString(0));
            p.setMobile(c.getString(1));
            p.setEmail(c.getString(2));
            return p;
        }, courseId);
    }

    // ---- mlearning_analytics, mlearning_analytics_new_details, mlearning_analytics_peer_details ----

    public void insertActiveListEntry(String courseId, String status, String date) {
        // One analytics row per course: the old row is removed before the new one is written.
        delete("mlearning_analytics", "course_id=?", courseId);
        insert("mlearning_analytics", values("course_id", courseId, "analytics_status", status, "download_date", date));
    }

    public void insertRanks(int groupRank, int officeRank, String date) {
        ContentValues v = values("group_rank", groupRank, "office_rank", officeRank, "download_date", date);
        // No where clause, so the ranks and date are written to every analytics row.
        db().update("mlearning_analytics", v, null, null);
    }

    public void prepareCourseAnalytics(String courseId, String courseCode) {
        // Creates a "F" row only when the course has none, so an opened course keeps its "T".
        if (!exists("SELECT 1 FROM mlearning_analytics WHERE course_id=?", courseId)) {
            insertActiveListEntry(courseId, "F", formatDate(new Date()));
        }
    }

    public void onAnalyticsOpened(String courseId) {
        update("mlearning_analytics", values("analytics_status", "T"), "course_id=?", courseId);
    }

    public void insertAnalytics(AnalyticsPojo p, String courseId) {
        // With no peers nothing is stored; existing peer rows are cleared only by deleteAnalytics.
        if (p.getPeer_pojo() == null) {
            return;
        }
        for (com.telvero.ml.pojo.AnalaticsPeerPojo peer : p.getPeer_pojo()) {
            insert("mlearning_analytics_peer_details", values("c_id", courseId, "peer_name", peer.getPeer_name(),
                    "peer_points", peer.getPeer_points(), "peer_time", peer.getPeer_time(), "user_id", peer.getPeer_id()));
        }
    }

    public void insertAnalyticsSummary(AnalyticsPojo p, String courseId) {
        // Appends a summary row; getCourseAnalytics reads only one row per course.
        insert("mlearning_analytics_new_details", values("c_id", courseId, "group_points", p.getGroup_points(),
                "group_time", p.getGroup_time(), "max_points", p.getMax_points(), "max_time", p.getMax_time(),
                "org_points", p.getOrganisation_points(), "org_time", p.getOrganisation_time()));
    }

    public void deleteAnalytics(String courseId) {
        delete("mlearning_analytics_peer_details", "c_id=?", courseId);
    }

    public void deleteAnalyticsSummary(String courseId) {
        delete("mlearning_analytics_new_details", "c_id=?", courseId);
    }

    public AnalyticsPojo getCourseAnalytics(String courseId) {
        AnalyticsPojo p = row("SELECT * FROM mlearning_analytics_new_details WHERE c_id=?", c -> {
            AnalyticsPojo a = new AnalyticsPojo();
            a.setGroup_points(col(c, "group_points"));
            a.setGroup_time(col(c, "group_time"));
            a.setMax_points(col(c, "max_points"));
            a.setMax_time(col(c, "max_time"));
            a.setOrganisation_points(col(c, "org_points"));
            a.setOrganisation_time(col(c, "org_time"));
            return a;
        }, courseId);
        // Null when the course has no summary row; peers are attached only when it exists.
        if (p != null) {
            p.setPeer_pojo(rows("SELECT * FROM mlearning_analytics_peer_details WHERE c_id=?", c -> {
                com.telvero.ml.pojo.AnalaticsPeerPojo peer = new com.telvero.ml.pojo.AnalaticsPeerPojo();
                peer.setPeer_id(col(c, "user_id"));
                peer.setPeer_name(col(c, "peer_name"));
                peer.setPeer_points(col(c, "peer_points"));
                peer.setPeer_time(col(c, "peer_time"));
                return peer;
            }, courseId));
        }
        return p;
    }

    public String getUserPoints(String courseId) {
        return String.valueOf(getTotalPoints(courseId));
    }

    public String getUserDeductions(String courseId) {
        // Points lost on completed cards: available minus earned, over cards where earned is below
        // available. A 10-point card with 6 earned and a 5-point card with 5 earned give 4, as the
        // second card is filtered out. No such card gives 0.
        return String.valueOf(number("SELECT SUM(d.points) - SUM(v.points) FROM mlearning_c_lp_item_view v JOIN mlearning_c_lp_item_details d "
                + "ON d.c_id=v.c_id AND d.id_item_details=v.lp_item_id WHERE v.c_id=? AND v.status='completed' AND v.points < d.points", courseId));
    }

    public String getUserTime(String courseId) {
        // julianday differences are in days, so times 86400 gives seconds, summed over the
        // course's sessions: 10:00:00 to 10:30:00 adds 1800. A row whose times do not parse yields
        // NULL and drops out of SUM.
        return String.valueOf(number("SELECT SUM((julianday(end_time)-julianday(start_time))*86400) FROM table_learning_hours WHERE course_id=?", courseId));
    }

    // ---- mlearning_course_review ----

    private static ReadreviewPojo review(Cursor c) {
        ReadreviewPojo r = new ReadreviewPojo();
        r.setCoursecode(col(c, "coursecode"));
        r.setImage(col(c, "image"));
        r.setName(col(c, "name"));
        r.setDate(col(c, "date"));
        r.setContent(col(c, "content"));
        r.setDelete(col(c, "deletereview"));
        r.setReviewid(col(c, "reviewid"));
        r.setRating(col(c, "rating"));
        r.setAddedValue(col(c, "addedvalue"));
        r.setMethodology(col(c, "methodology"));
        r.setMaintained_engagement(col(c, "maintained_enga"));
        r.setContent_quality(col(c, "content_quality"));
        return r;
    }

    private void putReview(ReadreviewPojo r, String sync) {
        // sync "T" marks reviews from the server, "F" the user's own unsent review.
        insert("mlearning_course_review", values("coursecode", r.getCoursecode(), "image", r.getImage(), "name", r.getName(),
                "date", r.getDate(), "content", r.getContent(), "deletereview", r.getDelete(), "reviewid", r.getReviewid(),
                "rating", r.getRating(), "addedvalue", r.getAddedValue(), "methodology", r.getMethodology(),
                "maintained_enga", r.getMaintained_engagement(), "content_quality", r.getContent_quality(), "sync", sync));
    }

    public List<ReadreviewPojo> getReviews(String courseCode) {
        return rows("SELECT * FROM mlearning_course_review WHERE coursecode=?", CourseDatabase::review, courseCode);
    }

    public void saveReviews(List<ReadreviewPojo> reviews) {
        for (ReadreviewPojo r : reviews) {
            putReview(r, "T");
        }
    }

    public void clearReviews() {
        // Clears the server's reviews (sync not "F", NULL included) and keeps the user's unsent
        // ones.
        delete("mlearning_course_review", "sync<>'F' OR sync IS NULL");
    }

    public void saveCourseReview(ReadreviewPojo r) {
        putReview(r, "F");
    }

    public void deleteUserReview(String courseCode) {
        delete("mlearning_course_review", "coursecode=? AND sync='F'", courseCode);
    }

    public int hasCourseReview(String courseCode) {
        // 1 when the user has an unsent review for the course, 0 otherwise.
        return exists("SELECT 1 FROM mlearning_course_review WHERE coursecode=? AND sync='F'", courseCode) ? 1 : 0;
    }

    /** Stored reviews, and what a review marks: the completed course's feedback flag and the display's "reviewed". */
    public int getReviewCount(int courseId) {
        // Adds three counts: stored reviews under the display code or the completion record's
        // code, 1 when the completion feedback flag is '1', and 1 when the display row is reviewed
        // 'Y'. A course flagged in both tables with one stored review gives 3, and any value above
        // 0 means a review exists.
        return number("SELECT (SELECT COUNT(*) FROM mlearning_course_review WHERE coursecode IN (?,"
                + " (SELECT course_code FROM mlearning_completed_course_profile WHERE c_id=?)))"
                + " + (SELECT COUNT(*) FROM mlearning_completed_course_profile WHERE c_id=? AND completed_course_feedback_exist='1')"
                + " + (SELECT COUNT(*) FROM mlearning_course_display WHERE c_id=? AND reviewed='Y')",
                getCourseCode(String.valueOf(courseId)), courseId, courseId, courseId);
    }

    public List<ReadreviewPojo> getUnsyncedReviews() {
        return rows("SELECT * FROM mlearning_course_review WHERE sync='F'", CourseDatabase::review);
    }

    public void markReviewsSynced(String courseCode) {
        // Marks all reviews of that course code as sent, server and own alike.
        update("mlearning_course_review", values("sync", "T"), "coursecode=?", courseCode);
    }

    // ---- course lists: mlearning_assigned_details, trending_courses (trending and recommended), peer_updates ----

    public void saveAssignedCourses(ArrayList<CourseDetailNew> courses) {
        for (CourseDetailNew n : courses) {
            // Appends a list row per course; clearAssignedCourses is what empties the list.
            insert("mlearning_assigned_details", values("title", n.getmCourseTitle(), "code", n.getmCourseCode(),
                    "course_image", n.getmVehicleIcon(), "course_id", n.getmCourseID(), "coursetype", n.getmCourseType(),
                    "course_average", n.getmCourseAvarage(), "time", n.getAssignedDate(), "level", n.getAssignedLevel(),
                    "course_users", n.getmCourseCompletedUsers(), "vehicle_icon", n.getmVehicleIcon(),
                    "vehicle_type", n.getmVehicleType(), "review_count", n.getReviewCount(), "Expiry_date", n.getmCourseExpireDate()));
            // Copies the assignment time and level onto the display row, where getAssignedDate and
            // getCourseLevel read them.
            update("mlearning_course_display", values("assignedTime", n.getAssignedDate(), "level", n.getAssignedLevel()), "c_id=?", n.getmCourseID());
        }
    }

    public ArrayList<CourseDetailNew> getAssignedCourses() {
        return rows("SELECT * FROM mlearning_assigned_details", c -> {
            CourseDetailNew n = new CourseDetailNew();
            n.setmCourseTitle(col(c, "title"));
            n.setmCourseCode(col(c, "code"));
            n.setmCourseID(col(c, "course_id"));
            n.setmCourseType(col(c, "coursetype"));
            n.setmCourseAvarage(col(c, "course_average"));
            n.setAssignedDate(col(c, "time"));
            n.setAssignedLevel(col(c, "level"));
            n.setmCourseCompletedUsers(col(c, "course_users"));
            n.setmVehicleIcon(col(c, "vehicle_icon"));
            n.setmVehicleType(col(c, "vehicle_type"));
            n.setReviewCount(col(c, "review_count"));
            n.setmCourseExpireDate(col(c, "Expiry_date"));
            return n;
        });
    }

    public void clearAssignedCourses() {
        delete("mlearning_assigned_details", null);
    }

    private void insertListCourses(ArrayList<CourseDetailNew> courses, String type) {
        for (CourseDetailNew n : courses) {
            // Trending and recommended lists share one table told apart by the type column. Rows
            // are appended, and deleteTrendingCourse(type) empties one list.
            insert("trending_courses", values("course_title", n.getmCourseTitle(), "course_code", n.getmCourseCode(),
                    "course_rating", n.getmCourseRating(), "course_id", n.getmCourseID(), "course_type", n.getmCourseType(),
                    "course_average", n.getmCourseAvarage(), "vehicle_icon", n.getmVehicleIcon(), "vehicle_type", n.getmVehicleType(),
                    PalmLeafDatabaseHelper.updateTypeColumn, type, PalmLeafDatabaseHelper.reviewCountColumn, n.getReviewCount(),
                    "course_users", n.getmCourseCompletedUsers()));
        }
    }

    private ArrayList<CourseDetailNew> listCourses(String type) {
        return rows("SELECT * FROM trending_courses WHERE " + PalmLeafDatabaseHelper.updateTypeColumn + "=?", c -> {
            CourseDetailNew n = new CourseDetailNew();
            n.setmCourseTitle(col(c, "course_title"));
            n.setmCourseCode(col(c, "course_code"));
            n.setmCourseRating(col(c, "course_rating"));
            n.setmCourseID(col(c, "course_id"));
            n.setmCourseType(col(c, "course_type"));
            n.setmCourseAvarage(col(c, "course_average"));
            n.setmVehicleIcon(col(c, "vehicle_icon"));
            n.setmVehicleType(col(c, "vehicle_type"));
            n.setReviewCount(col(c, PalmLeafDatabaseHelper.reviewCountColumn));
            n.setmCourseCompletedUsers(col(c, "course_users"));
            n.setType(col(c, PalmLeafDatabaseHelper.updateTypeColumn));
            return n;
        }, type);
    }

    public void insertTrendingCourses(ArrayList<CourseDetailNew> courses) {
        insertListCourses(courses, "TRENDING_COURSE");
    }

    public ArrayList<CourseDetailNew> getTrendingCourses() {
        return listCourses("TRENDING_COURSE");
    }

    public void insertRecommendedCourses(ArrayList<CourseDetailNew> courses) {
        insertListCourses(courses, "RECOMMENDED_COURSE");
    }

    public ArrayList<CourseDetailNew> getRecommendedCourses() {
        return listCourses("RECOMMENDED_COURSE");
    }

    public void deleteTrendingCourse(String type) {
        delete("trending_courses", PalmLeafDatabaseHelper.updateTypeColumn + "=?", type);
    }

    public void removeFromTrending(String courseCode) {
        // Flags the course as downloaded; listCourses does not filter on the flag, so the course
        // still appears.
        update("trending_courses", values("course_download", "T"), "course_code=?", courseCode);
    }

    public void insertPeerUpdates(ArrayList<CourseDetailNew> updates) {
        for (CourseDetailNew n : updates) {
            // Missing seen and sync statuses are stored as "F", and a missing message as "".
            insert("peer_updates", values("peer_id", n.getmPeerId(), "course_id", n.getmCourseID(), "peer_type", n.getPeergrouptype(),
                    "peer_moduleid", n.getmModuleId(), "peer_cardid", n.getmCardId(), "peer_link", n.getmPeerGroupLink(),
                    "peer_link_image_path", n.getPeerImagePath(), PalmLeafDatabaseHelper.updateTypeColumn, n.getType(),
                    "peer_status", n.getmSeenStatus() == null ? "F" : n.getmSeenStatus(),
                    "sync_status", n.getmSyncStatus() == null ? "F" : n.getmSyncStatus(),
                    "peer_value", n.getMessage() == null ? "" : n.getMessage()));
        }
    }

    private ArrayList<CourseDetailNew> peerUpdates(String where, Object... values) {
        return rows("SELECT * FROM peer_updates" + where, c -> {
            CourseDetailNew n = new CourseDetailNew();
            n.setmPeerId(col(c, "peer_id"));
            n.setmCourseID(col(c, "course_id"));
            n.setPeergrouptype(col(c, "peer_type"));
            n.setmModuleId(col(c, "peer_moduleid"));
            n.setmCardId(col(c, "peer_cardid"));
            n.setmPeerGroupLink(col(c, "peer_link"));
            n.setPeerImagePath(col(c, "peer_link_image_path"));
            n.setType(col(c, PalmLeafDatabaseHelper.updateTypeColumn));
            n.setmSeenStatus(col(c, "peer_status"));
            n.setmSyncStatus(col(c, "sync_status"));
            n.setMessage(col(c, "peer_value"));
            n.setmCourseTitle(col(c, "peer_value"));
            return n;
        }, values);
    }

    public ArrayList<CourseDetailNew> getPeerUpdates() {
        return peerUpdates("");
    }

    public ArrayList<CourseDetailNew> getSyncedPeerUpdates() {
        // Updates the user has seen (peer_status "T") that are not yet synced (sync_status "F").
        return peerUpdates(" WHERE peer_status='T' AND sync_status='F'");
    }

    public void updatePeerStatus(String peerId, String status) {
        // An "F" argument is stored as "T"; any other status is stored as given.
        update("peer_updates", values("sync_status", status.equals("F") ? "T" : status), "peer_id=?", peerId);
    }

    public void clearPeerUpdates() {
        delete("peer_updates", null);
    }

    // ---- explore: mlearning_explore_topic_search, mlearning_explore_vehical_search, mlearning_explore_browse_search ----

    public void saveTopics(List<Topic> topics) {
        // The whole topic table is replaced by the list, with category_image always empty.
        delete("mlearning_explore_topic_search", null);
        for (Topic t : topics) {
            insert("mlearning_explore_topic_search", values("category_code", orEmpty(t.getCode()), "category_name", orEmpty(t.getName()),
                    "topic_course_count", orEmpty(t.getCourseCount()), "category_image", ""));
        }
    }

    public List<Topic> getTopics() {
        return rows("SELECT category_code, category_name, topic_course_count FROM mlearning_explore_topic_search", c -> {
            Topic t = new Topic();
            t.setCode(c.getString(0));
            t.setName(c.getString(1));
            t.setCourseCount(c.getString(2));
            return t;
        });
    }

    public ArrayList<Vehicle> getVehicles() {
        // Vehicles come from the distinct non-empty vehicle names of the stored courses, each used
        // as both code and name.
        return rows("SELECT DISTINCT courseVehicle FROM mlearning_explore_browse_search WHERE courseVehicle<>''", c -> {
            Vehicle v = new Vehicle();
            v.setCode(c.getString(0));
            v.setName(c.getString(0));
            return v;
        });
    }

    public void saveCourses(List<Course> courses) {
        // The whole course table is replaced by the list.
        delete("mlearning_explore_browse_search", null);
        for (Course k : courses) {
            insert("mlearning_explore_browse_search", values("courseId", orEmpty(k.getCourseId()), "courseTitle", orEmpty(k.getCourseTitle()),
                    "courseCode", k.getCourseCode(), "courseRating", k.getCourseRating(), "searchTopic", k.getTopic(),
                    "courseUsers", k.getUsers(), "browseDiffDate", k.getDateDiff(), "expiryDate", k.getExpiryDate(),
                    "topic_name", k.getTopicName(), "level", k.getCourseLevel(), "courseKeyword", k.getCourseKeywords(),
                    "courseVehicle", k.getVehicle()));
        }
    }

    private static String browseColumn(String searchType) {
        // "vehicle" in any case filters by vehicle; anything else, null included, filters by
        // topic.
        return "vehicle".equalsIgnoreCase(searchType) ? "courseVehicle" : "searchTopic";
    }

    public boolean hasBrowseResults(String searchType, String code) {
        return exists("SELECT 1 FROM mlearning_explore_browse_search WHERE " + browseColumn(searchType) + "=?", code);
    }

    private LinkedHashMap<String, ArrayList<BrowseCoursePojo>> browse(String where, Object... values) {
        LinkedHashMap<String, ArrayList<BrowseCoursePojo>> groups = new LinkedHashMap<>();
        // Courses are read sorted by vehicle then title and grouped by vehicle in that order (a
        // null vehicle under ""), so the map's keys follow the sort order. Each row costs two more
        // queries, one for the ongoing flag and one for progress.
        for (BrowseCoursePojo p : rows("SELECT * FROM mlearning_explore_browse_search" + where + " ORDER BY courseVehicle, courseTitle", c -> {
            BrowseCoursePojo b = new BrowseCoursePojo();
            b.setCourse_id(col(c, "courseId"));
            b.setCourse_title(col(c, "courseTitle"));
            b.setCourse_code(col(c, "courseCode"));
            b.setCourse_rating(col(c, "courseRating"));
            b.setTopic(col(c, "searchTopic"));
            b.setCourseTopic_name(col(c, "topic_name"));
            b.setPeople(col(c, "courseUsers"));
            b.setDate_diff(col(c, "browseDiffDate"));
            b.setCourse_Expire_date(col(c, "expiryDate"));
            b.setCourseLevel(col(c, "level"));
            b.setVehicle_name(col(c, "courseVehicle"));
            b.setCourseType(col(c, "courseVehicle"));
            b.setOngoing(isCourseOngoing(col(c, "courseId")) ? "Y" : "");
            b.setProgress(getCourseProgress(col(c, "courseId")));
            return b;
        }, values)) {
            String key = p.getVehicle_name() == null ? "" : p.getVehicle_name();
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<BrowseCoursePojo>());
            }
            groups.get(key).add(p);
        }
        return groups;
    }

    public LinkedHashMap<String, ArrayList<BrowseCoursePojo>> browseCourses(String searchType, String code) {
        return browse(" WHERE " + browseColumn(searchType) + "=?", code);
    }

    public LinkedHashMap<String, ArrayList<BrowseCoursePojo>> searchCourses(String searchType, String code, String name,
                                                                           boolean assignAction, ArrayList<String> assignedIds) {
        // A name search comes first and matches titles or keywords containing the text. Without a
        // name, an invalid searchType lists every course, otherwise the topic or vehicle filter
        // applies.
        LinkedHashMap<String, ArrayList<BrowseCoursePojo>> groups = AppHelper.isValidString(name)
                ? browse(" WHERE courseTitle LIKE ? OR courseKeyword LIKE ?", "%" + name + "%", "%" + name + "%")
                : !AppHelper.isValidString(searchType) ? browse("") : browseCourses(searchType, code);
        // Assigned marks are set only when asked for; otherwise each course keeps whatever
        // assigned value it had.
        if (assignAction && assignedIds != null) {
            for (ArrayList<BrowseCoursePojo> list : groups.values()) {
                for (BrowseCoursePojo p : list) {
                    p.setAssigned(assignedIds.contains(p.getCourse_id()) ? "Y" : "N");
                }
            }
        }
        return groups;
    }

    public LinkedHashMap<String, ArrayList<BrowseCoursePojo>> getBrowseCoursesByTopic(String methods, String topics,
                                                                                      ArrayList<String> methodCodes, ArrayList<String> topicCodes) {
        ArrayList<Object> values = new ArrayList<>();
        // WHERE 1=1 lets each IN clause start with AND. An empty code list adds no filter, so two
        // empty lists return every course.
        StringBuilder where = new StringBuilder(" WHERE 1=1");
        where.append(inClause("courseVehicle", methodCodes, values)).append(inClause("searchTopic", topicCodes, values));
        return browse(where.toString(), values.toArray());
    }

    /**
     * Adds one ? per code and appends the codes to values in the same order, so the bound array
     * matches the marks: codes A and B give " AND column IN (?,?)". A null or empty list gives ""
     * and binds nothing.
     */
    private static String inClause(String column, List<String> codes, List<Object> values) {
        if (codes == null || codes.isEmpty()) {
            return "";
        }
        StringBuilder marks = new StringBuilder();
        for (String code : codes) {
            marks.append(marks.length() == 0 ? "?" : ",?");
            values.add(code);
        }
        return " AND " + column + " IN (" + marks + ")";
    }

    // ---- snippet_settings, snippet_registration, snippet_details ----

    public void insertSnippetSettings(int courseId, String startDate, String endDate, String courseCode, String courseName,
                                      int snooze, String startTime, String endTime) {
        // Replaces any settings the course had and marks them active with status "T".
        deleteSnippetSettings(courseId);
        insert("snippet_settings", values("course_id", courseId, "start_date", startDate, "end_date", endDate,
                "start_time", startTime, "end_time", endTime, "snooze", snooze, "course_code", courseCode,
                "course_name", courseName, "status", "T"));
    }

    public ArrayList<SnippetSettingsPojo> getSnippetSettings(int courseId) {
        return rows("SELECT * FROM snippet_settings WHERE course_id=?", c -> {
            SnippetSettingsPojo p = new SnippetSettingsPojo();
            p.setCourseId(intCol(c, "course_id"));
            p.setStartDate(col(c, "start_date"));
            p.setEndDate(col(c, "end_date"));
            p.setStarttime(col(c, "start_time"));
            p.setEndtime(col(c, "end_time"));
            p.setSnooze(intCol(c, "snooze"));
            p.setCourseCOde(col(c, "course_code"));
            p.setCourseName(col(c, "course_name"));
            return p;
        }, courseId);
    }

    public void deleteSnippetSettings(int courseId) {
        delete("snippet_settings", "course_id=?", courseId);
    }

    public void updateSnippetStatus(String status, int courseId) {
        update("snippet_settings", values("status", status), "course_id=?", courseId);
    }

    public void updateSnippetSnooze(String snooze, int courseId) {
        update("snippet_settings", values("snooze", snooze), "course_id=?", courseId);
    }

    public void updateRegistrationSnooze(String snooze, int courseId) {
        update("snippet_registration", values("snooze", snooze), "course_id=?", courseId);
    }

    public void removeSnippetCourse(int courseId) {
        // Removes both the settings and the registration.
        deleteSnippetSettings(courseId);
        deleteSnippetRegistration(courseId);
    }

    private static SnippetCourseDetailsPojo registration(Cursor c) {
        SnippetCourseDetailsPojo p = new SnippetCourseDetailsPojo();
        p.setCourseid(intCol(c, "course_id"));
        p.setCoursecode(col(c, "course_code"));
        p.setCoursetitle(col(c, "course_title"));
        p.setExpireDate(col(c, "expire_date"));
        p.setRegistereddate(col(c, "snippet_registered_date"));
        p.setOffer_h(col(c, "snippet_offer_head"));
        p.setOffer_d(col(c, "snippet_offer_details"));
        p.setObjective_h(col(c, "snippet_objective_head"));
        p.setObjective_d(col(c, "snippet_objective_details"));
        p.setTips_h(col(c, "snippet_tips_head"));
        p.setTips_d(col(c, "snippet_tips_details"));
        p.setSnippet_perday(col(c, "snippet_perday"));
        p.setRating(col(c, "rating"));
        p.setStartDate(col(c, "start_date"));
        p.setEndDate(col(c, "end_date"));
        p.setStarttime(col(c, "start_time"));
        p.setEndtime(col(c, "end_time"));
        p.setSnooze(intCol(c, "snooze"));
        p.setTotalLearners(col(c, "people"));
        return p;
    }

    public void insertSnippetRegistration(SnippetCourseDetailsPojo p) {
        // Replaces the course's registration and marks it "ongoing".
        deleteSnippetRegistration(p.getCourseid());
        insert("snippet_registration", values("course_id", p.getCourseid(), "course_code", p.getCoursecode(),
                "course_title", p.getCoursetitle(), "expire_date", p.getExpireDate(), "snippet_registered_date", p.getRegistereddate(),
                "snippet_offer_head", p.getOffer_h(), "snippet_offer_details", p.getOffer_d(),
                "snippet_objective_head", p.getObjective_h(), "snippet_objective_details", p.getObjective_d(),
                "snippet_tips_head", p.getTips_h(), "snippet_tips_details", p.getTips_d(), "snippet_perday", p.getSnippet_perday(),
                "rating", p.getRating(), "start_date", p.getStartDate(), "end_date", p.getEndDate(), "start_time", p.getStarttime(),
                "end_time", p.getEndtime(), "snooze", p.getSnooze(), "people", p.getTotalLearners(), "status_snippet", "ongoing"));
    }

    public ArrayList<SnippetCourseDetailsPojo> getSnippetRegistrationsForCourse(int courseId) {
        return rows("SELECT * FROM snippet_registration WHERE course_id=?", CourseDatabase::registration, courseId);
    }

    public SnippetCourseDetailsPojo getSnippetCourseDetails(int courseId) {
        return row("SELECT * FROM snippet_registration WHERE course_id=?", CourseDatabase::registration, courseId);
    }

    /** The id of the registered snippet course with this title; 0 when there is none. */
    public int getSnippetCourseId(String courseTitle) {
        return number("SELECT course_id FROM snippet_registration WHERE course_title=?", courseTitle);
    }

    public ArrayList<SnippetCourseDetailsPojo> getOngoingSnippets(int courseId) {
        return rows("SELECT * FROM snippet_registration WHERE course_id=? AND status_snippet='ongoing'", CourseDatabase::registration, courseId);
    }

    public ArrayList<SnippetCourseDetailsPojo> getCompletedSnippets(int courseId) {
        return rows("SELECT * FROM snippet_registration WHERE course_id=? AND status_snippet='completed'", CourseDatabase::registration, courseId);
    }

    public void deleteSnippetRegistration(int courseId) {
        delete("snippet_registration", "course_id=?", courseId);
    }

    private static SnippetDetailsPojo snippet(Cursor c) {
        SnippetDetailsPojo p = new SnippetDetailsPojo();
        p.setCourseid(col(c, "course_id"));
        p.setCoursecode(col(c, "course_code"));
        p.setCoursetitle(col(c, "course_title"));
        p.setDocumentpath(col(c, "snippet_path"));
        p.setOrderid(col(c, "orderId"));
        p.setSnippet_ZipFileSize(col(c, "zip_file_size"));
        p.setSnippet_UnzipFileSize(col(c, "unzip_file_size"));
        p.setSnippetId(col(c, "details_id"));
        p.setLike_status(col(c, "snippet_like"));
        p.setDate(col(c, "time_stamp"));
        p.setKeywords(col(c, "keywords"));
        return p;
    }

    public void insertSnippet(SnippetDetailsPojo p, String register) {
        insert("snippet_details", values("course_id", p.getCourseid(), "course_code", p.getCoursecode(),
                "course_title", p.getCoursetitle(), "snippet_path", p.getDocumentpath(), "register", register,
                "orderId", p.getOrderid(), "zip_file_size", p.getSnippet_ZipFileSize(), "unzip_file_size", p.getSnippet_UnzipFileSize(),
                "details_id", p.getSnippetId(), "snippet_like", p.getLike_status() == null ? "F" : p.getLike_status(),
                "time_stamp", p.getDate(), "keywords", p.getKeywords()));
    }

    public void saveSnippets(ArrayList<SnippetDetailsPojo> snippets, int courseId) {
        for (SnippetDetailsPojo p : snippets) {
            // Adds only snippets not stored yet for the same course and snippet id, so stored rows
            // keep their like status.
            if (!hasSnippet(p.getCourseid(), p.getSnippetId())) {
                insertSnippet(p, "register");
            }
        }
    }

    public ArrayList<SnippetDetailsPojo> getSnippets(String courseId) {
        // Ordered by orderId.
        return rows("SELECT * FROM snippet_details WHERE course_id=? ORDER BY orderId", CourseDatabase::snippet, courseId);
    }

    public ArrayList<SnippetDetailsPojo> getAllSnippetDetails() {
        return rows("SELECT * FROM snippet_details", CourseDatabase::snippet);
    }

    /** The snippet, or an empty one (no course id) for a course card, as its callers test. */
    public SnippetDetailsPojo getSnippetDetails(Integer courseId, Integer snippetId) {
        SnippetDetailsPojo snippet = row("SELECT * FROM snippet_details WHERE course_id=? AND details_id=?", CourseDatabase::snippet, courseId, snippetId);
        return snippet == null ? new SnippetDetailsPojo() : snippet;
    }

    public boolean hasSnippet(String courseId, String snippetId) {
        return exists("SELECT 1 FROM snippet_details WHERE course_id=? AND details_id=?", courseId, snippetId);
    }

    public void deleteSnippet(String courseId, String snippetId) {
        delete("snippet_details", "course_id=? AND details_id=?", courseId, snippetId);
    }

    public void deleteSnippetDetails(String courseId) {
        delete("snippet_details", "course_id=?", courseId);
    }

    public void removeCourse(int courseId) {
        deleteSnippetDetails(String.valueOf(courseId));
    }

    public void clearCourses() {
        // Removes the snippet rows of every course that has no registration.
        delete("snippet_details", "course_id NOT IN (SELECT course_id FROM snippet_registration)");
    }

    public boolean isLiked(int courseId, int snippetId) {
        // Only the text "T" counts as liked.
        return "T".equals(text("SELECT snippet_like FROM snippet_details WHERE course_id=? AND details_id=?", courseId, snippetId));
    }

    public void setLikeStatus(String courseId, String snippetId, String like) {
        update("snippet_details", values("snippet_like", like), "course_id=? AND details_id=?", courseId, snippetId);
    }

    public void clearCompletedCourses() {
        delete("mlearning_completed_course_profile", null);
    }

    public void clearData() {
        delete("mlearning_explore_browse_search", null);
        delete("mlearning_explore_topic_search", null);
    }

    // ---- mlearning_flashcard_settings, flash_card_status ----

    public void insertFlashCardSettings(int courseId, String startTime, String endTime, int snooze, String courseCode, String courseName) {
        // Replaces the course's flash-card settings; start_date is set to now and status to "T".
        delete("mlearning_flashcard_settings", "course_id=?", courseId);
        insert("mlearning_flashcard_settings", values("course_id", courseId, "start_time", startTime, "end_time", endTime,
                "time_interval", snooze, "course_code", courseCode, "course_name", courseName,
                "start_date", formatDate(new Date()), "status", "T"));
    }

    public ArrayList<FlashCardTrackingPojo> getFlashCardTracking(String courseId) {
        return rows("SELECT course_id, start_date FROM mlearning_flashcard_settings WHERE course_id=?", CourseDatabase::tracking, courseId);
    }

    public ArrayList<FlashCardTrackingPojo> getFlashCardTrackingList() {
        return rows("SELECT course_id, start_date FROM mlearning_flashcard_settings", CourseDatabase::tracking);
    }

    private static FlashCardTrackingPojo tracking(Cursor c) {
        FlashCardTrackingPojo p = new FlashCardTrackingPojo();
        p.setCourseId(c.getString(0));
        p.setTrackingDate(c.getString(1));
        return p;
    }

    public void deleteFlashCardTracking(String courseId) {
        delete("mlearning_flashcard_settings", "course_id=?", courseId);
    }

    public void clearFlashCardTracking() {
        delete("mlearning_flashcard_settings", null);
    }

    public int getCourseSnooze(String courseId) {
        return number("SELECT time_interval FROM mlearning_flashcard_settings WHERE course_id=?", courseId);
    }

    public void insertFlashCardStatus(String courseId, String moduleId, String cardId, String status, String date) {
        insert("flash_card_status", values("course_id", courseId, "module_id", moduleId, "card_id", cardId,
                "card_status", status, "flash_date", date));
    }

    /**
     * Serialises every flash-card status row; no rows gives "" rather than "[]".
     */
    public String getFlashCardsJson() {
        JSONArray out = new JSONArray();
        for (JSONObject o : rows("SELECT * FROM flash_card_status", c -> {
            JSONObject j = new JSONObject();
            try {
                j.put("course_id", col(c, "course_id")).put("module_id", col(c, "module_id")).put("card_id", col(c, "card_id"))
                        .put("card_status", col(c, "card_status")).put("flash_date", col(c, "flash_date"));
            } catch (Exception e) {
                AppHelper.logException(e);
            }
            return j;
        })) {
            out.put(o);
        }
        return out.length() == 0 ? "" : out.toString();
    }

    public void clearFlashCards() {
        delete("flash_card_status", null);
    }

    // ---- table_learning_hours ----

    public void insertLearningHours(ArrayList<LearningHourBean> hours) {
        // Appends each session with sync_status "F".
        for (LearningHourBean h : hours) {
            insert("table_learning_hours", values("course_id", h.getCourseId(), "course_code", h.getCourseCode(),
                    "module_id", h.getModuleId(), "lp_item_id", h.getLpItemId(), "start_time", h.getStartTime(),
                    "end_time", h.getEndTime(), "sync_status", "F"));
        }
    }

    public ArrayList<LearningHourBean> getLearningHours(String courseId) {
        // With a valid course id the filter is added and the id bound; otherwise no filter and no
        // arguments, so the argument count always matches the ? marks.
        return rows("SELECT * FROM table_learning_hours" + (AppHelper.isValidString(courseId) ? " WHERE course_id=?" : ""), c -> {
            LearningHourBean h = new LearningHourBean();
            h.setId(col(c, "id"));
            h.setCourseId(col(c, "course_id"));
            h.setCourseCode(col(c, "course_code"));
            h.setModuleId(col(c, "module_id"));
            h.setLpItemId(col(c, "lp_item_id"));
            h.setStartTime(col(c, "start_time"));
            h.setEndTime(col(c, "end_time"));
            return h;
        }, AppHelper.isValidString(courseId) ? new Object[]{courseId} : new Object[0]);
    }

    /**
     * Takes a comma-separated id list: "4, 7" becomes ids 4 and 7 and the clause "id IN (?,?)".
     * substring(5) cuts the leading " AND " that inClause adds. split always yields at least one
     * element, so the clause is never empty.
     */
    public void deleteLearningHours(String ids) {
        ArrayList<Object> values = new ArrayList<>();
        ArrayList<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            list.add(id.trim());
        }
        delete("table_learning_hours", inClause("id", list, values).substring(5), values.toArray());
    }

    // ---- mlearning_profile_details ----

    public void saveUserProfile(UserProfileDetailsPojo p, String sync) {
        // Appends a row; getUserProfile reads only the first, and clearUserProfile empties the
        // table.
        insert("mlearning_profile_details", values("firstname", p.getFirstname(), "lastname", p.getLastname(),
                "pecentile", p.getTotal_percentile(), "user_id", p.getUserid(), "points", p.getTotal_point(),
                "user_rank", p.getUser_rank(), "avg_per", p.getAvg_performance(), "cards_seen", p.getTotal_cards_seen(),
                "question_ans", p.getQuestions_answered(), "time_spent", p.getTime_spent(), "sync", sync,
                "is_manager", p.getIs_manager(), "reportees", p.getIs_reportees(), "picture", p.getPicture_uri(),
                "star_rating_count", p.getStar_count(), "group_count", p.getGroup_count(),
                "user_organization_rank", p.getUser_organization_rank(), "completed_course_count", p.getTotal_completed_courses(),
                "ambition", p.getAmbition(), "expertise", p.getExpertise(), "location", p.getLocation(), "email", p.getEmail(),
                "mobile_no", p.getPhone(), "user_filled_json", p.getUserFieldJson(), PalmLeafDatabaseHelper.totalOngoingColumn, p.getOngoing_course()));
    }

    public UserProfileDetailsPojo getUserProfile() {
        return row("SELECT * FROM mlearning_profile_details", c -> {
            UserProfileDetailsPojo p = new UserProfileDetailsPojo();
            p.setFirstname(col(c, "firstname"));
            p.setLastname(col(c, "lastname"));
            p.setTotal_percentile(col(c, "pecentile"));
            p.setUserid(col(c, "user_id"));
            p.setTotal_point(col(c, "points"));
            p.setUser_rank(col(c, "user_rank"));
            p.setAvg_performance(col(c, "avg_per"));
            p.setTotal_cards_seen(col(c, "cards_seen"));
            p.setQuestions_answered(col(c, "question_ans"));
            p.setTime_spent(col(c, "time_spent"));
            p.setIs_manager(col(c, "is_manager"));
            p.setIs_reportees(col(c, "reportees"));
            p.setPicture_uri(col(c, "picture"));
            p.setStar_count(col(c, "star_rating_count"));
            p.setGroup_count(col(c, "group_count"));
            p.setUser_organization_rank(col(c, "user_organization_rank"));
            p.setTotal_completed_courses(col(c, "completed_course_count"));
            p.setAmbition(col(c, "ambition"));
            p.setExpertise(col(c, "expertise"));
            p.setLocation(col(c, "location"));
            p.setEmail(col(c, "email"));
            p.setPhone(col(c, "mobile_no"));
            p.setUserFieldJson(col(c, "user_filled_json"));
            p.setOngoing_course(col(c, PalmLeafDatabaseHelper.totalOngoingColumn));
            return p;
        });
    }

    public void clearUserProfile() {
        delete("mlearning_profile_details", null);
    }

    public void saveProfileFields(String json) {
        // No where clause, so the JSON is written to every profile row.
        db().update("mlearning_profile_details", values("user_filled_json", json), null, null);
    }

    // ---- mlearning_faq, mlearning_featureslist_code, mlearning_course_certificate ----

    public ArrayList<FaqPojo> getFaqList() {
        return rows("SELECT faq_ques, faq_ans FROM mlearning_faq", c -> {
            FaqPojo f = new FaqPojo();
            f.setQuestion(c.getString(0));
            f.setAnswer(c.getString(1));
            return f;
        });
    }

    public void saveFaqs(List<FaqPojo> faqs) {
        // The FAQ table is replaced by the list.
        delete("mlearning_faq", null);
        for (FaqPojo f : faqs) {
            insert("mlearning_faq", values("faq_ques", f.getQuestion(), "faq_ans", f.getAnswer()));
        }
    }

    public void saveFeatureCode(String code) {
        // Keeps a single code row.
        delete("mlearning_featureslist_code", null);
        insert("mlearning_featureslist_code", values("code", code));
    }

    public void insertCertificates(List<CertificatePojo> certificates) {
        // The certificate table is replaced; a null link is stored as "".
        delete("mlearning_course_certificate", null);
        for (CertificatePojo p : certificates) {
            insert("mlearning_course_certificate", values("title", p.getCourseTitle(), "link_url", orEmpty(p.getCertificate_url())));
        }
    }

    public ArrayList<CertificatePojo> getCertificates() {
        return rows("SELECT title, link_url FROM mlearning_course_certificate", c -> {
            CertificatePojo p = new CertificatePojo();
            p.setCourseTitle(c.getString(0));
            p.setCertificate_url(c.getString(1));
            return p;
        });
    }

    // ---- infotainment ----

    public void saveInfotainments(List<InfotainmentItem> items) {
        for (InfotainmentItem i : items) {
            // Items whose details_id is already stored are skipped, so each keeps its local
            // isShown. New items get "N" when isShown is missing, and display_date is now.
            if (!exists("SELECT 1 FROM infotainment WHERE details_id=?", i.getDetailsId())) {
                insert("infotainment", values("course_type", i.getCourseType(), "switch", i.getSwitchFlag(),
                        "course_id", i.getCourseId(), "course_code", i.getCourseCode(), "course_title", i.getCourseTitle(),
                        "details_id", i.getDetailsId(), "document_name", i.getDocumentName(), "display_order", i.getDisplayOrder(),
                        "zip_file_size", i.getZipFileSize(), "unzip_file_size", i.getUnzipFileSize(), "download_url", i.getDownloadUrl(),
                        "message", i.getMessage(), "secretKey", i.getSecretKey(), "no_pull", i.getNoPull(),
                        "isShown", i.getIsShown() == null ? "N" : i.getIsShown(), "display_date", formatDate(new Date())));
            }
        }
    }

    public List<InfotainmentItem> getInfotainmentItems(String isShown, boolean all) {
        // With all, isShown is ignored; otherwise only rows with that isShown value, in
        // display_order.
        return rows("SELECT * FROM infotainment" + (all ? "" : " WHERE isShown=?") + " ORDER BY display_order", c -> {
            InfotainmentItem i = new InfotainmentItem();
            i.setCourseType(col(c, "course_type"));
            i.setSwitchFlag(col(c, "switch"));
            i.setCourseId(col(c, "course_id"));
            i.setCourseCode(col(c, "course_code"));
            i.setCourseTitle(col(c, "course_title"));
            i.setDetailsId(col(c, "details_id"));
            i.setDocumentName(col(c, "document_name"));
            i.setDisplayOrder(col(c, "display_order"));
            i.setZipFileSize(col(c, "zip_file_size"));
            i.setUnzipFileSize(col(c, "unzip_file_size"));
            i.setDownloadUrl(col(c, "download_url"));
            i.setMessage(col(c, "message"));
            i.setSecretKey(col(c, "secretKey"));
            i.setNoPull(col(c, "no_pull"));
            i.setIsShown(col(c, "isShown"));
            return i;
        }, all ? new Object[0] : new Object[]{isShown});
    }

    // ---- city_master ----

    public List<ItineraryOption> searchCities(String text) {
        // A prefix match on city names, at most 50 in name order: "Lon" matches every city
        // starting with those letters.
        return rows("SELECT id, city, country, region FROM city_master WHERE city LIKE ? ORDER BY city LIMIT 50", c -> {
            ItineraryOption o = new ItineraryOption();
            o.setId(c.getString(0));
            o.setValue(c.getString(1));
            o.setSubValue(c.getString(2));
            o.setRegion(c.getString(3));
            return o;
        }, text + "%");
    }

    /** The city list as the travel bot's server sends it, in place of the one held. */
    public void replaceCities(List<ItineraryOption> cities) {
        // Every stored city is deleted before the new list is written, so an empty list leaves the
        // table empty.
        delete("city_master", null);
        for (ItineraryOption o : cities) {
            insert("city_master", values("id", o.getId(), "city", o.getValue(), "country", o.getSubValue(), "region", o.getRegion()));
        }
    }

    // ---- mlearning_avb_details ----

    public void insertAudioVideoBooks(AddressSettingsPojo p, int courseId, String courseCode, String vehicleType) {
        // Every text column goes through orEmpty, so nulls are stored as "".
        insert("mlearning_avb_details", values("c_id", courseId, "c_code", orEmpty(courseCode), "avb_vehicle_type", orEmpty(vehicleType),
                "avb_title", orEmpty(p.getTitle()), "avb_author", orEmpty(p.getAuthor()), "avb_price", orEmpty(p.getPrice()),
                "avb_desc", orEmpty(p.getDescription()), "avb_file_name", orEmpty(p.getFileName()), "avb_format_type", orEmpty(p.getFormatType())));
    }

    public void deleteAudioVideoBooks(int courseId) {
        delete("mlearning_avb_details", "c_id=?", courseId);
    }

    public AddressSettingsPojo getAudioVideoBookDetails(int courseId) {
        return row("SELECT * FROM mlearning_avb_details WHERE c_id=?", c -> {
            AddressSettingsPojo p = new AddressSettingsPojo();
            p.setTitle(col(c, "avb_title"));
            p.setAuthor(col(c, "avb_author"));
            p.setPrice(col(c, "avb_price"));
            p.setDescription(col(c, "avb_desc"));
            p.setFileName(col(c, "avb_file_name"));
            p.setFormatType(col(c, "avb_format_type"));
            p.setVehicleType(col(c, "avb_vehicle_type"));
            return p;
        }, courseId);
    }

    // ---- mlearning_notification_details ----

    public void deleteNotificationDetails(String courseId) {
        delete("mlearning_notification_details", "course_id=?", courseId);
    }

    // ---- geofence transitions ----

    public void insertGeofenceRecord(AddressPojo p) {
        // Creates the log table when it is absent, so the insert below works even on a database
        // without it.
        db().execSQL("CREATE TABLE IF NOT EXISTS geofence_log(place TEXT, transition TEXT, sync TEXT, time TEXT)");
        insert("geofence_log", values("place", p.getState(), "transition", p.getStreet(), "sync", p.getZip(), "time", p.getCity()));
    }

    /**
     * Trims and parses. Null, empty or non-numeric text gives 0, since both NumberFormatException
     * and the NullPointerException from a null value are RuntimeExceptions.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
