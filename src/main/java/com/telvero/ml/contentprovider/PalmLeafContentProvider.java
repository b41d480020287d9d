/*
 * Exposes a fixed set of SQLite tables through a content provider, where the single path segment
 * of each URI is also the name of the table it reaches. Each operation maps the URI to a table
 * name through the static matcher and getTableName. It also fetches a handle from the helper into
 * the shared database field, then runs the query, update, delete or bulk insert against that
 * table. Writes then notify observers of the same URI, which query registers on its cursors, so
 * readers of a table learn when it changes. An unregistered URI ends in an
 * IllegalArgumentException before any statement runs.
 */
package com.telvero.ml.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.utils.AppLog;

public final class PalmLeafContentProvider extends ContentProvider {
    /**
     * Maps the provider authority plus one path segment to the int codes below; anything else
     * yields UriMatcher.NO_MATCH (-1), which getTableName turns into an exception.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Public URIs for callers; in each one the path segment equals the table name that
     * getTableName returns for it, so the URI and the table stay interchangeable.
     */
    public final static Uri leaderboardUri = Uri.parse("content://com.comviva.palmleaf.provider/table_LEADERBOARD_WallOfFame");
    public final static Uri groupUri = Uri.parse("content://com.comviva.palmleaf.provider/table_group");
    public final static Uri courseListUri = Uri.parse("content://com.comviva.palmleaf.provider/table_course_list");
    public final static Uri departmentUri = Uri.parse("content://com.comviva.palmleaf.provider/table_department");
    public final static Uri sevenStarUri = Uri.parse("content://com.comviva.palmleaf.provider/table_seven_star");
    public final static Uri discussionPostsUri = Uri.parse("content://com.comviva.palmleaf.provider/TABLE_DISCUSSION_FORUM_POSTS");
    public final static Uri discussionCommentUri = Uri.parse("content://com.comviva.palmleaf.provider/TABLE_DISCUSSION_FORUM_POSTS_COMMENT");
    public final static Uri discussionReplyUri = Uri.parse("content://com.comviva.palmleaf.provider/TABLE_DISCUSSION_FORUM_POSTS_COMMENT_REPLY");
    public final static Uri myContributionUri = Uri.parse("content://com.comviva.palmleaf.provider/TABLE_MY_CONTRIBUTION");
    public final static Uri courseDescriptionUri = Uri.parse("content://com.comviva.palmleaf.provider/Course_Description_Detail");
    public final static Uri lessonDetailsUri = Uri.parse("content://com.comviva.palmleaf.provider/LESSION_DETAAILS");
    public final static Uri suggestionItemsUri = Uri.parse("content://com.comviva.palmleaf.provider/suggestion_items");
    public final static Uri lastChatUri = Uri.parse("content://com.comviva.palmleaf.provider/LAST_CHAT_DETAAILS");
    public final static Uri chatUserListUri = Uri.parse("content://com.comviva.palmleaf.provider/CHAT_USER_LIST");
    public final static Uri homeCardBuzzUri = Uri.parse("content://com.comviva.palmleaf.provider/HOME_CARD_BUZZ");
    public final static Uri homeBotInfoUri = Uri.parse("content://com.comviva.palmleaf.provider/HOME_BOT_INFO");
    public final static Uri homeBotOptionsUri = Uri.parse("content://com.comviva.palmleaf.provider/HOME_BOT_OPTIONS");
    public final static Uri chatHistoryUri = Uri.parse("content://com.comviva.palmleaf.provider/TABLE_CHAT_HISTORY");
    public final static Uri driveDetailsUri = Uri.parse("content://com.comviva.palmleaf.provider/TABLE_DRIVE_DETAILS");
    public final static Uri managersTeamMembersUri = Uri.parse("content://com.comviva.palmleaf.provider/TABLE_MANAGERS_TEAM_MEMBERS");
    public final static Uri notificationDetailsUri = Uri.parse("content://com.comviva.palmleaf.provider/mlearning_notification_details");
    public final static Uri groupMessageStatusUri = Uri.parse("content://com.comviva.palmleaf.provider/table_group_message_status");
    public final static Uri eventDetailsUri = Uri.parse("content://com.comviva.palmleaf.provider/TABLE_EVENT_DETAILS");
    public final static Uri redoHistoryUri = Uri.parse("content://com.comviva.palmleaf.provider/TABLE_REDO_HISTORY");
    public final static Uri enrolledEventsUri = Uri.parse("content://com.comviva.palmleaf.provider/lms_enrolled_events");
    public final static Uri missedEventUri = Uri.parse("content://com.comviva.palmleaf.provider/lms_missed_event");
    public final static Uri completedEventUri = Uri.parse("content://com.comviva.palmleaf.provider/lms_completed_event");
    public final static Uri allEventUri = Uri.parse("content://com.comviva.palmleaf.provider/lms_all_event");
    public final static Uri selfUri = Uri.parse("content://com.comviva.palmleaf.provider/lms_self");
    public final static Uri teamUri = Uri.parse("content://com.comviva.palmleaf.provider/lms_team");
    public final static Uri trendingEventUri = Uri.parse("content://com.comviva.palmleaf.provider/lms_trending_event");
    public final static Uri relevantEventUri = Uri.parse("content://com.comviva.palmleaf.provider/lms_relevant_event");
    public final static Uri assignedSurveyUri = Uri.parse("content://com.comviva.palmleaf.provider/assigned_survey");
    public final static Uri allSurveyUri = Uri.parse("content://com.comviva.palmleaf.provider/all_survey");

