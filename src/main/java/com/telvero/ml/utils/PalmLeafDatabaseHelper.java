/*
 * Creates and migrates the app's local SQLite database, palmLeaf.db, through SQLiteOpenHelper.
 * onCreate builds every table in its version-26 form in one pass. onUpgrade walks each version
 * from the stored one up to 26, adding columns, creating tables, rewriting data or starting
 * Android side effects. Callers normally reach the database through getInstance, which keeps one
 * helper bound to the application context. The fill and get helpers serve two upgrade steps: step
 * 6 copies course details out of mlearning_course_display, and step 7 carries lp view rows through
 * a clear-and-reinsert of mlearning_c_lp_view.
 */
package com.telvero.ml.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.services.SynchronizeDataService;

import java.util.ArrayList;
import java.util.List;

/**
 * A fresh install goes straight to the current layout through onCreate and never runs onUpgrade.
 * An existing install keeps its tables and only receives the later upgrade steps. So any table or
 * column added here has to appear both in onCreate and in a new upgrade case, together with a
 * raised version number in the constructor.
 */
public class PalmLeafDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used by the upgrade steps that need Android services: step 9 starts a service with it and
     * step 18 passes it on to cancel an alarm. When the helper is built through getInstance, this
     * is the application context.
     */
    private final Context context;
    /**
     * Filled lazily by getInstance and guarded by that method's class-level lock, so concurrent
     * first calls still create only one helper.
     */
    private static PalmLeafDatabaseHelper instance;
    /**
     * Holds the SQLite date modifier text, such as '330 minutes', built during upgrade step 16 and
     * spliced into that step's UPDATE statements. It stays empty until that step runs.
     */
    private static String timeOffsetText="";
    private static String timeOffsetValue="";

    /**
     * Shared column name for the profile table: the create constant below splices it in, and step
     * 11 adds the same name to older databases, so both paths produce one spelling.
     */
    public static String totalOngoingColumn = "total_ongoing";
    /**
     * Used by trending_courses and peer_updates, both in their create constants and in the step 11
     * ALTER statements. Like the other name fields, it is read when the static create strings are
     * built at class initialization.
     */
    public static String updateTypeColumn = "update_type";
    /**
     * Used by trending_courses and mlearning_assigned_details, in their create statements and in
     * the step 12 ALTER statements.
     */
    public static String reviewCountColumn = "review_count";

    /**
     * Run by onCreate on fresh installs. pid autoincrements, course_download defaults to 'F', and
     * the update_type and review_count columns take their names from the shared fields above.
     */
    private static final String createTrendingCoursesSql = "CREATE TABLE  IF NOT EXISTS trending_courses(" +
            "pid INTEGER PRIMARY KEY autoincrement," +
            "course_title TEXT  ," +
            "course_code TEXT , " +
            "course_rating TEXT , " +
            "course_id TEXT , " +
            "course_type TEXT , " +
            "course_average TEXT , " +
            "vehicle_icon TEXT , " +
            "vehicle_type TEXT , " +
            updateTypeColumn + " TEXT , " +
            reviewCountColumn + " TEXT , " +
            "course_download TEXT NOT NULL DEFAULT 'F'," +
            "course_users TEXT  " +
            ")";

    /**
     * peer_value is NOT NULL with no default, so every insert must supply it; peer_status and
     * sync_status start at 'F'. update_type and peer_link_image_path reach older databases through
     * steps 11 and 7.
     */
    private static final String createPeerUpdatesSql = "CREATE TABLE  IF NOT EXISTS peer_updates(" +
            "pid INTEGER PRIMARY KEY autoincrement," +
            "peer_id INTEGER," +
            "course_id INTEGER," +
            "peer_type TEXT," +
            "peer_moduleid TEXT," +
            "peer_cardid TEXT," +
            "peer_link TEXT," +
            "peer_link_image_path TEXT," +
            updateTypeColumn + " TEXT," +
            "peer_status TEXT NOT NULL DEFAULT 'F'," +
            "sync_status TEXT NOT NULL DEFAULT 'F'," +
            "peer_value TEXT NOT NULL " +
            ")";

    /**
     * The profile table has no primary key and only TEXT columns, so the schema itself does not
     * limit it to one row. Many of its later columns reach older databases in steps 7, 8, 11, 12
     * and 13: the follower counts in 7, the group and rank counts in 8, the contact fields and
     * total_ongoing in 11, user_id in 12 and user_filled_json in 13.
     */
    private static final String createProfileDetailsSql = "CREATE TABLE IF NOT EXISTS mlearning_profile_details(" +
            "firstname TEXT," +
            "lastname TEXT," +
            "pecentile TEXT," +
            "user_id TEXT," +
            "points TEXT," +
            "user_rank TEXT," +
            "avg_per TEXT," +
            "cards_seen TEXT," +
            "question_ans TEXT," +
            "time_spent TEXT," +
            "sync TEXT," +
            "is_manager TEXT," +
            "reportees TEXT," +
            "picture TEXT," +
            "following_count TEXT," +
            "followers_count TEXT," +
            "star_rating_count TEXT," +
            "group_count TEXT," +
            "user_organization_rank TEXT," +
            "completed_course_count TEXT," +
            "ambition TEXT," +
            "expertise TEXT," +
            "location TEXT," +
            "email TEXT," +
            "mobile_no TEXT," +
            "user_filled_json TEXT," +
            totalOngoingColumn + " TEXT" +
            ")";

    /**
     * Public as well as reached through getInstance; a helper built here directly keeps whatever
     * Context it is given, including an Activity.
     */
    public PalmLeafDatabaseHelper(Context context) {
        // Opens palmLeaf.db at schema version 26 with the default cursor factory. On first open,
        // SQLiteOpenHelper calls onCreate for a new file or onUpgrade when the stored version is
        // lower. This number therefore has to equal the highest case handled in onUpgrade.
        super(context, "palmLeaf.db", null, 26);
        this.context = context;
    }

    /**
     * Because the method is synchronized and static, the check and the creation below run under
     * the class lock, and two threads cannot each build a helper.
     */
    public synchronized static PalmLeafDatabaseHelper getInstance(Context context){
        if(instance==null){
            // Wrapping the application context means the singleton does not hold on to whichever
            // Activity or Service happened to call first.
            instance = new PalmLeafDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs only when palmLeaf.db does not exist yet, inside the transaction SQLiteOpenHelper opens
     * for it, and builds every table in its current form. Each statement uses IF NOT EXISTS, so a
     * table that is already present is left as it is.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // table_learning_hours holds a course, module and item with start_time and end_time text,
        // and sync_status starting at 'F'. Upgrade step 4 repeats the same definition.
        String deletemlearning_c_lp_item_detailsQuery = "CREATE TABLE  IF NOT EXISTS table_learning_hours(" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "course_id TEXT, " +
                "course_code TEXT, " +
                "module_id TEXT, " +
                "lp_item_id TEXT, " +
                "sync_status TEXT DEFAULT 'F', "+
                "start_time TEXT, " +
                "end_time TEXT " +
                ")";
        db.execSQL(deletemlearning_c_lp_item_detailsQuery);

        // pid is the autoincrement key, while id_item_details and c_id default to 0. item_type,
        // title, path and time_req are NOT NULL without defaults, so an insert lacking any of them
        // fails. Only selected_option_points defaults to 1.
        String mlearning_c_lp_item_detailsQuery = "CREATE TABLE  IF NOT EXISTS mlearning_c_lp_item_details(" +
                "id_item_details INTEGER NOT NULL DEFAULT 0," +
                "c_id INTEGER NOT NULL DEFAULT 0," +
                "pid INTEGER PRIMARY KEY autoincrement," +
                "item_type TEXT NOT NULL," +
                "title TEXT NOT NULL," +
                "path TEXT NOT NULL," +
                "parent_item_id INTEGER NOT NULL DEFAULT 0," +
                "real_course_id INTEGER NOT NULL DEFAULT 0," +
                "time_req TEXT NOT NULL," +
                "card_type TEXT," +
                "threshold_value INTEGER NOT NULL DEFAULT 0," +
                "swipeable INTEGER NOT NULL DEFAULT 0," +
                "min_time INTEGER NOT NULL DEFAULT 0," +
                "selected_option_points INTEGER NOT NULL DEFAULT 1," +
                "points INTEGER NOT NULL DEFAULT 0," +
                "image_names TEXT," +
                "preAssessmentModule INTEGER NOT NULL DEFAULT 0," +
                "module_success_feedback TEXT NOT NULL DEFAULT ''," +
                "module_wrong_feedback TEXT NOT NULL DEFAULT ''" +
                ")";

        db.execSQL(mlearning_c_lp_item_detailsQuery);
        // status and path have no default and must be supplied; sync starts at 'F'. swipeable and
        // min_time are added to older databases by steps 4 and 19 with the same defaults.
        String mlearning_c_lp_item_viewQuery = "CREATE TABLE  IF NOT EXISTS mlearning_c_lp_item_view(" +
                "pid INTEGER PRIMARY KEY autoincrement," +
                "parent_item_id INTEGER NOT NULL DEFAULT 0," +
                "c_id INTEGER NOT NULL DEFAULT 0," +
                "lp_view_id INTEGER NOT NULL DEFAULT 0, " +
                "sync TEXT NOT NULL DEFAULT 'F'," +
                "lp_item_id INTEGER NOT NULL DEFAULT 0," +
                "points INTEGER NOT NULL DEFAULT 0 ," +
                "card_type TEXT," +
                "swipeable INTEGER NOT NULL DEFAULT 0 ," +
                "min_time INTEGER NOT NULL DEFAULT 0," +
                "completion_date TEXT," +
                "path TEXT NOT NULL," +
                "status TEXT NOT NULL " +
                ")";
        db.execSQL(mlearning_c_lp_item_viewQuery);
        // c_id is an INTEGER PRIMARY KEY here, so it aliases the rowid and the table holds at most
        // one view row per course; a second insert for the same c_id is rejected. Upgrade step 7
        // repeats this definition.
        String mlearning_c_lp_view = "CREATE TABLE  IF NOT EXISTS mlearning_c_lp_view(" +
                "c_id INTEGER PRIMARY KEY," +
                "id_view_id INTEGER NOT NULL DEFAULT 0, " +
                "view_count TEXT NOT NULL," +
                "last_item TEXT NOT NULL ," +
                "progress TEXT NOT NULL DEFAULT 0 ," +
                "review TEXT NOT NULL DEFAULT 'F'," +
                "reviewscreen TEXT NOT NULL DEFAULT 'F'," +
                "psync TEXT NOT NULL DEFAULT 'F'," +
                "feedclick TEXT NOT NULL DEFAULT 'F'," +
                "completedate TEXT," +
                "updated_data TEXT NOT NULL DEFAULT 'T'," +
                "sync TEXT NOT NULL" +
                ")";
        db.execSQL(mlearning_c_lp_view);
        // Notebook rows are keyed by pid. The notebook_course_code, notebook_vehicle_type and
        // notebook_course_title columns reach older databases in step 5 and are filled from
        // mlearning_course_display in step 6.
        String mlearning_c_notebook = "CREATE TABLE  IF NOT EXISTS mlearning_c_notebook(" +
                "pid INTEGER PRIMARY KEY autoincrement," +
                "c_id INTEGER NOT NULL DEFAULT 0," +
                "card_id INTEGER NOT NULL DEFAULT 0," +
                "notebook_id INTEGER NOT NULL DEFAULT 0, " +
                "card_title TEXT NOT NULL," +
                "notebook_moduleid INTEGER NOT NULL DEFAULT 0," +
                "sync TEXT NOT NULL DEFAULT 'F'," +
                "notebook_course_code TEXT," +
                "notebook_vehicle_type TEXT," +
                "notebook_course_title TEXT," +
                "description TEXT NOT NULL " +
                ")";
        db.execSQL(mlearning_c_notebook);
        // Bookmarks follow the notebook layout, with URL required. The bookmark_course_* columns
        // are added in step 5 and backfilled by fillBookmarkCourseDetails in step 6.
        String mlearning_c_c_book_mark = "CREATE TABLE  IF NOT EXISTS mlearning_course_bookmark(" +
                "c_id INTEGER NOT NULL DEFAULT 0," +
                "id INTEGER PRIMARY KEY autoincrement," +
                "card_id INTEGER NOT NULL DEFAULT 0," +
                "card_title TEXT NOT NULL, " +
                "bookmark_name TEXT NOT NULL," +
                "bookmark_moduleid INTEGER NOT NULL DEFAULT 0," +
                "sync TEXT NOT NULL DEFAULT 'F'," +
                "bookmark_course_code TEXT," +
                "bookmark_vehicle_type TEXT," +
                "bookmark_course_title TEXT," +
                "URL TEXT NOT NULL " +
                ")";
        db.execSQL(mlearning_c_c_book_mark);

        // Both dates are DATETIME NOT NULL with no default, so each access row must carry login
        // and logout times as well as a counter.
        String mlearning_track_e_course_access = "CREATE TABLE  IF NOT EXISTS mlearning_track_e_course_access(" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "c_id INTEGER NOT NULL DEFAULT 0," +
                "sync TEXT NOT NULL DEFAULT 'F'," +
                "login_course_date DATETIME NOT NULL," +
                " logout_course_date DATETIME NOT NULL," +
                "counter INTEGER NOT NULL " +
                ")";
        db.execSQL(mlearning_track_e_course_access);

        // card_no, card_count, date_time and status have no defaults and must be supplied;
        // below_threshold starts at 'F' and threshold_value at 0.
        String mlearning_lp_progress_details = "CREATE TABLE  IF NOT EXISTS mlearning_lp_progress_details(" +
                "pid INTEGER PRIMARY KEY autoincrement," +
                "c_id INTEGER NOT NULL DEFAULT 0," +
                "id INTEGER NOT NULL DEFAULT 0," +
                " card_no TEXT NOT NULL," +
                "card_count INTEGER NOT NULL ," +
                "progress INTEGER NOT NULL DEFAULT 0," +
                "sync TEXT NOT NULL DEFAULT 'F'," +
                "points INTEGER NOT NULL DEFAULT 0 ," +
                "date_time TEXT NOT NULL," +
                "below_threshold TEXT NOT NULL DEFAULT 'F'," +
                "threshold_value INTEGER NOT NULL DEFAULT 0," +
                "status TEXT NOT NULL " +
                ")";
        db.execSQL(mlearning_lp_progress_details);

        // This table is the lookup source for getVehicleType, getCourseTitle and getCourseCode. id
        // is the key, so c_id is not unique, and those getters keep the last matching row. Many
        // columns here reach older databases in steps 3, 17, 20, 21 and 23. course_type defaults
        // to 'ongoing' and isRandomizedQuestionsAllowed to 'N'.
        String course_display = "CREATE TABLE  IF NOT EXISTS mlearning_course_display(" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "type_of_course TEXT ," +
                "c_id INTEGER NOT NULL, " +
                "c_code TEXT ," +
                "course_title TEXT ," +
                "deadline TEXT," +
                "download_date TEXT ," +
                "complete_date_timespent TEXT," +
                "completed TEXT ," +
                "rating INTEGER DEFAULT 0," +
                "completed_on TEXT," +
                "users_completed_course INTEGER DEFAULT 0," +
                "total_user INTEGER DEFAULT 0," +
                "reviews INTEGER DEFAULT 0," +
                "course_image TEXT ," +
                "course_level_points TEXT ," +
                "course_image_full TEXT ," +
                "average TEXT," +
                "vehicle_icon TEXT , " +
                "vehicle_type TEXT , " +
                "course_progress_percentage TEXT," +
                "assessment_analytics TEXT ," +
                "module_analytics TEXT ," +
                "course_analytics TEXT," +
                "export_url TEXT , " +
                "course_zip_Size TEXT , " +
                "course_unzip_Size TEXT," +
                "level TEXT , " +
                "assignedTime TEXT," +
                "reviewed TEXT DEFAULT 'F'," +
                "course_type TEXT DEFAULT 'ongoing'," +
                "moreinfo TEXT," +
                "right_attempt_feedback TEXT," +
                "assessment_randomisation TEXT," +
                "isRandomizedQuestionsAllowed TEXT DEFAULT 'N'" +
                ")";

        db.execSQL(course_display);


        // Every column is NOT NULL, so an insert must supply all four values.
        String explore_topic_search = "CREATE TABLE  IF NOT EXISTS mlearning_explore_topic_search(" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "category_code TEXT NOT NULL, " +
                "category_name TEXT NOT NULL," +
                "topic_course_count TEXT NOT NULL," +
                "category_image TEXT NOT NULL " +
                ")";

        db.execSQL(explore_topic_search);

        // Same layout as the topic table, minus the course count, with all columns required.
        String explore_vehical_search = "CREATE TABLE  IF NOT EXISTS mlearning_explore_vehical_search(" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "category_code TEXT NOT NULL, " +
                "category_name TEXT NOT NULL," +
                "category_image TEXT NOT NULL " +
                ")";

        db.execSQL(explore_vehical_search);

        // There is no key column, so several settings rows can exist for one course_id. status
        // starts at 'F'.
        String flashcard_setting = "CREATE TABLE IF NOT EXISTS mlearning_flashcard_settings(" +
                "course_id INTEGER, " +
                "start_date TEXT, " +
                "start_time TEXT, " +
                "end_date TEXT, " +
                "exclusion_start_time TEXT," +
                "exclusion_end_time TEXT," +
                "end_time TEXT, " +
                "course_code TEXT, " +
                "course_name TEXT, " +
                "status TEXT NOT NULL DEFAULT 'F',"+
                "time_interval INTEGER "+
                ")";
        db.execSQL(flashcard_setting);

        // deviceos defaults to the literal 'Android' and sync to 'F'. quetion_no, answer and
        // datetime have no defaults.
        String mlearning_assesments_new = "CREATE TABLE  IF NOT EXISTS mlearning_assesments(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "c_id INTEGER NOT NULL DEFAULT 0," +
                "l_id INTEGER NOT NULL DEFAULT 0," +
                " card_id INTEGER NOT NULL DEFAULT 0, " +
                "quetion_no TEXT NOT NULL," +
                "answer TEXT NOT NULL ," +
                "sync TEXT NOT NULL DEFAULT 'F'," +
                "datetime TEXT NOT NULL  ," +
                "deviceos TEXT NOT NULL DEFAULT 'Android'" +
                ")";
        db.execSQL(mlearning_assesments_new);

        // Every column except screen_title is NOT NULL, and only sync has a default.
        String mlearning_feedback_details = "CREATE TABLE  IF NOT EXISTS mlearning_feedback_details(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "screen_title TEXT  ," +
                "picture_uri TEXT NOT NULL, " +
                "name TEXT NOT NULL," +
                "feedbackId TEXT NOT NULL," +
                "feedback TEXT NOT NULL," +
                "date TEXT NOT NULL," +
                "sync TEXT NOT NULL DEFAULT 'F', " +
                "comments_count TEXT NOT NULL  " +
                ")";
        db.execSQL(mlearning_feedback_details);

        // notification_id is NOT NULL UNIQUE. Under SQLite's default conflict handling, inserting
        // a notification whose id is already stored is rejected unless the caller chooses another
        // conflict strategy.
        String mlearning_notification_detailsQuery = "CREATE TABLE  IF NOT EXISTS mlearning_notification_details(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "Sessions TEXT  ," +
                "notification_type TEXT  ," +
                "course_code TEXT , " +
                "course_duration TEXT ," +
                "course_id TEXT," +
                "course_url TEXT ," +
                "created_on DATETIME ," +
                "image_url TEXT ," +
                "message TEXT ," +
                "no_of_modules TEXT ," +
                "phone TEXT ," +
                "role TEXT ," +
                "status TEXT ," +
                "title TEXT ," +
                "Trainer TEXT ," +
                "updated_on TEXT ," +
                "vehicletype TEXT ," +
                "course_type TEXT ," +
                "user_image TEXT ," +
                "user_name TEXT ," +
                "created_by TEXT ," +
                "notification_terrafic TEXT DEFAULT 'F'," +
                "admin_announcement TEXT ," +
                "notification_id TEXT NOT NULL UNIQUE " +
                ")";


        db.execSQL(mlearning_notification_detailsQuery);

        // Category rows keyed by p_id, with only nullable text columns.
        String mlearning_explorer_details = "CREATE TABLE  IF NOT EXISTS mlearning_explorer_details(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "category_name TEXT  ," +
                "category_image TEXT , " +
                "category_code TEXT " +
                ")";


        db.execSQL(mlearning_explorer_details);


        // The review_count column comes from reviewCountColumn and is added to older databases in
        // step 12; time and level arrive in step 17.
        String mlearning_assigned_details = "CREATE TABLE  IF NOT EXISTS mlearning_assigned_details(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "title TEXT  ," +
                "code TEXT , " +
                "course_image TEXT , " +
                "course_id TEXT , " +
                "coursetype TEXT , " +
                "course_average TEXT , " +
                "time TEXT , " +
                "level TEXT , " +
                "course_users TEXT , " +
                "vehicle_icon TEXT , " +
                "vehicle_type TEXT , "+
                reviewCountColumn + " TEXT , " +
                "Expiry_date TEXT  " +
                ")";


        db.execSQL(mlearning_assigned_details);


        // download defaults to 'F'; the other columns are nullable text.
        String mlearning_recomended_details = "CREATE TABLE  IF NOT EXISTS mlearning_recomended_details(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "title TEXT  ," +
                "code TEXT , " +
                "course_image TEXT , " +
                "course_id TEXT , " +
                "coursetype TEXT , " +
                "average TEXT , " +
                "download TEXT NOT NULL DEFAULT 'F',"+
                "Expiry_date TEXT , "+
                "total_group TEXT  " +
                ")";


        db.execSQL(mlearning_recomended_details);

        // sync starts at 'F'. On older databases, the date column is rewritten by the timezone
        // shift in step 16.
        String mlearning_course_review = "CREATE TABLE  IF NOT EXISTS mlearning_course_review(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "image TEXT  ," +
                "name TEXT , " +
                "date TEXT , " +
                "content TEXT , " +
                "deletereview TEXT , " +
                "reviewid TEXT , " +
                "rating TEXT , " +
                "addedvalue TEXT , " +
                "methodology TEXT , "+
                "maintained_enga TEXT , " +
                "content_quality TEXT , " +
                "sync TEXT NOT NULL DEFAULT 'F', "+
                "coursecode TEXT  " +
                ")";


        db.execSQL(mlearning_course_review);

        // Only the ids default to 0; question number, answer and marks may be null.
        String mlearning_assesment_answer = "CREATE TABLE  IF NOT EXISTS mlearning_assesment_answer(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "c_id INTEGER NOT NULL DEFAULT 0," +
                "l_id INTEGER NOT NULL DEFAULT 0," +
                " card_id INTEGER NOT NULL DEFAULT 0, " +
                "quetion_no TEXT," +
                "answer TEXT  ," +
                "marks TEXT " +
                ")";
        db.execSQL(mlearning_assesment_answer);

        // c_id is the primary key, so each course has one row here; date is NOT NULL without a
        // default. vehicle_type is added in step 5 and then filled in step 6 by
        // fillCompletedVehicleType.
        String mlearning_completed_course_profile = "CREATE TABLE  IF NOT EXISTS mlearning_completed_course_profile(" +
                "c_id INTEGER PRIMARY KEY NOT NULL DEFAULT 0,"+
                "course_code TEXT,"+
                "course_title TEXT," +
                "points_earned TEXT,"+
                "course_image TEXT,"+
                "course_image_full TEXT,"+
                "completed_course_feedback_exist TEXT," +
                "vehicle_type TEXT, " +
                "progress INTEGER NOT NULL DEFAULT 0, "+
                "snippet_status TEXT DEFAULT 'F',"+
                "date TEXT NOT NULL"+
                ")";
        db.execSQL(mlearning_completed_course_profile);


        // Uses the shared constant, so the profile table's layout is defined in one place.
        db.execSQL(createProfileDetailsSql);


        // One row per card, with up to six options (each with a score and feedback), the selected
        // option, the answer counts and their percentages. sync starts at 'F'. On older databases,
        // step 9 resets sync on every row and step 16 shifts the datetime column.
        String mlearning_assesments_new_mlearning_assesments_new_Table = "CREATE TABLE  IF NOT EXISTS mlearning_assesments_new(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "course_id INTEGER NOT NULL DEFAULT 0," +
                "module_id INTEGER NOT NULL DEFAULT 0," +
                " card_id INTEGER NOT NULL DEFAULT 0, " +
                "answer_type TEXT ," +
                "option_one TEXT ," +
                "score_one TEXT ," +
                "one_feedback TEXT ," +
                "option_two TEXT ," +
                "score_two TEXT ," +
                "two_feedback TEXT ," +
                "option_three TEXT ," +
                "score_three TEXT ," +
                "three_feedback TEXT ," +
                "option_four TEXT ," +
                "score_four TEXT ," +
                "four_feedback TEXT ," +
                "option_five TEXT ," +
                "score_five TEXT ," +
                "five_feedback TEXT ," +
                "option_six TEXT ," +
                "score_six TEXT ," +
                "six_feedback TEXT ," +
                "selectedoption TEXT ," +
                "currect_answer TEXT ," +
                "selectedscore TEXT ," +
                "right_count TEXT ," +
                "wrong_count_percentage INTEGER ," +
                "right_count_percentage INTEGER ," +
                "wrong_count TEXT ," +
                "question TEXT ," +
                "description TEXT ," +
                "assesment_type TEXT ," +
                "assessment_score_type TEXT ," +
                "status TEXT NOT NULL DEFAULT 'F',"+
                "option_count TEXT ," +
                "partial_correct_feedback TEXT ," +
                "correct_feedback TEXT ," +
                "wrong_feedback TEXT ,"+
                "options_two_image_size TEXT ,"+
                "sync TEXT NOT NULL DEFAULT 'F',"+
                "datetime TEXT "+
                "  )";
        db.execSQL(mlearning_assesments_new_mlearning_assesments_new_Table);

        // courseId and courseTitle are required, and course_type defaults to 'other'.
        // courseKeyword and level reach older databases in steps 14 and 17.
        String mlearning_explore_browse_search = "CREATE TABLE  IF NOT EXISTS mlearning_explore_browse_search(" +
                "pid INTEGER PRIMARY KEY autoincrement," +
                "courseId TEXT NOT NULL ,"+
                "courseTitle TEXT NOT NULL ,"+
                "courseCode TEXT , "+
                "courseRating TEXT ," +
                "searchTopic TEXT," +
                "courseUsers TEXT ,"+
                "browseDiffDate DATETIME ,"+
                "expiryDate TEXT ,"+
                "course_type TEXT DEFAULT 'other'," +
                "topic_name TEXT ,"+
                "level TEXT ,"+
                "courseKeyword TEXT ,"+
                "courseVehicle TEXT )";


        db.execSQL(mlearning_explore_browse_search);


        // There is no key column; the ranks default to 0 and analytics_status to 'F'.
        String mlearning_analytics = "CREATE TABLE  IF NOT EXISTS mlearning_analytics(" +
                "group_rank INTEGER NOT NULL DEFAULT 0," +
                "download_date TEXT," +
                "analytics_status TEXT NOT NULL DEFAULT 'F',"+
                "course_id INTEGER NOT NULL DEFAULT 0," +
                "office_rank INTEGER NOT NULL DEFAULT 0 " +
                ")";

        db.execSQL(mlearning_analytics);


        String mlearning_course_points_profile = "CREATE TABLE  IF NOT EXISTS mlearning_course_points_profile(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "course_id INTEGER NOT NULL DEFAULT 0," +
                "course_code TEXT,"+
                "course_name TEXT,"+
                "points TEXT," +
                "course_image TEXT " +
                ")";
        db.execSQL(mlearning_course_points_profile);


        String mlearning_assesments_mark_secured = "CREATE TABLE  IF NOT EXISTS mlearning_assesments_mark_secured(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "c_id INTEGER NOT NULL DEFAULT 0," +
                "l_id INTEGER NOT NULL DEFAULT 0," +
                " mark_secured TEXT, " +
                "option_selected TEXT " +
                ")";
        db.execSQL(mlearning_assesments_mark_secured);


        // Every id, rating, feedback and date column is NOT NULL. sync is nullable with no default
        // and was added to older databases in step 10. Step 16 shifts createdDate and updatedDate.
        String mlearning_card_feedback = "CREATE TABLE IF NOT EXISTS mlearning_card_feedback(" +
                "pid INTEGER PRIMARY KEY autoincrement," +
                "courseId INTEGER NOT NULL," +
                "moduleId INTEGER NOT NULL," +
                "cardId INTEGER NOT NULL," +
                "designRating INTEGER NOT NULL," +
                "contentRating INTEGER NOT NULL," +
                "feedback TEXT NOT NULL," +
                "createdDate TEXT NOT NULL," +
                "updatedDate TEXT NOT NULL," +
                "sync TEXT "+
                ")";
        db.execSQL(mlearning_card_feedback);


        String mlearning_featureslist = "CREATE TABLE  IF NOT EXISTS mlearning_featureslist(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "position INTEGER, " +
                "code TEXT " +
                ")";
        db.execSQL(mlearning_featureslist);


        String mlearning_featureslist_code = "CREATE TABLE  IF NOT EXISTS mlearning_featureslist_code(" +
                "p_id INTEGER PRIMARY KEY autoincrement," +
                "code TEXT " +
                ")";
        db.execSQL(mlearning_featureslist_code);



        // There is no key or constraint, so repeated question and answer pairs are all kept.
        String mlearning_faq= "CREATE TABLE  IF NOT EXISTS mlearning_faq(" +
                "faq_ques TEXT,"+
                "faq_ans TEXT )";
        db.execSQL(mlearning_faq);

        // There is no key column, and snooze is stored as INTEGER; status starts at 'F'.
        String snippet_settings_Table = "CREATE TABLE IF NOT EXISTS snippet_settings(" +
                "course_id INTEGER, " +
                "start_date TEXT, " +
                "end_date TEXT, " +
                "course_code TEXT, " +
                "course_name TEXT, " +
                "start_time TEXT, " +
                "end_time TEXT, " +
                "snooze INTEGER,"+
                "status TEXT NOT NULL DEFAULT 'F'"+
                ")";
        db.execSQL(snippet_settings_Table);

        // tracking_status and status both start at 'F'.
        String tracking_settings_Table = "CREATE TABLE IF NOT EXISTS tracking_settings(" +
                "course_id INTEGER, " +
                "exclusion_start_time TEXT," +
                "exclusion_end_time TEXT," +
                "course_code TEXT, " +
                "course_name TEXT, " +
                "tracking_status TEXT DEFAULT 'F', " +
                "snooze INTEGER,"+
                "status TEXT NOT NULL DEFAULT 'F'"+
                ")";
        db.execSQL(tracking_settings_Table);

        // These two statements run the constants declared at the top, whose update_type and
        // review_count names come from the shared fields.
        db.execSQL(createTrendingCoursesSql);

        db.execSQL(createPeerUpdatesSql);

        // course_id is required; snippet_call_status and status_snippet start at 'F'. start_date
        // through snooze reach older databases in step 8.
        String snippet_registration_Table = "CREATE TABLE IF NOT EXISTS snippet_registration(" +
                "course_id INTEGER NOT NULL," +
                "course_code TEXT," +
                "course_title TEXT," +
                "expire_date TEXT," +
                "snippet_registered_date TEXT," +
                "snippet_offer_head TEXT," +
                "snippet_offer_details TEXT," +
                "snippet_objective_head TEXT," +
                "snippet_objective_details TEXT," +
                "snippet_tips_head TEXT," +
                "snippet_tips_details TEXT," +
                "snippet_perday TEXT," +
                "snippet_call_status TEXT DEFAULT 'F'," +
                "status_snippet TEXT DEFAULT 'F',"+
                "rating TEXT,"+
                "start_date TEXT, " +
                "end_date TEXT, " +
                "start_time TEXT, " +
                "end_time TEXT, " +
                "snooze INTEGER, "+
                "people TEXT "+
                ")";
        db.execSQL(snippet_registration_Table);

        // snippet_like starts at 'F'; keywords is added to older databases in step 21.
        String snippet_details_Table = "CREATE TABLE IF NOT EXISTS snippet_details(" +
                "course_id INTEGER NOT NULL," +
                "course_code TEXT," +
                "course_title TEXT," +
                "snippet_path TEXT," +
                "register TEXT," +
                "orderId TEXT," +
                "zip_file_size TEXT," +
                "unzip_file_size TEXT," +
                "details_id TEXT," +
                "snippet_like TEXT NOT NULL DEFAULT 'F',"+
                "time_stamp TEXT,"+
                "keywords TEXT"+
                ")";
        db.execSQL(snippet_details_Table);

        String analytics_peer_details = "CREATE TABLE  IF NOT EXISTS mlearning_analytics_peer_details(" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "c_id TEXT," +
                "peer_name TEXT," +
                "peer_points TEXT," +
                "peer_time TEXT," +
                "user_id TEXT " +
                ")";
        db.execSQL( analytics_peer_details);


        String analytics_new_details = "CREATE TABLE  IF NOT EXISTS mlearning_analytics_new_details(" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "c_id TEXT," +
                "group_points TEXT," +
                "group_time TEXT," +
                "max_points TEXT," +
                "max_time TEXT," +
                "org_points TEXT," +
                "groupassign TEXT," +
                "org_time TEXT " +
                ")";
        db.execSQL( analytics_new_details);

        String engagement_details = "CREATE TABLE  IF NOT EXISTS enguagement_info(" +
                "enguagement_id INTEGER," +
                "enguagement_title TEXT," +
                "engagement_date TEXT," +
                "enguagement_zipsize TEXT," +
                "enguagement_unzipsize TEXT," +
                "enguagement_info TEXT," +
                "enguagement_link TEXT " +
                ")";
        db.execSQL( engagement_details);

        // c_id and points are required. threshold defaults to the text '0', and below_threshold
        // and sync default to 'F'.
        String mlearning_game_details = "CREATE TABLE  IF NOT EXISTS game_details(" +
                "pid INTEGER PRIMARY KEY autoincrement," +
                "c_id TEXT NOT NULL ," +
                "points TEXT NOT NULL ,"+
                "status TEXT , "+
                "threshold TEXT DEFAULT '0', " +
                "below_threshold TEXT DEFAULT 'F', " +
                "sync TEXT DEFAULT 'F'" +
                ")";
        db.execSQL( mlearning_game_details);



        // c_id is the primary key and every other column is NOT NULL, so an insert must carry all
        // of them.
        String mlearning_avb_details = "CREATE TABLE IF NOT EXISTS mlearning_avb_details(" +
                "c_id INTEGER PRIMARY KEY,"+
                "c_code TEXT NOT NULL," +
                "avb_vehicle_type TEXT NOT NULL," +
                "avb_title TEXT NOT NULL ," +
                "avb_author TEXT NOT NULL ,"+
                "avb_price TEXT NOT NULL ,"+
                "avb_desc TEXT NOT NULL ," +
                "avb_file_name TEXT NOT NULL ," +
                "avb_format_type TEXT NOT NULL " +
                ")";
        db.execSQL(mlearning_avb_details);


        // The composite UNIQUE with ON CONFLICT REPLACE means that writing a status for an
        // existing course, module and card triple deletes the old row and stores the new one. The
        // table therefore keeps at most one status per card. Step 15 runs the same statement.
        db.execSQL("CREATE TABLE  IF NOT EXISTS flash_card_status(course_id TEXT NOT NULL, module_id TEXT NOT NULL,card_id TEXT NOT NULL,card_status TEXT NOT NULL,flash_date TEXT NOT NULL, UNIQUE (course_id, module_id, card_id) ON CONFLICT REPLACE)");


        // city_master and infotainment are also created by step 25, with the same definitions.
        String mlearning_city_master = "CREATE TABLE IF NOT EXISTS city_master(" +
                "id TEXT ," +
                "city TEXT ," +
                "country TEXT ," +
                "region TEXT "+
                ")";
        db.execSQL(mlearning_city_master);


        // details_id is a TEXT PRIMARY KEY, so each details id is stored once. Step 26 adds
        // display_date to older tables that lack it.
        String mlearning_infotainment = "CREATE TABLE IF NOT EXISTS infotainment(" +
                "course_type TEXT, " +
                "switch TEXT ," +
                "course_id TEXT ," +
                "course_code TEXT ," +
                "course_title TEXT ," +
                "details_id TEXT PRIMARY KEY ," +
                "document_name TEXT ," +
                "display_order TEXT ," +
                "zip_file_size TEXT ," +
                "unzip_file_size TEXT ," +
                "download_url TEXT ," +
                "message TEXT ," +
                "secretKey TEXT ," +
                "no_pull TEXT ," +
                "isShown TEXT ,"+
                "display_date DATE "+

                ")";
        db.execSQL(mlearning_infotainment);

        // One certificate row per course_id, with link_url required; step 24 repeats this
        // definition.
        String mlearning_certificate = "CREATE TABLE  IF NOT EXISTS mlearning_course_certificate(" +
                "course_id TEXT PRIMARY KEY ," +
                "title TEXT," +
                "link_url TEXT NOT NULL "+
                ")";
        db.execSQL(mlearning_certificate);
    }

    /**
     * Called by SQLiteOpenHelper when the stored version is below the constructor's version. Each
     * version from oldVersion+1 up to newVersion is handled in turn. For example, a database at 22
     * opened at 26 runs cases 23, 24, 25 and 26 in that order, and versions with no case do
     * nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stepping one version at a time lets each case assume that all earlier cases have already
        // run. A new schema change belongs in the next case number.
        for (int i = oldVersion+1; i <=newVersion; i++) {
            switch (i) {
                // Step 3 adds six analytics and package-size columns. ADD COLUMN fails when the
                // column exists, and this case has no catch, so such a failure propagates out of
                // the open call and SQLiteOpenHelper's upgrade transaction rolls back.
                case 3:
                    db.execSQL("ALTER TABLE mlearning_course_display ADD COLUMN assessment_analytics TEXT ");
                    db.execSQL("ALTER TABLE mlearning_course_display ADD COLUMN module_analytics TEXT ");
                    db.execSQL("ALTER TABLE mlearning_course_display ADD COLUMN course_analytics TEXT ");
                    db.execSQL("ALTER TABLE mlearning_course_display ADD COLUMN export_url TEXT ");
                    db.execSQL("ALTER TABLE mlearning_course_display ADD COLUMN course_zip_Size TEXT ");
                    db.execSQL("ALTER TABLE mlearning_course_display ADD COLUMN course_unzip_Size TEXT ");
                    break;
                // Step 4 adds swipeable to both item tables and creates the learning-hours table
                // with IF NOT EXISTS.
                case 4:
                    db.execSQL("ALTER TABLE mlearning_c_lp_item_details ADD COLUMN swipeable INTEGER NOT NULL DEFAULT 0 ");
                    db.execSQL("ALTER TABLE mlearning_c_lp_item_view ADD COLUMN swipeable INTEGER NOT NULL DEFAULT 0 ");
                    db.execSQL("CREATE TABLE  IF NOT EXISTS table_learning_hours(" +
                            "id INTEGER PRIMARY KEY autoincrement," +
                            "course_id TEXT, " +
                            "course_code TEXT, " +
                            "module_id TEXT, " +
                            "lp_item_id TEXT, " +
                            "sync_status TEXT DEFAULT 'F', "+
                            "start_time TEXT, " +
                            "end_time TEXT " +
                            ")");
                    break;
                // Step 5 adds the empty course detail columns that step 6 fills. The order matters
                // because the fill methods write into exactly these columns.
                case 5:
                    db.execSQL("ALTER TABLE mlearning_completed_course_profile ADD COLUMN vehicle_type TEXT ");
                    db.execSQL("ALTER TABLE mlearning_course_bookmark ADD COLUMN bookmark_course_code TEXT ");
                    db.execSQL("ALTER TABLE mlearning_course_bookmark ADD COLUMN bookmark_vehicle_type TEXT ");
                    db.execSQL("ALTER TABLE mlearning_course_bookmark ADD COLUMN bookmark_course_title TEXT ");
                    db.execSQL("ALTER TABLE mlearning_c_notebook ADD COLUMN notebook_course_code TEXT ");
                    db.execSQL("ALTER TABLE mlearning_c_notebook ADD COLUMN notebook_vehicle_type TEXT ");
                    db.execSQL("ALTER TABLE mlearning_c_notebook ADD COLUMN notebook_course_title TEXT ");
                    break;
                // Step 6 copies vehicle type, code and title from mlearning_course_display. Each
                // fill method catches SQLException itself, so a failure in one does not stop the
                // other two.
                case 6:
                    fillCompletedVehicleType(db);
                    fillBookmarkCourseDetails(db);
                    fillNotebookCourseDetails(db);
                    break;
                case 7:
                    // Copy the existing lp view rows, clear the table and write them back.
                    List<ProfileSummary> data = getLpViews(db);
                    // getLpViews must run before this delete, because insertLpViews restores the
                    // rows only from that in-memory list.
                    db.delete("mlearning_c_lp_view", null, null);
                    db.execSQL("CREATE TABLE  IF NOT EXISTS mlearning_c_lp_view(" +
                            "c_id INTEGER PRIMARY KEY," +
                            "id_view_id INTEGER NOT NULL DEFAULT 0, " +
                            "view_count TEXT NOT NULL," +
                            "last_item TEXT NOT NULL ," +
                            "progress TEXT NOT NULL DEFAULT 0 ," +
                            "review TEXT NOT NULL DEFAULT 'F'," +
                            "reviewscreen TEXT NOT NULL DEFAULT 'F'," +
                            "psync TEXT NOT NULL DEFAULT 'F'," +
                            "feedclick TEXT NOT NULL DEFAULT 'F'," +
                            "completedate TEXT," +
                            "updated_data TEXT NOT NULL DEFAULT 'T'," +
                            "sync TEXT NOT NULL" +
                            ")");
                    // Reinserts the saved rows; see insertLpViews for which columns come back and
                    // which take defaults.
                    insertLpViews(data, db);
                    // The same step adds three profile counters and the peer link image path.
                    db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN following_count TEXT ");
                    db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN followers_count TEXT ");
                    db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN star_rating_count TEXT ");
                    db.execSQL("ALTER TABLE peer_updates ADD COLUMN peer_link_image_path TEXT");
                    break;
                // Step 8 adds three profile counts and the schedule columns of
                // snippet_registration.
                case 8:
                    db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN completed_course_count TEXT ");
                    db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN group_count TEXT ");
                    db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN user_organization_rank TEXT ");

                    db.execSQL("ALTER TABLE snippet_registration ADD COLUMN start_date TEXT ");
                    db.execSQL("ALTER TABLE snippet_registration ADD COLUMN end_date TEXT ");
                    db.execSQL("ALTER TABLE snippet_registration ADD COLUMN start_time TEXT ");
                    db.execSQL("ALTER TABLE snippet_registration ADD COLUMN end_time TEXT ");
                    db.execSQL("ALTER TABLE snippet_registration ADD COLUMN snooze TEXT ");
                    break;
                // Step 9 sets sync to 'F' on every stored assessment row, and only then starts
                // SynchronizeDataService through the helper's context.
                case 9:
                    db.execSQL("UPDATE mlearning_assesments_new  SET sync = 'F'");
                    Intent syncIntent = new Intent(context, SynchronizeDataService.class);
                    context.startService(syncIntent);
                    break;
                // Because updated_data is added with default 'T', rows already in
                // mlearning_c_lp_view read 'T' afterwards.
                case 10:
                    db.execSQL("ALTER TABLE mlearning_c_lp_view ADD COLUMN updated_data TEXT NOT NULL DEFAULT 'T' ");
                    db.execSQL("ALTER TABLE mlearning_card_feedback ADD COLUMN sync TEXT ");
                    db.execSQL("ALTER TABLE mlearning_completed_course_profile ADD COLUMN completed_course_feedback_exist TEXT ");
                    break;
                // Step 11 first raises the major-update preference flag, then runs each change in
                // its own try. SQLite errors arrive as SQLiteException, a subclass of
                // SQLException, so a column that already exists or a missing table only prints a
                // stack trace and the remaining statements still run.
                case 11:
                    AppPreferences.setMajorUpdate(MlearningApplication.getAppContext(), true);
                    try {
                        db.execSQL("ALTER TABLE mlearning_explore_topic_search ADD COLUMN topic_course_count TEXT");
                    } catch (SQLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    try {
                        db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN ambition TEXT    ");
                    } catch (SQLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    try {
                        db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN expertise TEXT   ");
                    } catch (SQLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    try {
                        db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN location TEXT   ");
                    } catch (SQLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    try {
                        db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN email TEXT    ");
                    } catch (SQLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    try {
                        db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN mobile_no TEXT  ");
                    } catch (SQLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    try {
                        db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN " + totalOngoingColumn + " TEXT  ");
                    } catch (SQLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // DROP TABLE without IF EXISTS throws when the table is absent, and the catch
                    // absorbs that.
                    try {
                        db.execSQL("DROP TABLE mlearning_profile_update");
                    } catch (SQLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    try {
                        db.execSQL("ALTER TABLE trending_courses ADD COLUMN " + updateTypeColumn + " TEXT");
                    } catch (SQLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    try {
                        db.execSQL("ALTER TABLE peer_updates ADD COLUMN " + updateTypeColumn + " TEXT");
                    } catch (SQLException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                // Step 12 adds review_count to the assigned and trending tables and user_id to the
                // profile table, without any catch.
                case 12:
                    db.execSQL("ALTER TABLE mlearning_assigned_details ADD COLUMN " + reviewCountColumn + " TEXT ");
                    db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN user_id TEXT ");
                    db.execSQL("ALTER TABLE trending_courses ADD COLUMN " + reviewCountColumn + " TEXT ");
                    break;
                case 13:
                    db.execSQL("ALTER TABLE mlearning_profile_details ADD COLUMN user_filled_json TEXT ");
                    break;
                case 14:
                    db.execSQL("ALTER TABLE mlearning_explore_browse_search ADD COLUMN courseKeyword TEXT ");
                    break;
                // Step 15 creates the flash card status table with the same statement onCreate
                // uses.
                case 15:
                    db.execSQL("CREATE TABLE  IF NOT EXISTS flash_card_status(course_id TEXT NOT NULL, module_id TEXT NOT NULL,card_id TEXT NOT NULL,card_status TEXT NOT NULL,flash_date TEXT NOT NULL, UNIQUE (course_id, module_id, card_id) ON CONFLICT REPLACE)");
                    break;
                case 16:
                    // Shift the stored dates by the timezone offset.
                    try {
                        // If getTimezoneOffsetMinutes returns 330, the modifier is '330 minutes',
                        // and datetime(x, '330 minutes') moves a stored 10:00:00 to 15:30:00,
                        // rolling into the next day when needed. NULL dates stay NULL.
                        timeOffsetText = AppHelper.getTimezoneOffsetMinutes() + " minutes";
                        timeOffsetValue = String.valueOf(AppHelper.getTimezoneOffsetMillis());
                        // Each UPDATE applies the same shift to one date column. A single try
                        // covers them all, so a failure at any statement skips the rest of this
                        // step, including the sync_status ALTER, while later versions still run.
                        db.execSQL("update mlearning_c_lp_view set completedate = datetime(completedate,'" + timeOffsetText + "')");
                        db.execSQL("update mlearning_c_lp_item_view set completion_date = datetime(completion_date,'" + timeOffsetText + "')");
                        db.execSQL("update mlearning_card_feedback set createdDate = datetime(createdDate,'" + timeOffsetText + "')");
                        db.execSQL("update mlearning_card_feedback set updatedDate = datetime(updatedDate,'" + timeOffsetText + "')");
                        db.execSQL("update mlearning_assesments_new set datetime = datetime(datetime,'" + timeOffsetText + "')");
                        db.execSQL("update mlearning_course_review set date = datetime(date,'" + timeOffsetText + "')");
                        // On tables that already have sync_status, the duplicate-column error ends
                        // in the catch below.
                        db.execSQL("ALTER TABLE table_learning_hours ADD COLUMN sync_status TEXT DEFAULT 'F'");
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                // Step 17 adds level and assignedTime to course display, and time and level to the
                // assigned and browse tables.
                case 17:
                    db.execSQL("ALTER TABLE mlearning_course_display ADD COLUMN level TEXT ");
                    db.execSQL("ALTER TABLE mlearning_course_display ADD COLUMN assignedTime TEXT ");

                    db.execSQL("ALTER TABLE mlearning_assigned_details ADD COLUMN time TEXT ");
                    db.execSQL("ALTER TABLE mlearning_assigned_details ADD COLUMN level TEXT ");
                    db.execSQL("ALTER TABLE mlearning_explore_browse_search ADD COLUMN level TEXT ");
                    break;
                // Step 18 makes no schema change; it only asks AppHelper to cancel the tracking
                // alarm using the stored context.
                case 18:
                    AppHelper.cancelTrackingAlarm(context);
                    break;

                case 19:
                    // SQLite needs a non-null default to add a NOT NULL column, so existing item
                    // rows read min_time as 0.
                    db.execSQL("ALTER TABLE mlearning_c_lp_item_details ADD COLUMN min_time INTEGER NOT NULL DEFAULT 0 ");
                    db.execSQL("ALTER TABLE mlearning_c_lp_item_view ADD COLUMN min_time INTEGER NOT NULL DEFAULT 0 ");
                    break;

                case 20:
                    // Step 20 adds right_attempt_feedback to course display.
                    db.execSQL("ALTER TABLE mlearning_course_display ADD COLUMN right_attempt_feedback TEXT ");
                    break;
                case 21:
                    // Step 21 adds snippet keywords and the assessment_randomisation column.
                    db.execSQL("ALTER TABLE snippet_details ADD COLUMN keywords TEXT ");
                    db.execSQL("ALTER TABLE mlearning_course_display ADD COLUMN assessment_randomisation TEXT ");
                    break;
                case 22:
                    // As in step 19, these NOT NULL columns carry defaults, so existing rows read
                    // 0 and an empty string.
                    db.execSQL("ALTER TABLE mlearning_c_lp_item_details ADD COLUMN preAssessmentModule INTEGER NOT NULL DEFAULT 0 ");
                    db.execSQL("ALTER TABLE mlearning_c_lp_item_details ADD COLUMN module_success_feedback TEXT NOT NULL DEFAULT '' ");
                    db.execSQL("ALTER TABLE mlearning_c_lp_item_details ADD COLUMN module_wrong_feedback TEXT NOT NULL DEFAULT '' ");
                    break;
                case 23:
                    // Step 23: existing course rows read 'N' for isRandomizedQuestionsAllowed.
                    db.execSQL(" ALTER TABLE mlearning_course_display ADD COLUMN isRandomizedQuestionsAllowed TEXT DEFAULT 'N' ");
                    break;

                case 24:
                    // Step 24 creates the certificate table, matching onCreate.
                    db.execSQL("CREATE TABLE  IF NOT EXISTS mlearning_course_certificate(" +
                            "course_id TEXT PRIMARY KEY ," +
                            "title TEXT," +
                            "link_url TEXT NOT NULL " +
                            ")");
                    break;

                case 25:
                    // Step 25 creates city_master and infotainment with IF NOT EXISTS. The
                    // infotainment created here already includes display_date.
                    String mlearning_city_master = "CREATE TABLE IF NOT EXISTS city_master(" +
                            "id TEXT ," +
                            "city TEXT ," +
                            "country TEXT ," +
                            "region TEXT "+
                    ")";
                    db.execSQL(mlearning_city_master);

                    String mlearning_infotainment = "CREATE TABLE IF NOT EXISTS infotainment(" +
                            "course_type TEXT, " +
                            "switch TEXT ," +
                            "course_id TEXT ," +
                            "course_code TEXT ," +
                            "course_title TEXT ," +
                            "details_id TEXT PRIMARY KEY ," +
                            "document_name TEXT ," +
                            "display_order TEXT ," +
                            "zip_file_size TEXT ," +
                            "unzip_file_size TEXT ," +
                            "download_url TEXT ," +
                            "message TEXT ," +
                            "secretKey TEXT ," +
                            "no_pull TEXT ," +
                            "isShown TEXT ,"+
                            "display_date DATE "+
                            ")";
                    db.execSQL(mlearning_infotainment);
                    break;
                case 26:
                    try {
                        // Step 26 adds display_date only when columnExists reports it missing.
                        // Databases that got infotainment through step 25 or onCreate already have
                        // the column, and a second ADD COLUMN would fail.
                        if (!columnExists(db, "infotainment", "display_date")) {
                            db.execSQL(" ALTER TABLE infotainment ADD COLUMN display_date DATE");
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;

            }
        }

    }

    public boolean columnExists(SQLiteDatabase db, String table, String column) {
        boolean columnExists = false;
        try {
            String query = "PRAGMA table_info(" + table + ")";
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            do {
                String columnName = cursor.getString(1);
                if (columnName.equals(column))
                    columnExists = true;
            }
            while (cursor.moveToNext());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return columnExists;
    }

    /**
     * Step-6 helper. It collects every c_id from mlearning_completed_course_profile, then, inside
     * one transaction, looks up each course's vehicle_type in mlearning_course_display and writes
     * it back. Courses with no display row or a NULL vehicle type are skipped and keep an empty
     * column. An empty profile table commits an empty transaction.
     */
    public void fillCompletedVehicleType(SQLiteDatabase db) {
        try {
            // The id list is gathered before beginTransaction, so the loop works on a fixed list
            // while updating.
            ArrayList<String> courseIds = getCompletedCourseIds(db);
            db.beginTransaction();
            for (int i = 0; i < courseIds.size(); i++) {
                String courseId = courseIds.get(i);
                ContentValues initialValues = new ContentValues();
                String vehicleType = getVehicleType(db, courseId);
                if (vehicleType != null) {
                    initialValues.put("vehicle_type", vehicleType);
                    // c_id is compared with a quoted string. Because the column has integer
                    // affinity, SQLite converts '12' to 12 before comparing, so the row for course
                    // 12 matches. The row count is only logged.
                    int rows = db.update("mlearning_completed_course_profile", initialValues, "c_id = '" + courseId + "'", null);
                    Log.i("completed inserted", "" + rows);
                }
            }
            // Marking success before endTransaction commits all the updates together; without it,
            // endTransaction would roll them back.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Follows the same pattern as fillCompletedVehicleType, but copies course code, vehicle type
     * and title into the bookmark columns. A course is updated only when all three lookups are
     * non-null, so one missing value leaves all three empty. Each lookup issues its own query
     * against mlearning_course_display.
     */
    public void fillBookmarkCourseDetails(SQLiteDatabase db) {
        try {
            ArrayList<String> courseIds = getBookmarkCourseIds(db);
            db.beginTransaction();
            for (int i = 0; i < courseIds.size(); i++) {
                String courseId = courseIds.get(i);
                ContentValues initialValues = new ContentValues();
                String courseCode = getCourseCode(db, courseId);
                String vehicleType = getVehicleType(db, courseId);
                String courseTitle = getCourseTitle(db, courseId);
                if (courseCode != null && vehicleType != null && courseTitle != null) {
                    initialValues.put("bookmark_course_code", courseCode);
                    initialValues.put("bookmark_vehicle_type", vehicleType);
                    initialValues.put("bookmark_course_title", courseTitle);
                    // The update targets every bookmark with this c_id, and the id list holds one
                    // entry per bookmark row. A course with three bookmarks is therefore looked up
                    // and updated three times with the same values.
                    int rows = db.update("mlearning_course_bookmark", initialValues, "c_id = '" + courseId + "'", null);
                    Log.i("completed inserted", "" + rows);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Notebook counterpart of fillBookmarkCourseDetails. It writes the notebook_course_* columns
     * under the same rule that all three values must be non-null, inside one transaction.
     */
    public void fillNotebookCourseDetails(SQLiteDatabase db) {
        try {
            ArrayList<String> courseIds = getNotebookCourseIds(db);
            db.beginTransaction();
            for (int i = 0; i < courseIds.size(); i++) {
                String courseId = courseIds.get(i);
                ContentValues initialValues = new ContentValues();
                String courseCode = getCourseCode(db, courseId);
                String vehicleType = getVehicleType(db, courseId);
                String courseTitle = getCourseTitle(db, courseId);
                if (courseCode != null && vehicleType != null && courseTitle != null) {
                    initialValues.put("notebook_course_code", courseCode);
                    initialValues.put("notebook_vehicle_type", vehicleType);
                    initialValues.put("notebook_course_title", courseTitle);
                    int rows = db.update("mlearning_c_notebook", initialValues, "c_id = '" + courseId + "'", null);
                    Log.i("completed inserted", "" + rows);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Returns each c_id as a decimal string in cursor order, so 12 becomes "12"; an empty table
     * gives an empty list. The fill methods splice this string form into their WHERE clauses and
     * lookup queries.
     */
    public ArrayList<String> getCompletedCourseIds(SQLiteDatabase db) {
        ArrayList<String> courseIds = new ArrayList<>();
        Cursor notebooks = db.rawQuery("SELECT c_id FROM mlearning_completed_course_profile", null);
        if (notebooks != null) {
            if (notebooks.moveToFirst()) {
                do {
                    courseIds.add("" + notebooks.getInt(notebooks.getColumnIndex("c_id")));
                } while (notebooks.moveToNext());
            }
            if (notebooks != null && !notebooks.isClosed()) {
                notebooks.close();
            }
        }
        return courseIds;
    }

    /**
     * Same as getCompletedCourseIds, for mlearning_course_bookmark. Repeated c_ids are kept, one
     * entry per bookmark row.
     */
    public ArrayList<String> getBookmarkCourseIds(SQLiteDatabase db) {
        ArrayList<String> courseIds = new ArrayList<>();
        Cursor notebooks = db.rawQuery("SELECT c_id FROM mlearning_course_bookmark", null);
        if (notebooks != null) {
            if (notebooks.moveToFirst()) {
                do {
                    courseIds.add("" + notebooks.getInt(notebooks.getColumnIndex("c_id")));
                } while (notebooks.moveToNext());
            }
            if (notebooks != null && !notebooks.isClosed()) {
                notebooks.close();
            }
        }
        return courseIds;
    }

    /**
     * Same as getCompletedCourseIds, for mlearning_c_notebook, with one entry per notebook row.
     */
    public ArrayList<String> getNotebookCourseIds(SQLiteDatabase db) {
        ArrayList<String> courseIds = new ArrayList<>();
        Cursor notebooks = db.rawQuery("SELECT c_id FROM mlearning_c_notebook", null);
        if (notebooks != null) {
            if (notebooks.moveToFirst()) {
                do {
                    courseIds.add("" + notebooks.getInt(notebooks.getColumnIndex("c_id")));
                } while (notebooks.moveToNext());
            }
            if (notebooks != null && !notebooks.isClosed()) {
                notebooks.close();
            }
        }
        return courseIds;
    }

    /**
     * Selects every display row for the course and keeps the vehicle_type of the last row the
     * cursor visits. It returns null when no row matches or the value is NULL. courseId is
     * concatenated unquoted, so it has to be a numeric string like those from the get*CourseIds
     * methods.
     */
    public String getVehicleType(SQLiteDatabase db, String courseId) {
        String vehicleType = null;
        String query = "SELECT * FROM mlearning_course_display WHERE c_id = " + courseId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    vehicleType = cursor.getString(cursor.getColumnIndex("vehicle_type"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return vehicleType;
    }

    /**
     * Same lookup as getVehicleType, reading course_title from the last matching display row, or
     * null when none matches.
     */
    public String getCourseTitle(SQLiteDatabase db, String courseId) {
        String courseTitle = null;
        String query = "SELECT * FROM mlearning_course_display WHERE c_id = " + courseId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    courseTitle = cursor.getString(cursor.getColumnIndex("course_title"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return courseTitle;
    }

    /**
     * Same lookup again, reading c_code, which the fill methods store as the course code.
     */
    public String getCourseCode(SQLiteDatabase db, String courseId) {
        String courseCode = null;
        String query = "SELECT * FROM mlearning_course_display WHERE c_id = " + courseId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    courseCode = cursor.getString(cursor.getColumnIndex("c_code"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return courseCode;
    }

    /**
     * Reads every mlearning_c_lp_view row into a ProfileSummary used as a carrier during step 7.
     * c_id, id_view_id, view_count, last_item and progress go to the constructor; psync, sync,
     * completedate and review are stored through setPsync, setStatus, setPhone and setLocation.
     * insertLpViews reads them back through the matching getters, so the two methods must change
     * together.
     */
    public List<ProfileSummary> getLpViews(SQLiteDatabase db) {
        List<ProfileSummary> lpViews = new ArrayList<>();
        AppPreferences.logInfo("course query ", "SELECT * FROM mlearning_c_lp_view");
        Cursor cursor = db.rawQuery("SELECT * FROM mlearning_c_lp_view", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Integer courseId = cursor.getInt(cursor.getColumnIndex("c_id"));
                    Integer viewId = cursor.getInt(cursor.getColumnIndex("id_view_id"));
                    String courseViewCount = cursor.getString(cursor.getColumnIndex("view_count"));
                    String lastItemId = cursor.getString(cursor.getColumnIndex("last_item"));
                    String progress = cursor.getString(cursor.getColumnIndex("progress"));
                    // The local named review holds the psync column and reviewed holds the review
                    // column; insertLpViews writes them back to psync and review respectively.
                    String review = cursor.getString(cursor.getColumnIndex("psync"));
                    String completeDate = cursor.getString(cursor.getColumnIndex("completedate"));
                    String reviewed = cursor.getString(cursor.getColumnIndex("review"));
                    String sync = cursor.getString(cursor.getColumnIndex("sync"));
                    ProfileSummary lpView = new ProfileSummary(courseId, viewId, courseViewCount, lastItemId, progress);
                    lpView.setPsync(review);
                    lpView.setStatus(sync);
                    lpView.setPhone(completeDate);
                    lpView.setLocation(reviewed);
                    lpViews.add(lpView);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return lpViews;
    }

    /**
     * Writes each carrier back as a new lp view row in one transaction. reviewscreen, feedclick
     * and updated_data are not set, so the restored rows take their defaults 'F', 'F' and 'T'.
     */
    public void insertLpViews(List<ProfileSummary> profileSummaries, SQLiteDatabase db) {
        try {
            db.beginTransaction();
            for (int i = 0; i < profileSummaries.size(); i++) {
                ContentValues initialValues = new ContentValues();
                ProfileSummary lpView = profileSummaries.get(i);
                // getStartYear and getEndYear have to return the course id and view id that
                // getLpViews passed first and second to the ProfileSummary constructor.
                initialValues.put("c_id", lpView.getStartYear());
                initialValues.put("id_view_id", lpView.getEndYear());
                initialValues.put("view_count", lpView.getTitle());
                initialValues.put("last_item", lpView.getSubject());
                initialValues.put("progress", lpView.getSummary());
                initialValues.put("review", lpView.getLocation());
                initialValues.put("sync", lpView.getStatus());
                initialValues.put("psync", lpView.getPsync());
                initialValues.put("completedate", lpView.getPhone());
                // insert reports a constraint failure, such as a repeated c_id key, by returning
                // -1, which this loop does not check; the other rows still commit.
                db.insert("mlearning_c_lp_view", null, initialValues);
                Log.i("lp view inserted ", "" + lpView.getStartYear());
            }

            // Commits all reinserted rows at once; endTransaction without this call would roll
            // them back.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }
}
