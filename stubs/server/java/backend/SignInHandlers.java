package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import static backend.BackendServer.array;
import static backend.BackendServer.text;

/**
 * Part of the backend stand-in (not the real server): sign-in, the first data after it and the
 * home cards. Routing issues a one-time code per user (delivered to lastCodeFor, the user's
 * inbox), verify_otp_v2 checks it and opens a session whose token is the Device_id that later
 * calls send as their authorization header.
 */
final class SignInHandlers {

    /** The profile fields a user record carries, sent as Profile_data / profile_data. */
    private static final String[] PROFILE_KEYS = {"user_id", "FirstName", "LastName", "email_id", "phone",
            "image_url", "isManager", "Designation", "Department", "isFeedbackRequired", "is_oje_staff"};
    private static final int COMPLETED_PAGE_SIZE = 20;

    private final BackendServer server;

    private SignInHandlers(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        SignInHandlers part = new SignInHandlers(server);
        server.onSwitch("get_routing_url_v6", part::routing);
        server.onSwitch("email_verification_v2", part::routing);
        server.onSwitch("verify_otp_v2", part::verifyOtp);
        server.onSwitch("verify_token", part::verifyToken);
        server.onSwitch("d2c_register_user", part::registerD2c);
        server.onSwitch("getDatabaseCompletedDataV2", part::completedCourses);
        server.onSwitch("explore", part::explore);
        server.onSwitch("assign_auto_courses", part::assignAutoCourses);
        server.onSwitch("getEngagementUpdates", part::engagementUpdates);
        server.onSwitch("getfaqs", part::faqs);
        server.onPath("GET", "/files/logo.png", part::logo);
        server.onPath("GET", "/sso", part::singleSignOn);
    }

    /** Routing and resend: finds the company of the user and sends a fresh code. */
    private Reply routing(Request request) {
        String login = request.param("userName");
        if (login == null) {
            return routingRefusal("101", "Please enter your e-mail address or mobile number.");
        }
        JsonObject user = server.findUser(login);
        if (user == null) {
            return routingRefusal("102", "No account is registered for " + login + ".");
        }
        String code = server.issueCode(text(user, "user_id"));
        JsonObject company = server.company();
        String base = server.baseUrl(request);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", ("1".equals(request.param("resend")) ? "A new code has been sent to " : "A one-time code has been sent to ") + login);
        reply.addProperty("server_url", base);
        reply.addProperty("identifier", text(company, "identifier"));
        reply.addProperty("logo_link", base + "files/logo.png");
        reply.addProperty("mask_code", text(company, "mask_code"));
        reply.addProperty("theme_color", text(company, "theme_color"));
        reply.addProperty("language", text(user, "language"));
        if (company.has("auto_verify") && company.get("auto_verify").getAsBoolean()) {
            reply.addProperty("sendTimestamp", "1");
            reply.addProperty("timeStampCode", code);
        }
        if (text(user, "company") != null) {
            // A company that signs its users in on its own page: the code is the ticket that page takes.
            JsonObject ssoCompany = server.data().getAsJsonObject("sso_company");
            reply.addProperty("identifier", text(ssoCompany, "identifier"));
            reply.addProperty("mask_code", text(ssoCompany, "mask_code"));
            reply.addProperty("theme_color", text(ssoCompany, "theme_color"));
            reply.addProperty("SSO", base + "sso?user=" + text(user, "user_id"));
            reply.addProperty("SSO_HEADER", code);
        }
        addFeatures(reply, request);
        return Reply.json(reply);
    }

    private static Reply routingRefusal(String errorCode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("message", message);
        return Reply.json(reply);
    }

    /** Adds one {"status","url"} object per feature, every URL pointing back at this server. */
    private void addFeatures(JsonObject target, Request request) {
        String base = server.baseUrl(request);
        base = base.substring(0, base.length() - 1);
        for (Map.Entry<String, JsonElement> entry : server.company().getAsJsonObject("features").entrySet()) {
            JsonObject feature = entry.getValue().getAsJsonObject();
            boolean onSocket = feature.has("socket") && feature.get("socket").getAsBoolean();
            JsonObject out = new JsonObject();
            out.addProperty("status", feature.get("status").getAsInt());
            out.addProperty("url", (onSocket ? server.chatUrl(request) : base) + text(feature, "path"));
            target.add(entry.getKey(), out);
        }
    }