    /**
     * Holds all 34 table URIs, in a different order from the codes. A new table needs an entry
     * here as well as its own constant, match code, addURI call and switch case.
     */
    public final static Uri[] allUris = {leaderboardUri, groupUri,
            courseListUri, departmentUri,
            sevenStarUri, discussionPostsUri, discussionCommentUri, discussionReplyUri,
            myContributionUri, courseDescriptionUri, lessonDetailsUri, lastChatUri, suggestionItemsUri,
            chatUserListUri, homeCardBuzzUri, homeBotInfoUri, homeBotOptionsUri, chatHistoryUri,
            driveDetailsUri, notificationDetailsUri, groupMessageStatusUri, managersTeamMembersUri,
            eventDetailsUri, redoHistoryUri, enrolledEventsUri, missedEventUri, completedEventUri, allEventUri,
            selfUri, teamUri, trendingEventUri, relevantEventUri, assignedSurveyUri, allSurveyUri};

    /**
     * The match codes run from 1 to 34 in no declared order. They are only compared in
     * getTableName's switch, so only their distinctness and their difference from NO_MATCH matter.
     */
    private static final int CHAT_HISTORY = 17;
    private static final int LEADERBOARD = 1;
    private static final int DEPARTMENT = 3;
    private static final int COURSE_LIST = 2;
    private static final int SEVEN_STAR = 5;
    private static final int TABLE_GROUP = 4;
    private static final int DISCUSSION_POSTS = 6;
    private static final int DISCUSSION_COMMENT = 7;
    private static final int DISCUSSION_POST_REPLY = 8;
    private static final int MY_CONTRIBUTION = 9;
    private static final int COURSE_DESC_DETAILS = 10;
    private static final int LESSON_DETAILS = 11;
    private static final int LAST_CHAT = 12;
    private static final int SUGGESTION_ITEMS = 13;
    private static final int TABLE_CHAT_USER_LIST = 14;
    private static final int HOME_CARD_BUZZ = 15;
    private static final int HOME_BOT_INFO = 16;
    private static final int HOME_BOT_OPTIONS = 19;
    private static final int DRIVE_DETAILS = 18;
    private static final int MANAGERS_TEAM_MEMBERS = 22;
    private static final int MLEARNING_NOTIFICATION_DETAILS = 20;
    private static final int TABLE_GROUP_MESSAGE_STATUS = 21;
    private static final int EVENT_DETAILS = 23;
    private static final int REDO_HISTORY = 24;
    private static final int ENROLLED_EVENTS = 25;
    private static final int MISSED_EVENT = 26;
    private static final int COMPLETED_EVENT = 27;
    private static final int ALL_EVENT = 28;
    private static final int SELF = 29;
    private static final int TEAM = 30;
    private static final int TRENDING_EVENT = 31;
    private static final int RELEVANT_EVENT = 32;
    private static final int ASSIGNED_SURVEY = 33;
    private static final int ALL_SURVEY = 34;

