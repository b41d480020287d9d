package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static backend.BackendServer.array;
import static backend.BackendServer.text;

/**
 * Part of the backend stand-in (not the real server): the discussion forum, notifications' read
 * status, bulletins by campaign, live-stream questions and status, surveys (list, web form and
 * bot-style questions), polls, mood, the bot (hashtag) directory, push-token upload and the
 * in-app-message SDK's data. Everything is kept in the seeded data (forum_posts,
 * discussion_groups, surveys, polls, bots, stream_questions, notifications' read_by, users'
 * push_token, sdk_apps), so a test can read it there.
 * A post is seen by everyone when public, else by its author and the members of its groups.
 * Likes are a set of user ids per post, comment and reply; a like call toggles the caller's.
 */
final class SocialHandlers {

    private static final int PAGE_SIZE = 20;
    private static final int MAX_POST_LENGTH = 500;
    private static final String PUBLIC = "public";
    private static final String GROUP = "group";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final BackendServer server;
    /** One-time keys of survey forms handed out: key -> {user_id, survey_id}. */
    private final Map<String, String[]> formKeys = new HashMap<>();
    private long lastId;

    private SocialHandlers(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        SocialHandlers part = new SocialHandlers(server);
        server.onSwitch("gettrendingposts_V2", part::trendingPosts);
        server.onSwitch("getuserposts_V2", part::userPosts);
        server.onSwitch("addpost_V2", part::addPost);
        server.onSwitch("editpost", part::editPost);
        server.onSwitch("deletepost", part::deletePost);
        server.onSwitch("showpostdetails_V2", part::postDetails);
        server.onSwitch("targetgroup", part::targetGroups);
        server.onSwitch("addcomment_V2", part::addComment);
        server.onSwitch("showcommentdetails", part::commentDetails);
        server.onSwitch("editCommentReply", part::editCommentReply);
        server.onSwitch("deleteCommentReply", part::deleteCommentReply);
        server.onSwitch("getlikes_V2", part::toggleLike);
        server.onSwitch("get_users_likes", part::usersLikes);
        server.onSwitch("appNotifyStatusV2", part::markNotificationRead);
        server.onSwitch("getCampaignById", part::campaign);
        server.onSwitch("saveStreamingQuestions", part::streamQuestion);
        server.onPath("POST", "/PalmStream/AppRequest1", part::streamServer);
        server.onSwitch("survey_list", part::surveyList);
        server.onSwitch("getusermood", part::mood);
        server.onSwitch("saveRegistrationID", part::saveRegistration);
        server.onPath("GET", "/survey/form", part::surveyForm);
        server.onPath("POST", "/survey/form", part::submitSurveyForm);
        server.onPath("GET", "/survey/api/v1/user/survey", part::surveyQuestions);
        server.onPath("POST", "/survey/api/v1/user/survey/submission", part::submitSurvey);
        server.onPath("GET", "/poll/api/v1/user/poll", part::pollQuestions);
        server.onPath("POST", "/poll/api/v1/user/poll/submission", part::vote);
        server.onPath("GET", "/poll/api/v1/user/poll/results", part::pollResults);
        server.onPath("GET", "/bot/api/v1/user/bot/search", part::botSearch);
        server.onPath("POST", "/v1/*", part::sdkData);
    }

    // ---- shared ------------------------------------------------------------------------------

    /**
     * A notification as one reader sees it: isRead is true once that reader marked it read
     * (read_by), and read_by itself is not sent.
     */
    static JsonObject forReader(JsonObject notification, JsonObject reader) {
        JsonObject copy = notification.deepCopy();
        JsonElement readBy = copy.remove("read_by");
        if (reader != null && readBy != null && readBy.isJsonArray()
                && readBy.getAsJsonArray().contains(new JsonPrimitive(text(reader, "user_id")))) {
            copy.addProperty("isRead", true);
        }
        return copy;
    }