    private Reply verifyOtp(Request request) {
        String login = request.param("userName");
        String otp = request.param("otp");
        if (login == null || otp == null) {
            return response("Please enter the code that was sent to you.");
        }
        JsonObject user = server.findUser(login);
        if (user == null) {
            return response("No account is registered for " + login + ".");
        }
        if (!server.useCode(text(user, "user_id"), otp)) {
            return response("The code is wrong or has expired. Please try again.");
        }
        String token = server.issueToken(text(user, "user_id"));
        JsonObject reply = signedIn(user, token);
        reply.add("Profile_data", profile(user));
        return Reply.json(reply);
    }

    /**
     * The single sign-on page: the ticket of the routing reply, sent as the authorization header,
     * opens a session; the page hands the result to the app as a link to "js?{status,message,sessionToken}".
     */
    private Reply singleSignOn(Request request) {
        JsonObject user = server.findUser(request.param("user"));
        JsonObject result = new JsonObject();
        if (user == null || text(user, "company") == null || request.param("pid") == null
                || !server.useCode(text(user, "user_id"), request.header("authorization"))) {
            result.addProperty("status", false);
            result.addProperty("message", "This sign-in link is no longer valid. Please try again.");
        } else {
            result.addProperty("status", true);
            result.addProperty("message", "Signed in");
            result.addProperty("sessionToken", server.issueToken(text(user, "user_id")));
        }
        String target = "js?" + new Gson().toJson(result); // HTML-safe: no quote of the page's own in it
        String page = "<html><head><meta http-equiv='refresh' content='0;url=" + target + "'></head>"
                + "<body><a href='" + target + "'>Continue</a></body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply response(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Response", message);
        return Reply.json(reply);
    }

    /** What every sign-in answer carries: status, session token, settings. */
    private JsonObject signedIn(JsonObject user, String token) {
        JsonObject company = server.company();
        JsonObject reply = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("status", "Success");
        reply.add("Authentication_status", status);
        reply.addProperty("language", text(user, "language"));
        reply.addProperty("companyIdentifier", text(user, "company") != null ? text(user, "company") : text(company, "identifier"));
        reply.addProperty("Device_id", token);
        reply.addProperty("device_message", text(company, "device_message"));
        reply.addProperty("consent_form_url", text(company, "consent_form_url"));
        reply.addProperty("engagement_info_days", text(company, "engagement_info_days"));
        reply.add("flash_card_settings", company.get("flash_card_settings"));
        reply.add("snippet_settings", company.get("snippet_settings"));
        return reply;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject profile = new JsonObject();
        for (String key : PROFILE_KEYS) {
            if (user.has(key)) {
                profile.add(key, user.get(key));
            }
        }
        return profile;
    }

    /** The refusal of a call whose authorization header names no open session. */
    private static Reply notSignedIn() {
        JsonObject reply = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("status", "deleted");
        reply.add("Authentication_status", status);
        JsonObject userStatus = new JsonObject();
        userStatus.addProperty("user_status", "deleted");
        reply.add("Status", userStatus);
        return Reply.json(reply);
    }

    private Reply verifyToken(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        String token = request.header("authorization").replaceFirst("(?i)^Bearer\\s+", "").trim();
        JsonObject reply = signedIn(user, token);
        JsonObject profile = profile(user);
        for (Map.Entry<String, JsonElement> field : profile.entrySet()) {
            reply.add(field.getKey(), field.getValue());
        }
        reply.add("profile_data", profile);
        JsonObject company = server.company();
        String base = server.baseUrl(request);
        reply.addProperty("server_url", base);
        reply.addProperty("main_server_url", base);
        reply.addProperty("preferredLearningHour", company.get("preferred_learning_hour").getAsLong());
        reply.add("company_config", companyConfig(request));
        JsonObject appVersion = new JsonObject();
        boolean upToDate = compareVersions(request.param("version"), text(company, "min_app_version")) >= 0;
        appVersion.addProperty("status", upToDate);
        appVersion.addProperty("message", upToDate ? "" : text(company, "update_message"));
        appVersion.addProperty("location", upToDate ? "" : text(company, "update_location"));
        reply.add("app_version", appVersion);
        return Reply.json(reply);
    }

    /** Compares dotted versions number by number; a missing version counts as current. */
    private static int compareVersions(String version, String minimum) {
        if (version == null || minimum == null) {
            return 0;
        }
        String[] a = version.split("\\D+");
        String[] b = minimum.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    private JsonObject companyConfig(Request request) {
        JsonObject company = server.company();
        JsonObject config = new JsonObject();
        addFeatures(config, request);
        config.addProperty("mask_code", text(company, "mask_code"));
        config.addProperty("theme_color", text(company, "theme_color"));
        config.addProperty("consent_form_url", text(company, "consent_form_url"));
        config.addProperty("last_updated_date", company.get("config_updated").getAsLong());
        for (Map.Entry<String, JsonElement> extra : company.getAsJsonObject("config").entrySet()) {
            config.add(extra.getKey(), extra.getValue());
        }
        return config;
    }

    /** Google sign-up: finds or creates the user by e-mail and opens a session. */
    private Reply registerD2c(Request request) {
        String email = request.param("email");
        if (email == null) {
            JsonObject refusal = new JsonObject();
            refusal.addProperty("errorCode", 101);
            refusal.addProperty("message", "The Google account has no e-mail address.");
            return Reply.json(refusal);
        }
        JsonObject user = server.findUser(email);
        boolean created = user == null;
        if (created) {
            JsonArray users = server.data().getAsJsonArray("users");
            user = new JsonObject();
            user.addProperty("user_id", String.valueOf(nextUserId(users)));
            user.addProperty("FirstName", request.param("firstname") == null ? "" : request.param("firstname"));
            user.addProperty("LastName", request.param("lastname") == null ? "" : request.param("lastname"));
            user.addProperty("email_id", email);
            user.addProperty("phone", "");
            user.addProperty("image_url", request.param("profile_img") == null ? "" : request.param("profile_img"));
            user.addProperty("isManager", "0");
            user.addProperty("Designation", "");
            user.addProperty("Department", "");
            user.addProperty("isFeedbackRequired", false);
            user.addProperty("is_oje_staff", "0");
            user.addProperty("language", "en");
            user.addProperty("source", request.param("source"));
            users.add(user);
        }
        String token = server.issueToken(text(user, "user_id"));
        JsonObject reply = signedIn(user, token);
        String base = server.baseUrl(request);
        reply.addProperty("errorCode", 201);
        reply.addProperty("message", created ? "Welcome! Your account is ready." : "Welcome back.");
        reply.addProperty("server_url", base);
        reply.addProperty("identifier", text(server.company(), "identifier"));
        reply.addProperty("logo_link", base + "files/logo.png");
        reply.add("company_config", companyConfig(request));
        reply.add("profile_data", profile(user));
        return Reply.json(created ? 201 : 200, reply);
    }

    private static long nextUserId(JsonArray users) {
        long max = 0;
        for (JsonElement e : users) {
            try {
                max = Math.max(max, Long.parseLong(text(e.getAsJsonObject(), "user_id")));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers take no part
            }
        }
        return max + 1;
    }

    private JsonObject course(String courseId) {
        for (JsonElement e : server.data().getAsJsonArray("courses")) {
            if (courseId.equals(text(e.getAsJsonObject(), "course_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in user's completed courses, a page of 20 at a time. */
    private Reply completedCourses(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : array(user, "completed_courses")) {
            JsonObject done = e.getAsJsonObject();
            JsonObject course = course(text(done, "course_id"));
            if (course == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("course_id", text(course, "course_id"));
            item.addProperty("course_code", text(course, "course_code"));
            item.addProperty("course_name", text(course, "course_title"));
            item.addProperty("topic", text(course, "topic"));
            item.addProperty("topic_name", text(course, "topic_name"));
            item.addProperty("vehicle", text(course, "vehicle"));
            item.addProperty("vehicle_code", text(course, "vehicle_code"));
            item.addProperty("completed_on", text(done, "completed_on"));
            item.add("course_rating", done.get("course_rating"));
            item.addProperty("feedback_exist", done.has("course_rating") ? 1 : 0);
            all.add(item);
        }
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(request.param("page")));
        } catch (NumberFormatException | NullPointerException ignored) {
            // no page means the first
        }
        int from = Math.min((page - 1) * COMPLETED_PAGE_SIZE, all.size());
        int to = Math.min(from + COMPLETED_PAGE_SIZE, all.size());
        JsonArray list = new JsonArray();
        for (JsonObject item : all.subList(from, to)) {
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("completed_courses_list", list);
        data.addProperty("current_page", page);
        data.addProperty("total_pages", Math.max(1, (all.size() + COMPLETED_PAGE_SIZE - 1) / COMPLETED_PAGE_SIZE));
        data.addProperty("current_page_items", list.size());
        data.addProperty("total_completed_courses", String.valueOf(all.size()));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** The course catalogue and its topics, with each topic's course count. */
    private Reply explore(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonArray courses = new JsonArray();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : server.data().getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject().deepCopy();
            course.remove("auto_assign");
            courses.add(course);
            counts.merge(text(course, "topic"), 1, Integer::sum);
        }
        JsonArray topics = new JsonArray();
        for (JsonElement e : server.data().getAsJsonArray("topics")) {
            JsonObject topic = e.getAsJsonObject().deepCopy();
            topic.addProperty("code", text(topic, "category_code"));
            topic.addProperty("name", text(topic, "category_name"));
            topic.addProperty("course_count", String.valueOf(counts.getOrDefault(text(topic, "category_code"), 0)));
            topics.add(topic);
        }
        JsonObject reply = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("status", "Success");
        reply.add("Authentication_status", status);
        JsonObject userStatus = new JsonObject();
        userStatus.addProperty("user_status", text(user, "status") == null ? "active" : text(user, "status"));
        reply.add("Status", userStatus);
        reply.add("courses", courses);
        reply.add("topics", topics);
        return Reply.json(reply);
    }

    /** Assigns the user every course marked auto_assign that they do not have yet. */
    private Reply assignAutoCourses(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return notSignedIn();
        }
        JsonArray assigned = array(user, "assigned_courses");
        JsonArray added = new JsonArray();
        for (JsonElement e : server.data().getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject();
            JsonPrimitive id = new JsonPrimitive(text(course, "course_id"));
            if (course.has("auto_assign") && course.get("auto_assign").getAsBoolean() && !assigned.contains(id)) {
                assigned.add(id);
                added.add(id);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", added.size() + " course(s) assigned");
        reply.add("assigned_courses", added);
        return Reply.json(reply);
    }

    /** The help screen's questions and answers. */
    private Reply faqs(Request request) {
        if (server.sessionUser(request) == null) {
            return notSignedIn();
        }
        JsonObject reply = new JsonObject();
        reply.add("faqs", server.data().getAsJsonArray("faqs"));
        return Reply.json(reply);
    }

    /** Notifications of a category (HOME_CARD, HOME_BUZZ, ...), newest first, skip/limit paged. */
    private Reply engagementUpdates(Request request) {
        if (server.sessionUser(request) == null) {
            return notSignedIn();
        }
        String category = request.param("category");
        String subcategory = request.param("sub_category");
        List<JsonObject> matching = new ArrayList<>();
        Map<String, JsonArray> subcategories = new LinkedHashMap<>();
        for (JsonElement e : server.data().getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            String sub = text(n, "customNotificationSubcategory");
            if (sub != null) {
                JsonArray subs = subcategories.computeIfAbsent(text(n, "notificationCategory"), k -> new JsonArray());
                if (!subs.contains(new JsonPrimitive(sub))) {
                    subs.add(sub);
                }
            }
            if ((category == null || category.equals(text(n, "notificationCategory")))
                    && (subcategory == null || subcategory.equals(sub))) {
                matching.add(n);
            }
        }
        matching.sort((a, b) -> text(b, "createdAt").compareTo(text(a, "createdAt")));
        int skip = number(request.param("skip"), 0);
        int limit = number(request.param("limit"), 20);
        JsonArray page = new JsonArray();
        for (int i = skip; i < matching.size() && i < skip + limit; i++) {
            page.add(SocialHandlers.forReader(matching.get(i), server.sessionUser(request)));
        }
        JsonArray subs = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : subcategories.entrySet()) {
            JsonObject s = new JsonObject();
            s.addProperty("notificationCategory", entry.getKey());
            s.add("customSubcategories", entry.getValue());
            subs.add(s);
        }
        JsonObject reply = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("status", "Success");
        reply.add("Authentication_status", status);
        reply.add("notifications", page);
        reply.addProperty("notificationsCount", matching.size());
        reply.add("subcategories", subs);
        return Reply.json(reply);
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The company logo: a square in the company's theme colour. */
    private Reply logo(Request request) throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(text(server.company(), "theme_color")));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }
}
