/*
 * Defines and migrates the app's local SQLite schema, which holds forum posts and replies, chat
 * history, course and lesson details, notifications, event lists and surveys. SQLiteOpenHelper
 * calls onCreate when the file has no schema yet, and onCreate builds every table with its latest
 * columns. When the stored version is below the requested one, the helper calls onUpgrade, which
 * replays one numbered step per version between the two. A schema change therefore goes in two
 * places: the column list in onCreate for new installs, and a new case in onUpgrade for existing
 * files. Step 4 creates several tables with their latest columns, so later steps check oldVersion
 * before adding those columns again.
 */
package com.telvero.ml.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no state of its own; all work is in the two callbacks, which the superclass runs the first
 * time a readable or writable database is requested, not at construction.
 */
public final class AppDatabaseHelper extends SQLiteOpenHelper{

	/**
	 * The version must be 1 or more, or the superclass constructor throws
	 * IllegalArgumentException. Raising it above the version stored in the file makes the next
	 * open run onUpgrade across the gap; for example, stored 17 and requested 19 runs steps 18 and
	 * 19.
	 */
	public AppDatabaseHelper(Context context, String name, Object factory, int version){
		super(context, name, null, version);
	}

	/**
	 * Runs once, inside the helper's transaction, for a file with no schema version; a new install
	 * reaches the current version here without passing through any onUpgrade step. IF NOT EXISTS
	 * lets each statement succeed when its table is already present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Create Event List Details Table...
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_EVENT_DETAILS(EVENT_ID TEXT PRIMARY KEY, EVENT_DESC_JSON TEXT )");

		//Create Chat User List Table...
		db.execSQL("CREATE TABLE IF NOT EXISTS CHAT_USER_LIST(user_id INTEGER PRIMARY KEY, userName TEXT , Picture_URL TEXT , isOnline INTEGER NOT NULL DEFAULT 0  )");
		
		// Create Table For User Achievements/Seven Star Table...
		db.execSQL(" CREATE TABLE IF NOT EXISTS table_seven_star (starId INTEGER PRIMARY KEY , isEarned TEXT  NOT NULL , description TEXT NOT NULL );");

		// Create Table For User LeaderBoard/Wall Of Fame...
		db.execSQL(" CREATE TABLE IF NOT EXISTS table_LEADERBOARD_WallOfFame ( rank TEXT NOT NULL , points TEXT NOT NULL , userName TEXT NOT NULL , mine TEXT NOT NULL , user_id TEXT PRIMARY KEY , image_url TEXT , starscount TEXT, privacy_mode TEXT );");
		
		// Create Table For Course List...
		db.execSQL(" CREATE TABLE IF NOT EXISTS table_course_list ( course_id TEXT PRIMARY KEY , course_code TEXT NOT NULL , title TEXT NOT NULL);");
		
		// Create Table For Department List...
		db.execSQL(" CREATE TABLE IF NOT EXISTS table_department ( dept_id TEXT PRIMARY KEY , dept_name TEXT  );");
		
		// Create Table For Group List...
		db.execSQL(" CREATE TABLE IF NOT EXISTS  table_group( group_id TEXT PRIMARY KEY , group_name TEXT NOT NULL );");
		
		// Create Table For Discussion Forum Posts.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DISCUSSION_FORUM_POSTS(DF_USER_ID TEXT, DF_USER_NAME TEXT,DF_POST_ID TEXT ,DF_TIME TEXT, DF_UPDATE_TIME TEXT, DF_CONTENT TEXT , DF_NO_OF_COMMENTS TEXT , DF_NO_OF_LIKES TEXT , DF_OPTION_TYPE TEXT , DF_POST_IMAGE TEXT , DF_MODULE_NAME TEXT , DF_VEHICLE_NAME TEXT , DF_MASTER_NAME TEXT , DF_COURSE_TITLE TEXT , DF_C_IMAGE TEXT , DF_POST_TYPE INTEGER NOT NULL DEFAULT 0 , DF_IS_COURSE INTEGER NOT NULL DEFAULT 0, DF_CARD_INDEX TEXT , DF_STAR_COUNT INTEGER NOT NULL DEFAULT 0, DF_LIKE_STATUS INTEGER NOT NULL DEFAULT 0,PRIMARY KEY(DF_POST_ID,DF_POST_TYPE) )");

		// Comments point at their post only by the value in DF_C_POST_ID, and no foreign key is
		// declared, so deleting a post leaves its comments in place. The posts table above keys on
		// the pair DF_POST_ID and DF_POST_TYPE, so one post id may appear once for each post type.
		// DF_C_USER_ID reaches older files through step 2.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DISCUSSION_FORUM_POSTS_COMMENT(DF_C_ID TEXT PRIMARY KEY, DF_C_USER_ID TEXT,DF_C_COMMENT TEXT,DF_C_POST_ID TEXT,DF_C_TIME TEXT, DF_C_TYPE TEXT , DF_C_NO_OF_REPLIES TEXT , DF_C_NO_OF_LIKES TEXT , DF_C_USER_IMAGE TEXT , DF_C_USER_NAME TEXT , DF_C_STAR_COUNT INTEGER NOT NULL DEFAULT 0 , DF_C_LIKE_STATUS INTEGER NOT NULL DEFAULT 0 , DF_C_TAGS TEXT )");

		// Each reply stores both its comment id and its post id, so replies can be selected by
		// post without going through the comments table. DF_C_R_POST_ID and DF_C_R_USER_ID are
		// added to older files by step 2.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DISCUSSION_FORUM_POSTS_COMMENT_REPLY(DF_C_R_ID TEXT PRIMARY KEY, DF_C_R_POST_ID TEXT,DF_C_R_USER_ID TEXT,DF_C_R_CONTENT TEXT,DF_C_R_COMMENT_ID TEXT,DF_C_R_TIME TEXT, DF_C_R_TYPE TEXT , DF_C_R_NO_OF_LIKES TEXT , DF_C_R_USER_IMAGE TEXT , DF_C_R_USER_NAME TEXT , DF_C_R_STAR_COUNT INTEGER NOT NULL DEFAULT 0 , DF_C_R_LIKE_STATUS INTEGER NOT NULL DEFAULT 0  )");
		
		// MC_ID is INTEGER PRIMARY KEY, so SQLite makes it the rowid. An insert that omits it gets
		// the next free id, and one with a non-integer value fails. MC_VALUE reads 0 when an
		// insert leaves it out.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_MY_CONTRIBUTION(MC_ID INTEGER PRIMARY KEY, MC_KEY TEXT , MC_VALUE INTEGER NOT NULL DEFAULT 0  )");

		// Here course_id is INTEGER PRIMARY KEY, unlike the TEXT course_id in table_course_list
		// and LESSION_DETAAILS. Stored values must be integers or text that converts to one, such
		// as '12'; anything else fails with a datatype mismatch. Eight of these columns reach
		// older files through ALTERs in steps 3, 9, 11, 12, 15 and 19.
		db.execSQL("CREATE TABLE IF NOT EXISTS Course_Description_Detail(course_id INTEGER PRIMARY KEY, course_code TEXT , courseType TEXT , course_image TEXT , course_image_full TEXT , course_description TEXT , Total_learner TEXT , Total_recommandation TEXT , Total_reviewes TEXT , Total_notes TEXT , course_ratings TEXT , Total_bookmarks TEXT , Expiration_date TEXT , status TEXT , sessionKey TEXT , lession_count TEXT , points_count TEXT , course_expire_content TEXT , module_lock INTEGER , assessment_analytics TEXT , course_zip_Size TEXT , course_unzip_Size TEXT , export_url TEXT , module_analytics TEXT , course_analytics TEXT , avbImage TEXT , avbTitle TEXT , avbAuthor TEXT , avbPrice TEXT , avbDesc TEXT , avbFileName TEXT , avbFormatType TEXT , avbVehicleType TEXT , avbBuyStatus TEXT , avbSKUCode TEXT , course_rating TEXT , total_users TEXT , childType TEXT , vehicleType TEXT , course_status TEXT , course_map_type TEXT , is_mandatory TEXT , macsotImageUrl TEXT , right_attempt_feedback TEXT , is_game_badge INTEGER , course_title TEXT , vehicle_code TEXT, isRandomizedQuestionsAllowed TEXT  )");

		// Lessons are keyed by lessionCode alone, so two courses cannot hold lessons with the same
		// code. course_id is a plain text link with no constraint, and lessonProgress reads 0
		// until it is written.
		db.execSQL("CREATE TABLE IF NOT EXISTS LESSION_DETAAILS(lessionCode TEXT PRIMARY KEY, course_id TEXT,lesson_name TEXT,lesson_cards TEXT, lesson_time TEXT , lession_id TEXT , completed TEXT , lesson_points TEXT , lessonProgress INTEGER NOT NULL DEFAULT 0   )");

		// responseCode and EVENT_ID were added in version 7
		db.execSQL("CREATE TABLE IF NOT EXISTS HOME_CARD_BUZZ(ID TEXT PRIMARY KEY, user_id TEXT,userName TEXT,CHAT_TYPE TEXT, MEDIA_URL TEXT, CUSTOM_URL TEXT, CUSTOM_URL_CAPTION TEXT, TITLE TEXT, PROFILE_URL_OR_APPROVAL_OR_REQUEST TEXT , STRIM_IP TEXT , NOTIFICATION_BG_COLOR TEXT , PAYLOAD_ID TEXT , SOURCE TEXT , MESSAGE TEXT , response TEXT , responseCode INTEGER , EVENT_ID TEXT , event_date TEXT , location TEXT , venue TEXT , subTitle TEXT , getRequestUrl TEXT , onUpdateUrl TEXT , actionCode TEXT , tag TEXT , autoPopulateData TEXT , commentUrl TEXT , botId TEXT , requestId TEXT , stream_id TEXT , createdAt TEXT , expireAt TEXT , NOTIFICATION_CATEGORY TEXT , ATTACHMENTURL TEXT , ATTACHMENTURLCAPTION TEXT , payload_stream_id TEXT , NOTIFICATION_SUBCATEGORY TEXT , IS_READ_STATUS INTEGER  )");

		// isWelcomeMessage, isMedia and isSelf: 0 ---> False   1----> True
		db.execSQL("CREATE TABLE IF NOT EXISTS LAST_CHAT_DETAAILS(USER_ID TEXT PRIMARY KEY, USER_OR_GROUP_NAME TEXT , USER_REF_ID TEXT ,ACTION_PERFORMED_BY_USER TEXT ,CHAT_TYPE TEXT , PROFILE_URL TEXT , SENT_MESSAGE_TIME TEXT , isWelcomeMessage INTEGER , readAt TEXT , deliveredAt TEXT , messageStatus TEXT , communicationType TEXT , callSessionStatus TEXT , messageId TEXT , isMedia INTEGER , isSelf INTEGER , LAST_MESSAGE TEXT  )");

		// Create Table For Home Suggestion Log Items.
		db.execSQL("CREATE TABLE IF NOT EXISTS suggestion_items(_id INTEGER PRIMARY KEY AUTOINCREMENT, _item TEXT NOT NULL UNIQUE )");

		//Create Home Recomendations Bot Info TAble...
		db.execSQL("CREATE TABLE IF NOT EXISTS HOME_BOT_INFO(BOT_ID TEXT PRIMARY KEY , BOT_CAPTION TEXT , BOT_COLOR TEXT , BOT_SanitizedTitle TEXT  , BOT_TITLE TEXT  ,BOT_LIST_URL TEXT   )");

		//Create Home Recommation Bot TABLE...
		db.execSQL("CREATE TABLE IF NOT EXISTS HOME_BOT_OPTIONS(BOT_ID TEXT , MENU_ID TEXT , MENU_URL TEXT , MENU_IS_RESTART INTEGER  , MENU_TITLE TEXT   )");

		//Create CHAT HISTORY TABLE...
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_CHAT_HISTORY(USER_OR_GROUP_NAME TEXT , USER_OR_GROUP_ID TEXT , USER_ID_NAME TEXT , SENT_BY_USER_ID TEXT , USER_REF_ID TEXT , CHAT_TYPE TEXT , PROFILE_URL TEXT , callSessionStatus TEXT , readAt TEXT , deliveredAt TEXT , messageStatus TEXT , MESSAGE_STATUS_DELIVERED_COUNT INTEGER , MESSAGE_STATUS_SENT_COUNT INTEGER , MESSAGE_STATUS_READ_COUNT INTEGER , MESSAGE_STATUS_TOTAL_COUNT INTEGER , isEventLog INTEGER , messageId TEXT PRIMARY KEY , isMedia INTEGER , isSelf INTEGER , sendStatus INTEGER NOT NULL DEFAULT 0 , isLocalFile INTEGER , local_File_Path TEXT NOT NULL DEFAULT NA, MimeType TEXT NOT NULL DEFAULT NA, File_Extension TEXT NOT NULL DEFAULT NA, Media_Url TEXT , communicationType TEXT , MESSAGE TEXT  )");

		//Create DRIVE DETAILS TABLE...
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DRIVE_DETAILS(detail_id TEXT PRIMARY KEY, title TEXT , url TEXT , size INTEGER NOT NULL DEFAULT 0 , MimeType TEXT , createdAt TEXT , parent_id TEXT , nextLevel TEXT , prevParentId TEXT , count INTEGER NOT NULL DEFAULT 0 , document_type INTEGER NOT NULL DEFAULT 0 )");

		//Create MLEARNING NOTFICATION DETAILS TABLE...
		db.execSQL("CREATE TABLE  IF NOT EXISTS mlearning_notification_details(notification_type TEXT  ,role TEXT  ,course_url TEXT  ,course_code TEXT , course_id TEXT,created_on TEXT ,message TEXT ,status TEXT ,title TEXT ,vehicletype TEXT ,course_type TEXT ,user_image TEXT ,created_by TEXT ,notification_terrafic TEXT , admin_announcement TEXT ,notification_id TEXT PRIMARY KEY )");

		//Create GROUP_MESSAGE_STATUS TABLE...
		db.execSQL("CREATE TABLE IF NOT EXISTS table_group_message_status(messageId TEXT , messageId_UserId TEXT PRIMARY KEY, messageStatus TEXT , user_id TEXT , userName TEXT , group_id TEXT )");

		//Create MANAGERS TEAM MEMBERS TABLE...
		db.execSQL("CREATE TABLE  IF NOT EXISTS TABLE_MANAGERS_TEAM_MEMBERS(user_id TEXT PRIMARY KEY ,userName TEXT  ,image_url TEXT  ,points INTEGER NOT NULL DEFAULT 0 , completed_points INTEGER NOT NULL DEFAULT 0,inprogress_points INTEGER NOT NULL DEFAULT 0 ,designation TEXT ,team TEXT ,completed_course TEXT ,ongoing_course TEXT,totalAssignedCourseIds TEXT,managerAssignedCourseIds TEXT )");
		
		//Create REDO HISTORY TABLE...
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_REDO_HISTORY(c_id TEXT , redo_type TEXT , modules_id TEXT , course_progress TEXT , time TEXT )");
		
		// The six event tables share one column layout and differ only in name. ON CONFLICT
		// REPLACE on _id turns an insert with an existing _id into delete-then-insert, so
		// refreshing a list needs no separate update. A replaced row loses every column the new
		// insert leaves out, and those columns read NULL.
		db.execSQL("CREATE TABLE IF NOT EXISTS lms_enrolled_events(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS lms_missed_event(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS lms_completed_event(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS lms_trending_event(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS lms_relevant_event(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
		// Keys are kept per table, so the same _id may be stored at once in lms_all_event and in
		// one of the narrower lists.
		db.execSQL("CREATE TABLE IF NOT EXISTS lms_all_event(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
		// There is one row per EMP_ID. REPLACE makes a repeat insert overwrite the whole row of
		// counters, not merge into it.
		db.execSQL("CREATE TABLE IF NOT EXISTS lms_self(EMP_ID TEXT PRIMARY KEY ON CONFLICT REPLACE, credit_hr INTEGER , credit_point INTEGER , applied INTEGER , event_attended INTEGER , missed_count INTEGER , lms_completed_count INTEGER , person_completed INTEGER )");
		// Team data is kept as a single text value in team_josn per employee, not as one row per
		// member.
		db.execSQL("CREATE TABLE IF NOT EXISTS lms_team(EMP_ID TEXT PRIMARY KEY ON CONFLICT REPLACE, is_manager INTEGER , team_josn TEXT )");

		// assigned_survey and all_survey are separate tables with their own keys. Step 13 creates
		// the first and step 14 the second, so a file upgraded only to 13 has just
		// assigned_survey.
		db.execSQL("CREATE TABLE IF NOT EXISTS assigned_survey(survey_id TEXT PRIMARY KEY ON CONFLICT REPLACE, survey_title TEXT , json TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS all_survey(survey_id TEXT PRIMARY KEY ON CONFLICT REPLACE, survey_title TEXT , survey_status INT , survey_type TEXT , json TEXT )");
	}

	/**
	 * The helper calls this inside one transaction. If any statement throws, everything rolls back
	 * and the stored version stays at oldVersion, so the next open retries the whole range. For
	 * example, oldVersion 4 and newVersion 7 runs i = 5, 6 and 7; 6 has no case and falls to
	 * default.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Apply every version step between the old and the new version in order.
		for(int i=(oldVersion+1); i<=newVersion; i++){
			// Cases are chosen by the step number i, while the guards inside them test oldVersion,
			// the version the file had before this call. The two differ once more than one step
			// runs; for example, from 3 to 8, oldVersion is still 3 when i reaches 7.
			switch (i){
			// Step 2 adds these columns to files from version 1. ALTER TABLE ADD COLUMN fails on a
			// column that already exists, and new installs get them from onCreate without running
			// this step.
			case 2:
				//Update Column With DF POST DATA BASE
				db.execSQL("ALTER TABLE TABLE_DISCUSSION_FORUM_POSTS_COMMENT ADD COLUMN DF_C_USER_ID TEXT ");
				db.execSQL("ALTER TABLE TABLE_DISCUSSION_FORUM_POSTS_COMMENT_REPLY ADD COLUMN DF_C_R_POST_ID TEXT ");
				db.execSQL("ALTER TABLE TABLE_DISCUSSION_FORUM_POSTS_COMMENT_REPLY ADD COLUMN DF_C_R_USER_ID TEXT ");
				// Every case ends in break. Falling into the next case would apply that step now
				// and again when the loop reaches it, and the second ALTER of the same column
				// would throw.
				break;
			// No upgrade step re-creates Course_Description_Detail, so this ALTER and its later
			// ones in steps 9, 11, 12, 15 and 19 need no oldVersion guard. Each runs once on any
			// path that crosses its step.
			case 3:

				//Update Course_Description_Detail Table
				db.execSQL("ALTER TABLE Course_Description_Detail ADD COLUMN course_status TEXT ");

				break;
			// The CREATE statements below use each table's latest column list, the same text as
			// onCreate. This step runs only when oldVersion is 3 or lower, and then these
			// statements build the tables outright. Later steps that add columns to
			// HOME_CARD_BUZZ, TABLE_CHAT_HISTORY, TABLE_DRIVE_DETAILS or HOME_BOT_INFO check
			// oldVersion for that reason.
			case 4:
				//Modify Leaderboard table
				db.execSQL("ALTER TABLE table_LEADERBOARD_WallOfFame ADD COLUMN image_url TEXT ");
				// No upgrade step creates the leaderboard table, so both ALTERs need it present
				// from the file's original schema. privacy_mode is added later, in step 8.
				db.execSQL("ALTER TABLE table_LEADERBOARD_WallOfFame ADD COLUMN starscount TEXT ");

				//Add New Table Here for HomeScreen
				db.execSQL("CREATE TABLE IF NOT EXISTS LAST_CHAT_DETAAILS(USER_ID TEXT PRIMARY KEY, USER_OR_GROUP_NAME TEXT , USER_REF_ID TEXT ,ACTION_PERFORMED_BY_USER TEXT ,CHAT_TYPE TEXT , PROFILE_URL TEXT , SENT_MESSAGE_TIME TEXT , isWelcomeMessage INTEGER , readAt TEXT , deliveredAt TEXT , messageStatus TEXT , communicationType TEXT , callSessionStatus TEXT , messageId TEXT , isMedia INTEGER , isSelf INTEGER , LAST_MESSAGE TEXT  )");
				db.execSQL("CREATE TABLE IF NOT EXISTS LAST_CHAT_DETAAILS(USER_ID TEXT PRIMARY KEY, USER_OR_GROUP_NAME TEXT , USER_REF_ID TEXT ,ACTION_PERFORMED_BY_USER TEXT ,CHAT_TYPE TEXT , PROFILE_URL TEXT , SENT_MESSAGE_TIME TEXT , isWelcomeMessage INTEGER , readAt TEXT , deliveredAt TEXT , messageStatus TEXT , communicationType TEXT , callSessionStatus TEXT , messageId TEXT , isMedia INTEGER , isSelf INTEGER , LAST_MESSAGE TEXT  )");

				//Create Home Recomendations Bot Info TAble...
				db.execSQL("CREATE TABLE IF NOT EXISTS HOME_BOT_INFO(BOT_ID TEXT PRIMARY KEY , BOT_CAPTION TEXT , BOT_COLOR TEXT , BOT_SanitizedTitle TEXT  , BOT_TITLE TEXT  ,BOT_LIST_URL TEXT   )");

				// Create Table For Home Suggestion Log Items.
				db.execSQL("CREATE TABLE IF NOT EXISTS suggestion_items(_id INTEGER PRIMARY KEY AUTOINCREMENT, _item TEXT NOT NULL UNIQUE )");

				//Create CHAT USER LIST TABLE...
				db.execSQL("CREATE TABLE IF NOT EXISTS CHAT_USER_LIST(user_id INTEGER PRIMARY KEY, userName TEXT , Picture_URL TEXT , isOnline INTEGER NOT NULL DEFAULT 0  )");

				//Create HOME CARD BUZZ TABLE...
				db.execSQL("CREATE TABLE IF NOT EXISTS HOME_CARD_BUZZ(ID TEXT PRIMARY KEY, user_id TEXT,userName TEXT,CHAT_TYPE TEXT, MEDIA_URL TEXT, CUSTOM_URL TEXT, CUSTOM_URL_CAPTION TEXT, TITLE TEXT, PROFILE_URL_OR_APPROVAL_OR_REQUEST TEXT , STRIM_IP TEXT , NOTIFICATION_BG_COLOR TEXT , PAYLOAD_ID TEXT , SOURCE TEXT , MESSAGE TEXT , response TEXT , responseCode INTEGER , EVENT_ID TEXT , event_date TEXT , location TEXT , venue TEXT , subTitle TEXT , getRequestUrl TEXT , onUpdateUrl TEXT , actionCode TEXT , tag TEXT , autoPopulateData TEXT , commentUrl TEXT , botId TEXT , requestId TEXT , stream_id TEXT , createdAt TEXT , expireAt TEXT , NOTIFICATION_CATEGORY TEXT , ATTACHMENTURL TEXT , ATTACHMENTURLCAPTION TEXT , payload_stream_id TEXT , NOTIFICATION_SUBCATEGORY TEXT , IS_READ_STATUS INTEGER  )");

				//Create CHAT HISTORY TABLE...
				db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_CHAT_HISTORY(USER_OR_GROUP_NAME TEXT , USER_OR_GROUP_ID TEXT , USER_ID_NAME TEXT , SENT_BY_USER_ID TEXT , USER_REF_ID TEXT , CHAT_TYPE TEXT , PROFILE_URL TEXT , callSessionStatus TEXT , readAt TEXT , deliveredAt TEXT , messageStatus TEXT , MESSAGE_STATUS_DELIVERED_COUNT INTEGER , MESSAGE_STATUS_SENT_COUNT INTEGER , MESSAGE_STATUS_READ_COUNT INTEGER , MESSAGE_STATUS_TOTAL_COUNT INTEGER , isEventLog INTEGER , messageId TEXT PRIMARY KEY , isMedia INTEGER , isSelf INTEGER , sendStatus INTEGER NOT NULL DEFAULT 0 , isLocalFile INTEGER , local_File_Path TEXT NOT NULL DEFAULT NA, MimeType TEXT NOT NULL DEFAULT NA, File_Extension TEXT NOT NULL DEFAULT NA, Media_Url TEXT , communicationType TEXT , MESSAGE TEXT  )");

				//Create DRIVE DETAILS TABLE...
				db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DRIVE_DETAILS(detail_id TEXT PRIMARY KEY, title TEXT , url TEXT , size INTEGER NOT NULL DEFAULT 0 , MimeType TEXT , createdAt TEXT , parent_id TEXT , nextLevel TEXT , prevParentId TEXT , count INTEGER NOT NULL DEFAULT 0 , document_type INTEGER NOT NULL DEFAULT 0 )");

				//Create Home Recommation Bot TABLE...
				db.execSQL("CREATE TABLE IF NOT EXISTS HOME_BOT_OPTIONS(BOT_ID TEXT , MENU_ID TEXT , MENU_URL TEXT , MENU_IS_RESTART INTEGER  , MENU_TITLE TEXT   )");

				//Create MLEARNING NOTFICATION DETAILS TABLE...
				db.execSQL("CREATE TABLE  IF NOT EXISTS mlearning_notification_details(notification_type TEXT  ,role TEXT  ,course_url TEXT  ,course_code TEXT , course_id TEXT,created_on TEXT ,message TEXT ,status TEXT ,title TEXT ,vehicletype TEXT ,course_type TEXT ,user_image TEXT ,created_by TEXT ,notification_terrafic TEXT , admin_announcement TEXT ,notification_id TEXT PRIMARY KEY )");

				//Create GROUP_MESSAGE_STATUS TABLE...
				db.execSQL("CREATE TABLE IF NOT EXISTS table_group_message_status(messageId TEXT , messageId_UserId TEXT PRIMARY KEY, messageStatus TEXT , user_id TEXT , userName TEXT , group_id TEXT )");

				break;
			// TABLE_MANAGERS_TEAM_MEMBERS is created here with the assigned course id columns
			// already in it, so step 16 skips its ALTERs for a database that passed through this step.
			case 5:
				//Create MANAGERS TEAM MEMBERS TABLE...
				db.execSQL("CREATE TABLE  IF NOT EXISTS TABLE_MANAGERS_TEAM_MEMBERS(user_id TEXT PRIMARY KEY ,userName TEXT  ,image_url TEXT  ,points INTEGER NOT NULL DEFAULT 0 , completed_points INTEGER NOT NULL DEFAULT 0,inprogress_points INTEGER NOT NULL DEFAULT 0 ,designation TEXT ,team TEXT ,completed_course TEXT ,ongoing_course TEXT,totalAssignedCourseIds TEXT,managerAssignedCourseIds TEXT )");

				// The ALTERs below are skipped on an upgrade from 3 or lower, and from 4 to 6.
				// From 3, step 4 has just run CREATE TABLE IF NOT EXISTS for both tables with
				// these columns included. Adding them again would fail with a duplicate column
				// error and roll back the whole upgrade.
				if(oldVersion <= 3 || (newVersion == 6 && oldVersion == 4)) {
					// Skip adding the chat history and home card columns for this upgrade path
				}else {
					// Case 5 runs only when i is 5, which means oldVersion is 4 or lower. With the
					// guard above, this branch runs only for oldVersion 4 and a newVersion other
					// than 6: 4 to 5 or 4 to 7 runs all six ALTERs, while 4 to 6 runs none. SQLite
					// requires a non-null default to add a NOT NULL column, so existing chat rows
					// get 0.
					db.execSQL("ALTER TABLE TABLE_CHAT_HISTORY ADD COLUMN isEventLog INTEGER NOT NULL DEFAULT 0 ");
					db.execSQL("ALTER TABLE TABLE_CHAT_HISTORY ADD COLUMN sendStatus INTEGER NOT NULL DEFAULT 0 ");

					// These four HOME_CARD_BUZZ columns have no default, so rows already present
					// read NULL for them.
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN response TEXT ");
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN event_date TEXT ");
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN location TEXT ");
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN venue TEXT ");
				}
				break;
			// No earlier step creates TABLE_EVENT_DETAILS, so this CREATE runs without a guard.
			case 7:
				db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_EVENT_DETAILS(EVENT_ID TEXT PRIMARY KEY, EVENT_DESC_JSON TEXT )");

				// From 3 or lower, step 4 has created HOME_CARD_BUZZ with these columns.
				if(oldVersion >= 4) {
					// From 4 to 7, oldVersion is 4, so both columns are added here. From 2 to 7,
					// step 4 has already built HOME_CARD_BUZZ with them, and this block is
					// skipped.
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN responseCode INTEGER ");
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN EVENT_ID TEXT ");
				}
				break;
			case 8:
				// No guard is needed: step 4 only alters the leaderboard table and never
				// re-creates it with this column.
				db.execSQL("ALTER TABLE table_LEADERBOARD_WallOfFame ADD COLUMN privacy_mode TEXT ");
				break;
			case 9:
				// DEFAULT 1 gives every existing course row the value 1. On upgraded files it also
				// applies to later inserts that leave module_lock out.
				db.execSQL("ALTER TABLE Course_Description_Detail ADD COLUMN module_lock INTEGER DEFAULT 1");
				break;
			case 10:
				// Both columns are already in the onCreate definition of TABLE_DRIVE_DETAILS.
				// Step 4 creates the table with them too, so an upgrade from 3 or lower skips them.
				if(oldVersion >= 4) {
					db.execSQL("ALTER TABLE TABLE_DRIVE_DETAILS ADD COLUMN nextLevel TEXT");
					db.execSQL("ALTER TABLE TABLE_DRIVE_DETAILS ADD COLUMN prevParentId TEXT");
				}
				break;
			case 11:
				// These three course columns are unguarded for the reason given at step 3; only
				// the HOME_CARD_BUZZ columns depend on oldVersion.
				db.execSQL("ALTER TABLE Course_Description_Detail ADD COLUMN course_map_type TEXT");
				db.execSQL("ALTER TABLE Course_Description_Detail ADD COLUMN is_game_badge INTEGER");
				db.execSQL("ALTER TABLE Course_Description_Detail ADD COLUMN macsotImageUrl TEXT");
				// From 3 or lower, step 4 has created HOME_CARD_BUZZ with these columns.
				if(oldVersion >= 4) {
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN NOTIFICATION_BG_COLOR TEXT");
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN tag TEXT");
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN autoPopulateData TEXT");
				}
				break;
			case 12:
				// is_mandatory is added as TEXT with no default, so existing course rows read
				// NULL.
				db.execSQL("ALTER TABLE Course_Description_Detail ADD COLUMN is_mandatory TEXT");
				//Create REDO HISTORY TABLE...
				db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_REDO_HISTORY(c_id TEXT , redo_type TEXT , modules_id TEXT , course_progress TEXT , time TEXT )");
				break;
			case 13:
				
				// These are the same statements as in onCreate, so a file upgraded through step 13
				// and a new install end with identical event, lms_self, lms_team and
				// assigned_survey tables.
				db.execSQL("CREATE TABLE IF NOT EXISTS lms_enrolled_events(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
				db.execSQL("CREATE TABLE IF NOT EXISTS lms_missed_event(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
				db.execSQL("CREATE TABLE IF NOT EXISTS lms_completed_event(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
				db.execSQL("CREATE TABLE IF NOT EXISTS lms_trending_event(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
				db.execSQL("CREATE TABLE IF NOT EXISTS lms_relevant_event(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
				db.execSQL("CREATE TABLE IF NOT EXISTS lms_all_event(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT , start_date TEXT , end_date TEXT , applied TEXT , competency TEXT , emp_id TEXT , agenda TEXT , json TEXT , is_completed INTEGER , location TEXT , method TEXT , prof_level TEXT , training TEXT )");
				db.execSQL("CREATE TABLE IF NOT EXISTS lms_self(EMP_ID TEXT PRIMARY KEY ON CONFLICT REPLACE, credit_hr INTEGER , credit_point INTEGER , applied INTEGER , event_attended INTEGER , missed_count INTEGER , lms_completed_count INTEGER , person_completed INTEGER )");
				db.execSQL("CREATE TABLE IF NOT EXISTS lms_team(EMP_ID TEXT PRIMARY KEY ON CONFLICT REPLACE, is_manager INTEGER , team_josn TEXT )");

				db.execSQL("CREATE TABLE IF NOT EXISTS assigned_survey(survey_id TEXT PRIMARY KEY ON CONFLICT REPLACE, survey_title TEXT , json TEXT )");

				break;
			case 14:
				// all_survey comes one step after assigned_survey; an upgrade from 13 to 14 runs
				// only this CREATE.
				db.execSQL("CREATE TABLE IF NOT EXISTS all_survey(survey_id TEXT PRIMARY KEY ON CONFLICT REPLACE, survey_title TEXT , survey_status INT , survey_type TEXT , json TEXT )");
			break;

			case 15:
				// Unguarded like the other Course_Description_Detail ALTERs; existing rows read
				// NULL for the new column.
				db.execSQL("ALTER TABLE Course_Description_Detail ADD COLUMN right_attempt_feedback TEXT ");
				break;

			case 16:
				// From 4 to 16, step 5 creates the table with both columns, and this check sees
				// oldVersion 4, so nothing runs. From 5 to 16, step 5 did not run in this call, so
				// both columns are added here.
				if(oldVersion >= 5) {
					db.execSQL("ALTER TABLE TABLE_MANAGERS_TEAM_MEMBERS ADD COLUMN totalAssignedCourseIds TEXT");
					db.execSQL("ALTER TABLE TABLE_MANAGERS_TEAM_MEMBERS ADD COLUMN managerAssignedCourseIds TEXT");
				}
				break;

			case 17:
				// The step order matters only between versions. Within one step each ALTER touches
				// a different column.
				// From 3 or lower, step 4 has created HOME_CARD_BUZZ with these columns.
				if(oldVersion >= 4) {
					// Neither column has a default, so existing cards read NULL for both.
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN ATTACHMENTURL TEXT ");
					db.execSQL("ALTER TABLE HOME_CARD_BUZZ ADD COLUMN ATTACHMENTURLCAPTION TEXT ");
				}
				break;
			case 18:
				// Existing rows get an empty string in BOT_LIST_URL rather than NULL.
				// From 3 or lower, step 4 has created HOME_BOT_INFO with this column.
				if(oldVersion >= 4)
					db.execSQL("ALTER TABLE HOME_BOT_INFO ADD COLUMN BOT_LIST_URL TEXT DEFAULT ''");
				break;

			case 19:
				// Existing course rows read '' for isRandomizedQuestionsAllowed. On upgraded
				// files, so do later inserts that leave the column out. No guard is needed because
				// no step re-creates the course table.
				db.execSQL("ALTER TABLE Course_Description_Detail ADD COLUMN isRandomizedQuestionsAllowed TEXT DEFAULT ''");
				break;
			// Steps with no schema change, such as 6, and any i above 19 land here and do nothing.
			// The helper still records newVersion once onUpgrade returns, so raising the version
			// without adding a case leaves the schema as it was.
			default:
				break;
			}
		}
	}
}
