/*
 * Answers the app's course and learning calls from the in-memory data. Each handler finds the
 * signed-in user by session token, reads the catalogue (courses, course_content, reviews,
 * snippets) and reads or changes the user's arrays and per-course "learning" object, then wraps
 * the result in the signed-in reply fields. Progress comes in through the synchronize, assessment,
 * flash-card and hours uploads. enrol and completeIfDone turn it into ongoing and completed
 * entries and add learning_events, which getLearningUpdatesV2 lists to other users. Points,
 * percent and status are worked out afresh on each call from the cards and the stored items and
 * scores.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BackendServer.array;
import static backend.BackendServer.text;

/**
 * Part of the backend stand-in (not the real server): courses and learning. The user's learning
 * state lives on the user record in memory: assigned_courses (shared with sign-in),
 * ongoing_courses, completed_courses (shared with sign-in), recommended_courses and, per course,
 * "learning" (card statuses, quiz scores, notes, bookmarks, time, redo history). Course content
 * comes from course_content in the data file; the download zip is built from it on each request.
 */
final class LearningHandlers {

    private static final String COMPLETED = "completed";
    private static final int SNIPPETS_MAX = 2;
    /** The course status of a colleague as the share list reads it; any other is NOT_ASSIGNED. */
    private static final Map<String, String> PEER_STATUS = Map.of(COMPLETED, "COMPLETED", "ongoing", "ONGOING",
            "Assigned_courses", "ASSIGNED");

    /** Each server's learning part, for the points the people part shows. */
    private static final Map<BackendServer, LearningHandlers> PARTS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    /** course code -> the key sent as secretkey with its content. */
    private final Map<String, String> secretKeys = new HashMap<>();
    private int nextReviewId = 100;
    private int nextEventId = 1;
    private int nextNoteId = 1;

    private LearningHandlers(BackendServer server) {
        this.server = server;
        // Recomputes each course's course_rating from the seeded reviews, so the ratings agree
        // with the reviews before the first call.
        for (JsonElement e : array(server.data(), "courses")) {
            updateRating(text(e.getAsJsonObject(), "course_id"));
        }
    }

    static void register(BackendServer server) {
        LearningHandlers part = new LearningHandlers(server);
        PARTS.put(server, part);
        server.onSwitch("mypagev4", part::myPage);
        server.onSwitch("getLearningUpdatesV2", part::learningUpdates);
        server.onSwitch("courseClickDesc", part::courseDescription);
        server.onSwitch("lpExportV7", part::courseExport);
        server.onSwitch("courseunenroll", part::unenrol);
        server.onSwitch("getReviews", part::reviews);
        server.onSwitch("courseReviewV2", part::writeReview);
        server.onSwitch("courseReview", part::writeReview);
        server.onSwitch("deleteReview", part::deleteReview);
        server.onSwitch("analytics", part::analytics);
        server.onSwitch("getPeerRecommendUsers", part::peers);
        server.onSwitch("peerRecommendCourseNotify", part::recommendOrAssign);
        server.onSwitch("groupMembers", part::groupMembers);
        server.onSwitch("peerShareCard", part::shareCard);
        server.onSwitch("peerUpdateStatus", part::peerUpdateSeen);
        server.onSwitch("get_notes_bookmarks_feedbacks", part::notesOrBookmarks);
        server.onSwitch("userCousrePointsBreakup", part::pointsBreakup);
        server.onSwitch("getUserCertificate", part::certificates);
        server.onSwitch("synchronize_v4", part::synchronize);
        server.onSwitch("synchronize_games", part::synchronizeGames);
        server.onSwitch("Assessment_sync_v2", part::assessmentSync);
        server.onSwitch("sync_learning_hours", part::learningHours);
        server.onSwitch("updateCardStatus", part::flashCardRead);
        server.onSwitch("course_redo_v2", part::redo);
        server.onSwitch("hide_course_score", part::hideScore);
        server.onSwitch("search_keywords", part::searchKeywords);
        server.onSwitch("applicationRating", part::rateApp);
        server.onSwitch("snippet_details_page", part::snippetDetails);
        server.onSwitch("snippet_enroll", part::snippetEnrol);
        server.onSwitch("deactiveSnippetSettings", part::snippetUnenrol);
        server.onSwitch("saveUserSnippetSettings", part::snippetSettings);
        server.onSwitch("snippetRepository", part::snippetRepository);
        server.onSwitch("snippetRedownload", part::snippetDownload);
        server.onSwitch("snippetDownloadStatus", part::snippetDownloadStatus);
        server.onSwitch("snippetLike", part::snippetLike);
        server.onPath("GET", "/files/courses/*", part::courseZip);
        server.onPath("GET", "/files/snippets/*", part::snippetZip);
        server.onPath("GET", "/files/certificates/*", part::certificateFile);
    }

    // ---- catalogue and content ---------------------------------------------------------------

