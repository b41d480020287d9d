/*
 * Wraps content-resolver queries over three cached forum tables and turns post rows into ForumPost
 * objects. Each query method returns a raw Cursor that the caller then owns. parsePosts consumes
 * such a cursor and closes it, so a cursor must not be reused after parsing. Columns are read by
 * name, and a column absent from the cursor yields null for text and 0 for numbers rather than an
 * error.
 */
package com.telvero.ml.dbpojo;

import android.app.Activity;
import android.database.Cursor;

import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.discussionforum.ForumPost;

import java.util.ArrayList;

/**
 * Reads the forum posts, comments and replies cached in the content provider's discussion tables,
 * and names the tabs of the search results screen.
 */
public class DiscussionDbHelper {

    public static final String[] SEARCH_TAB_TITLES = {"Requests", "Discussions", "People", "Chats", "Courses", "Drive", "Events"};

    /**
     * Returns every post ordered by DF_UPDATE_TIME descending; all columns come back because the
     * projection is null.
     */
    public static Cursor queryAllPosts(Activity activity) {
        return activity.getContentResolver().query(PalmLeafContentProvider.discussionPostsUri, null, null, null, "DF_UPDATE_TIME DESC");
    }

    /**
     * The id is passed as a bound selection argument rather than pasted into the SQL text, so
     * quote characters in it are matched literally.
     */
    public static Cursor queryPostById(Activity activity, String postId) {
        return activity.getContentResolver().query(PalmLeafContentProvider.discussionPostsUri, null, "DF_POST_ID = ?", new String[]{postId}, null);
    }

    /**
     * Comments link to their post through DF_C_POST_ID, so the id passed here is a post id, not a
     * comment id.
     */
    public static Cursor queryCommentsForPost(Activity activity, String postId) {
        return activity.getContentResolver().query(PalmLeafContentProvider.discussionCommentUri, null, "DF_C_POST_ID = ?", new String[]{postId}, null);
    }

    /**
     * Takes a comment id, matched against DF_C_R_COMMENT_ID, so replies are fetched one comment at
     * a time, not per post.
     */
    public static Cursor queryReplies(Activity activity, String commentId) {
        return activity.getContentResolver().query(PalmLeafContentProvider.discussionReplyUri, null, "DF_C_R_COMMENT_ID = ?", new String[]{commentId}, null);
    }

    /**
     * One post per row, read back from the columns DiscussionForumFragment.savePostsToDb writes.
     * The cursor is closed; a null cursor gives an empty list.
     */
    public static ArrayList<ForumPost> parsePosts(Cursor cursor) {
        ArrayList<ForumPost> posts = new ArrayList<>();
        if (cursor == null) {
            return posts;
        }
        try {
            while (cursor.moveToNext()) {
                ForumPost post = new ForumPost();
                post.setUserId(text(cursor, "DF_USER_ID"));
                post.setUserName(text(cursor, "DF_USER_NAME"));
                post.setPostId(text(cursor, "DF_POST_ID"));
                post.setTime(text(cursor, "DF_TIME"));
                post.setUpdateTime(text(cursor, "DF_UPDATE_TIME"));
                post.setContent(text(cursor, "DF_CONTENT"));
                post.setCommentCount(text(cursor, "DF_NO_OF_COMMENTS"));
                post.setLikeCount(text(cursor, "DF_NO_OF_LIKES"));
                post.setOptionType(text(cursor, "DF_OPTION_TYPE"));
                post.setImage(text(cursor, "DF_POST_IMAGE"));
                post.setModuleName(text(cursor, "DF_MODULE_NAME"));
                post.setVehicleName(text(cursor, "DF_VEHICLE_NAME"));
                post.setMasterName(text(cursor, "DF_MASTER_NAME"));
                post.setCourseTitle(text(cursor, "DF_COURSE_TITLE"));
                post.setCourseImage(text(cursor, "DF_C_IMAGE"));
                // Stored as a number, so only exactly 1 marks a course post; 0, any other value,
                // or a missing column all give false.
                post.setCourse(number(cursor, "DF_IS_COURSE") == 1);
                post.setCardIndex(text(cursor, "DF_CARD_INDEX"));
                post.setStarCount(number(cursor, "DF_STAR_COUNT"));
                post.setLikeStatus(number(cursor, "DF_LIKE_STATUS"));
                post.setPostType(number(cursor, "DF_POST_TYPE"));
                posts.add(post);
            }
        } finally {
            // Closing in finally releases the cursor even when a column read or setter throws, so
            // the caller must never close or read it again.
            cursor.close();
        }
        return posts;
    }

    /**
     * getColumnIndex returns -1 for an unknown name; the guard turns that into null, so a cursor
     * lacking some column still parses.
     */
    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * Same lookup as text, but a missing column reads as 0, which cannot be told apart from a
     * stored 0.
     */
    private static int number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }
}