    private static String now() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(new Date());
    }

    /** A new id, larger than every id in the seed and than every id issued before. */
    private String nextId() {
        if (lastId == 0) {
            for (JsonElement p : array(server.data(), "forum_posts")) {
                lastId = Math.max(lastId, number(text(p.getAsJsonObject(), "post_id")));
                for (JsonElement c : array(p.getAsJsonObject(), "comments")) {
                    lastId = Math.max(lastId, number(text(c.getAsJsonObject(), "id")));
                    for (JsonElement r : array(c.getAsJsonObject(), "replies")) {
                        lastId = Math.max(lastId, number(text(r.getAsJsonObject(), "id")));
                    }
                }
            }
        }
        return String.valueOf(++lastId);
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int count(String value, int otherwise) {
        try {
            return value == null ? otherwise : Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonObject find(JsonArray list, String key, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : list) {
            if (id.equals(text(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String fullName(JsonObject user) {
        if (user == null) {
            return "";
        }
        String last = text(user, "LastName");
        return (text(user, "FirstName") + (last == null || last.isEmpty() ? "" : " " + last)).trim();
    }

    private JsonObject userById(String userId) {
        return server.findUser(userId);
    }

    private static String image(JsonObject user) {
        String image = user == null ? null : text(user, "image_url");
        return image == null ? "" : image;
    }

    private static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else {
                o.addProperty((String) pairs[i], v == null ? null : v.toString());
            }
        }
        return o;
    }

    /** The forum's refusal: the app shows the text that comes as downloadFileUrl. */
    private static Reply refusal(Object status, String message) {
        return Reply.json(json("status", status, "downloadFileUrl", message, "message", message));
    }

    /** The refusal of an Allinone call that names no open session. */
    private static Reply notSignedIn() {
        JsonObject reply = json("status", false, "success", false, "userStatus", "deleted", "user_status", "deleted",
                "message", "Your session has ended. Please sign in again.");
        reply.add("Authentication_status", json("status", "deleted"));
        reply.add("Status", json("user_status", "deleted"));
        return Reply.json(reply);
    }

    /** The refusal of a REST call (survey, poll, bot server) that names no open session. */
    private static Reply unauthorized() {
        return Reply.json(401, json("status", false, "message", "Your session has ended. Please sign in again."));
    }

    private static JsonObject body(Request request) {
        return request.json != null && request.json.isJsonObject() ? request.json.getAsJsonObject() : new JsonObject();
    }

    // ---- forum: groups and visibility --------------------------------------------------------

    private List<JsonObject> groupsOf(String userId) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement e : array(server.data(), "discussion_groups")) {
            if (array(e.getAsJsonObject(), "members").contains(new JsonPrimitive(userId))) {
                groups.add(e.getAsJsonObject());
            }
        }
        return groups;
    }

    private boolean canSee(JsonObject post, String userId) {
        if (!GROUP.equals(text(post, "option_type")) || userId.equals(text(post, "user_id"))) {
            return true;
        }
        for (JsonObject group : groupsOf(userId)) {
            if (array(post, "groups").contains(new JsonPrimitive(text(group, "groupnames")))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject post(String postId, String userId) {
        JsonObject post = find(array(server.data(), "forum_posts"), "post_id", postId);
        return post == null || !canSee(post, userId) ? null : post;
    }

    /** targetgroup: the discussion groups the caller belongs to, [{groupnames, groupid}]. */
    private Reply targetGroups(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonArray groups = new JsonArray();
        for (JsonObject group : groupsOf(text(user, "user_id"))) {
            groups.add(json("groupnames", text(group, "groupnames"), "groupid", text(group, "groupid")));
        }
        return Reply.json(groups);
    }

    // ---- forum: lists ------------------------------------------------------------------------

    /** A post as a list row (ForumPost) for the given reader and tab type. */
    private JsonObject postRow(JsonObject post, String readerId, int postType) {
        JsonObject author = userById(text(post, "user_id"));
        JsonObject row = json("post_id", text(post, "post_id"), "user_id", text(post, "user_id"),
                "username", fullName(author), "image", image(author), "time", text(post, "time"),
                "updation_time", text(post, "updated"), "content", text(post, "content"),
                "numofcomments", String.valueOf(array(post, "comments").size()),
                "numoflikes", String.valueOf(array(post, "likes").size()),
                "likeStatus", array(post, "likes").contains(new JsonPrimitive(readerId)) ? 1 : 0,
                "starcount", 0, "option_type", text(post, "option_type"), "postType", postType);
        addCourse(row, post);
        return row;
    }

    /** The course card a post was written from, if any (iscourse and its titles). */
    private void addCourse(JsonObject row, JsonObject post) {
        JsonObject course = find(array(server.data(), "courses"), "course_id", text(post, "course_id"));
        row.addProperty("iscourse", course != null);
        row.addProperty("coursetitle", course == null ? "" : text(course, "course_title"));
        row.addProperty("c_mastername", course == null ? "" : text(course, "topic_name"));
        row.addProperty("vehicle_name", course == null ? "" : text(course, "vehicle"));
        row.addProperty("modulename", course == null ? "" : "Module " + text(post, "module_id"));
        row.addProperty("card_index", course == null ? "" : text(post, "card_id"));
        row.addProperty("c_image", "");
    }

    /** Public tab and search: every post the caller may see, last activity first. */
    private Reply trendingPosts(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return postListRefusal();
        }
        String search = request.param("searchParam");
        String term = search == null ? null : search.trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        String userId = text(user, "user_id");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : array(server.data(), "forum_posts")) {
            JsonObject post = e.getAsJsonObject();
            if (canSee(post, userId) && (term == null || term.isEmpty()
                    || text(post, "content").toLowerCase(Locale.ROOT).contains(term))) {
                posts.add(post);
            }
        }
        return postPage(posts, request, userId, 1);
    }

    /** My-posts tab: the caller's own posts (public_only=1 keeps the public ones). */
    private Reply userPosts(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return postListRefusal();
        }
        boolean publicOnly = "1".equals(request.param("public_only"));
        String userId = text(user, "user_id");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : array(server.data(), "forum_posts")) {
            JsonObject post = e.getAsJsonObject();
            if (userId.equals(text(post, "user_id")) && (!publicOnly || PUBLIC.equals(text(post, "option_type")))) {
                posts.add(post);
            }
        }
        return postPage(posts, request, userId, 3);
    }

    private Reply postPage(List<JsonObject> posts, Request request, String userId, int postType) {
        posts.sort((a, b) -> text(b, "updated").compareTo(text(a, "updated")));
        int offset = count(request.param("offset"), 0);
        JsonArray page = new JsonArray();
        for (int i = offset; i < posts.size() && i < offset + PAGE_SIZE; i++) {
            page.add(postRow(posts.get(i), userId, postType));
        }
        return Reply.json(json("success", true, "posts", page, "has_next", offset + PAGE_SIZE < posts.size(),
                "user_status", "active"));
    }

    private static Reply postListRefusal() {
        return Reply.json(json("success", false, "posts", new JsonArray(), "has_next", false, "user_status", "deleted"));
    }

    // ---- forum: posts ------------------------------------------------------------------------

    /** addpost_V2 (optionally from a course card): {option_type, user_type[], content}. */
    private Reply addPost(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject body = body(request);
        String content = text(body, "content");
        if (content == null || content.trim().isEmpty()) {
            return refusal(false, "Please write something to post.");
        }
        if (content.length() > MAX_POST_LENGTH) {
            return refusal(false, "A post can have at most " + MAX_POST_LENGTH + " characters.");
        }
        String optionType = text(body, "option_type") == null ? PUBLIC : text(body, "option_type");
        JsonArray groups = new JsonArray();
        if (GROUP.equals(optionType)) {
            List<JsonObject> mine = groupsOf(text(user, "user_id"));
            JsonArray userType = body.has("user_type") && body.get("user_type").isJsonArray()
                    ? body.getAsJsonArray("user_type") : new JsonArray();
            for (JsonElement e : userType) {
                String name = e.isJsonObject() ? text(e.getAsJsonObject(), "groupnames") : null;
                if (find(toArray(mine), "groupnames", name) == null) {
                    return refusal(false, "You are not a member of the group " + name + ".");
                }
                groups.add(name);
            }
            if (groups.size() == 0) {
                return refusal(false, "Please choose a group for this post.");
            }
        } else if (!PUBLIC.equals(optionType)) {
            return refusal(false, "Unknown post type " + optionType + ".");
        }
        String courseId = request.param("course_id");
        if (courseId != null && find(array(server.data(), "courses"), "course_id", courseId) == null) {
            return refusal(false, "No such course: " + courseId + ".");
        }
        String time = now();
        JsonObject post = json("post_id", nextId(), "user_id", text(user, "user_id"), "content", content.trim(),
                "time", time, "updated", time, "option_type", optionType, "groups", groups,
                "likes", new JsonArray(), "comments", new JsonArray());
        if (courseId != null) {
            post.addProperty("course_id", courseId);
            post.addProperty("module_id", request.param("module_id"));
            post.addProperty("card_id", request.param("card_id"));
        }
        array(server.data(), "forum_posts").add(post);
        return Reply.json(json("status", true, "message", "Your post has been added.", "post_id", text(post, "post_id")));
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** editpost&post_id: the author replaces the content. */
    private Reply editPost(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject post = post(request.param("post_id"), text(user, "user_id"));
        String content = text(body(request), "content");
        if (post == null) {
            return refusal(false, "This post no longer exists.");
        }
        if (!text(user, "user_id").equals(text(post, "user_id"))) {
            return refusal(false, "Only the author can edit this post.");
        }
        if (content == null || content.trim().isEmpty() || content.length() > MAX_POST_LENGTH) {
            return refusal(false, "Please write between 1 and " + MAX_POST_LENGTH + " characters.");
        }
        post.addProperty("content", content.trim());
        post.addProperty("updated", now());
        return Reply.json(json("status", true, "message", "Your post has been edited."));
    }

    /** deletepost&post_id: the author removes the post with its comments; status 1 or 0. */
    private Reply deletePost(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject post = post(request.param("post_id"), text(user, "user_id"));
        if (post == null) {
            return refusal(0, "This post no longer exists.");
        }
        if (!text(user, "user_id").equals(text(post, "user_id"))) {
            return refusal(0, "Only the author can delete this post.");
        }
        array(server.data(), "forum_posts").remove(post);
        return Reply.json(json("status", 1, "message", "Your post has been deleted."));
    }

    /** showpostdetails_V2&post_id: the post with its comments; status 1, or 0 when gone. */
    private Reply postDetails(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String userId = text(user, "user_id");
        JsonObject post = post(request.param("post_id"), userId);
        if (post == null) {
            return refusal(0, "This post no longer exists.");
        }
        JsonObject author = userById(text(post, "user_id"));
        JsonObject reply = json("status", 1, "post_id", text(post, "post_id"), "userid", text(post, "user_id"),
                "username", fullName(author), "image", image(author), "time", text(post, "time"),
                "content", text(post, "content"), "numoflikes", String.valueOf(array(post, "likes").size()),
                "likeStatus", String.valueOf(array(post, "likes").contains(new JsonPrimitive(userId)) ? 1 : 0),
                "starcount", "0", "optiontype", text(post, "option_type"), "usertype", array(post, "groups").deepCopy());
        addCourse(reply, post);
        JsonArray comments = new JsonArray();
        for (JsonElement e : array(post, "comments")) {
            JsonObject comment = e.getAsJsonObject();
            JsonObject writer = userById(text(comment, "user_id"));
            comments.add(json("id", text(comment, "id"), "parent_id", text(post, "post_id"), "type", "2",
                    "user_id", text(comment, "user_id"), "username", fullName(writer), "image", image(writer),
                    "post_comment", text(comment, "content"), "comment_time", text(comment, "time"),
                    "nooflikes", String.valueOf(array(comment, "likes").size()),
                    "noofreplies", String.valueOf(array(comment, "replies").size()), "starcount", 0,
                    "likeStatus", array(comment, "likes").contains(new JsonPrimitive(userId)) ? 1 : 0));
        }
        reply.add("comment", comments);
        return Reply.json(reply);
    }

    // ---- forum: comments and replies ---------------------------------------------------------

    /**
     * addcomment_V2&post_id (a comment, type 2) or &post_id&comment_id (a reply, type 3), body
     * {content}. The writer is the caller; status 1 or 0.
     */
    private Reply addComment(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String userId = text(user, "user_id");
        JsonObject post = post(request.param("post_id"), userId);
        String content = text(body(request), "content");
        if (post == null) {
            return refusal(0, "This post no longer exists.");
        }
        if (content == null || content.trim().isEmpty()) {
            return refusal(0, "Please write a comment.");
        }
        String commentId = request.query.get("comment_id") != null ? request.param("comment_id")
                : "3".equals(text(body(request), "type")) ? text(body(request), "comment_id") : null;
        String time = now();
        JsonObject item = json("id", nextId(), "user_id", userId, "content", content.trim(), "time", time,
                "likes", new JsonArray());
        if (commentId == null) {
            item.add("replies", new JsonArray());
            array(post, "comments").add(item);
        } else {
            JsonObject comment = find(array(post, "comments"), "id", commentId);
            if (comment == null) {
                return refusal(0, "This comment no longer exists.");
            }
            array(comment, "replies").add(item);
        }
        post.addProperty("updated", time);
        return Reply.json(json("status", 1, "message", commentId == null ? "Comment added." : "Reply added.",
                commentId == null ? "comment_id" : "reply_id", text(item, "id")));
    }

    /** showcommentdetails&post_id&comment_id: the comment's replies. */
    private Reply commentDetails(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String userId = text(user, "user_id");
        JsonObject post = post(request.param("post_id"), userId);
        JsonObject comment = post == null ? null : find(array(post, "comments"), "id", request.param("comment_id"));
        if (comment == null) {
            return refusal(false, "This comment no longer exists.");
        }
        JsonArray replies = new JsonArray();
        for (JsonElement e : array(comment, "replies")) {
            JsonObject reply = e.getAsJsonObject();
            JsonObject writer = userById(text(reply, "user_id"));
            replies.add(json("reply_id", text(reply, "id"), "comment_id", text(comment, "id"), "type", "3",
                    "user_id", text(reply, "user_id"), "username", fullName(writer), "image", image(writer),
                    "content", text(reply, "content"), "time", text(reply, "time"),
                    "numoflikes", String.valueOf(array(reply, "likes").size()), "starcount", 0,
                    "likeStatus", array(reply, "likes").contains(new JsonPrimitive(userId)) ? 1 : 0));
        }
        return Reply.json(json("status", true, "comment_id", text(comment, "id"),
                "numoflikes", String.valueOf(array(comment, "likes").size()), "replies", replies));
    }

    /** The comment (type 2) or reply (type 3) a call names, or null. */
    private JsonObject commentOrReply(Request request, String userId) {
        JsonObject post = post(request.param("post_id"), userId);
        JsonObject comment = post == null ? null : find(array(post, "comments"), "id", request.param("comment_id"));
        if (comment == null || !"3".equals(request.param("type"))) {
            return comment;
        }
        return find(array(comment, "replies"), "id", request.param("reply_id"));
    }

    /** editCommentReply&...&type=2|3: the writer replaces the text. */
    private Reply editCommentReply(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject item = commentOrReply(request, text(user, "user_id"));
        String content = text(body(request), "content");
        if (item == null) {
            return refusal(false, "This comment no longer exists.");
        }
        if (!text(user, "user_id").equals(text(item, "user_id"))) {
            return refusal(false, "Only the writer can edit this.");
        }
        if (content == null || content.trim().isEmpty()) {
            return refusal(false, "Please write something.");
        }
        item.addProperty("content", content.trim());
        return Reply.json(json("status", true, "message", "Saved."));
    }

    /** deleteCommentReply&...&type=2|3: the writer removes a comment (with its replies) or a reply. */
    private Reply deleteCommentReply(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String userId = text(user, "user_id");
        JsonObject item = commentOrReply(request, userId);
        if (item == null) {
            return refusal(false, "This comment no longer exists.");
        }
        if (!userId.equals(text(item, "user_id"))) {
            return refusal(false, "Only the writer can delete this.");
        }
        JsonObject post = post(request.param("post_id"), userId);
        JsonObject comment = find(array(post, "comments"), "id", request.param("comment_id"));
        if (item == comment) {
            array(post, "comments").remove(comment);
        } else {
            array(comment, "replies").remove(item);
        }
        return Reply.json(json("status", true, "message", "Deleted."));
    }

    // ---- forum: likes ------------------------------------------------------------------------

    /** The post (type 1), comment (2) or reply (3) a like call names, or null. */
    private JsonObject likeTarget(Request request, String userId) {
        if ("2".equals(request.param("type")) || "3".equals(request.param("type"))) {
            return commentOrReply(request, userId);
        }
        return post(request.param("post_id"), userId);
    }

    /**
     * getlikes_V2: toggles the caller's like; answers the new count and the caller's status. The
     * starcount parameter that a load-more path would add takes no part.
     */
    private Reply toggleLike(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject target = likeTarget(request, text(user, "user_id"));
        if (target == null) {
            return refusal(false, "This item no longer exists.");
        }
        JsonArray likes = array(target, "likes");
        JsonPrimitive me = new JsonPrimitive(text(user, "user_id"));
        boolean liked = !likes.contains(me);
        if (liked) {
            likes.add(me);
        } else {
            likes.remove(me);
        }
        String message = liked ? "Liked." : "Like removed.";
        return Reply.json(json("status", true, "numoflikes", String.valueOf(likes.size()), "likeStatus", liked ? 1 : 0,
                "message", message, "downloadFileUrl", message));
    }

    /** get_users_likes&post_id&type(&comment_id|&reply_id): who liked, {userStatus, usersData}. */
    private Reply usersLikes(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return Reply.json(json("userStatus", "deleted", "usersData", new JsonArray()));
        }
        String userId = text(user, "user_id");
        JsonObject target;
        if ("3".equals(request.param("type"))) {
            target = null;
            JsonObject post = post(request.param("post_id"), userId);
            for (JsonElement c : post == null ? new JsonArray() : array(post, "comments")) {
                JsonObject reply = find(array(c.getAsJsonObject(), "replies"), "id", request.param("reply_id"));
                target = reply == null ? target : reply;
            }
        } else {
            target = likeTarget(request, userId);
        }
        JsonArray users = new JsonArray();
        for (JsonElement e : target == null ? new JsonArray() : array(target, "likes")) {
            JsonObject liker = userById(e.getAsString());
            users.add(json("user_id", e.getAsString(), "fullName", fullName(liker), "imageUrl", image(liker)));
        }
        return Reply.json(json("userStatus", "active", "usersData", users));
    }

    // ---- notifications, bulletins, stream ----------------------------------------------------

    /**
     * appNotifyStatusV2&ntype&notificationId: marks the notification read for the caller. The id
     * may be the notification's own, its payload id or its course code (the list sends the latter).
     */
    private Reply markNotificationRead(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String id = request.param("notificationId");
        int marked = 0;
        for (JsonElement e : array(server.data(), "notifications")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject payload = n.has("payload") && n.get("payload").isJsonObject() ? n.getAsJsonObject("payload") : null;
            if (id != null && (id.equals(text(n, "id")) || id.equals(text(payload, "id"))
                    || id.equals(text(payload, "course_code")))) {
                JsonArray readBy = array(n, "read_by");
                if (!readBy.contains(new JsonPrimitive(text(user, "user_id")))) {
                    readBy.add(text(user, "user_id"));
                }
                marked++;
            }
        }
        if (marked == 0) {
            return Reply.json(json("status", false, "message", "No such notification: " + id));
        }
        return Reply.json(json("status", true, "message", "Marked as read.", "count", marked));
    }

    /** getCampaignById&id: one notification (a bulletin sent by push) in the home-list shape. */
    private Reply campaign(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject n = find(array(server.data(), "notifications"), "id", request.param("id"));
        JsonArray list = new JsonArray();
        if (n != null) {
            list.add(forReader(n, user));
        }
        JsonObject reply = json("notifications", list, "notificationsCount", list.size());
        reply.add("Authentication_status", json("status", "Success"));
        return Reply.json(reply);
    }

    /** saveStreamingQuestions (form stream_id, stream_question): stores the question. */
    private Reply streamQuestion(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String streamId = request.param("stream_id");
        String question = request.param("stream_question");
        JsonObject reply = new JsonObject();
        reply.add("Authentication_status", json("status", "Success"));
        if (streamId == null || question == null) {
            reply.addProperty("success", false);
            reply.addProperty("message", streamId == null ? "No stream is playing." : "Please type your question.");
            return Reply.json(reply);
        }
        array(server.data(), "stream_questions").add(json("stream_id", streamId, "user_id", text(user, "user_id"),
                "question", question.trim(), "time", now()));
        reply.addProperty("success", true);
        reply.addProperty("message", "Your question has been sent to the presenter.");
        return Reply.json(reply);
    }

    /**
     * The stream server's AppRequest1?method=isStreamAlive (form streamName, emailid, ...):
     * success "1" while the named stream, or with no name any stream, is live.
     */
    private Reply streamServer(Request request) {
        String method = request.param("method");
        if (!"isStreamAlive".equals(method)) {
            return Reply.json(404, json("success", "0", "description", "Unknown method " + method));
        }
        String name = request.param("streamName");
        for (JsonElement e : array(server.data(), "streams")) {
            JsonObject stream = e.getAsJsonObject();
            if ((name == null || name.equals(text(stream, "stream_name"))) && stream.get("live").getAsBoolean()) {
                JsonArray urls = new JsonArray();
                urls.add(server.baseUrl(request) + text(stream, "path"));
                return Reply.json(json("success", "1", "description", text(stream, "title") + " is live.", "stream", urls));
            }
        }
        return Reply.json(json("success", "0", "description", "The live stream has ended."));
    }

    // ---- surveys -----------------------------------------------------------------------------

    private boolean surveyDone(JsonObject survey, String userId) {
        return survey.has("responses") && survey.getAsJsonObject("responses").has(userId);
    }

    /** survey_list&skip&limit: the surveys the caller has not answered yet. */
    private Reply surveyList(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement e : array(server.data(), "surveys")) {
            if (!surveyDone(e.getAsJsonObject(), text(user, "user_id"))) {
                open.add(e.getAsJsonObject());
            }
        }
        int skip = count(request.param("skip"), 0);
        int limit = count(request.param("limit"), PAGE_SIZE);
        JsonArray data = new JsonArray();
        for (int i = skip; i < open.size() && i < skip + limit; i++) {
            JsonObject s = open.get(i);
            data.add(json("survey_id", text(s, "survey_id"), "form_id", text(s, "form_id"),
                    "survey_name", text(s, "survey_name"), "title", text(s, "survey_name"),
                    "form_url", server.baseUrl(request) + "survey/form", "form_type", "SURVEY", "status", "PENDING"));
        }
        return Reply.json(json("totalCount", open.size(), "data", data));
    }

    private JsonObject survey(String surveyId) {
        return find(array(server.data(), "surveys"), "survey_id", surveyId);
    }

    /**
     * Stores the caller's answers ({question id: option}) when every question has one of its
     * options; returns null then, else what is missing.
     */
    private String answerSurvey(JsonObject survey, String userId, Map<String, String> answers) {
        if (surveyDone(survey, userId)) {
            return "You have already completed this survey.";
        }
        JsonObject stored = new JsonObject();
        for (JsonElement e : array(survey, "questions")) {
            JsonObject q = e.getAsJsonObject();
            String answer = answers.get(text(q, "id"));
            if (answer == null || !array(q, "options").contains(new JsonPrimitive(answer))) {
                return "Please answer: " + text(q, "question");
            }
            stored.addProperty(text(q, "id"), answer);
        }
        if (!survey.has("responses")) {
            survey.add("responses", new JsonObject());
        }
        survey.getAsJsonObject("responses").add(userId, stored);
        return null;
    }

    /** A page that hands the app its result through a "js:" URL, as the survey screen reads it. */
    private static Reply signal(int errorCode, String message) {
        String payload = BackendServer.GSON.toJson(json("errorCode", errorCode, "message", message));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>" + escape(message)
                + "</p><script>window.location.href = 'js:' + " + BackendServer.GSON.toJson(payload)
                + ";</script></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** GET survey/form?form_id&survey_id (authorization header): the survey as an HTML form. */
    private Reply surveyForm(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return signal(401, "Your session has ended. Please sign in again.");
        }
        JsonObject survey = survey(request.param("survey_id"));
        if (survey == null || (request.param("form_id") != null && !request.param("form_id").equals(text(survey, "form_id")))) {
            return signal(104, "This survey is no longer available.");
        }
        if (surveyDone(survey, text(user, "user_id"))) {
            return signal(103, "You have already completed this survey.");
        }
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        formKeys.put(key.toString(), new String[]{text(user, "user_id"), text(survey, "survey_id")});
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escape(text(survey, "survey_name"))).append("</title></head><body><h3>")
                .append(escape(text(survey, "survey_name"))).append("</h3><form method=\"post\" action=\"/survey/form\">")
                .append("<input type=\"hidden\" name=\"form_key\" value=\"").append(key).append("\">");
        for (JsonElement e : array(survey, "questions")) {
            JsonObject q = e.getAsJsonObject();
            html.append("<fieldset><legend>").append(escape(text(q, "question"))).append("</legend>");
            for (JsonElement o : array(q, "options")) {
                html.append("<label><input type=\"radio\" required name=\"").append(escape(text(q, "id")))
                        .append("\" value=\"").append(escape(o.getAsString())).append("\"> ")
                        .append(escape(o.getAsString())).append("</label><br>");
            }
            html.append("</fieldset>");
        }
        html.append("<button type=\"submit\">Submit</button></form></body></html>");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** POST survey/form: stores the answers of a form handed out; signals 200, 102 (answer again) or an error. */
    private Reply submitSurveyForm(Request request) {
        String[] owner = formKeys.get(request.param("form_key"));
        if (owner == null) {
            return signal(104, "This form has expired. Please open the survey again.");
        }
        JsonObject survey = survey(owner[1]);
        if (surveyDone(survey, owner[0])) {
            return signal(103, "You have already completed this survey.");
        }
        String missing = answerSurvey(survey, owner[0], request.form);
        if (missing != null) {
            return signal(102, missing);
        }
        formKeys.remove(request.param("form_key"));
        return signal(200, "Thank you! Your answers have been saved.");
    }

    /** The questions of a survey or poll as bot elements with one option each answer. */
    private static JsonArray elements(JsonArray questions) {
        JsonArray elements = new JsonArray();
        for (JsonElement e : questions) {
            JsonObject q = e.getAsJsonObject();
            JsonArray options = new JsonArray();
            for (JsonElement o : array(q, "options")) {
                boolean plain = o.isJsonPrimitive();
                String value = plain ? o.getAsString() : text(o.getAsJsonObject(), "value");
                String id = plain ? value : text(o.getAsJsonObject(), "id");
                options.add(json("_id", id, "value", value, "displayText", value));
            }
            elements.add(json("_id", text(q, "id"), "question", text(q, "question"), "dataType", "STRING",
                    "isRequired", true, "isMultiAllowed", false, "options", options));
        }
        return elements;
    }

    private static Reply details(String title, String color, JsonArray elements) {
        JsonObject bot = json("title", title, "botTitle", title, "colorCode", color, "elements", elements,
                "onCreateRequestType", "POST");
        return Reply.json(json("data", json("details", bot)));
    }

    /** GET survey?id: a survey as bot questions (the push path opens surveys this way). */
    private Reply surveyQuestions(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject survey = survey(request.param("id"));
        if (survey == null) {
            return Reply.json(404, json("status", false, "message", "This survey is no longer available."));
        }
        if (surveyDone(survey, text(user, "user_id"))) {
            return Reply.json(409, json("status", false, "message", "You have already completed this survey."));
        }
        return details(text(survey, "survey_name"), "#1E6FB8", elements(array(survey, "questions")));
    }

    /** POST survey/submission {question id: option, id, source}: stores the answers. */
    private Reply submitSurvey(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject body = body(request);
        JsonObject survey = survey(text(body, "id"));
        if (survey == null) {
            return Reply.json(404, json("status", false, "message", "This survey is no longer available."));
        }
        Map<String, String> answers = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                answers.put(e.getKey(), e.getValue().getAsString());
            }
        }
        String missing = answerSurvey(survey, text(user, "user_id"), answers);
        if (missing != null) {
            return Reply.json(400, json("status", false, "message", missing));
        }
        return Reply.json(json("status", true, "message", "Thank you! Your answers have been saved."));
    }

    // ---- polls -------------------------------------------------------------------------------

    private JsonObject poll(String pollId) {
        return find(array(server.data(), "polls"), "poll_id", pollId);
    }

    /** GET poll?id: the poll as bot questions. */
    private Reply pollQuestions(Request request) {
        if (server.sessionUser(request) == null) {
            return unauthorized();
        }
        JsonObject poll = poll(request.param("id"));
        if (poll == null) {
            return Reply.json(404, json("status", false, "message", "This poll has closed."));
        }
        return details(text(poll, "title"), text(poll, "colorCode"), elements(array(poll, "questions")));
    }

    /** POST poll/submission {question id: option id, id, source}: the caller's vote (a new vote replaces it). */
    private Reply vote(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject body = body(request);
        JsonObject poll = poll(text(body, "id"));
        if (poll == null) {
            return Reply.json(404, json("status", false, "message", "This poll has closed."));
        }
        JsonObject ballot = new JsonObject();
        for (JsonElement e : array(poll, "questions")) {
            JsonObject q = e.getAsJsonObject();
            String choice = text(body, text(q, "id"));
            if (find(array(q, "options"), "id", choice) == null) {
                return Reply.json(400, json("status", false, "message", "Please choose an answer to: " + text(q, "question")));
            }
            ballot.addProperty(text(q, "id"), choice);
        }
        if (!poll.has("votes")) {
            poll.add("votes", new JsonObject());
        }
        poll.getAsJsonObject("votes").add(text(user, "user_id"), ballot);
        JsonArray results = results(poll);
        StringBuilder message = new StringBuilder("Thank you for voting.");
        for (JsonElement r : results) {
            for (JsonElement o : r.getAsJsonObject().getAsJsonArray("options")) {
                JsonObject option = o.getAsJsonObject();
                message.append(' ').append(text(option, "value")).append(": ").append(text(option, "votes"))
                        .append(" (").append(text(option, "percent")).append("%)");
            }
        }
        return Reply.json(json("status", true, "message", message.toString(), "results", results));
    }

    /** Per question, each option's vote count and whole percentage of the votes cast. */
    private static JsonArray results(JsonObject poll) {
        JsonObject votes = poll.has("votes") ? poll.getAsJsonObject("votes") : new JsonObject();
        JsonArray results = new JsonArray();
        for (JsonElement e : array(poll, "questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonArray options = new JsonArray();
            for (JsonElement o : array(q, "options")) {
                int n = 0;
                for (Map.Entry<String, JsonElement> ballot : votes.entrySet()) {
                    if (text(o.getAsJsonObject(), "id").equals(text(ballot.getValue().getAsJsonObject(), text(q, "id")))) {
                        n++;
                    }
                }
                options.add(json("id", text(o.getAsJsonObject(), "id"), "value", text(o.getAsJsonObject(), "value"),
                        "votes", n, "percent", votes.size() == 0 ? 0 : Math.round(100f * n / votes.size())));
            }
            results.add(json("question_id", text(q, "id"), "question", text(q, "question"), "total", votes.size(),
                    "options", options));
        }
        return results;
    }

    /** GET poll/results?id: the counts so far. */
    private Reply pollResults(Request request) {
        if (server.sessionUser(request) == null) {
            return unauthorized();
        }
        JsonObject poll = poll(request.param("id"));
        if (poll == null) {
            return Reply.json(404, json("status", false, "message", "This poll has closed."));
        }
        return Reply.json(json("status", true, "title", text(poll, "title"), "results", results(poll)));
    }

    // ---- mood, bots, push token --------------------------------------------------------------

    /**
     * getusermood: the caller's mood, from the mood dialog (body {moodtype 1-5, mood_datetime}) or
     * the status screen (query moodstatus text and moodtype); answers both readers' success keys.
     */
    private Reply mood(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String mood = request.param("moodtype");
        if (mood == null || count(mood, 0) < 1) {
            return Reply.json(json("status", false, "response", "fail", "message", "Please choose a mood."));
        }
        user.add("mood", json("moodtype", mood, "moodstatus", request.param("moodstatus"),
                "mood_datetime", request.param("mood_datetime") == null ? now() : request.param("mood_datetime")));
        return Reply.json(json("status", true, "response", "success", "message", "Thanks for sharing how you feel."));
    }

    /** GET bot/search?skip&limit&searchText: the bots whose title or caption holds the text. */
    private Reply botSearch(Request request) {
        if (server.sessionUser(request) == null) {
            return unauthorized();
        }
        String term = request.param("searchText") == null ? "" : request.param("searchText").replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array(server.data(), "bots")) {
            JsonObject bot = e.getAsJsonObject();
            if ((text(bot, "botTitle") + " " + text(bot, "caption")).toLowerCase(Locale.ROOT).contains(term)) {
                found.add(bot);
            }
        }
        int skip = count(request.param("skip"), 0);
        int limit = count(request.param("limit"), 30);
        JsonArray page = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + limit; i++) {
            page.add(found.get(i));
        }
        return Reply.json(json("data", json("searchResult", page, "totalCount", found.size())));
    }

    /** saveRegistrationID&osType&registrationId: stores the caller's push token. */
    private Reply saveRegistration(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String token = request.param("registrationId");
        if (token == null) {
            return Reply.json(json("status", false, "message", "No registration id was sent."));
        }
        user.addProperty("push_token", token);
        user.addProperty("push_os", request.param("osType"));
        return Reply.json(json("status", true, "message", "Registration id saved."));
    }

    /**
     * POST v1/APPID/data/, the in-app-message SDK's batch: under sdk_apps.APPID.USERID it merges
     * the profile and user details key by key and appends the events.
     */
    private Reply sdkData(Request request) {
        String[] path = request.path.split("/");
        JsonObject point = request.json != null && request.json.isJsonObject() ? request.json.getAsJsonObject() : null;
        if (path.length < 3 || point == null || text(point, "userId") == null || request.header("Package-Name") == null) {
            return Reply.json(400, json("status", false, "message", "Not a data point."));
        }
        JsonObject user = object(object(object(server.data(), "sdk_apps"), path[2]), text(point, "userId"));
        for (String part : new String[]{"profiles", "user_details"}) {
            if (point.get(part) != null && point.get(part).isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : point.getAsJsonObject(part).entrySet()) {
                    object(user, part).add(e.getKey(), e.getValue());
                }
            }
        }
        if (point.get("events") != null && point.get("events").isJsonArray()) {
            array(user, "events").addAll(point.getAsJsonArray("events"));
        }
        return Reply.json(json("status", true));
    }

    private static JsonObject object(JsonObject parent, String name) {
        if (!(parent.get(name) instanceof JsonObject)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }
}
