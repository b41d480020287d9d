package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static backend.BackendServer.array;
import static backend.BackendServer.text;

/**
 * Part of the backend stand-in (not the real server): events and their RSVPs, the LMS calendar and its training requests, OJE evaluations, contributions, shared opportunities, drive documents, profiles, teams and the leaderboard (people search is the chat part's searchUserByName).
 * Contributions are counted from the forum (posts, comments and replies, likes received);
 * opportunities (seed "opportunities") are kept per user; drive documents (seed "drive") form a
 * tree by parentId, a search matches their titles and files/drive/ID serves a document's
 * "content"; events (seed "events") keep each user's
 * RSVP code in their "responses" (1 going, 2 maybe, 3 not going); the wall of fame ranks the
 * company's users by their points (the learning part's sum of their points breakup), narrowed by
 * the courses they completed, their department and their leaderboard group (seed "wall_of_fame").
 * A profile carries the company's editable fields
 * (seed "profile_fields") with the user's values (seed "profile_values"); a manager's team is
 * seed "teams"; peer alerts sent are kept in "alerts". The LMS (seed "lms") has trainings, each
 * user's enrolled, completed and missed trainings, and training requests that the requester's
 * manager accepts (the training joins the requester's enrolled ones) or rejects. OJE evaluations
 * (seed "oje") pair an evaluator with a learner; the evaluator fills the web form at /oje/form,
 * which scores it and then loads /oje/oje_success (the app's form screen closes on that).
 */
final class PeopleHandlers {

    private final BackendServer server;

    private PeopleHandlers(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        PeopleHandlers part = new PeopleHandlers(server);
        server.onSwitch("userContributionV2", part::contributions);
        server.onSwitch("push_superignitor", part::shareOpportunity);
        server.onSwitch("pull_superignitor", part::opportunities);
        server.onSwitch("drive_details_v2", part::driveFolder);
        server.onSwitch("search_drive_details_v2", part::driveSearch);
        server.onPath("GET", "/files/drive/*", part::driveFile);
        server.onSwitch("wallOfFame", part::wallOfFame);
        server.onSwitch("getReporteev4", part::myProfile);
        server.onSwitch("getReporteeDetailsByIdv1", part::memberProfile);
        server.onSwitch("profileUpdate", part::updateProfile);
        server.onSwitch("managerReportee", part::team);
        server.onSwitch("sendAlert", part::sendAlert);
        server.onSwitch("oje_ojt_dashboard", part::ojeDashboard);
        server.onSwitch("oje_mapped_staff_list", part::ojeStaff);
        server.onSwitch("oje_completed_list_for_learner", part::ojeCompleted);
        server.onPath("GET", "/oje/form", part::ojeForm);
        server.onPath("POST", "/oje/form", part::ojeSubmit);
        server.onPath("GET", "/events/api/v1/user/eventdetails", part::eventDetails);
        // The LMS's training requests: the LMS page asks the company URL itself, the approvals
        // tab and its buttons the LMS's address (LMS_URL) followed by "//main/...".
        server.onPath("GET", "/", part::lmsRequests);
        server.onPath("GET", "/lms//main/webservices/Allinone.rest.php", part::lmsRequests);
        server.onPath("GET", "/lms/api/employee/palmleaf", part::lmsSelf);
        server.onPath("GET", "/lms/api/manager_team/training_detailsv2/palmleaf", part::lmsTeam);
        server.onPath("GET", "/lms/api/employee/fetch_event/palmleaf/", part::lmsEvents);
        server.onPath("GET", "/lms/api/employee/event_v2/palmleaf", part::lmsCalendar);
        server.onPath("GET", "/lms/event/*", part::lmsEventPage);
        server.onPath("PUT", "/events/api/v1/user/response", part::eventResponse);
    }

    // ---- shared ------------------------------------------------------------------------------