    private JsonObject course(String courseId) {
        for (JsonElement e : array(server.data(), "courses")) {
            if (e.getAsJsonObject().get("course_id").getAsString().equals(courseId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject courseByCode(String code) {
        for (JsonElement e : array(server.data(), "courses")) {
            if (e.getAsJsonObject().get("course_code").getAsString().equalsIgnoreCase(code == null ? "" : code.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A course by id or by code. */
    private JsonObject courseByIdOrCode(String key) {
        // A match on id wins: a key that is one course's id and another course's code gives the
        // course with that id.
        return key == null ? null : course(key.trim()) != null ? course(key.trim()) : courseByCode(key);
    }

    private JsonObject content(String courseId) {
        for (JsonElement e : array(server.data(), "course_content")) {
            if (courseId.equals(text(e.getAsJsonObject(), "course_id"))) {
                return e.getAsJsonObject();
            }
        }
        JsonObject empty = new JsonObject();
        empty.add("modules", new JsonArray());
        return empty;
    }

    private List<JsonObject> modules(String courseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(content(courseId), "modules")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** All cards of a course, each a copy carrying its module as "module_id" / "module_title". */
    private List<JsonObject> cards(String courseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject module : modules(courseId)) {
            for (JsonElement e : array(module, "cards")) {
                // Cards are deep copies, so adding the module fields leaves the stored cards
                // untouched, and any change made to a returned card is lost.
                JsonObject card = e.getAsJsonObject().deepCopy();
                card.addProperty("module_id", text(module, "id"));
                card.addProperty("module_title", text(module, "title"));
                list.add(card);
            }
        }
        return list;
    }

    /** Whether the id is one of the course's modules, whose own rows the app sends with its cards'. */
    private boolean isModule(String courseId, String id) {
        for (JsonObject module : modules(courseId)) {
            if (text(module, "id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject card(String courseId, String cardId) {
        for (JsonObject card : cards(courseId)) {
            if (text(card, "id").equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    private static int points(JsonObject card) {
        return card.has("points") ? card.get("points").getAsInt() : 0;
    }

    private int maxPoints(String courseId) {
        int sum = 0;
        for (JsonObject card : cards(courseId)) {
            sum += points(card);
        }
        return sum;
    }

    private int modulePoints(String courseId, String moduleId) {
        int sum = 0;
        for (JsonObject card : cards(courseId)) {
            if (moduleId.equals(text(card, "module_id"))) {
                sum += points(card);
            }
        }
        return sum;
    }

    private static String cardFile(JsonObject card) {
        return "card_" + text(card, "id") + ".html";
    }

    // ---- the user's learning state -----------------------------------------------------------

    private static boolean contains(JsonArray ids, String id) {
        return ids.contains(new JsonPrimitive(id));
    }

    private static void remove(JsonArray ids, String id) {
        ids.remove(new JsonPrimitive(id));
    }

    /** The user's state in one course, created on first use. */
    private JsonObject learning(JsonObject user, String courseId) {
        // The "learning" object and the course entry are created and stored on first use, so read
        // paths that must not leave state behind check hasLearning first.
        JsonObject all = user.has("learning") ? user.getAsJsonObject("learning") : new JsonObject();
        user.add("learning", all);
        if (!all.has(courseId)) {
            JsonObject state = new JsonObject();
            state.add("items", new JsonObject());
            state.add("scores", new JsonObject());
            state.add("notes", new JsonObject());
            state.add("bookmarks", new JsonObject());
            state.addProperty("seconds", 0);
            state.addProperty("view_count", "1");
            state.addProperty("last_item", "0");
            state.add("redo", new JsonArray());
            state.addProperty("hide_score", false);
            all.add(courseId, state);
        }
        return all.getAsJsonObject(courseId);
    }

    private boolean hasLearning(JsonObject user, String courseId) {
        return user.has("learning") && user.getAsJsonObject("learning").has(courseId);
    }

    private JsonObject completedEntry(JsonObject user, String courseId) {
        for (JsonElement e : array(user, "completed_courses")) {
            if (courseId.equals(text(e.getAsJsonObject(), "course_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean isCompletedCard(JsonObject user, String courseId, String cardId) {
        JsonObject items = learning(user, courseId).getAsJsonObject("items");
        return items.has(cardId) && COMPLETED.equalsIgnoreCase(text(items.getAsJsonObject(cardId), "status"));
    }

    /** Points earned: a completed card gives its points; a quiz card gives the score uploaded for it. */
    private int userPoints(JsonObject user, String courseId, String moduleId) {
        // Points are taken from the first source that applies. With no state, a completion entry
        // (as seeded) gives full points. A game_score gives that score for the whole course even
        // when a module is asked for. A completed course with no stored items or scores gives full
        // points. Otherwise the cards are summed.
        if (!hasLearning(user, courseId)) {
            return completedEntry(user, courseId) == null ? 0 : moduleId == null ? maxPoints(courseId) : modulePoints(courseId, moduleId);
        }
        JsonObject state = learning(user, courseId);
        if (state.has("game_score")) {
            return state.get("game_score").getAsInt();
        }
        JsonObject scores = state.getAsJsonObject("scores");
        if (completedEntry(user, courseId) != null && state.getAsJsonObject("items").size() == 0 && scores.size() == 0) {
            return moduleId == null ? maxPoints(courseId) : modulePoints(courseId, moduleId);
        }
        int sum = 0;
        for (JsonObject card : cards(courseId)) {
            String id = text(card, "id");
            if (moduleId != null && !moduleId.equals(text(card, "module_id"))) {
                continue;
            }
            if (card.has("quiz")) {
                if (scores.has(id)) {
                    // A quiz score counts only up to the card's points and counts 0 when it is not
                    // a number. Example: a 10-point card with uploaded score "12" adds 10.
                    sum += Math.min(points(card), number(text(scores.getAsJsonObject(id), "score"), 0));
                }
            } else if (isCompletedCard(user, courseId, id)) {
                sum += points(card);
            }
        }
        return sum;
    }

    private int percent(JsonObject user, String courseId) {
        List<JsonObject> cards = cards(courseId);
        if (completedEntry(user, courseId) != null) {
            return 100;
        }
        if (cards.isEmpty() || !hasLearning(user, courseId)) {
            return 0;
        }
        int done = 0;
        for (JsonObject card : cards) {
            if (isCompletedCard(user, courseId, text(card, "id"))) {
                done++;
            }
        }
        // Integer percent of completed cards: 2 of 3 gives 66.
        return done * 100 / cards.size();
    }

    /** completed, ongoing, Assigned_courses, recommended or new. */
    private String statusOf(JsonObject user, String courseId) {
        // The order of the checks matters: a course that is both ongoing and assigned reports
        // ongoing, and a completion beats everything else.
        if (completedEntry(user, courseId) != null) {
            return COMPLETED;
        }
        if (contains(array(user, "ongoing_courses"), courseId)) {
            return "ongoing";
        }
        if (contains(array(user, "assigned_courses"), courseId)) {
            return "Assigned_courses";
        }
        for (JsonElement e : array(user, "recommended_courses")) {
            if (courseId.equals(text(e.getAsJsonObject(), "course_id"))) {
                return "recommended";
            }
        }
        return "new";
    }

    /** Marks the course completed once every card is done; the completion is announced to peers. */
    private void completeIfDone(JsonObject user, String courseId) {
        // A course with no cards never completes here, and one already completed is not completed
        // twice.
        if (completedEntry(user, courseId) != null || cards(courseId).isEmpty() || percent(user, courseId) < 100) {
            return;
        }
        JsonObject done = new JsonObject();
        done.addProperty("course_id", courseId);
        done.addProperty("completed_on", now());
        array(user, "completed_courses").add(done);
        remove(array(user, "ongoing_courses"), courseId);
        remove(array(user, "assigned_courses"), courseId);
        JsonObject course = course(courseId);
        addEvent(user, "course_completed", courseId, null, null,
                name(user) + " completed " + text(course, "course_title") + ".", null);
    }

    private void enrol(JsonObject user, String courseId) {
        // Does nothing for a completed or ongoing course. After courseunenroll, a later enrol sets
        // started_on again and adds another course_started event.
        if (completedEntry(user, courseId) == null && !contains(array(user, "ongoing_courses"), courseId)) {
            array(user, "ongoing_courses").add(courseId);
            learning(user, courseId).addProperty("started_on", now());
            addEvent(user, "course_started", courseId, null, null,
                    name(user) + " started " + text(course(courseId), "course_title") + ".", null);
        }
    }

    private static String name(JsonObject user) {
        return (text(user, "FirstName") + " " + text(user, "LastName")).trim();
    }

    private List<JsonObject> users() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(server.data(), "users")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private int learners(String courseId) {
        int n = 0;
        for (JsonObject u : users()) {
            if (completedEntry(u, courseId) != null || contains(array(u, "ongoing_courses"), courseId)) {
                n++;
            }
        }
        return n;
    }

    private int completions(String courseId) {
        int n = 0;
        for (JsonObject u : users()) {
            if (completedEntry(u, courseId) != null) {
                n++;
            }
        }
        return n;
    }

    /** An entry of the learning feed; targets limit who sees it (null: every other user). */
    private void addEvent(JsonObject user, String type, String courseId, String moduleId, String cardId, String message,
                          JsonArray targets) {
        JsonObject event = new JsonObject();
        event.addProperty("id", String.valueOf(nextEventId++));
        event.addProperty("user_id", text(user, "user_id"));
        event.addProperty("type", type);
        event.addProperty("course_id", courseId);
        event.addProperty("module_id", moduleId);
        event.addProperty("card_id", cardId);
        event.addProperty("message", message);
        event.addProperty("created", now());
        event.add("targets", targets);
        event.add("seen_by", new JsonArray());
        array(server.data(), "learning_events").add(event);
    }

    // ---- replies -----------------------------------------------------------------------------

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The first option number of an answer as the app stores it: "2", "opt2" or "opt2@opt3"; 0 if none. */
    private static int chosenOption(String selected) {
        // Example: "opt2@opt3" gives 2 and "" gives 0.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(selected == null ? "" : selected);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    private static int number(String value, int otherwise) {
        try {
            // Decimals are truncated: "7.9" gives 7; unreadable text gives the fallback value.
            return value == null ? otherwise : (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Authentication_status, Status and Session_key of a signed-in reply. */
    private static JsonObject signedIn(Request request) {
        JsonObject reply = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("status", "Success");
        reply.add("Authentication_status", status);
        JsonObject userStatus = new JsonObject();
        userStatus.addProperty("user_status", "active");
        reply.add("Status", userStatus);
        JsonObject session = new JsonObject();
        String token = request.header("authorization");
        session.addProperty("session_key", token == null ? "" : token.replaceFirst("(?i)^Bearer\\s+", "").trim());
        reply.add("Session_key", session);
        return reply;
    }

    /**
     * Still sent with HTTP 200; the app is told the session is gone through the "deleted"
     * statuses.
     */
    private static Reply notSignedIn() {
        JsonObject reply = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("status", "deleted");
        reply.add("Authentication_status", status);
        JsonObject userStatus = new JsonObject();
        userStatus.addProperty("user_status", "deleted");
        reply.add("Status", userStatus);
        reply.addProperty("status", false);
        return Reply.json(reply);
    }

    /** A refused call: no "Success" anywhere, as several readers only look for that word. */
    private static Reply refusal(Request request, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.addProperty("message", message);
        return Reply.json(reply);
    }

    private static Reply success(Request request, String message) {
        JsonObject reply = signedIn(request);
        reply.addProperty("status", "Success");
        reply.addProperty("message", message);
        return Reply.json(reply);
    }

    /** A course row as the course lists read it (pojo CourseDetailNew). */
    private JsonObject courseItem(JsonObject course, JsonObject user, String type) {
        String id = text(course, "course_id");
        JsonObject item = new JsonObject();
        item.addProperty("course_id", id);
        item.addProperty("code", text(course, "course_code"));
        item.addProperty("course_code", text(course, "course_code"));
        item.addProperty("title", text(course, "course_title"));
        item.addProperty("vehicle_type", text(course, "vehicle"));
        item.addProperty("vehicle_image", "");
        item.addProperty("image_url", "");
        item.addProperty("course_rating", text(course, "course_rating"));
        item.addProperty("average", text(course, "course_rating"));
        item.addProperty("review_count", String.valueOf(reviewsOf(id).size()));
        item.addProperty("course_completed_users", String.valueOf(completions(id)));
        item.addProperty("level", text(course, "level"));
        item.addProperty("mCourseExpireDate", text(course, "Expiry_date"));
        item.addProperty("progress_percentage", String.valueOf(percent(user, id)));
        item.addProperty("status", statusOf(user, id));
        item.addProperty("type", type);
        item.addProperty("course_type", type);
        return item;
    }

    // ---- my learning, updates ----------------------------------------------------------------

    /** mypagev4: the user's ongoing, assigned and recommended courses and the snippet schedule. */
    private Reply myPage(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonArray ongoing = new JsonArray();
        for (JsonElement e : array(user, "ongoing_courses")) {
            JsonObject course = course(e.getAsString());
            if (course != null) {
                ongoing.add(courseItem(course, user, "Ongoing_courses"));
            }
        }
        JsonArray assigned = new JsonArray();
        for (JsonElement e : array(user, "assigned_courses")) {
            JsonObject course = course(e.getAsString());
            // An assigned course shows here only while its status is still Assigned_courses, so
            // one already ongoing or completed is not listed twice.
            if (course != null && "Assigned_courses".equals(statusOf(user, e.getAsString()))) {
                JsonObject item = courseItem(course, user, "Assigned_courses");
                item.addProperty("assign_date", hasLearning(user, e.getAsString())
                        && learning(user, e.getAsString()).has("assigned_on") ? text(learning(user, e.getAsString()), "assigned_on") : "");
                assigned.add(item);
            }
        }
        JsonArray recommended = new JsonArray();
        for (JsonElement e : array(user, "recommended_courses")) {
            String id = text(e.getAsJsonObject(), "course_id");
            // A recommendation shows only while the course is still untouched by the user.
            if ("recommended".equals(statusOf(user, id))) {
                JsonObject item = courseItem(course(id), user, "RECOMMENDED_COURSE");
                item.addProperty("user_name", text(e.getAsJsonObject(), "by_name"));
                recommended.add(item);
            }
        }
        JsonObject sections = new JsonObject();
        sections.add("Ongoing_courses", ongoing);
        sections.add("Assigned_courses", assigned);
        sections.add("Recommended_courses", recommended);
        sections.add("survey_data", new JsonArray());
        JsonObject company = server.company();
        JsonObject reply = signedIn(request);
        reply.addProperty("user_full_name", name(user));
        reply.addProperty("user_image_url", text(user, "image_url"));
        reply.addProperty("logo_url", server.baseUrl(request) + "files/logo.png");
        reply.add("Course_type", sections);
        reply.add("flash_card_settings", company.get("flash_card_settings"));
        reply.add("snippet_settings", company.get("snippet_settings"));
        reply.addProperty("engagement_info_days", text(company, "engagement_info_days"));
        JsonArray snippets = new JsonArray();
        JsonObject enrolled = user.has("snippet_courses") ? user.getAsJsonObject("snippet_courses") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : enrolled.entrySet()) {
            JsonObject detail = e.getValue().getAsJsonObject().deepCopy();
            detail.addProperty("course_id", e.getKey());
            detail.addProperty("title", text(course(e.getKey()), "course_title"));
            snippets.add(detail);
        }
        reply.add("snippet_details", snippets);
        return Reply.json(reply);
    }

    /** getLearningUpdatesV2: trending and recommended courses and a page of peer updates. */
    private Reply learningUpdates(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String me = text(user, "user_id");
        List<JsonObject> trending = new ArrayList<>();
        for (JsonElement e : array(server.data(), "courses")) {
            JsonObject course = e.getAsJsonObject();
            String id = text(course, "course_id");
            // Trending means someone has started or completed the course and this user has not;
            // the list is sorted by learner count, highest first.
            if (learners(id) > 0 && ("new".equals(statusOf(user, id)) || "recommended".equals(statusOf(user, id)))) {
                trending.add(course);
            }
        }
        trending.sort((a, b) -> learners(text(b, "course_id")) - learners(text(a, "course_id")));
        JsonArray trendingItems = new JsonArray();
        for (JsonObject course : trending) {
            trendingItems.add(courseItem(course, user, "TRENDING_COURSE"));
        }
        JsonArray recommendedItems = new JsonArray();
        for (JsonElement e : array(user, "recommended_courses")) {
            String id = text(e.getAsJsonObject(), "course_id");
            if ("recommended".equals(statusOf(user, id))) {
                JsonObject item = courseItem(course(id), user, "RECOMMENDED_COURSE");
                item.addProperty("user_name", text(e.getAsJsonObject(), "by_name"));
                recommendedItems.add(item);
            }
        }
        List<JsonObject> visible = new ArrayList<>();
        JsonArray events = array(server.data(), "learning_events");
        // Walks backwards because events are appended, so the newest comes first.
        for (int i = events.size() - 1; i >= 0; i--) {
            JsonObject event = events.get(i).getAsJsonObject();
            JsonElement targets = event.get("targets");
            boolean forMe = targets == null || targets.isJsonNull() ? !me.equals(text(event, "user_id"))
                    : targets.getAsJsonArray().contains(new JsonPrimitive(me));
            if (forMe) {
                visible.add(event);
            }
        }
        // offset defaults to 0 and limit to 10; totalCount counts all visible events, not just the
        // page.
        int offset = number(request.param("offset"), 0);
        int limit = number(request.param("limit"), 10);
        JsonArray listing = new JsonArray();
        for (int i = offset; i < visible.size() && i < offset + limit; i++) {
            JsonObject event = visible.get(i);
            JsonObject author = server.findUser(text(event, "user_id"));
            JsonObject course = course(text(event, "course_id"));
            JsonObject item = courseItem(course, user, text(event, "type"));
            item.addProperty("p_id", text(event, "id"));
            item.addProperty("mPeerId", text(event, "id"));
            item.addProperty("mModuleId", text(event, "module_id"));
            item.addProperty("mCardId", text(event, "card_id"));
            item.addProperty("message", text(event, "message"));
            item.addProperty("user_name", name(author));
            item.addProperty("peerImagePath", text(author, "image_url"));
            item.addProperty("updated_on", text(event, "created"));
            item.addProperty("mSeenStatus", array(event, "seen_by").contains(new JsonPrimitive(me)) ? "T" : "F");
            listing.add(item);
        }
        JsonObject peers = new JsonObject();
        peers.addProperty("totalCount", String.valueOf(visible.size()));
        peers.add("listing", listing);
        JsonObject reply = signedIn(request);
        reply.add("trending_courses", trendingItems);
        reply.add("recommended_courses", recommendedItems);
        reply.add("peer_updates", peers);
        reply.addProperty("switch", "getLearningUpdatesV2");
        return Reply.json(reply);
    }

    /** peerUpdateStatus: the user has seen a peer update. */
    private Reply peerUpdateSeen(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String id = request.param("peerUpdateId");
        for (JsonElement e : array(server.data(), "learning_events")) {
            JsonObject event = e.getAsJsonObject();
            if (text(event, "id").equals(id)) {
                JsonArray seen = array(event, "seen_by");
                if (!seen.contains(new JsonPrimitive(text(user, "user_id")))) {
                    seen.add(text(user, "user_id"));
                }
                return success(request, "Update marked as seen");
            }
        }
        return refusal(request, "No such update.");
    }

    // ---- course details, download, enrolment -------------------------------------------------

    /** courseClickDesc: the course page with its modules and the user's progress in each. */
    private Reply courseDescription(Request request) throws IOException {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        JsonObject reply = signedIn(request);
        if (course == null) {
            JsonObject deleted = new JsonObject();
            deleted.addProperty("status", "course_deleted");
            deleted.addProperty("course_id", request.param("course_id") == null ? "" : request.param("course_id"));
            reply.add("course_status", deleted);
            return Reply.json(reply);
        }
        String id = text(course, "course_id");
        // An expired course stays open to users who completed it.
        if (expired(course) && !COMPLETED.equals(statusOf(user, id))) {
            JsonObject expired = new JsonObject();
            expired.addProperty("status", "course_expired");
            expired.addProperty("course_id", id);
            reply.add("course_status", expired);
            return Reply.json(reply);
        }
        JsonObject desc = new JsonObject();
        desc.addProperty("courseStatus", statusOf(user, id));
        desc.addProperty("course_code", text(course, "course_code"));
        desc.addProperty("isRandomizedQuestionsAllowed", "0");
        desc.addProperty("course_id", id);
        desc.addProperty("course_title", text(course, "course_title"));
        desc.addProperty("course_description", text(content(id), "description"));
        desc.addProperty("course_image", "");
        desc.addProperty("course_expity_content", "");
        desc.addProperty("module_lock", 0);
        desc.addProperty("Total_learner", String.valueOf(learners(id)));
        desc.addProperty("Total_recommandation", String.valueOf(recommendations(id)));
        desc.addProperty("Total_reviewes", String.valueOf(reviewsOf(id).size()));
        desc.addProperty("Total_notes", String.valueOf(hasLearning(user, id) ? learning(user, id).getAsJsonObject("notes").size() : 0));
        desc.addProperty("Total_bookmarks", String.valueOf(hasLearning(user, id) ? learning(user, id).getAsJsonObject("bookmarks").size() : 0));
        desc.addProperty("course_map_type", "");
        desc.addProperty("mascotImageUrl", "");
        desc.addProperty("is_game_badge", false);
        desc.addProperty("isCourseMandatory", contains(array(user, "assigned_courses"), id));
        // Expiry_date must be ISO yyyy-MM-dd: "2030-01-05" becomes "05 Jan 2030", and any other
        // form throws, which dispatch turns into a 500 reply.
        desc.addProperty("Expiration_date", java.time.LocalDate.parse(text(course, "Expiry_date"))
                .format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)));
        desc.addProperty("course_rating", text(course, "course_rating"));
        desc.addProperty("users_completed_course", String.valueOf(completions(id)));
        desc.addProperty("vehicle_code", text(course, "vehicle_code"));
        reply.add("course_desc", desc);
        JsonArray lessons = new JsonArray();
        for (JsonObject module : modules(id)) {
            String moduleId = text(module, "id");
            int total = 0;
            int done = 0;
            int modulePoints = 0;
            for (JsonElement c : array(module, "cards")) {
                total++;
                modulePoints += points(c.getAsJsonObject());
                // hasLearning is checked first because isCompletedCard would otherwise create
                // state just for viewing the page.
                if (hasLearning(user, id) && isCompletedCard(user, id, text(c.getAsJsonObject(), "id"))) {
                    done++;
                }
            }
            JsonObject details = new JsonObject();
            details.addProperty("cards", String.valueOf(total));
            // Durations are counted at two minutes per card.
            details.addProperty("duration", total * 2 + " min");
            details.addProperty("points", String.valueOf(modulePoints));
            details.addProperty("Is_completed", total > 0 && done == total ? "1" : "0");
            details.addProperty("modulewiseprogress", total == 0 ? 0 : done * 100 / total);
            JsonObject lesson = new JsonObject();
            lesson.addProperty("Lesson_id", moduleId);
            lesson.addProperty("Lesson_title", text(module, "title"));
            lesson.add("lesson_details", details);
            lessons.add(lesson);
        }
        JsonObject section = new JsonObject();
        section.addProperty("Lesson_out_of", String.valueOf(lessons.size()));
        section.addProperty("Points_out_of", String.valueOf(maxPoints(id)));
        section.add("List_of_lesson", lessons);
        reply.add("Lesson_section", section);
        JsonObject media = content(id).getAsJsonObject("media");
        if (media != null) {
            JsonObject display = media.deepCopy();
            display.addProperty("image", "");
            // buy_status is "0" only when price is exactly "0".
            display.addProperty("buy_status", "0".equals(text(media, "price")) ? "0" : "1");
            display.addProperty("sku_name", "");
            reply.add("course_display_details", display);
        }
        addExport(reply, request, course);
        return Reply.json(reply);
    }

    private static boolean expired(JsonObject course) {
        String date = text(course, "Expiry_date");
        // Compares ISO date strings with today's UTC date, so a course expiring today is still
        // open.
        return date != null && !date.isEmpty() && date.compareTo(now().substring(0, 10)) < 0;
    }

    private int recommendations(String courseId) {
        int n = 0;
        for (JsonObject u : users()) {
            for (JsonElement e : array(u, "recommended_courses")) {
                if (courseId.equals(text(e.getAsJsonObject(), "course_id"))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Export_URL and the sizes of the content zip. */
    private void addExport(JsonObject reply, Request request, JsonObject course) throws IOException {
        // Builds and zips the whole content on every call just to report both sizes.
        Map<String, byte[]> files = courseFiles(text(course, "course_id"));
        long unzipped = 0;
        for (byte[] b : files.values()) {
            unzipped += b.length;
        }
        reply.addProperty("Export_URL", server.baseUrl(request) + "files/courses/" + text(course, "course_code") + ".zip");
        reply.addProperty("course_zip_Size", String.valueOf(zip(files).length));
        reply.addProperty("course_unzip_Size", String.valueOf(unzipped));
    }

    /** lpExportV7: the course content tables, with the user's own progress; download_stat=Success enrols. */
    private Reply courseExport(Request request) throws IOException {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByCode(request.param("course_code"));
        if (course == null) {
            return refusal(request, "No such course.");
        }
        String id = text(course, "course_id");
        String code = text(course, "course_code");
        if (expired(course) && !COMPLETED.equals(statusOf(user, id))) {
            JsonObject reply = signedIn(request);
            reply.addProperty("message", "expiry_date_match");
            return Reply.json(reply);
        }
        // Only download_stat=Success enrols; any other value just reads the tables.
        if ("Success".equalsIgnoreCase(request.param("download_stat"))) {
            enrol(user, id);
        }
        JsonObject state = learning(user, id);
        String uid = text(user, "user_id");
        JsonObject reply = signedIn(request);
        // One key per course code, made on first request, kept in memory and the same for every
        // user; snippetDownloadStatus shares this map.
        reply.addProperty("secretkey", secretKeys.computeIfAbsent(code, k -> randomKey()));
        addExport(reply, request, course);
        reply.addProperty("course_id", id);
        reply.addProperty("course_code", code);
        reply.addProperty("vehicle_type", text(course, "vehicle"));
        JsonObject done = completedEntry(user, id);
        reply.addProperty("completed_on", done == null ? "" : text(done, "completed_on"));
        reply.addProperty("assessment_analytics", "1");
        reply.addProperty("module_analytics", "1");
        reply.addProperty("course_analytics", text(content(id), "course_analytics"));
        reply.addProperty("right_attempt_feedback", "1");
        reply.addProperty("assessment_randomisation", "0");
        reply.addProperty("isRandomizedQuestionsAllowed", "0");

        JsonArray items = new JsonArray();
        JsonArray itemViews = new JsonArray();
        JsonArray assessments = new JsonArray();
        JsonArray marks = new JsonArray();
        // Module rows come first, typed "dir" with parent "0"; card rows follow with their module
        // id as parent.
        for (JsonObject module : modules(id)) {
            JsonObject row = itemRow(id, text(module, "id"), "dir", text(module, "title"), "", "0", 0);
            items.add(row);
        }
        for (JsonObject card : cards(id)) {
            String cardId = text(card, "id");
            JsonObject item = itemRow(id, cardId, card.has("quiz") ? "quiz" : "document", text(card, "title"), cardFile(card),
                    text(card, "module_id"), points(card));
            if (card.has("threshold")) {
                item.addProperty("threshold_value", text(card, "threshold"));
            }
            items.add(item);
            // Only cards with a stored status get an item-view row.
            if (state.getAsJsonObject("items").has(cardId)) {
                JsonObject view = new JsonObject();
                view.addProperty("c_id", id);
                view.addProperty("lp_view_id", id);
                view.addProperty("lp_item_id", cardId);
                view.addProperty("status", text(state.getAsJsonObject("items").getAsJsonObject(cardId), "status"));
                itemViews.add(view);
            }
            if (card.has("quiz")) {
                assessments.add(assessmentRow(id, card, state));
                if (state.getAsJsonObject("scores").has(cardId)) {
                    JsonObject score = state.getAsJsonObject("scores").getAsJsonObject(cardId);
                    JsonObject mark = new JsonObject();
                    mark.addProperty("course_id", id);
                    mark.addProperty("module_id", text(card, "module_id"));
                    mark.addProperty("card_id", cardId);
                    mark.addProperty("Score_secured", text(score, "score"));
                    mark.addProperty("option_selected", text(score, "option_selected"));
                    marks.add(mark);
                }
            }
        }
        JsonArray views = new JsonArray();
        JsonObject view = new JsonObject();
        view.addProperty("c_id", id);
        view.addProperty("id_view_id", id);
        view.addProperty("user_id", uid);
        view.addProperty("view_count", text(state, "view_count"));
        view.addProperty("last_item", text(state, "last_item"));
        view.addProperty("progress", String.valueOf(percent(user, id)));
        views.add(view);
        JsonArray notes = new JsonArray();
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("notes").entrySet()) {
            JsonObject note = e.getValue().getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("c_id", id);
            row.addProperty("notebook_id", text(note, "notebook_id"));
            row.addProperty("card_id", e.getKey());
            row.addProperty("card_title", text(note, "card_title"));
            row.addProperty("description", text(note, "description"));
            notes.add(row);
        }
        JsonArray bookmarks = new JsonArray();
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("bookmarks").entrySet()) {
            JsonObject mark = e.getValue().getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("c_id", id);
            row.addProperty("card_id", e.getKey());
            row.addProperty("bookmark_name", text(mark, "bookmark_name"));
            row.addProperty("URL", text(mark, "URL"));
            row.addProperty("card_title", text(mark, "card_title"));
            bookmarks.add(row);
        }
        JsonObject display = new JsonObject();
        display.addProperty("c_id", id);
        display.addProperty("type_of_course", text(course, "vehicle"));
        display.addProperty("c_code", code);
        display.addProperty("course_title", text(course, "course_title"));
        display.addProperty("deadline", text(course, "Expiry_date"));
        display.addProperty("rating", text(course, "course_rating"));
        display.addProperty("total_user", String.valueOf(learners(id)));
        display.addProperty("users_completed_course", String.valueOf(completions(id)));
        display.addProperty("reviews", String.valueOf(reviewsOf(id).size()));
        display.addProperty("moreinfo", text(content(id), "description"));
        display.addProperty("course_image", "");
        display.addProperty("course_image_full", "");
        display.addProperty("course_level_points", String.valueOf(maxPoints(id)));
        display.addProperty("download_date", now());
        display.addProperty("vehicle_type", text(course, "vehicle"));
        JsonObject displayTable = table(rows(display));
        displayTable.addProperty("completed_on", done == null ? "" : text(done, "completed_on"));

        JsonArray structure = new JsonArray();
        structure.add(single("mlearning_c_lp_item_details", table(items)));
        structure.add(single("mlearning_c_lp_item_view", table(itemViews)));
        structure.add(single("mlearning_c_lp_view", table(views)));
        structure.add(single("mlearning_c_notebook", table(notes)));
        structure.add(single("mlearning_course_bookmark", table(bookmarks)));
        structure.add(single("mlearning_course_display", displayTable));
        structure.add(single("mlearning_assessment_data", table(assessments)));
        structure.add(single("mlearning_assessment_mark_secured_data", table(marks)));
        JsonObject analytics = new JsonObject();
        analytics.add("data", analyticsOf(user, id));
        structure.add(single("analytics_data", analytics));
        JsonObject media = content(id).getAsJsonObject("media");
        if (media != null) {
            structure.add(single("mlearning_media_details", table(rows(media.deepCopy()))));
        }
        reply.add("db_structure_data", structure);
        return Reply.json(reply);
    }

    private static JsonArray rows(JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    private static JsonObject table(JsonArray rows) {
        JsonObject table = new JsonObject();
        table.add("data", rows);
        return table;
    }

    private static JsonObject single(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static JsonObject itemRow(String courseId, String id, String type, String title, String path, String parent, int points) {
        JsonObject row = new JsonObject();
        row.addProperty("c_id", courseId);
        row.addProperty("id_item_details", id);
        row.addProperty("item_type", type);
        row.addProperty("title", title);
        row.addProperty("path", path);
        row.addProperty("parent_item_id", parent);
        row.addProperty("real_course_id", courseId);
        row.addProperty("preAssessmentModule", 0);
        row.addProperty("module_success_feedback", "dir".equals(type) ? "Well done, module complete." : "");
        row.addProperty("module_wrong_feedback", "dir".equals(type) ? "Have another look at this module." : "");
        row.addProperty("time_req", "2");
        row.addProperty("points", String.valueOf(points));
        row.addProperty("card_type", "card");
        row.addProperty("swipeable", 1);
        row.addProperty("threshold_value", "0");
        row.addProperty("image_names", "");
        row.addProperty("minimum_module_learning_time", 0);
        return row;
    }

    /** A quiz card as mlearning_assessment_data, with the user's answer and how all users answered. */
    private JsonObject assessmentRow(String courseId, JsonObject card, JsonObject state) {
        JsonObject quiz = card.getAsJsonObject("quiz");
        JsonArray options = quiz.getAsJsonArray("options");
        String cardId = text(card, "id");
        String right = text(quiz, "right_option");
        JsonObject row = new JsonObject();
        row.addProperty("course_id", courseId);
        row.addProperty("module_id", text(card, "module_id"));
        row.addProperty("card_id", cardId);
        row.addProperty("answer_type", "single");
        // Always six option columns, filled with empty text past the real options. Only the right
        // option carries the card's points. Example: right_option "2" on a 10-point card gives
        // score_2 "10" and "0" for the others.
        for (int i = 1; i <= 6; i++) {
            boolean has = i <= options.size();
            row.addProperty("option_" + i, has ? options.get(i - 1).getAsString() : "");
            row.addProperty("score_" + i, has && String.valueOf(i).equals(right) ? String.valueOf(points(card)) : "0");
            row.addProperty("feedback_" + i, has && String.valueOf(i).equals(right) ? "Correct." : has ? "Not quite." : "");
        }
        row.addProperty("option_2_image_size", "");
        row.addProperty("assessment_description", text(quiz, "explanation"));
        int rightCount = 0;
        int wrong = 0;
        // Counts every user's stored answer to this card; an answer is right when its first number
        // equals right_option.
        for (JsonObject u : users()) {
            if (!hasLearning(u, courseId) || !learning(u, courseId).getAsJsonObject("scores").has(cardId)) {
                continue;
            }
            int chosen = chosenOption(text(learning(u, courseId).getAsJsonObject("scores").getAsJsonObject(cardId), "option_selected"));
            if (right.equals(String.valueOf(chosen))) {
                rightCount++;
            } else {
                wrong++;
            }
        }
        row.addProperty("right_count", String.valueOf(rightCount));
        row.addProperty("wrong_count", String.valueOf(wrong));
        // Integer percentages, 0 when nobody has answered.
        row.addProperty("right_count_percentage", rightCount + wrong == 0 ? 0 : rightCount * 100 / (rightCount + wrong));
        row.addProperty("wrong_count_percentage", rightCount + wrong == 0 ? 0 : wrong * 100 / (rightCount + wrong));
        row.addProperty("question", text(quiz, "question"));
        row.addProperty("right_option", right);
        row.addProperty("assessment_score_type", "assessment");
        row.addProperty("total_option_count", String.valueOf(options.size()));
        row.addProperty("correct_answer_feedback", text(quiz, "explanation"));
        row.addProperty("partial_Correct_answer_feedback", "");
        row.addProperty("wrong_answer_feedback", text(quiz, "explanation"));
        JsonObject score = state.getAsJsonObject("scores").getAsJsonObject(cardId);
        row.addProperty("Score_secured", score == null ? "" : text(score, "score"));
        row.addProperty("option_selected", score == null ? "" : text(score, "option_selected"));
        return row;
    }

    private String randomKey() {
        // Sixteen characters from an alphabet without I, O, l, 0 and 1.
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(letters.charAt(random.nextInt(letters.length())));
        }
        return key.toString();
    }

    /** The files of a course's content zip: one HTML page per card, named as the card's path. */
    private Map<String, byte[]> courseFiles(String courseId) {
        // A LinkedHashMap keeps the zip entries in card order.
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (JsonObject card : cards(courseId)) {
            StringBuilder body = new StringBuilder();
            if (card.has("quiz")) {
                JsonObject quiz = card.getAsJsonObject("quiz");
                body.append("<h2>").append(escape(text(card, "title"))).append("</h2><p>")
                        .append(escape(text(quiz, "question"))).append("</p><form>");
                JsonArray options = quiz.getAsJsonArray("options");
                for (int i = 1; i <= options.size(); i++) {
                    body.append("<label><input type=\"radio\" name=\"answer\" id=\"opt").append(i).append("\" value=\"")
                            .append(i).append("\"> ").append(escape(options.get(i - 1).getAsString())).append("</label><br>");
                }
                body.append("</form>");
            } else {
                // The card's html goes in as it stands; only titles, questions and options are
                // escaped.
                body.append(text(card, "html"));
            }
            files.put(cardFile(card), page(text(card, "title"), body.toString()));
        }
        JsonObject media = content(courseId).getAsJsonObject("media");
        if (media != null) {
            // The empty "document/" entry puts a folder into the zip ahead of the media file.
            files.put("document/", new byte[0]);
            files.put("document/" + text(media, "file_name"), text(media, "description").getBytes(StandardCharsets.UTF_8));
        }
        return files;
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** GET files/courses/CODE.zip: the content zip, built now from the data file. */
    private Reply courseZip(Request request) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        // "ABC.zip" looks up course code ABC; unlike courseExport, an expired course gives 404
        // even to users who completed it.
        JsonObject course = name.endsWith(".zip") ? courseByCode(name.substring(0, name.length() - 4)) : null;
        if (course == null || expired(course)) {
            return new Reply(404, "text/plain; charset=utf-8", "No such course content".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/zip", zip(courseFiles(text(course, "course_id"))));
    }

    /** courseunenroll: leaves an ongoing course; its progress is kept. */
    private Reply unenrol(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("coursevalue"));
        // Only an ongoing course can be left; its learning state and any assignment stay.
        if (course == null || !contains(array(user, "ongoing_courses"), text(course, "course_id"))) {
            return refusal(request, "You are not enrolled in this course.");
        }
        remove(array(user, "ongoing_courses"), text(course, "course_id"));
        return success(request, "You have left " + text(course, "course_title") + ".");
    }

    // ---- reviews -----------------------------------------------------------------------------

    private List<JsonObject> reviewsOf(String courseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(server.data(), "reviews")) {
            if (courseId.equals(text(e.getAsJsonObject(), "course_id"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Sets the course's course_rating to the average of its reviews (kept when it has none). */
    private double updateRating(String courseId) {
        List<JsonObject> reviews = reviewsOf(courseId);
        JsonObject course = course(courseId);
        if (reviews.isEmpty() || course == null) {
            // With no reviews the stored rating is kept, so course_rating must hold a number.
            return course == null ? 0 : Double.parseDouble(text(course, "course_rating"));
        }
        double sum = 0;
        for (JsonObject r : reviews) {
            sum += Double.parseDouble(text(r, "rating"));
        }
        // Rounded to one decimal: ratings 4, 5, 5 average 4.666…, times 10 rounds to 47, giving
        // 4.7.
        double average = Math.round(sum / reviews.size() * 10) / 10.0;
        course.addProperty("course_rating", String.valueOf(average));
        return average;
    }

    /** getReviews: the course's reviews, the user's own first as "you", with the average. */
    private Reply reviews(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_code"));
        if (course == null) {
            return refusal(request, "No such course.");
        }
        String me = text(user, "user_id");
        JsonArray list = new JsonArray();
        for (JsonObject r : reviewsOf(text(course, "course_id"))) {
            JsonObject author = server.findUser(text(r, "user_id"));
            boolean mine = me.equals(text(r, "user_id"));
            JsonObject item = new JsonObject();
            item.addProperty("course_code", text(course, "course_code"));
            item.addProperty("date", text(r, "date"));
            item.addProperty("delete", mine ? "Yes" : "No");
            item.addProperty("name", mine ? "you" : author == null ? "" : name(author));
            item.addProperty("picture_uri", author == null ? "" : text(author, "image_url"));
            item.addProperty("rating", text(r, "rating"));
            item.addProperty("review", text(r, "review"));
            item.addProperty("reviewId", text(r, "reviewId"));
            item.addProperty("added_value", text(r, "added_value"));
            item.addProperty("maintained_engagement", text(r, "maintained_engagement"));
            item.addProperty("methodology", text(r, "methodology"));
            item.addProperty("content_quality", text(r, "content_quality"));
            // The user's own review is moved to the front; the others keep their order.
            if (mine) {
                JsonArray reordered = new JsonArray();
                reordered.add(item);
                reordered.addAll(list);
                list = reordered;
            } else {
                list.add(item);
            }
        }
        JsonObject reply = signedIn(request);
        reply.add("Review_details", list);
        reply.addProperty("average_rating", text(course, "course_rating"));
        reply.addProperty("total_reviews", list.size());
        return Reply.json(reply);
    }

    /** courseReviewV2 / courseReview (form): writes or edits the user's review; the average follows. */
    private Reply writeReview(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("c_code"));
        // The rating is truncated before the 1–5 check, so "4.6" counts as 4.
        int rating = number(request.param("overall_satisfaction"), 0);
        if (course == null || rating < 1 || rating > 5) {
            JsonObject reply = new JsonObject();
            reply.addProperty("review_response", "Failure");
            reply.addProperty("Parameter_response", "Failure");
            reply.addProperty("message", course == null ? "No such course." : "Please choose a rating from 1 to 5.");
            return Reply.json(reply);
        }
        String courseId = text(course, "course_id");
        String me = text(user, "user_id");
        JsonObject review = null;
        for (JsonObject r : reviewsOf(courseId)) {
            if (me.equals(text(r, "user_id"))) {
                review = r;
            }
        }
        String wantedId = request.param("reviewId");
        // A reviewId must name the user's own review; writing a first review needs none.
        if (wantedId != null && (review == null || !wantedId.equals(text(review, "reviewId")))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("review_response", "Failure");
            reply.addProperty("Parameter_response", "Failure");
            reply.addProperty("message", "That review is not yours.");
            return Reply.json(reply);
        }
        if (review == null) {
            review = new JsonObject();
            review.addProperty("reviewId", String.valueOf(nextReviewId++));
            review.addProperty("course_id", courseId);
            review.addProperty("user_id", me);
            array(server.data(), "reviews").add(review);
            // Only a first review adds a feed event; edits do not.
            addEvent(user, "course_reviewed", courseId, null, null,
                    name(user) + " reviewed " + text(course, "course_title") + ".", null);
        }
        review.addProperty("rating", String.valueOf(rating));
        review.addProperty("review", request.param("review") == null ? "" : request.param("review"));
        for (String key : new String[]{"added_value", "maintained_engagement", "methodology", "content_quality"}) {
            review.addProperty(key, String.valueOf(number(request.param(key), 0)));
        }
        review.addProperty("date", now());
        JsonObject done = completedEntry(user, courseId);
        if (done != null) {
            // The rating is also stored on the completion entry, as a number.
            done.addProperty("course_rating", rating);
        }
        double average = updateRating(courseId);
        JsonObject reply = signedIn(request);
        reply.addProperty("review_response", "Success");
        reply.addProperty("Parameter_response", "Success");
        reply.addProperty("reviewId", text(review, "reviewId"));
        reply.addProperty("course_rating", String.valueOf(average));
        return Reply.json(reply);
    }

    /** deleteReview&reviewId=: removes the user's own review. */
    private Reply deleteReview(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonArray all = array(server.data(), "reviews");
        for (int i = 0; i < all.size(); i++) {
            JsonObject r = all.get(i).getAsJsonObject();
            if (text(r, "reviewId").equals(request.param("reviewId")) && text(user, "user_id").equals(text(r, "user_id"))) {
                all.remove(i);
                updateRating(text(r, "course_id"));
                return success(request, "Review deleted");
            }
        }
        return refusal(request, "No such review of yours.");
    }

    // ---- analytics ---------------------------------------------------------------------------

    private boolean started(JsonObject user, String courseId) {
        return completedEntry(user, courseId) != null || contains(array(user, "ongoing_courses"), courseId);
    }

    private int minutes(JsonObject user, String courseId) {
        return hasLearning(user, courseId) ? learning(user, courseId).get("seconds").getAsInt() / 60 : 0;
    }

    /** analytics&course_id=: the user's points and time against peers, group and organisation, per module and question. */
    private Reply analytics(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        if (course == null) {
            return refusal(request, "No such course.");
        }
        JsonObject reply = signedIn(request);
        for (Map.Entry<String, JsonElement> e : analyticsOf(user, text(course, "course_id")).entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        return Reply.json(reply);
    }

    /** terrific (completions) and screen1 to screen4 of a course's analytics for the user. */
    private JsonObject analyticsOf(JsonObject user, String id) {
        String me = text(user, "user_id");
        int groupPoints = 0;
        int groupTime = 0;
        int groupCount = 0;
        int orgPoints = 0;
        int orgTime = 0;
        int orgCount = 0;
        JsonArray peers = new JsonArray();
        int peerPoints = 0;
        int peerTime = 0;
        for (JsonObject u : users()) {
            // Counts users who started or completed the course, and always the caller.
            if (!started(u, id) && !me.equals(text(u, "user_id"))) {
                continue;
            }
            int p = userPoints(u, id, null);
            int t = minutes(u, id);
            orgPoints += p;
            orgTime += t;
            orgCount++;
            // A missing Department never matches, not even the caller's own, since "null" is
            // compared with null.
            if (String.valueOf(text(u, "Department")).equals(text(user, "Department"))) {
                groupPoints += p;
                groupTime += t;
                groupCount++;
            }
            // Peers leave out the caller and anyone who hid their score in this course.
            if (!me.equals(text(u, "user_id")) && !(hasLearning(u, id) && learning(u, id).get("hide_score").getAsBoolean())) {
                JsonObject peer = new JsonObject();
                peer.addProperty("user_id", text(u, "user_id"));
                peer.addProperty("name", name(u));
                peer.addProperty("points", String.valueOf(p));
                peer.addProperty("time", String.valueOf(t));
                peers.add(peer);
                peerPoints += p;
                peerTime += t;
            }
        }
        JsonObject screen1 = new JsonObject();
        screen1.addProperty("user_points", String.valueOf(userPoints(user, id, null)));
        // Integer averages, 0 when the group is empty.
        screen1.addProperty("group_points", String.valueOf(groupCount == 0 ? 0 : groupPoints / groupCount));
        screen1.add("peers", peers);
        screen1.addProperty("groupAssign", String.valueOf(groupCount));
        screen1.addProperty("organization_points", String.valueOf(orgCount == 0 ? 0 : orgPoints / orgCount));
        screen1.addProperty("user_time", String.valueOf(minutes(user, id)));
        screen1.addProperty("organization_time", String.valueOf(orgCount == 0 ? 0 : orgTime / orgCount));
        screen1.addProperty("peer_points", String.valueOf(peers.size() == 0 ? 0 : peerPoints / peers.size()));
        screen1.addProperty("peer_time", String.valueOf(peers.size() == 0 ? 0 : peerTime / peers.size()));
        screen1.addProperty("group_time", String.valueOf(groupCount == 0 ? 0 : groupTime / groupCount));
        screen1.addProperty("max_points", String.valueOf(maxPoints(id)));
        screen1.addProperty("max_time", String.valueOf(cards(id).size() * 2));
        JsonArray screen2 = new JsonArray();
        for (JsonObject module : modules(id)) {
            int total = 0;
            for (JsonElement c : array(module, "cards")) {
                total += points(c.getAsJsonObject());
            }
            JsonObject row = new JsonObject();
            row.addProperty("module", text(module, "title"));
            row.addProperty("module_id", text(module, "id"));
            row.addProperty("points", String.valueOf(userPoints(user, id, text(module, "id"))));
            row.addProperty("total_points", String.valueOf(total));
            screen2.add(row);
        }
        JsonArray screen3 = new JsonArray();
        JsonArray screen4 = new JsonArray();
        int questionNumber = 0;
        for (JsonObject card : cards(id)) {
            if (!card.has("quiz")) {
                continue;
            }
            questionNumber++;
            JsonObject quiz = card.getAsJsonObject("quiz");
            JsonArray options = quiz.getAsJsonArray("options");
            // An unreadable right_option counts as option 1.
            int right = number(text(quiz, "right_option"), 1);
            JsonObject score = hasLearning(user, id) ? learning(user, id).getAsJsonObject("scores").getAsJsonObject(text(card, "id")) : null;
            int chosen = score == null ? 0 : chosenOption(text(score, "option_selected"));
            JsonObject row = new JsonObject();
            row.addProperty("module", text(card, "module_title"));
            row.addProperty("module_id", text(card, "module_id"));
            row.addProperty("ques_no", String.valueOf(questionNumber));
            row.addProperty("question", text(quiz, "question"));
            row.addProperty("answered", chosen >= 1 && chosen <= options.size() ? options.get(chosen - 1).getAsString() : "");
            row.addProperty("correct_answer", right >= 1 && right <= options.size() ? options.get(right - 1).getAsString() : "");
            screen3.add(row);
            JsonObject explained = new JsonObject();
            explained.addProperty("module", text(card, "module_title"));
            explained.addProperty("module_id", text(card, "module_id"));
            explained.addProperty("ques_no", String.valueOf(questionNumber));
            explained.addProperty("question", text(quiz, "question"));
            explained.addProperty("explation", text(quiz, "explanation"));
            screen4.add(explained);
        }
        JsonObject result = new JsonObject();
        result.addProperty("terrific", String.valueOf(completions(id)));
        result.add("screen1", screen1);
        result.add("screen2", screen2);
        result.add("screen3", screen3);
        result.add("screen4", screen4);
        return result;
    }

    // ---- peers: recommend, assign, share -----------------------------------------------------

    /** getPeerRecommendUsers&course_code=[&directReportee=1]: colleagues (or the manager's team) with their status in the course. */
    private Reply peers(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_code"));
        if (course == null) {
            return refusal(request, "No such course.");
        }
        boolean team = "1".equals(request.param("directReportee"));
        JsonArray list = new JsonArray();
        for (JsonObject u : users()) {
            // Skips the caller, anyone in another company, and, when only the team is asked for,
            // anyone who is not a reportee.
            if (text(u, "user_id").equals(text(user, "user_id")) || team && !isReportee(user, u) || !sameCompany(user, u)) {
                continue;
            }
            JsonObject member = new JsonObject();
            member.addProperty("user_id", text(u, "user_id"));
            member.addProperty("name", name(u));
            member.addProperty("image_url", text(u, "image_url"));
            member.addProperty("designation", text(u, "Designation"));
            // recommended and new both read as NOT_ASSIGNED.
            member.addProperty("user_status", PEER_STATUS.getOrDefault(statusOf(u, text(course, "course_id")), "NOT_ASSIGNED"));
            member.addProperty("teamName", text(u, "Department"));
            list.add(member);
        }
        JsonObject reply = signedIn(request);
        reply.add("manager_reportee_details", list);
        return Reply.json(reply);
    }

    private static boolean sameCompany(JsonObject user, JsonObject u) {
        return java.util.Objects.equals(text(user, "company"), text(u, "company"));
    }

    /** A manager's team: the other users of the manager's department. */
    private static boolean isReportee(JsonObject manager, JsonObject u) {
        return "1".equals(text(manager, "isManager")) && !text(manager, "user_id").equals(text(u, "user_id"))
                && String.valueOf(text(manager, "Department")).equals(text(u, "Department"));
    }

    /**
     * peerRecommendCourseNotify&course_code=CODES&assignedCourse=0|1&user_ids=IDS: recommends the
     * courses to the users, or (assignedCourse=1, managers only, to their team) assigns them.
     */
    private Reply recommendOrAssign(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        boolean assign = "1".equals(request.param("assignedCourse"));
        String codes = request.param("course_code");
        String ids = request.param("user_ids");
        // Every code and id is checked before any change, so one bad entry refuses the whole call.
        if (codes == null || ids == null) {
            return refusal(request, "Please choose at least one course and one colleague.");
        }
        List<JsonObject> courses = new ArrayList<>();
        for (String code : codes.split(",")) {
            JsonObject course = courseByIdOrCode(code);
            if (course == null) {
                return refusal(request, "No such course: " + code);
            }
            courses.add(course);
        }
        List<JsonObject> targets = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject target = server.findUser(id.trim());
            if (target == null) {
                return refusal(request, "No such user: " + id);
            }
            if (assign && !isReportee(user, target)) {
                return refusal(request, "Only a manager can assign courses, and only to their own team.");
            }
            targets.add(target);
        }
        int changed = 0;
        for (JsonObject target : targets) {
            for (JsonObject course : courses) {
                String courseId = text(course, "course_id");
                String status = statusOf(target, courseId);
                if (assign) {
                    // Assigning skips courses already assigned or completed; an ongoing course can
                    // still be assigned.
                    if (!contains(array(target, "assigned_courses"), courseId) && !COMPLETED.equals(status)) {
                        array(target, "assigned_courses").add(courseId);
                        learning(target, courseId).addProperty("assigned_on", now());
                        learning(target, courseId).addProperty("assigned_by", text(user, "user_id"));
                        changed++;
                    }
                } else if ("new".equals(status)) {
                    JsonObject recommendation = new JsonObject();
                    recommendation.addProperty("course_id", courseId);
                    recommendation.addProperty("by", text(user, "user_id"));
                    recommendation.addProperty("by_name", name(user));
                    recommendation.addProperty("on", now());
                    array(target, "recommended_courses").add(recommendation);
                    changed++;
                }
                // An event goes to each target for each course, even when nothing changed.
                JsonArray only = new JsonArray();
                only.add(text(target, "user_id"));
                addEvent(user, assign ? "course_assigned" : "course_recommended", courseId, null, null,
                        name(user) + (assign ? " assigned you " : " recommends ") + text(course, "course_title") + ".", only);
            }
        }
        return success(request, (assign ? "Assigned: " : "Recommended: ") + changed);
    }

    /** groupMembers&course_id=: colleagues a card of the course can be shared with. */
    private Reply groupMembers(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        if (course == null) {
            return refusal(request, "No such course.");
        }
        JsonArray list = new JsonArray();
        for (JsonObject u : users()) {
            if (!text(u, "user_id").equals(text(user, "user_id")) && sameCompany(user, u)) {
                JsonObject member = new JsonObject();
                member.addProperty("user_id", text(u, "user_id"));
                member.addProperty("name", name(u));
                member.addProperty("picture_image", text(u, "image_url"));
                member.addProperty("designation", text(u, "Designation"));
                member.addProperty("team", text(u, "Department"));
                list.add(member);
            }
        }
        JsonObject reply = signedIn(request);
        reply.addProperty("status", "Success");
        reply.addProperty("course_visibility", course.has("visibility") ? text(course, "visibility") : "public");
        reply.add("group_members", list);
        return Reply.json(reply);
    }

    /** peerShareCard&course_id&module_id&card_id&user_id: puts the card in the colleagues' learning updates. */
    private Reply shareCard(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        String cardId = request.param("card_id");
        JsonObject card = course == null || cardId == null ? null : card(text(course, "course_id"), cardId);
        String ids = request.param("user_id");
        if (card == null || ids == null) {
            return refusal(request, "No such card, or no colleague chosen.");
        }
        JsonArray targets = new JsonArray();
        // Unknown ids are dropped; the call is refused only when none is left.
        for (String id : ids.split(",")) {
            if (server.findUser(id.trim()) != null) {
                targets.add(id.trim());
            }
        }
        if (targets.size() == 0) {
            return refusal(request, "No such colleague.");
        }
        addEvent(user, "card_share", text(course, "course_id"), text(card, "module_id"), cardId,
                name(user) + " shared \"" + text(card, "title") + "\" from " + text(course, "course_title") + ".", targets);
        return success(request, "Card shared Successfully");
    }

    // ---- notes, bookmarks, points, certificates ----------------------------------------------

    /** get_notes_bookmarks_feedbacks&type=1 (notes) or 2 (bookmarks): what the user uploaded, across courses. */
    private Reply notesOrBookmarks(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        // Any type other than "2", an absent one included, lists notes.
        boolean notes = !"2".equals(request.param("type"));
        JsonArray list = new JsonArray();
        JsonObject all = user.has("learning") ? user.getAsJsonObject("learning") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            JsonObject course = course(entry.getKey());
            JsonObject rows = entry.getValue().getAsJsonObject().getAsJsonObject(notes ? "notes" : "bookmarks");
            for (Map.Entry<String, JsonElement> row : rows.entrySet()) {
                JsonObject saved = row.getValue().getAsJsonObject();
                JsonObject card = card(entry.getKey(), row.getKey());
                JsonObject item = new JsonObject();
                if (notes) {
                    // Ids are sent as numbers; an id that is not a number gives 0.
                    item.addProperty("courseId", number(entry.getKey(), 0));
                    item.addProperty("cardId", number(row.getKey(), 0));
                    item.addProperty("notebookId", number(text(saved, "notebook_id"), 0));
                    item.addProperty("cardTitle", text(saved, "card_title"));
                    item.addProperty("description", text(saved, "description"));
                } else {
                    item.addProperty("cId", number(entry.getKey(), 0));
                    item.addProperty("cardId", number(row.getKey(), 0));
                    item.addProperty("bookmarkName", text(saved, "bookmark_name"));
                    item.addProperty("label", text(saved, "URL"));
                    item.addProperty("cardTitle", text(saved, "card_title"));
                    item.addProperty("moduleId", card == null ? 0 : number(text(card, "module_id"), 0));
                }
                item.addProperty("courseCode", text(course, "course_code"));
                item.addProperty("courseTitle", text(course, "course_title"));
                item.addProperty("vehicleType", text(course, "vehicle"));
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add(notes ? "notes" : "bookmarks", list);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("data", data);
        return Reply.json(reply);
    }

    private static String vehicleId(String vehicle) {
        // Unknown or missing vehicles map to "1".
        switch (vehicle == null ? "" : vehicle.toUpperCase(Locale.US)) {
            case "ASSESSMENTS":
            case "ASSESSO":
                return "2";
            case "AUDIO_VIDEO":
                return "3";
            case "BOOKSUMMARIES":
                return "4";
            case "SNIPPETS":
                return "5";
            case "GAMES":
                return "6";
            default:
                return "1";
        }
    }

    /** The user's points: the sum of the points breakup, which the profile, the team and the leaderboard show. */
    static int totalPoints(BackendServer server, JsonObject user) {
        LearningHandlers part = PARTS.get(server);
        int sum = 0;
        for (JsonElement e : array(server.data(), "courses")) {
            String id = text(e.getAsJsonObject(), "course_id");
            sum += part.started(user, id) ? part.userPoints(user, id, null) : 0;
        }
        return sum;
    }

    /** userCousrePointsBreakup: the user's points in every course started or completed. */
    private Reply pointsBreakup(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", false);
            reply.addProperty("userStatus", "deleted");
            return Reply.json(reply);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : array(server.data(), "courses")) {
            JsonObject course = e.getAsJsonObject();
            String id = text(course, "course_id");
            if (!started(user, id)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("c_id", id);
            row.addProperty("user_secured_score", String.valueOf(userPoints(user, id, null)));
            row.addProperty("course_vehicle_id", vehicleId(text(course, "vehicle")));
            row.addProperty("courseName", text(course, "course_title"));
            row.addProperty("points", String.valueOf(userPoints(user, id, null)));
            list.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("pointsBreakup", list);
        reply.addProperty("userStatus", "active");
        return Reply.json(reply);
    }

    /** getUserCertificate: one certificate per completed course. */
    private Reply certificates(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 0);
            return Reply.json(reply);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : array(user, "completed_courses")) {
            JsonObject course = course(text(e.getAsJsonObject(), "course_id"));
            if (course != null) {
                JsonObject certificate = new JsonObject();
                certificate.addProperty("certificate_url", server.baseUrl(request) + "files/certificates/"
                        + text(user, "user_id") + "-" + text(course, "course_id") + ".html");
                certificate.addProperty("course_title", text(course, "course_title"));
                list.add(certificate);
            }
        }
        JsonObject data = new JsonObject();
        data.add("certificates", list);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** GET files/certificates/USER-COURSE.html: the certificate page of a completed course. */
    private Reply certificateFile(Request request) {
        // "U-C.html" splits at the first dash, so the user id must contain no dash.
        String name = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".html", "");
        int dash = name.indexOf('-');
        JsonObject user = dash < 0 ? null : server.findUser(name.substring(0, dash));
        JsonObject done = user == null ? null : completedEntry(user, name.substring(dash + 1));
        if (done == null) {
            return new Reply(404, "text/plain; charset=utf-8", "No such certificate".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject course = course(text(done, "course_id"));
        String body = "<h1>Certificate of completion</h1><p>" + escape(name(user)) + "</p><p>completed</p><h2>"
                + escape(text(course, "course_title")) + "</h2><p>on " + escape(text(done, "completed_on")) + "</p><p>"
                + escape(text(server.company(), "name")) + "</p>";
        return new Reply(200, "text/html; charset=utf-8", page("Certificate", body));
    }

    // ---- progress uploads --------------------------------------------------------------------

    private static JsonArray tableRows(JsonElement body, String name) {
        JsonArray rows = new JsonArray();
        if (body == null || !body.isJsonObject()) {
            return rows;
        }
        JsonElement db = body.getAsJsonObject().get("db_data");
        // Accepts {"db_data":[{table:{"data":[...]}}, ...]} or, without db_data, the body itself
        // as one object of tables.
        JsonArray tables = db != null && db.isJsonArray() ? db.getAsJsonArray() : rows(body.getAsJsonObject());
        for (JsonElement t : tables) {
            JsonElement table = t.isJsonObject() ? t.getAsJsonObject().get(name) : null;
            if (table != null && table.isJsonObject() && table.getAsJsonObject().has("data")
                    && table.getAsJsonObject().get("data").isJsonArray()) {
                rows.addAll(table.getAsJsonObject().getAsJsonArray("data"));
            }
        }
        return rows;
    }

    /** Stores one uploaded quiz answer; the course of an unknown card is skipped. */
    private void storeScore(JsonObject user, JsonObject row) {
        String courseId = text(row, "course_id");
        String cardId = text(row, "card_id");
        if (courseId == null || cardId == null || course(courseId) == null || card(courseId, cardId) == null) {
            return;
        }
        JsonObject score = new JsonObject();
        // The score is read from "score", or from "Score_secured" when "score" is absent; a new
        // upload replaces the card's earlier answer.
        score.addProperty("score", text(row, "score") == null ? text(row, "Score_secured") : text(row, "score"));
        score.addProperty("option_selected", text(row, "option_selected"));
        score.addProperty("completed_date", text(row, "completed_date"));
        learning(user, courseId).getAsJsonObject("scores").add(cardId, score);
    }

    /**
     * synchronize_v4 (JSON db_data): card statuses, course views, notes, bookmarks, quiz answers and
     * card feedback of the user; a course whose cards are all done becomes completed.
     */
    private Reply synchronize(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonArray mismatch = new JsonArray();
        List<String> touched = new ArrayList<>();
        for (JsonElement e : tableRows(request.json, "mlearning_c_lp_item_view")) {
            JsonObject row = e.getAsJsonObject();
            String courseId = text(row, "c_id");
            String cardId = text(row, "lp_item_id");
            if (courseId == null || course(courseId) == null || cardId == null || card(courseId, cardId) == null) {
                // Unknown courses and unknown cards are reported as mismatches unless the id is
                // one of the course's modules. A course id that is not a number is reported as 0.
                if (courseId != null && !isModule(courseId, cardId) && !mismatch.contains(new JsonPrimitive(number(courseId, 0)))) {
                    mismatch.add(number(courseId, 0));
                }
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("status", text(row, "status"));
            item.addProperty("completed_date", text(row, "completed_date"));
            learning(user, courseId).getAsJsonObject("items").add(cardId, item);
            touched.add(courseId);
        }
        for (JsonElement e : tableRows(request.json, "mlearning_c_lp_view")) {
            JsonObject row = e.getAsJsonObject();
            String courseId = text(row, "c_id");
            if (courseId != null && course(courseId) != null) {
                JsonObject state = learning(user, courseId);
                state.addProperty("view_count", text(row, "view_count") == null ? "1" : text(row, "view_count"));
                state.addProperty("last_item", text(row, "last_item") == null ? "0" : text(row, "last_item"));
                touched.add(courseId);
            }
        }
        for (JsonElement e : tableRows(request.json, "mlearning_c_notebook")) {
            JsonObject row = e.getAsJsonObject();
            String courseId = text(row, "c_id");
            String cardId = text(row, "card_id");
            if (courseId != null && cardId != null && course(courseId) != null) {
                JsonObject notes = learning(user, courseId).getAsJsonObject("notes");
                String description = text(row, "description");
                // A blank description deletes the card's note.
                if (description == null || description.trim().isEmpty()) {
                    notes.remove(cardId);
                    continue;
                }
                JsonObject note = new JsonObject();
                // An edited note keeps its notebook id; only new notes take the next id.
                note.addProperty("notebook_id", notes.has(cardId) ? text(notes.getAsJsonObject(cardId), "notebook_id")
                        : String.valueOf(nextNoteId++));
                note.addProperty("card_title", text(row, "card_title"));
                note.addProperty("description", description);
                notes.add(cardId, note);
            }
        }
        for (JsonElement e : tableRows(request.json, "mlearning_course_bookmark")) {
            JsonObject row = e.getAsJsonObject();
            String courseId = text(row, "c_id");
            String cardId = text(row, "card_id");
            if (courseId != null && cardId != null && course(courseId) != null) {
                JsonObject mark = new JsonObject();
                mark.addProperty("bookmark_name", text(row, "bookmark_name"));
                mark.addProperty("URL", text(row, "URL"));
                mark.addProperty("card_title", text(row, "card_title"));
                learning(user, courseId).getAsJsonObject("bookmarks").add(cardId, mark);
            }
        }
        for (JsonElement e : tableRows(request.json, "mlearning_assessment")) {
            storeScore(user, e.getAsJsonObject());
        }
        for (JsonElement e : tableRows(request.json, "mlearning_feedback")) {
            JsonObject row = e.getAsJsonObject();
            String courseId = text(row, "course_id");
            if (courseId != null && text(row, "card_id") != null && course(courseId) != null) {
                JsonObject state = learning(user, courseId);
                if (!state.has("feedback")) {
                    state.add("feedback", new JsonObject());
                }
                state.getAsJsonObject("feedback").add(text(row, "card_id"), row.deepCopy());
            }
        }
        for (JsonElement e : tableRows(request.json, "mlearning_course_redo")) {
            // The app fills this table from its card feedback too (redoType then holds a rating): only redos apply.
            JsonObject row = e.getAsJsonObject();
            if ("course".equals(text(row, "redoType")) || "module".equals(text(row, "redoType"))) {
                applyRedo(user, text(row, "courseId"), text(row, "redoType"), text(row, "moduleNumber"));
            }
        }
        // Runs after all tables, so completion sees every status uploaded in this call. A course
        // may appear more than once, which is harmless because enrol and completeIfDone check
        // first. Notes and bookmarks alone do not enrol.
        for (String courseId : touched) {
            enrol(user, courseId);
            completeIfDone(user, courseId);
        }
        JsonObject reply = signedIn(request);
        reply.addProperty("synchronize_response", "Success");
        reply.add("course_mismatch", mismatch);
        reply.addProperty("mismatch_message", mismatch.size() == 0 ? "" : "Some courses have changed; please download them again.");
        return Reply.json(reply);
    }

    /** synchronize_games (JSON db_data with mlearning_c_lp_view rows of progress and score): a game played through. */
    private Reply synchronizeGames(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonArray mismatch = new JsonArray();
        for (JsonElement e : tableRows(request.json, "mlearning_c_lp_view")) {
            JsonObject row = e.getAsJsonObject();
            String courseId = text(row, "c_id");
            if (courseId == null || course(courseId) == null) {
                mismatch.add(number(courseId, 0));
                continue;
            }
            JsonObject state = learning(user, courseId);
            // Keeps the best game score.
            state.addProperty("game_score", Math.max(number(text(row, "score"), 0),
                    state.has("game_score") ? state.get("game_score").getAsInt() : 0));
            enrol(user, courseId);
            // Progress of 100 or more completes the course directly, without the card check that
            // completeIfDone makes.
            if (number(text(row, "progress"), 0) >= 100 && completedEntry(user, courseId) == null) {
                JsonObject done = new JsonObject();
                done.addProperty("course_id", courseId);
                done.addProperty("completed_on", now());
                array(user, "completed_courses").add(done);
                remove(array(user, "ongoing_courses"), courseId);
                remove(array(user, "assigned_courses"), courseId);
                addEvent(user, "course_completed", courseId, null, null,
                        name(user) + " completed " + text(course(courseId), "course_title") + ".", null);
            }
        }
        JsonObject reply = signedIn(request);
        reply.addProperty("synchronize_response", "Success");
        reply.add("course_mismatch", mismatch);
        reply.addProperty("mismatch_message", "");
        return Reply.json(reply);
    }

    /** Assessment_sync_v2 (JSON mlearning_assessment): quiz answers. */
    private Reply assessmentSync(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        for (JsonElement e : tableRows(request.json, "mlearning_assessment")) {
            storeScore(user, e.getAsJsonObject());
        }
        JsonObject response = new JsonObject();
        response.addProperty("message", "syncsuccess");
        response.addProperty("mismatch_message", "");
        response.add("course_mismatch", new JsonArray());
        JsonObject reply = signedIn(request);
        reply.add("response", response);
        return Reply.json(reply);
    }

    /** sync_learning_hours (JSON array of c_id, lp_item_id, start_time, end_time): time spent, in analytics. */
    private Reply learningHours(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        int stored = 0;
        JsonArray rows = request.json != null && request.json.isJsonArray() ? request.json.getAsJsonArray() : new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            String courseId = text(row, "c_id");
            long start = seconds(text(row, "start_time"));
            long end = seconds(text(row, "end_time"));
            // Rows with an unknown course, an unreadable time or an end before the start are
            // skipped.
            if (courseId == null || course(courseId) == null || start < 0 || end < start) {
                continue;
            }
            JsonObject state = learning(user, courseId);
            state.addProperty("seconds", state.get("seconds").getAsLong() + (end - start));
            stored++;
        }
        JsonObject reply = signedIn(request);
        reply.addProperty("status", true);
        reply.addProperty("message", stored + " record(s) stored");
        return Reply.json(reply);
    }

    /** Seconds of a time stamp: epoch seconds or milliseconds, or "yyyy-MM-dd HH:mm:ss" (UTC); -1 if unreadable. */
    private static long seconds(String time) {
        if (time == null) {
            return -1;
        }
        try {
            long n = Long.parseLong(time.trim());
            // Values above 10^11 are taken as milliseconds and divided by 1000; smaller values are
            // seconds.
            return n > 100000000000L ? n / 1000 : n;
        } catch (NumberFormatException e) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(time.trim()).getTime() / 1000;
            } catch (java.text.ParseException ignored) {
                return -1;
            }
        }
    }

    /** updateCardStatus (form courseID, cardID): a flash card was read, so the card counts as done. */
    private Reply flashCardRead(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String courseId = request.param("courseID");
        String cardId = request.param("cardID");
        if (courseId == null || cardId == null || course(courseId) == null || card(courseId, cardId) == null) {
            return refusal(request, "No such card.");
        }
        JsonObject item = new JsonObject();
        item.addProperty("status", COMPLETED);
        item.addProperty("completed_date", now());
        learning(user, courseId).getAsJsonObject("items").add(cardId, item);
        enrol(user, courseId);
        completeIfDone(user, courseId);
        return success(request, "Card status updated");
    }

    /** Clears the user's progress in one module ("module") or in the whole course. */
    private boolean applyRedo(JsonObject user, String courseId, String type, String moduleNumber) {
        if (courseId == null || course(courseId) == null) {
            return false;
        }
        JsonObject state = learning(user, courseId);
        for (JsonObject card : cards(courseId)) {
            // A module redo clears the cards whose module_id equals moduleNumber; any other type
            // clears the whole course.
            if (!"module".equals(type) || text(card, "module_id").equals(moduleNumber)) {
                state.getAsJsonObject("items").remove(text(card, "id"));
                state.getAsJsonObject("scores").remove(text(card, "id"));
            }
        }
        JsonObject redo = new JsonObject();
        redo.addProperty("type", "module".equals(type) ? "module" : "course");
        redo.addProperty("module", moduleNumber);
        redo.addProperty("on", now());
        state.getAsJsonArray("redo").add(redo);
        // Only a course redo removes the completion entry; the course is then put back into
        // ongoing.
        if (completedEntry(user, courseId) != null && !"module".equals(type)) {
            array(user, "completed_courses").remove(completedEntry(user, courseId));
        }
        if (completedEntry(user, courseId) == null && !contains(array(user, "ongoing_courses"), courseId)) {
            array(user, "ongoing_courses").add(courseId);
        }
        return true;
    }

    /** course_redo_v2 (JSON array of courseId, moduleNumber, redoType): the user starts a module or course again. */
    private Reply redo(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonArray rows = request.json != null && request.json.isJsonArray() ? request.json.getAsJsonArray() : new JsonArray();
        int applied = 0;
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (applyRedo(user, text(row, "courseId"), text(row, "redoType"), text(row, "moduleNumber"))) {
                applied++;
            }
        }
        // Refused when no row named a known course.
        if (rows.size() == 0 || applied == 0) {
            return refusal(request, "Nothing to redo.");
        }
        return success(request, "Redo recorded");
    }

    /** hide_course_score&course_code=: the user's score stays out of the peers' analytics. */
    private Reply hideScore(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_code"));
        if (course == null) {
            return refusal(request, "No such course.");
        }
        learning(user, text(course, "course_id")).addProperty("hide_score", true);
        return success(request, "Score hidden");
    }

    /** search_keywords&searchParam=: remembers what the user searched for. */
    private Reply searchKeywords(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String text = request.param("searchParam");
        if (text == null) {
            return refusal(request, "Nothing to search for.");
        }
        array(user, "searches").add(text.trim());
        return success(request, "Saved");
    }

    /**
     * applicationRating: the rating screen sends rating_id=1..5; the rate-app and feedback dialogs
     * send JSON user_id, comments, rated=yes|no. Either way the user is no longer asked.
     */
    private Reply rateApp(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String rating = request.param("rating_id") != null ? request.param("rating_id") : request.param("rating");
        String rated = request.param("rated");
        JsonObject reply = new JsonObject();
        if (rating != null && number(rating, 0) >= 1 && number(rating, 0) <= 5) {
            user.addProperty("app_rating", rating);
        } else if ("yes".equalsIgnoreCase(rated) || "no".equalsIgnoreCase(rated) && request.param("comments") != null) {
            if (request.param("comments") != null) {
                array(user, "app_feedback").add(request.param("comments"));
            }
        } else {
            reply.addProperty("status", false);
            reply.addProperty("message", "Please choose a rating or write a comment.");
            return Reply.json(reply);
        }
        user.addProperty("isFeedbackRequired", false);
        reply.addProperty("status", true);
        reply.addProperty("message", "Thank you for your feedback");
        return Reply.json(reply);
    }

    // ---- snippets ----------------------------------------------------------------------------

    private List<JsonObject> snippets(String courseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(server.data(), "snippets")) {
            if (courseId.equals(text(e.getAsJsonObject(), "course_id"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject snippet(String courseId, String detailsId) {
        for (JsonObject s : snippets(courseId)) {
            if (text(s, "details_id").equals(detailsId)) {
                return s;
            }
        }
        return null;
    }

    private JsonObject enrolledSnippets(JsonObject user) {
        if (!user.has("snippet_courses")) {
            user.add("snippet_courses", new JsonObject());
        }
        return user.getAsJsonObject("snippet_courses");
    }

    private boolean liked(JsonObject user, String courseId, String detailsId) {
        return array(user, "snippet_likes").contains(new JsonPrimitive(courseId + ":" + detailsId));
    }

    private static String baseName(String document) {
        return document.contains(".") ? document.substring(0, document.lastIndexOf('.')) : document;
    }

    private JsonObject snippetRow(JsonObject user, JsonObject s) throws IOException {
        JsonObject row = new JsonObject();
        row.addProperty("c_id", text(s, "course_id"));
        row.addProperty("details_id", text(s, "details_id"));
        row.addProperty("document_name", text(s, "document_name"));
        // display_order repeats details_id.
        row.addProperty("display_order", text(s, "details_id"));
        row.addProperty("date", text(s, "date"));
        Map<String, byte[]> files = snippetFiles(s);
        long unzipped = 0;
        for (byte[] b : files.values()) {
            unzipped += b.length;
        }
        row.addProperty("zip_file_size", String.valueOf(zip(files).length));
        row.addProperty("unzip_file_size", String.valueOf(unzipped));
        row.addProperty("keywords", text(s, "keywords"));
        row.addProperty("course_code", text(course(text(s, "course_id")), "course_code"));
        boolean like = liked(user, text(s, "course_id"), text(s, "details_id"));
        row.addProperty("snippet_like_status", like ? "1" : "0");
        row.addProperty("like_status", like ? "1" : "0");
        return row;
    }

    /** The files of a snippet zip: NAME.html and its NAME.json (as the viewer reads it). */
    private Map<String, byte[]> snippetFiles(JsonObject s) {
        String name = baseName(text(s, "document_name"));
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(name + ".html", page(text(s, "title"), text(s, "html")));
        JsonObject json = new JsonObject();
        json.addProperty("description", text(s, "title"));
        json.addProperty("answer_type", "");
        json.addProperty("right_option", "");
        json.addProperty("images", "");
        files.put(name + ".json", json.toString().getBytes(StandardCharsets.UTF_8));
        return files;
    }

    /** snippet_details_page&course_id=: the snippet course's page and the user's schedule in it. */
    private Reply snippetDetails(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        JsonObject reply = signedIn(request);
        if (course == null || !"SNIPPETS".equalsIgnoreCase(text(course, "vehicle"))) {
            JsonObject deleted = new JsonObject();
            deleted.addProperty("status", "deleted");
            reply.add("course_status", deleted);
            return Reply.json(reply);
        }
        String id = text(course, "course_id");
        // null when the user is not enrolled; the company's snippet settings then supply the
        // times.
        JsonObject schedule = enrolledSnippets(user).getAsJsonObject(id);
        JsonObject details = new JsonObject();
        details.addProperty("course_title", text(course, "course_title"));
        details.addProperty("course_code", text(course, "course_code"));
        details.addProperty("course_description", text(content(id), "description") == null ? text(course, "course_keywords")
                : text(content(id), "description"));
        details.addProperty("total_learners", String.valueOf(enrolledCount(id)));
        details.addProperty("expiration_date", text(course, "Expiry_date"));
        details.addProperty("assigned_status", contains(array(user, "assigned_courses"), id) ? "T" : "F");
        details.addProperty("snippets_per_day", "1");
        JsonObject settings = schedule != null ? schedule : server.company().getAsJsonObject("snippet_settings");
        details.addProperty("start_time", text(settings, "start_time"));
        details.addProperty("end_time", text(settings, "end_time"));
        // Not enrolled yet: the dates an enrolment today gives, which the page stores when it enrols.
        details.addProperty("start_date", schedule == null ? now().substring(0, 10) : text(schedule, "start_date"));
        details.addProperty("end_date", schedule == null ? text(course, "Expiry_date") : text(schedule, "end_date"));
        details.addProperty("snooze_time", schedule == null ? text(settings, "snooze_time") : text(schedule, "snooze_time"));
        reply.add("course_details", details);
        JsonArray other = new JsonArray();
        JsonObject count = new JsonObject();
        count.addProperty("header", "Snippets");
        count.addProperty("value", snippets(id).size() + " short lessons, one a day");
        other.add(count);
        reply.add("other_details", other);
        reply.addProperty("status", "Success");
        return Reply.json(reply);
    }

    private int enrolledCount(String courseId) {
        int n = 0;
        for (JsonObject u : users()) {
            if (u.has("snippet_courses") && u.getAsJsonObject("snippet_courses").has(courseId)) {
                n++;
            }
        }
        return n;
    }

    /** snippet_enroll&course_id=: enrols in a snippet course (at most two at a time). */
    private Reply snippetEnrol(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        String status;
        if (course == null || !"SNIPPETS".equalsIgnoreCase(text(course, "vehicle"))) {
            status = "SNIPPET_NOT_FOUND";
        } else if (enrolledSnippets(user).has(text(course, "course_id"))) {
            status = "SNIPPET_ALREADY_ENROLLED";
        } else if (enrolledSnippets(user).size() >= SNIPPETS_MAX) {
            status = "SNIPPET_MAX_COURSES";
        } else {
            JsonObject settings = server.company().getAsJsonObject("snippet_settings");
            JsonObject schedule = new JsonObject();
            String today = now().substring(0, 10);
            schedule.addProperty("start_date", today);
            schedule.addProperty("end_date", text(course, "Expiry_date"));
            schedule.addProperty("start_time", text(settings, "start_time"));
            schedule.addProperty("end_time", text(settings, "end_time"));
            // Example: start_time "09:00" gives "<today> 09:00:00"; saveUserSnippetSettings
            // recomputes it the same way.
            schedule.addProperty("start_date_time", today + " " + text(settings, "start_time") + ":00");
            schedule.addProperty("snooze_time", text(settings, "snooze_time"));
            enrolledSnippets(user).add(text(course, "course_id"), schedule);
            // Enrolling in a snippet course also makes it an ongoing course.
            enrol(user, text(course, "course_id"));
            status = "SNIPPET_ENROLLED";
        }
        JsonObject reply = signedIn(request);
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        reply.add("Status", result);
        reply.addProperty("result", "SNIPPET_ENROLLED".equals(status) ? "Success" : "Failure");
        return Reply.json(reply);
    }

    /** deactiveSnippetSettings&course_id=: leaves a snippet course. */
    private Reply snippetUnenrol(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        // remove gives null when the course was not enrolled.
        if (course == null || enrolledSnippets(user).remove(text(course, "course_id")) == null) {
            return refusal(request, "You are not enrolled in this snippet course.");
        }
        remove(array(user, "ongoing_courses"), text(course, "course_id"));
        return success(request, "SNIPPET_UNENROLLED");
    }

    /** saveUserSnippetSettings: the user's own snippet schedule for an enrolled course. */
    private Reply snippetSettings(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        JsonObject schedule = course == null ? null : enrolledSnippets(user).getAsJsonObject(text(course, "course_id"));
        if (schedule == null) {
            return refusal(request, "You are not enrolled in this snippet course.");
        }
        for (String key : new String[]{"start_date", "end_date", "start_time", "end_time"}) {
            if (request.param(key) != null) {
                schedule.addProperty(key, request.param(key));
            }
        }
        if (request.param("snooze") != null) {
            schedule.addProperty("snooze_time", request.param("snooze"));
        }
        schedule.addProperty("start_date_time", text(schedule, "start_date") + " " + text(schedule, "start_time") + ":00");
        JsonObject reply = signedIn(request);
        reply.addProperty("Parameter_response", "Success");
        return Reply.json(reply);
    }

    /** snippetRepository&course_id=: the snippets of a course the user is enrolled in. */
    private Reply snippetRepository(Request request) throws IOException {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        if (course == null || !enrolledSnippets(user).has(text(course, "course_id"))) {
            return refusal(request, "You are not enrolled in this snippet course.");
        }
        JsonArray data = new JsonArray();
        for (JsonObject s : snippets(text(course, "course_id"))) {
            data.add(snippetRow(user, s));
        }
        JsonObject reply = signedIn(request);
        reply.addProperty("status", "Success");
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** snippetRedownload&course_id&details_id: one snippet with its download URL. */
    private Reply snippetDownload(Request request) throws IOException {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        JsonObject s = course == null ? null : snippet(text(course, "course_id"), request.param("details_id"));
        if (s == null) {
            return refusal(request, "No such snippet.");
        }
        JsonObject reply = signedIn(request);
        reply.addProperty("status", "Success");
        reply.add("data", snippetRow(user, s));
        reply.addProperty("download_url", server.baseUrl(request) + "files/snippets/" + text(s, "course_id") + "/"
                + text(s, "details_id") + ".zip");
        return Reply.json(reply);
    }

    /** GET files/snippets/COURSE/DETAILS.zip. */
    private Reply snippetZip(Request request) throws IOException {
        String[] parts = request.path.split("/");
        // /files/snippets/C/D.zip gives course C and details D.
        JsonObject s = parts.length < 2 ? null : snippet(parts[parts.length - 2], parts[parts.length - 1].replace(".zip", ""));
        if (s == null) {
            return new Reply(404, "text/plain; charset=utf-8", "No such snippet".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/zip", zip(snippetFiles(s)));
    }

    /** snippetDownloadStatus&download_status=Success&course_id&details_id: records the download, sends the key. */
    private Reply snippetDownloadStatus(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        JsonObject s = course == null ? null : snippet(text(course, "course_id"), request.param("details_id"));
        if (s == null) {
            return refusal(request, "No such snippet.");
        }
        if ("Success".equalsIgnoreCase(request.param("download_status"))) {
            // Records each snippet once, in the learning state of the course, which this creates
            // if needed.
            JsonArray downloaded = array(learning(user, text(course, "course_id")), "downloaded_snippets");
            if (!downloaded.contains(new JsonPrimitive(text(s, "details_id")))) {
                downloaded.add(text(s, "details_id"));
            }
        }
        JsonObject reply = signedIn(request);
        reply.addProperty("status", "Success");
        reply.addProperty("secretkey", secretKeys.computeIfAbsent(text(course, "course_code"), k -> randomKey()));
        return Reply.json(reply);
    }

    /** snippetLike&course_id&details_id&like=1|0: likes or unlikes a snippet; the count is kept on it. */
    private Reply snippetLike(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject course = courseByIdOrCode(request.param("course_id"));
        JsonObject s = course == null ? null : snippet(text(course, "course_id"), request.param("details_id"));
        if (s == null || request.param("like") == null) {
            return refusal(request, "No such snippet.");
        }
        JsonPrimitive key = new JsonPrimitive(text(s, "course_id") + ":" + text(s, "details_id"));
        JsonArray likes = array(user, "snippet_likes");
        if ("1".equals(request.param("like"))) {
            if (!likes.contains(key)) {
                likes.add(key);
            }
        } else {
            likes.remove(key);
        }
        // The like count is taken across all users.
        int count = 0;
        for (JsonObject u : users()) {
            if (array(u, "snippet_likes").contains(key)) {
                count++;
            }
        }
        JsonObject reply = signedIn(request);
        reply.addProperty("status", "Success");
        reply.addProperty("like_count", count);
        return Reply.json(reply);
    }
}