    /**
     * dbHelper is created once in onCreate. database is reassigned at the start of every operation
     * by useReadableDatabase or useWritableDatabase, so each method works with the handle it has
     * just fetched.
     */
    private AppDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    static {
        // Paths are registered without wildcards, so a URI with an extra segment such as
        // .../lms_team/5 does not match and makes getTableName throw.
        uriMatcher.addURI("com.comviva.palmleaf.provider", "table_LEADERBOARD_WallOfFame", LEADERBOARD);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "table_course_list", COURSE_LIST);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "table_department", DEPARTMENT);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "table_group", TABLE_GROUP);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "table_seven_star", SEVEN_STAR);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "TABLE_DISCUSSION_FORUM_POSTS", DISCUSSION_POSTS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "TABLE_DISCUSSION_FORUM_POSTS_COMMENT", DISCUSSION_COMMENT);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "TABLE_DISCUSSION_FORUM_POSTS_COMMENT_REPLY", DISCUSSION_POST_REPLY);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "TABLE_MY_CONTRIBUTION", MY_CONTRIBUTION);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "Course_Description_Detail", COURSE_DESC_DETAILS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "LESSION_DETAAILS", LESSON_DETAILS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "LAST_CHAT_DETAAILS", LAST_CHAT);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "suggestion_items", SUGGESTION_ITEMS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "CHAT_USER_LIST", TABLE_CHAT_USER_LIST);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "HOME_CARD_BUZZ", HOME_CARD_BUZZ);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "HOME_BOT_INFO", HOME_BOT_INFO);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "TABLE_CHAT_HISTORY", CHAT_HISTORY);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "TABLE_DRIVE_DETAILS", DRIVE_DETAILS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "HOME_BOT_OPTIONS", HOME_BOT_OPTIONS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "mlearning_notification_details", MLEARNING_NOTIFICATION_DETAILS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "table_group_message_status", TABLE_GROUP_MESSAGE_STATUS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "TABLE_MANAGERS_TEAM_MEMBERS", MANAGERS_TEAM_MEMBERS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "TABLE_EVENT_DETAILS", EVENT_DETAILS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "TABLE_REDO_HISTORY", REDO_HISTORY);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "lms_enrolled_events", ENROLLED_EVENTS);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "lms_missed_event", MISSED_EVENT);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "lms_completed_event", COMPLETED_EVENT);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "lms_all_event", ALL_EVENT);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "lms_self", SELF);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "lms_team", TEAM);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "lms_trending_event", TRENDING_EVENT);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "lms_relevant_event", RELEVANT_EVENT);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "assigned_survey", ASSIGNED_SURVEY);
        uriMatcher.addURI("com.comviva.palmleaf.provider", "all_survey", ALL_SURVEY);
    }

    @Override
    public boolean onCreate() {
        getContext();
        // Passes the database name and version to the helper; no handle is fetched here, so the
        // first query or write is the first call to reach the database.
        dbHelper = new AppDatabaseHelper(getContext(), "PALMLEAF_CP", null, 19);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads go through the readable handle, while delete, update and bulkInsert use the
        // writable one.
        useReadableDatabase();
        String tableName = getTableName(uri);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableName);
        // Selection, arguments and sort order pass straight through to SQLite with no grouping or
        // having clause; a null projection returns every column.
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        if (uri == null && selection != null && sortOrder != null) {
            cursor = database.rawQuery(selection, null);
        }
        // Registers the cursor on the same URI that delete, update and bulkInsert pass to
        // notifyChange. For example, a cursor from lms_team is told its data changed after a
        // bulkInsert to lms_team.
        if (uri != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        useWritableDatabase();

        // The table name is resolved before the transaction begins, so an unknown URI throws with
        // no transaction open.
        String tableName = getTableName(uri);
        database.beginTransaction();
        int countDeletedRecords = 0;

        try {
            // A null selection deletes every row of the table, and the returned count covers all
            // of them.
            countDeletedRecords = database.delete(tableName, selection, selectionArgs);
            AppLog.logDebug("Record deleted");

        } catch (Exception je) {
            ThrowableExtension.printStackTrace(je);
        } finally {
            // Marking the transaction successful in finally means endTransaction commits whatever
            // the delete did, both when it returned normally and when it threw.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return countDeletedRecords;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        useWritableDatabase();
        String tableName = getTableName(uri);
        database.beginTransaction();
        int countUpdatedRecords = 0;
        try {
            // ContentValues keys must be column names of the resolved table; a null selection
            // updates every row.
            countUpdatedRecords = database.update(tableName, contentValues, selection, selectionArgs);
            AppLog.logDebug("Record updated");
        } catch (Exception je) {
            ThrowableExtension.printStackTrace(je);
            AppLog.logDebug("Record updated ex");
        } finally {
            // The transaction is marked successful in finally, so any partial effect of a failed
            // update is committed.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        // Notifies observers of this URI regardless of how many rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return countUpdatedRecords;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValuesList) {
        // The table is resolved before the writable handle is fetched, so an unknown URI throws
        // without opening anything.
        String tableName = getTableName(uri);
        useWritableDatabase();
        // All rows share one transaction, so the batch is kept or dropped as a whole.
        database.beginTransaction();
        try {
            for (ContentValues contentValue : contentValuesList) {
                // CONFLICT_REPLACE makes a row that clashes on a unique or primary key replace the
                // stored one, so resending the same rows refreshes them instead of failing; SQLite
                // reports other errors as -1.
                long rowId = database.insertWithOnConflict(tableName, null, contentValue, SQLiteDatabase.CONFLICT_REPLACE);
                // A non-positive row id aborts the batch. The thrown SQLException is caught below
                // without marking the transaction successful, so endTransaction rolls back every
                // row of this call. For example, with three rows where the second fails, none are
                // kept and 0 is returned.
                if (rowId <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            // The notification is reached only after every row went in, and it is sent just before
            // the transaction is marked successful.
            getContext().getContentResolver().notifyChange(uri, null);
            database.setTransactionSuccessful();
            // Returns the number of ContentValues supplied, not a count read back from the
            // database; an empty array commits nothing and returns 0.
            return contentValuesList.length;
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.endTransaction();
        }
        // Reached only after a caught SQLException, with the batch rolled back.
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Writes nothing and returns null for every URI; bulkInsert is the only method here that
        // adds rows.
        return null;
    }

    /**
     * Overwrites the shared database field; callers must invoke this before using the field for
     * writes.
     */
    private void useWritableDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Overwrites the shared database field for query.
     */
    private void useReadableDatabase() {
        database = dbHelper.getReadableDatabase();

    }

    private String getTableName(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case LEADERBOARD:
                return "table_LEADERBOARD_WallOfFame";
            case DEPARTMENT:
                return "table_department";
            case TABLE_GROUP:
                return "table_group";
            case COURSE_LIST:
                return "table_course_list";
            case SEVEN_STAR:
                return "table_seven_star";
            case DISCUSSION_POSTS:
                return "TABLE_DISCUSSION_FORUM_POSTS";
            case DISCUSSION_COMMENT:
                return "TABLE_DISCUSSION_FORUM_POSTS_COMMENT";
            case DISCUSSION_POST_REPLY:
                return "TABLE_DISCUSSION_FORUM_POSTS_COMMENT_REPLY";
            case MY_CONTRIBUTION:
                return "TABLE_MY_CONTRIBUTION";
            case COURSE_DESC_DETAILS:
                return "Course_Description_Detail";
            case LESSON_DETAILS:
                return "LESSION_DETAAILS";
            case SUGGESTION_ITEMS:
                return "suggestion_items";
            case LAST_CHAT:
                return "LAST_CHAT_DETAAILS";
            case TABLE_CHAT_USER_LIST:
                return "CHAT_USER_LIST";
            case HOME_CARD_BUZZ:
                return "HOME_CARD_BUZZ";
            case HOME_BOT_INFO:
                return "HOME_BOT_INFO";

            case CHAT_HISTORY:
                return "TABLE_CHAT_HISTORY";
            case DRIVE_DETAILS:
                return "TABLE_DRIVE_DETAILS";
            case HOME_BOT_OPTIONS:
                return "HOME_BOT_OPTIONS";
            case MANAGERS_TEAM_MEMBERS:
                return "TABLE_MANAGERS_TEAM_MEMBERS";
            case MLEARNING_NOTIFICATION_DETAILS:
                return "mlearning_notification_details";
            case TABLE_GROUP_MESSAGE_STATUS:
                return "table_group_message_status";

            case EVENT_DETAILS:
                return "TABLE_EVENT_DETAILS";

            case REDO_HISTORY:
                return "TABLE_REDO_HISTORY";

            case ENROLLED_EVENTS:
                return "lms_enrolled_events";
            case MISSED_EVENT:
                return "lms_missed_event";
            case COMPLETED_EVENT:
                return "lms_completed_event";
            case ALL_EVENT:
                return "lms_all_event";
            case SELF:
                return "lms_self";
            case TEAM:
                return "lms_team";
            case TRENDING_EVENT:
                return "lms_trending_event";
            case RELEVANT_EVENT:
                return "lms_relevant_event";
            case ASSIGNED_SURVEY:
                return "assigned_survey";
            case ALL_SURVEY:
                return "all_survey";


            default:
                // Reached for NO_MATCH and any unlisted code; the message carries the offending
                // URI appended after the fixed text.
                throw new IllegalArgumentException("Unknown URI  define at getStringTableNameForUri" + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, so resolvers asking for a type receive null.
        return null;
    }
}