    static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) pairs[i], (Boolean) v);
            } else {
                o.addProperty((String) pairs[i], v == null ? null : String.valueOf(v));
            }
        }
        return o;
    }

    /** The refusal of a call that names no open session: the app shows its "deleted" dialog. */
    private static Reply notSignedIn() {
        return Reply.json(json("status", false, "userStatus", "deleted", "message", "Your session has ended. Please sign in again."));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // ---- my contribution ---------------------------------------------------------------------

    /** userContributionV2: the caller's posts, comments and replies, and likes their posts received. */
    private Reply contributions(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        String id = text(me, "user_id");
        int posts = 0, comments = 0, likes = 0;
        for (JsonElement p : array(server.data(), "forum_posts")) {
            JsonObject post = p.getAsJsonObject();
            if (id.equals(text(post, "user_id"))) {
                posts++;
                likes += array(post, "likes").size();
            }
            for (JsonElement c : array(post, "comments")) {
                comments += id.equals(text(c.getAsJsonObject(), "user_id")) ? 1 : 0;
                for (JsonElement r : array(c.getAsJsonObject(), "replies")) {
                    comments += id.equals(text(r.getAsJsonObject(), "user_id")) ? 1 : 0;
                }
            }
        }
        JsonArray list = new JsonArray();
        list.add(json("id", "1", "key", "Posts", "value", posts));
        list.add(json("id", "2", "key", "Comments and replies", "value", comments));
        list.add(json("id", "3", "key", "Likes received", "value", likes));
        return Reply.json(json("status", true, "contribution", list));
    }

    // ---- shared opportunities ----------------------------------------------------------------

    /** push_superignitor: keeps the caller's opportunity. */
    private Reply shareOpportunity(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        if (request.param("customerName") == null || request.param("optDetails") == null) {
            return Reply.json(json("status", "Customer name and opportunity details are required"));
        }
        JsonObject item = json("user_id", text(me, "user_id"), "createdDate", today());
        for (String field : new String[]{"customerName", "countryName", "custContactNo", "custContactDetails", "optDetails"}) {
            item.addProperty(field, request.param(field) == null ? "" : request.param(field));
        }
        array(server.data(), "opportunities").add(item);
        return Reply.json(json("status", "success"));
    }

    /** pull_superignitor: the caller's opportunities, newest first, with the labels of their fields. */
    private Reply opportunities(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        JsonArray details = new JsonArray();
        for (JsonElement e : array(server.data(), "opportunities")) {
            if (text(me, "user_id").equals(text(e.getAsJsonObject(), "user_id"))) {
                details.add(e);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = details.size() - 1; i >= 0; i--) {
            newestFirst.add(details.get(i));
        }
        return Reply.json(json("details", newestFirst, "nameLabel", "Customer", "countryLabel", "Country",
                "contactNameLabel", "Contact number", "customerContactDetailsLabel", "Contact details",
                "opportunityDetailsLabel", "Opportunity"));
    }

    // ---- drive -------------------------------------------------------------------------------

    /** drive_details_v2: the documents and folders under parent_id; a folder carries its item count. */
    private Reply driveFolder(Request request) {
        String parent = request.param("parent_id") == null ? "0" : request.param("parent_id");
        return driveReply(request, d -> parent.equals(text(d, "parentId")));
    }

    /** search_drive_details_v2: the documents whose title holds searchText (any case). */
    private Reply driveSearch(Request request) {
        String search = request.param("searchText") == null ? "" : request.param("searchText").toLowerCase(Locale.ROOT);
        return driveReply(request, d -> text(d, "documentType").equals("102")
                && text(d, "title").toLowerCase(Locale.ROOT).contains(search));
    }

    private Reply driveReply(Request request, java.util.function.Predicate<JsonObject> filter) {
        if (server.sessionUser(request) == null) {
            return notSignedIn();
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : array(server.data(), "drive")) {
            JsonObject doc = e.getAsJsonObject();
            if (filter.test(doc)) {
                JsonObject out = doc.deepCopy();
                out.remove("content");
                out.addProperty("url", server.url() + "files/drive/" + text(doc, "id"));
                int count = 0;
                for (JsonElement c : array(server.data(), "drive")) {
                    count += text(doc, "id").equals(text(c.getAsJsonObject(), "parentId")) ? 1 : 0;
                }
                out.addProperty("count", count);
                found.add(out);
            }
        }
        return Reply.json(json("status", true, "data", json("totalCount", found.size(), "driveDetails", found)));
    }

    /** GET files/drive/ID: the document's content, as a drive row's download fetches it (no session header). */
    private Reply driveFile(Request request) {
        for (JsonElement e : array(server.data(), "drive")) {
            JsonObject doc = e.getAsJsonObject();
            if (request.path.equals("/files/drive/" + text(doc, "id")) && doc.has("content")) {
                return new Reply(200, text(doc, "mimeType"), text(doc, "content").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return Reply.json(404, json("status", false, "message", "No such document."));
    }

    // ---- events ------------------------------------------------------------------------------

    /** The REST refusal of an event-manager or LMS call that names no open session. */
    private static Reply unauthorized() {
        return Reply.json(401, json("status", false, "message", "Your session has ended. Please sign in again."));
    }

    private JsonObject event(String id) {
        for (JsonElement e : array(server.data(), "events")) {
            if (e.getAsJsonObject().get("eventId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** eventdetails?eventId=: the event as the caller sees it, with the caller's answer as responseCode (0 = none). */
    private Reply eventDetails(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return unauthorized();
        }
        JsonObject event = event(request.param("eventId"));
        if (event == null) {
            return Reply.json(404, json("statusCode", 404, "message", "No such event."));
        }
        JsonObject out = event.deepCopy();
        JsonElement answer = out.remove("responses").getAsJsonObject().get(text(me, "user_id"));
        out.addProperty("responseCode", answer == null ? 0 : answer.getAsInt());
        JsonArray events = new JsonArray();
        events.add(out);
        return Reply.json(json("statusCode", 200, "data", json("totalCount", 1, "events", events)));
    }

    /** response?responseCode=&eventId=: records the caller's answer, once unless the event lets it change. */
    private Reply eventResponse(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return unauthorized();
        }
        JsonObject event = event(request.param("eventId"));
        String code = request.param("responseCode");
        if (event == null || code == null) {
            return Reply.json(404, json("statusCode", 404, "message", "No such event."));
        }
        boolean known = false;
        for (JsonElement a : array(event, "actions")) {
            known |= code.equals(text(a.getAsJsonObject(), "actionCode"));
        }
        JsonObject responses = event.getAsJsonObject("responses");
        if (!known || (responses.has(text(me, "user_id")) && !event.get("isResponseEditable").getAsBoolean())) {
            return Reply.json(400, json("statusCode", 400, "message", "This answer cannot be given."));
        }
        responses.addProperty(text(me, "user_id"), Integer.parseInt(code));
        return Reply.json(json("statusCode", 200, "message", "Your answer is saved."));
    }

    // ---- leaderboard -------------------------------------------------------------------------

    /** wallOfFame&courses=&department=&vehicle=&groupname=: ranks and the filters' choices. */
    private Reply wallOfFame(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return Reply.json(json("Authentication_status", json("status", "deleted")));
        }
        JsonObject fame = server.data().getAsJsonObject("wall_of_fame");
        java.util.List<String> courses = split(request.param("courses"));
        java.util.List<String> departments = split(request.param("department"));
        String group = request.param("groupname");
        java.util.List<JsonObject> ranked = new java.util.ArrayList<>();
        for (JsonElement e : array(server.data(), "users")) {
            JsonObject user = e.getAsJsonObject();
            if (!java.util.Objects.equals(text(user, "company"), text(me, "company"))
                    || (!departments.isEmpty() && !departments.contains(text(user, "Department")))
                    || (group != null && !inGroup(fame, group, text(user, "user_id")))) {
                continue;
            }
            boolean completed = courses.isEmpty();
            for (JsonElement c : array(user, "completed_courses")) {
                completed |= courses.contains(text(c.getAsJsonObject(), "course_id"));
            }
            if (completed) {
                ranked.add(user);
            }
        }
        ranked.sort((a, b) -> Integer.compare(LearningHandlers.totalPoints(server, b), LearningHandlers.totalPoints(server, a)));
        JsonArray wall = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            JsonObject user = ranked.get(i);
            String id = text(user, "user_id");
            wall.add(json("rank", i + 1, "points", LearningHandlers.totalPoints(server, user), "user_id", id,
                    "user_name", text(user, "FirstName") + " " + text(user, "LastName"), "image_url", text(user, "image_url"),
                    "mine", id.equals(text(me, "user_id")) ? "1" : "0", "stars_count", "0", "privacy_mode", "0"));
        }
        JsonArray courseItems = new JsonArray();
        for (JsonElement e : array(server.data(), "courses")) {
            JsonObject c = e.getAsJsonObject();
            courseItems.add(json("course_id", text(c, "course_id"), "course_code", text(c, "course_code"), "title", text(c, "course_title")));
        }
        JsonArray deptItems = new JsonArray();
        java.util.Set<String> seen = new java.util.TreeSet<>();
        for (JsonElement e : array(server.data(), "users")) {
            if (java.util.Objects.equals(text(e.getAsJsonObject(), "company"), text(me, "company"))
                    && seen.add(text(e.getAsJsonObject(), "Department"))) {
                deptItems.add(json("dept_id", text(e.getAsJsonObject(), "Department"), "dept_name", text(e.getAsJsonObject(), "Department")));
            }
        }
        JsonArray groups = new JsonArray();
        for (JsonElement g : array(fame, "groups")) {
            groups.add(json("group_id", text(g.getAsJsonObject(), "group_id"), "group_name", text(g.getAsJsonObject(), "group_name")));
        }
        return Reply.json(json("Authentication_status", json("status", "Success"), "wall_of_fame", wall,
                "courses", courseItems, "departments", deptItems, "groups", groups));
    }

    private static boolean inGroup(JsonObject fame, String group, String userId) {
        for (JsonElement g : array(fame, "groups")) {
            if (group.equals(text(g.getAsJsonObject(), "group_id"))) {
                return array(g.getAsJsonObject(), "members").contains(new com.google.gson.JsonPrimitive(userId));
            }
        }
        return false;
    }

    private static java.util.List<String> split(String list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    out.add(item.trim());
                }
            }
        }
        return out;
    }

    // ---- profile and team --------------------------------------------------------------------

    private static final JsonObject SUCCESS = json("status", "Success");

    /** getReporteev4: the caller's own profile with its editable fields. */
    private Reply myProfile(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return Reply.json(json("Status", json("user_status", "deleted")));
        }
        JsonObject reply = json("user_details", profile(me));
        JsonArray fields = new JsonArray();
        JsonObject values = server.data().getAsJsonObject("profile_values").getAsJsonObject(text(me, "user_id"));
        for (JsonElement f : array(server.data(), "profile_fields")) {
            JsonObject field = f.getAsJsonObject().deepCopy();
            String key = text(field, "field_display_text").toLowerCase(Locale.ROOT);
            field.addProperty("value", values == null || !values.has(key) ? "" : text(values, key));
            fields.add(field);
        }
        reply.add("mobile_fields", fields);
        return Reply.json(reply);
    }

    /** getReporteeDetailsByIdv1&user_id=: another user's profile. */
    private Reply memberProfile(Request request) {
        JsonObject user = server.findUser(request.param("user_id"));
        if (server.sessionUser(request) == null || user == null) {
            return Reply.json(json("Status", json("user_status", server.sessionUser(request) == null ? "deleted" : "active")));
        }
        return Reply.json(json("user_details", profile(user)));
    }

    /** The user_details block: rank by points among the user's company, courses, the person. */
    private JsonObject profile(JsonObject user) {
        String id = text(user, "user_id");
        int points = LearningHandlers.totalPoints(server, user);
        int rank = 1;
        for (JsonElement e : array(server.data(), "users")) {
            JsonObject other = e.getAsJsonObject();
            rank += java.util.Objects.equals(text(other, "company"), text(user, "company"))
                    && LearningHandlers.totalPoints(server, other) > points ? 1 : 0;
        }
        int groups = 0;
        for (JsonElement g : array(server.data(), "discussion_groups")) {
            groups += array(g.getAsJsonObject(), "members").contains(new com.google.gson.JsonPrimitive(id)) ? 1 : 0;
        }
        // The learning hours the app uploaded, kept per course in seconds; the profile reads minutes.
        long seconds = 0;
        for (java.util.Map.Entry<String, JsonElement> course : (user.has("learning") ? user.getAsJsonObject("learning") : new JsonObject()).entrySet()) {
            seconds += course.getValue().getAsJsonObject().get("seconds").getAsLong();
        }
        String minutes = String.valueOf(seconds / 60);
        JsonArray team = server.data().getAsJsonObject("teams").getAsJsonArray(id);
        JsonObject values = server.data().getAsJsonObject("profile_values").getAsJsonObject(id);
        String location = values != null && values.has("location") ? text(values, "location") : "";
        JsonObject person = json("userid", id, "email", text(user, "email_id"), "phone", text(user, "phone"),
                "firstname_details", json("firstname", text(user, "FirstName")),
                "lastname_details", json("lastname", text(user, "LastName")),
                "picture_uri_details", json("picture_uri", text(user, "image_url")),
                "designation_details", json("designation", text(user, "Designation")),
                "location_details", json("location", location),
                "privacymode", "1", "department", text(user, "Department"), "group_count", String.valueOf(groups),
                "star_details", json("star_count", "0"));
        JsonArray statistics = new JsonArray();
        statistics.add(json("user_rank", String.valueOf(rank), "user_organisation_rank", String.valueOf(rank), "total_time_spend", minutes));
        return json("is_manager", text(user, "isManager"), "count_reportees", String.valueOf(team == null ? 0 : team.size()),
                "Authentication_status", SUCCESS, "overall_statistics", statistics,
                "course_report", json("Total_completed_courses", String.valueOf(array(user, "completed_courses").size()),
                        "Total_points", String.valueOf(points), "total_ongoing", String.valueOf(array(user, "ongoing_courses").size()),
                        "total_time_spend", minutes),
                "reportees_detail", person);
    }

    /** profileUpdate (multipart): keeps each field the company lets users change; "image" becomes the picture. */
    private Reply updateProfile(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return Reply.json(json("Status", json("user_status", "deleted")));
        }
        java.util.Map<String, String> parts = multipart(request);
        JsonObject values = server.data().getAsJsonObject("profile_values");
        if (!values.has(text(me, "user_id"))) {
            values.add(text(me, "user_id"), new JsonObject());
        }
        JsonObject mine = values.getAsJsonObject(text(me, "user_id"));
        for (JsonElement f : array(server.data(), "profile_fields")) {
            String key = text(f.getAsJsonObject(), "field_display_text").toLowerCase(Locale.ROOT);
            if ("1".equals(text(f.getAsJsonObject(), "field_changeable")) && parts.containsKey(key)) {
                mine.addProperty(key, parts.get(key));
            }
        }
        if (parts.containsKey("modetype")) {
            mine.addProperty("modetype", parts.get("modetype"));
        }
        JsonObject reply = json("Parameter_response", "success");
        if (parts.containsKey("image")) {
            me.addProperty("image_url", server.url() + "files/profile/" + text(me, "user_id") + ".jpg");
            reply.addProperty("picture_update", "success");
            reply.addProperty("picture_url", text(me, "image_url"));
        }
        return Reply.json(reply);
    }

    /** The parts of a multipart/form-data body, by name; a file part's value is its length. */
    private static java.util.Map<String, String> multipart(Request request) {
        java.util.Map<String, String> parts = new java.util.HashMap<>();
        String type = request.header("content-type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(request.body, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headEnd < 0 || name < 0 || name > headEnd) {
                continue;
            }
            String value = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            boolean file = part.substring(0, headEnd).contains("filename=");
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), file ? String.valueOf(value.length())
                    : new String(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8));
        }
        return parts;
    }

    /** managerReportee&skip=&limit=: a page of the caller's team. */
    private Reply team(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return Reply.json(json("Authentication_status", json("status", "deleted"), "Status", json("user_status", "deleted")));
        }
        JsonArray ids = server.data().getAsJsonObject("teams").getAsJsonArray(text(me, "user_id"));
        ids = ids == null ? new JsonArray() : ids;
        int skip = request.param("skip") == null ? 0 : Integer.parseInt(request.param("skip"));
        int limit = request.param("limit") == null ? ids.size() : Integer.parseInt(request.param("limit"));
        JsonArray reportees = new JsonArray();
        for (int i = skip; i < ids.size() && i < skip + limit; i++) {
            JsonObject user = server.findUser(ids.get(i).getAsString());
            // The assign screen reads the caller's assignments to the member by course id (CourseDatabase.searchCourses)
            // and all the member's assigned courses by course code (BrowseCourseAdapter locks those); the
            // company's auto-assigned courses are everyone's, though sign-in lists them only for the user signing in.
            java.util.StringJoiner mine = new java.util.StringJoiner(","), all = new java.util.StringJoiner(",");
            for (JsonElement c : array(server.data(), "courses")) {
                String id = text(c.getAsJsonObject(), "course_id");
                if (array(user, "assigned_courses").contains(new com.google.gson.JsonPrimitive(id))
                        || "true".equals(text(c.getAsJsonObject(), "auto_assign"))) {
                    all.add(text(c.getAsJsonObject(), "course_code"));
                    JsonObject learning = user.getAsJsonObject("learning");
                    if (learning != null && text(me, "user_id").equals(text(learning.getAsJsonObject(id), "assigned_by"))) {
                        mine.add(id);
                    }
                }
            }
            int points = LearningHandlers.totalPoints(server, user);
            reportees.add(json("user_id", text(user, "user_id"), "name", text(user, "FirstName") + " " + text(user, "LastName"),
                    "image_url", text(user, "image_url"), "points", points, "completed_points", points,
                    "inprogress_points", 0, "designation", text(user, "Designation"), "team", text(user, "Department"),
                    "completed_course", String.valueOf(array(user, "completed_courses").size()),
                    "ongoing_course", String.valueOf(array(user, "ongoing_courses").size()),
                    "managerAssignedCourseIds", mine.toString(), "totalAssignedCourseIds", all.toString()));
        }
        return Reply.json(json("Authentication_status", SUCCESS, "totalCount", ids.size(), "reportees", reportees));
    }

    /** sendAlert (form user_id, message): keeps the alert for a member of the caller's team. */
    private Reply sendAlert(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return Reply.json(json("Authentication_status", json("status", "deleted"), "Status", json("user_status", "deleted")));
        }
        JsonArray team = server.data().getAsJsonObject("teams").getAsJsonArray(text(me, "user_id"));
        String to = request.param("user_id");
        if (team == null || to == null || !team.contains(new com.google.gson.JsonPrimitive(to)) || request.param("message") == null) {
            return Reply.json(json("Authentication_status", json("status", "Failed"), "Status", json("user_status", "active")));
        }
        // The app URL-encodes the text itself before the form encoding.
        String message = java.net.URLDecoder.decode(request.param("message"), java.nio.charset.StandardCharsets.UTF_8);
        array(server.data(), "alerts").add(json("from", text(me, "user_id"), "user_id", to, "message", message));
        return Reply.json(json("Authentication_status", SUCCESS));
    }

    // ---- LMS ---------------------------------------------------------------------------------

    private JsonObject lms() {
        return server.data().getAsJsonObject("lms");
    }

    private JsonObject training(String id) {
        for (JsonElement e : array(lms(), "events")) {
            if (text(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's trainings of one kind (enrolled, completed, missed), as the LMS lists them. */
    private JsonArray trainings(String userId, String kind) {
        JsonArray out = new JsonArray();
        JsonObject attendance = lms().getAsJsonObject("attendance").getAsJsonObject(userId);
        for (JsonElement id : attendance == null ? new JsonArray() : array(attendance, kind)) {
            JsonObject event = listed(training(id.getAsString()));
            event.addProperty("emp_id", userId);
            event.addProperty("is_completed", kind.equals("completed"));
            out.add(event);
        }
        return out;
    }

    /** get_ / set_training_managerapprovallist: the caller's pending requests; accept or reject one. */
    private Reply lmsRequests(Request request) {
        JsonObject me = server.sessionUser(request);
        String call = request.param("switch");
        if (me == null || call == null) {
            return me == null ? unauthorized() : Reply.json(404, json("status", false, "message", "No such call."));
        }
        if (call.equals("get_training_managerapprovallist")) {
            JsonArray pending = new JsonArray();
            for (JsonElement e : array(lms(), "requests")) {
                JsonObject r = e.getAsJsonObject();
                if (text(me, "user_id").equals(text(r, "manager")) && "pending".equals(text(r, "status"))) {
                    JsonObject event = training(text(r, "event_id"));
                    pending.add(json("event_id", text(r, "event_id"), "userid", text(r, "userid"),
                            "firstname", text(server.findUser(text(r, "userid")), "FirstName"),
                            "event_title", text(event, "event_title"), "start_date", text(event, "event_start_date"),
                            "end_date", text(event, "event_end_date"), "duration", text(event, "duration_days")));
                }
            }
            return Reply.json(json("training_managerapprovallist_Array", pending));
        }
        if (!call.equals("set_training_managerapprovallist")) {
            return Reply.json(404, json("status", false, "message", "No such call."));
        }
        String action = request.param("action");
        for (JsonElement e : array(lms(), "requests")) {
            JsonObject r = e.getAsJsonObject();
            if (text(me, "user_id").equals(text(r, "manager")) && "pending".equals(text(r, "status"))
                    && text(r, "event_id").equals(request.param("event_id")) && text(r, "userid").equals(request.param("emp_id"))
                    && ("accept".equals(action) || "reject".equals(action))) {
                r.addProperty("status", action.equals("accept") ? "accepted" : "rejected");
                if (action.equals("accept")) {
                    JsonObject attendance = lms().getAsJsonObject("attendance");
                    if (!attendance.has(text(r, "userid"))) {
                        attendance.add(text(r, "userid"), new JsonObject());
                    }
                    array(attendance.getAsJsonObject(text(r, "userid")), "enrolled").add(r.get("event_id"));
                }
                return Reply.json(json("status", "success"));
            }
        }
        return Reply.json(json("status", "failed", "message", "No such pending request."));
    }

    /** employee/palmleaf[?ecode=]: the caller's (or a team member's) trainings and credits. */
    private Reply lmsSelf(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return unauthorized();
        }
        String id = request.param("ecode") == null ? text(me, "user_id") : request.param("ecode");
        JsonArray team = server.data().getAsJsonObject("teams").getAsJsonArray(text(me, "user_id"));
        if (!id.equals(text(me, "user_id")) && (team == null || !team.contains(new com.google.gson.JsonPrimitive(id)))) {
            return Reply.json(403, json("status", false, "message", "Not in your team."));
        }
        JsonObject user = server.findUser(id);
        JsonArray completed = trainings(id, "completed");
        JsonArray missed = trainings(id, "missed");
        int points = 0;
        double hours = 0;
        for (JsonElement e : completed) {
            points += e.getAsJsonObject().get("event_credit_points").getAsInt();
            hours += e.getAsJsonObject().get("event_credit_hours").getAsDouble();
        }
        return Reply.json(json("emp_id", id, "fullname", text(user, "FirstName") + " " + text(user, "LastName"),
                "email_id", text(user, "email_id"), "designation", text(user, "Designation"), "unit_name", text(user, "Department"),
                "location", "", "emp_image", text(user, "image_url"),
                "event_applied", trainings(id, "enrolled").size() + completed.size() + missed.size(),
                "event_attended", completed.size(), "credit_point", points, "credit_hour", (int) hours,
                "completed_events", completed, "missed_events", missed, "person_completed", completed.size(),
                "completed_events_count", completed.size(), "missed_events_count", missed.size()));
    }

    /** manager_team/training_detailsv2: each team member's completed, missed and enrolled counts, and the team's. */
    private Reply lmsTeam(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return unauthorized();
        }
        JsonArray ids = server.data().getAsJsonObject("teams").getAsJsonArray(text(me, "user_id"));
        JsonArray members = new JsonArray();
        int[] totals = new int[3];
        String[] kinds = {"completed", "missed", "enrolled"};
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            JsonObject user = server.findUser(id.getAsString());
            JsonArray summary = new JsonArray();
            int all = 0;
            for (String kind : kinds) {
                all += trainings(id.getAsString(), kind).size();
            }
            for (int k = 0; k < kinds.length; k++) {
                int n = trainings(id.getAsString(), kinds[k]).size();
                totals[k] += n;
                summary.add(json("key", kinds[k].substring(0, 1).toUpperCase(Locale.ROOT) + kinds[k].substring(1),
                        "value", String.valueOf(n), "total", String.valueOf(all)));
            }
            members.add(json("emp_id", id.getAsString(), "fullname", text(user, "FirstName") + " " + text(user, "LastName"),
                    "emp_image", text(user, "image_url"), "summary_details", summary));
        }
        JsonArray teamSummary = new JsonArray();
        String[] colours = {"#4CAF50", "#F44336", "#2196F3"};
        for (int k = 0; k < kinds.length; k++) {
            teamSummary.add(json("key", kinds[k].substring(0, 1).toUpperCase(Locale.ROOT) + kinds[k].substring(1),
                    "value", totals[k], "total", totals[0] + totals[1] + totals[2], "color_code", colours[k]));
        }
        return Reply.json(json("emp_id", text(me, "user_id"), "is_manager", "1".equals(text(me, "isManager")),
                "team_training_details", members, "team_summary_details", teamSummary));
    }

    /** fetch_event/palmleaf/?event_type=: the caller's enrolled, completed or missed trainings. */
    private Reply lmsEvents(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return unauthorized();
        }
        String type = request.param("event_type");
        return Reply.json(json("eventList", type == null ? new JsonArray() : trainings(text(me, "user_id"), type)));
    }

    // ---- OJE evaluations ---------------------------------------------------------------------

    private JsonObject evaluation(String id) {
        for (JsonElement e : array(server.data(), "oje")) {
            if (text(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** oje_ojt_dashboard: OJE is on for an evaluator, my OJE for a learner with completed evaluations. */
    private Reply ojeDashboard(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return Reply.json(json("status", "failed", "userStatus", "deleted"));
        }
        boolean evaluator = !ojeList(me, "evaluator", false).isEmpty();
        boolean learner = !ojeList(me, "user_id", true).isEmpty();
        return Reply.json(json("status", "success", "isOjeActive", evaluator ? "1" : "0", "isOjtActive", "0",
                "isMyOjeActive", learner ? "1" : "0", "isMyOjtActive", "0"));
    }

    /** The evaluations where the caller is in the given role, each with its form's address. */
    private java.util.List<JsonObject> ojeList(JsonObject me, String role, boolean completedOnly) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : array(server.data(), "oje")) {
            JsonObject o = e.getAsJsonObject();
            if (text(me, "user_id").equals(text(o, role)) && (!completedOnly || "completed".equals(text(o, "oje_status")))) {
                JsonObject learner = server.findUser(text(o, "user_id"));
                out.add(json("user_id", text(o, "user_id"), "firstname", text(learner, "FirstName"),
                        "lastname", text(learner, "LastName"), "image_url", text(learner, "image_url"),
                        "official_code", "NW-0" + text(o, "user_id"), "phone", text(learner, "phone"),
                        "oje_title", text(o, "oje_title"), "oje_month", text(o, "oje_month"), "oje_status", text(o, "oje_status"),
                        "score", text(o, "score"), "is_clickable", "pending".equals(text(o, "oje_status")) ? "1" : "0",
                        "url", server.url() + "oje/form?evaluation=" + text(o, "id")));
            }
        }
        return out;
    }

    private Reply ojeReply(Request request, String role, boolean completedOnly) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return Reply.json(json("Status", json("user_status", "deleted")));
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : ojeList(me, role, completedOnly)) {
            list.add(o);
        }
        return Reply.json(json("Status", json("user_status", "active"), "OJE_List_Array", list));
    }

    /** oje_mapped_staff_list: the staff the caller evaluates. */
    private Reply ojeStaff(Request request) {
        return ojeReply(request, "evaluator", false);
    }

    /** oje_completed_list_for_learner: the caller's own completed evaluations. */
    private Reply ojeCompleted(Request request) {
        return ojeReply(request, "user_id", true);
    }

    /** The evaluation form page: a score and a remark for a pending evaluation. */
    private Reply ojeForm(Request request) {
        JsonObject o = evaluation(request.param("evaluation"));
        if (o == null || !"pending".equals(text(o, "oje_status"))) {
            return new Reply(404, "text/html; charset=utf-8", "<p>This evaluation is not open.</p>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        String page = "<form method=\"post\" action=\"/oje/form\"><h3>" + text(o, "oje_title") + "</h3>"
                + "<input type=\"hidden\" name=\"evaluation\" value=\"" + text(o, "id") + "\">"
                + "Score (1-10) <input name=\"score\"> Remark <input name=\"remark\"><button>Send</button></form>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The form sent: a score of 1 to 10 completes the evaluation, then the success page is loaded. */
    private Reply ojeSubmit(Request request) {
        JsonObject o = evaluation(request.param("evaluation"));
        String score = request.param("score");
        if (o == null || !"pending".equals(text(o, "oje_status")) || score == null || !score.matches("10|[1-9]")) {
            return new Reply(400, "text/html; charset=utf-8", "<p>Enter a score from 1 to 10.</p>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        o.addProperty("oje_status", "completed");
        o.addProperty("score", score);
        o.addProperty("remark", request.param("remark") == null ? "" : request.param("remark"));
        String next = "<script>location.href='/oje/oje_success';</script>";
        return new Reply(200, "text/html; charset=utf-8", next.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A training as the LMS lists it: its page's address in full. */
    private JsonObject listed(JsonObject training) {
        JsonObject event = training.deepCopy();
        event.addProperty("url", server.url() + "lms/event/" + text(training, "id"));
        return event;
    }

    /** event_v2/palmleaf: every training by start date, for the calendar ("event_list") and the other-events list ("eventList"). */
    private Reply lmsCalendar(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return unauthorized();
        }
        java.util.List<JsonObject> sorted = new java.util.ArrayList<>();
        for (JsonElement e : array(lms(), "events")) {
            sorted.add(listed(e.getAsJsonObject()));
        }
        sorted.sort(java.util.Comparator.comparing(e -> text(e, "event_start_date")));
        JsonArray events = new JsonArray();
        sorted.forEach(events::add);
        return Reply.json(json("emp_id", text(me, "user_id"), "fullname", text(me, "FirstName") + " " + text(me, "LastName"),
                "event_list", events, "eventList", events));
    }

    /** A training's page, which the event screen shows in its web view. */
    private Reply lmsEventPage(Request request) {
        JsonObject training = training(request.path.substring(request.path.lastIndexOf('/') + 1));
        if (training == null) {
            return new Reply(404, "text/html; charset=utf-8", "<p>No such training.</p>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        String page = "<h2>" + text(training, "event_title") + "</h2><p>" + text(training, "location") + ", "
                + text(training, "event_start_date") + "</p>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
