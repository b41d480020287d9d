package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static backend.BackendServer.array;
import static backend.BackendServer.text;

/**
 * Part of the backend stand-in (not the real server): approval requests and their comments, the task manager, bots' forms, surveys and polls, and travel requests.
 * Approval requests (approval_requests) belong to a category (approval_categories, which gives
 * the list's viewType) and wait on one approver while their status is 3040; an action sets the
 * status to its code (2000 approved, 4000 rejected, 2020 completed at a place) and a comment
 * (2010) is added to the request's comments. A category with "summary": false (the task
 * manager's tasks) is left out of the approval summary. The requester sees their own requests
 * (applications) and may recall one still pending (status 4100); their travel requests they edit
 * instead, in the travel wizard, while still pending. A bot's form (bot_forms) asks
 * its elements one by one; what is sent becomes a new pending request of the form's category,
 * waiting on the form's approver. Bot groups (bot_groups) list bots of the directory (bots).
 * The travel wizard fetches the cities (travel_cities), searches project PINs (travel_pins) and
 * their costs, reads and saves the traveller's preferences (travel_preferences by user_id), and
 * sends a travel request, kept as a new pending "travel" request waiting on the requester's
 * approver (travel_approvers).
 * All of it stays in the seeded data.
 */
final class WorkHandlers {

    private static final int PENDING = 3040;
    private static final String APPROVAL = "/bot/api/v1/user/approval";
    private static final String TRAVEL = "/bot/api/v1/user/travel";

    private final BackendServer server;

    private WorkHandlers(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        WorkHandlers part = new WorkHandlers(server);
        server.onPath("GET", APPROVAL + "/count", part::approvalCount);
        server.onPath("GET", APPROVAL + "/requests", part::approvalRequests);
        server.onPath("PUT", APPROVAL + "/action", part::approvalAction);
        server.onPath("GET", APPROVAL + "/comments", part::approvalComments);
        server.onPath("GET", "/bot/api/v1/user/applications", part::ownApplications);
        server.onPath("GET", "/bot/api/v1/user/application/cancel", part::cancelApplication);
        server.onPath("GET", "/bot/api/v1/user/bot/details", part::botDetails);
        server.onPath("POST", "/bot/api/v1/user/bot/requests", part::botRequest);
        server.onPath("GET", "/bot/api/v1/user/bot/list", part::botList);
        server.onPath("GET", TRAVEL + "/pin/search", part::pinSearch);
        server.onPath("GET", TRAVEL + "/city/search", part::citySearch);
        server.onPath("GET", TRAVEL + "/pin/cost", part::pinCost);
        server.onPath("GET", TRAVEL + "/preference", part::preferences);
        server.onPath("PUT", TRAVEL + "/preference", part::savePreferences);
        server.onPath("POST", TRAVEL + "/preference", part::savePreferences);
        server.onPath("POST", TRAVEL, part::travelRequest);
        server.onPath("GET", TRAVEL + "/request", part::travelDetails);
        server.onPath("PUT", TRAVEL + "/request", part::updateTravel);
        // The travel applications' list gives the travel URL as its onUpdateUrl, where its comments go.
        server.onPath("PUT", TRAVEL, part::approvalAction);
    }

    // ---- shared ------------------------------------------------------------------------------

    private static String now() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(new Date());
    }

    private static JsonObject find(JsonArray list, String key, String id) {
        for (JsonElement e : list) {
            if (id != null && id.equals(text(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject message(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static Reply unauthorized() {
        return Reply.json(401, message(false, "Your session has ended. Please sign in again."));
    }

    private String base(Request request) {
        return server.baseUrl(request);
    }

    // ---- approvals ---------------------------------------------------------------------------

    private JsonArray requests() {
        return array(server.data(), "approval_requests");
    }

    private boolean waitsOn(JsonObject request, JsonObject user) {
        return request.get("status").getAsInt() == PENDING && text(user, "user_id").equals(text(request, "approver"));
    }

    /** GET approval/count?status=3040: one button per category with the caller's pending count. */
    private Reply approvalCount(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonArray buttons = new JsonArray();
        for (JsonElement c : array(server.data(), "approval_categories")) {
            JsonObject category = c.getAsJsonObject();
            if (category.has("summary") && !category.get("summary").getAsBoolean()) {
                continue;
            }
            int count = 0;
            for (JsonElement r : requests()) {
                if (waitsOn(r.getAsJsonObject(), user) && text(category, "id").equals(text(r.getAsJsonObject(), "category"))) {
                    count++;
                }
            }
            JsonObject button = new JsonObject();
            button.addProperty("title", text(category, "title"));
            button.addProperty("url", base(request) + APPROVAL.substring(1) + "/requests?category=" + text(category, "id"));
            button.add("multiApprovalAllowed", category.get("multiApprovalAllowed"));
            button.addProperty("count", count);
            button.addProperty("colorCode", text(category, "colorCode"));
            buttons.add(button);
        }
        JsonObject reply = new JsonObject();
        reply.add("buttons", buttons);
        return Reply.json(reply);
    }

    /** A request as the app reads it: no server fields, with its detail and comment URLs. */
    private JsonObject shown(JsonObject stored, JsonObject category, Request request) {
        JsonObject out = stored.deepCopy();
        for (String field : new String[]{"category", "approver", "requester", "status", "comments", "actionText", "completedAtLocation", "travel"}) {
            out.remove(field);
        }
        out.addProperty("approvalTitle", text(category, "title"));
        out.addProperty("getRequestUrl", base(request) + APPROVAL.substring(1) + "/requests?category="
                + text(category, "id") + "&requestId=" + text(stored, "requestId"));
        JsonObject comments = new JsonObject();
        comments.addProperty("total", array(stored, "comments").size());
        comments.addProperty("url", base(request) + APPROVAL.substring(1) + "/comments");
        comments.addProperty("actionCode", 2010);
        out.add("comments", comments);
        return out;
    }

    /** GET approval/requests?category[&requestId]: the caller's pending requests of a category (or that one). */
    private Reply approvalRequests(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject category = find(array(server.data(), "approval_categories"), "id", request.param("category"));
        if (category == null) {
            return Reply.json(404, message(false, "No such approval list."));
        }
        String only = request.param("requestId");
        JsonArray list = new JsonArray();
        for (JsonElement r : requests()) {
            JsonObject stored = r.getAsJsonObject();
            if (waitsOn(stored, user) && text(category, "id").equals(text(stored, "category"))
                    && (only == null || only.equals(text(stored, "requestId")))) {
                list.add(shown(stored, category, request));
            }
        }
        JsonObject data = new JsonObject();
        data.add("viewType", category.get("viewType"));
        data.addProperty("totalCount", list.size());
        data.addProperty("onUpdate", base(request) + APPROVAL.substring(1) + "/action");
        data.add("requests", list);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.json(reply);
    }

    /**
     * PUT approval/action {requestId (one or an array), actionCode, actionText?, text?,
     * completedAtLocation?}: 2010 adds a comment, any other code decides the caller's pending
     * requests.
     */
    private Reply approvalAction(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject body = request.json == null ? new JsonObject() : request.json.getAsJsonObject();
        JsonArray ids = new JsonArray();
        if (body.has("requestId") && body.get("requestId").isJsonArray()) {
            ids = body.getAsJsonArray("requestId");
        } else if (body.has("requestId")) {
            ids.add(body.get("requestId"));
        }
        int code = body.has("actionCode") ? body.get("actionCode").getAsInt() : 0;
        if (ids.size() == 0) {
            return Reply.json(400, message(false, "No request was chosen."));
        }
        for (JsonElement id : ids) {
            JsonObject stored = find(requests(), "requestId", id.getAsString());
            boolean own = stored != null && code == 2010 && text(user, "user_id").equals(text(stored, "requester"));
            if (stored == null || !own && !text(user, "user_id").equals(text(stored, "approver"))) {
                return Reply.json(404, message(false, "This request is not waiting for you."));
            }
            if (code != 2010 && !waitsOn(stored, user)) {
                return Reply.json(409, message(false, "This request has already been handled."));
            }
        }
        if (code == 2010 && text(body, "text") == null) {
            return Reply.json(400, message(false, "Please write a comment."));
        }
        for (JsonElement id : ids) {
            JsonObject stored = find(requests(), "requestId", id.getAsString());
            if (code == 2010) {
                JsonObject comment = new JsonObject();
                comment.addProperty("text", text(body, "text"));
                comment.addProperty("user_id", text(user, "user_id"));
                comment.addProperty("createdAt", now());
                array(stored, "comments").add(comment);
                continue;
            }
            stored.addProperty("status", code);
            if (body.has("actionText")) {
                stored.add("actionText", body.get("actionText"));
            }
            if (body.has("completedAtLocation")) {
                stored.add("completedAtLocation", body.get("completedAtLocation"));
            }
        }
        String done = code == 2010 ? "Comment added." : code == 4000 ? "Rejected." : code == 2020 ? "Completed." : "Approved.";
        return Reply.json(message(true, done));
    }

    /** GET approval/comments?requestId: the request's comments with their writers. */
    private Reply approvalComments(Request request) {
        if (server.sessionUser(request) == null) {
            return unauthorized();
        }
        JsonObject stored = find(requests(), "requestId", request.param("requestId"));
        if (stored == null) {
            return Reply.json(404, message(false, "No such request."));
        }
        JsonArray comments = new JsonArray();
        for (JsonElement c : array(stored, "comments")) {
            JsonObject comment = c.getAsJsonObject();
            JsonObject writer = server.findUser(text(comment, "user_id"));
            JsonObject details = new JsonObject();
            details.addProperty("name", text(writer, "FirstName") + " " + text(writer, "LastName"));
            details.addProperty("profilePictureUrl", text(writer, "image_url"));
            JsonObject out = new JsonObject();
            out.addProperty("text", text(comment, "text"));
            out.addProperty("createdAt", text(comment, "createdAt"));
            out.add("userDetails", details);
            comments.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("comments", comments);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.json(reply);
    }

    // ---- own applications --------------------------------------------------------------------

    private static final String[] STATUS = {"3040", "Pending", "2000", "Approved", "4000", "Rejected", "2020", "Completed"};

    private static String statusText(int code) {
        for (int i = 0; i < STATUS.length; i += 2) {
            if (STATUS[i].equals(String.valueOf(code))) {
                return STATUS[i + 1];
            }
        }
        return String.valueOf(code);
    }

    /**
     * GET applications?category: the caller's own requests of a category that are not recalled,
     * with their status. Travel requests are edited in the wizard (styleType 1100, which opens it
     * on the travel URL with the request's detail and update URLs); others may be recalled (4100).
     */
    private Reply ownApplications(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        boolean travel = "travel".equals(request.param("category"));
        JsonArray infos = new JsonArray();
        for (JsonElement r : requests()) {
            JsonObject stored = r.getAsJsonObject();
            if (!text(user, "user_id").equals(text(stored, "requester")) || stored.get("status").getAsInt() == 4100
                    || !text(stored, "category").equals(request.param("category"))) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.addProperty("_id", text(stored, "requestId"));
            if (travel) {
                String url = base(request) + TRAVEL.substring(1) + "/request?requestId=" + text(stored, "requestId");
                info.addProperty("requestDetailUrl", url);
                info.addProperty("requestUpdateUrl", url);
            } else {
                info.addProperty("requestDetailUrl", base(request) + "bot/api/v1/user/application/cancel?requestId=" + text(stored, "requestId"));
            }
            JsonArray details = new JsonArray();
            JsonObject status = new JsonObject();
            status.addProperty("key", "Status");
            status.addProperty("value", statusText(stored.get("status").getAsInt()));
            status.addProperty("style", 0);
            details.add(status);
            details.addAll(array(stored, "details"));
            info.add("details", details);
            info.add("profiles", new JsonArray());
            JsonObject comments = new JsonObject();
            comments.addProperty("total", array(stored, "comments").size());
            comments.addProperty("url", base(request) + APPROVAL.substring(1) + "/comments");
            info.add("comments", comments);
            infos.add(info);
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", "My applications");
        data.addProperty("styleType", travel ? 1100 : 4100);
        data.addProperty("totalCount", infos.size());
        data.addProperty("onUpdateUrl", base(request) + (travel ? TRAVEL : APPROVAL + "/action").substring(1));
        data.add("actions", new JsonArray());
        data.add("approvalInfo", infos);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** GET application/cancel?requestId: the requester recalls a request still pending. */
    private Reply cancelApplication(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject stored = find(requests(), "requestId", request.param("requestId"));
        if (stored == null || !text(user, "user_id").equals(text(stored, "requester"))) {
            return Reply.json(404, message(false, "No such application."));
        }
        if (stored.get("status").getAsInt() != PENDING) {
            return Reply.json(409, message(false, "This application has already been decided."));
        }
        stored.addProperty("status", 4100);
        return Reply.json(message(true, "Your application is recalled."));
    }

    // ---- bots --------------------------------------------------------------------------------

    /** GET bot/details?botId: the bot's form as the chat screen asks it. */
    private Reply botDetails(Request request) {
        if (server.sessionUser(request) == null) {
            return unauthorized();
        }
        JsonObject form = find(array(server.data(), "bot_forms"), "botId", request.param("botId"));
        if (form == null) {
            return Reply.json(404, message(false, "This bot is not available."));
        }
        JsonObject bot = new JsonObject();
        bot.addProperty("title", text(form, "title"));
        bot.addProperty("botTitle", text(form, "title"));
        bot.addProperty("colorCode", text(form, "colorCode"));
        bot.addProperty("botStyleType", "CHAT");
        bot.addProperty("onCreate", base(request) + "bot/api/v1/user/bot/requests");
        bot.addProperty("onCreateRequestType", "POST");
        bot.add("elements", form.get("elements"));
        bot.add("menu", new JsonArray());
        JsonArray bots = new JsonArray();
        bots.add(bot);
        JsonObject data = new JsonObject();
        data.add("bots", bots);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** POST bot/requests {botId, an answer per element's firstKeyName}: a new pending request. */
    private Reply botRequest(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject body = request.json == null ? new JsonObject() : request.json.getAsJsonObject();
        JsonObject form = find(array(server.data(), "bot_forms"), "botId", text(body, "botId"));
        if (form == null) {
            return Reply.json(404, message(false, "This bot is not available."));
        }
        JsonArray details = new JsonArray();
        for (JsonElement e : array(form, "elements")) {
            JsonObject element = e.getAsJsonObject();
            String answer = text(body, text(element, "firstKeyName"));
            if (answer == null || answer.trim().isEmpty()) {
                return Reply.json(400, message(false, "Please answer: " + text(element, "question")));
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("key", text(element, "firstKeyName"));
            detail.addProperty("value", answer);
            detail.addProperty("style", 0);
            details.add(detail);
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("requestId", text(form, "prefix") + "-" + (requests().size() + 1));
        stored.addProperty("requester", text(user, "user_id"));
        stored.addProperty("category", text(form, "category"));
        stored.addProperty("approver", text(form, "approver"));
        stored.addProperty("status", PENDING);
        stored.addProperty("createdAt", now());
        stored.add("details", details);
        stored.add("comments", new JsonArray());
        requests().add(stored);
        return Reply.json(message(true, "Your request is sent for approval."));
    }

    /** GET bot/list?group: the bots of a group, as the directory's search lists them. */
    private Reply botList(Request request) {
        if (server.sessionUser(request) == null) {
            return unauthorized();
        }
        JsonObject group = find(array(server.data(), "bot_groups"), "id", request.param("group"));
        if (group == null) {
            return Reply.json(404, message(false, "No such bot list."));
        }
        JsonArray found = new JsonArray();
        for (JsonElement id : array(group, "bots")) {
            JsonObject bot = find(array(server.data(), "bots"), "_id", id.getAsString());
            if (bot != null) {
                found.add(bot);
            }
        }
        JsonObject data = new JsonObject();
        data.add("searchResult", found);
        data.addProperty("totalCount", found.size());
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.json(reply);
    }

    // ---- travel ------------------------------------------------------------------------------

    private static Reply data(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** GET travel/pin/search?searchText: the project PINs whose number or name holds the text. */
    private Reply pinSearch(Request request) {
        if (server.sessionUser(request) == null) {
            return unauthorized();
        }
        String term = request.param("searchText") == null ? "" : request.param("searchText").toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : array(server.data(), "travel_pins")) {
            JsonObject pin = e.getAsJsonObject();
            if ((text(pin, "id") + " " + text(pin, "value")).toLowerCase(Locale.ROOT).contains(term)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", text(pin, "id"));
                item.addProperty("value", text(pin, "value"));
                found.add(item);
            }
        }
        JsonObject details = new JsonObject();
        details.add("details", found);
        return data(details);
    }

    /** GET travel/city/search?searchText: the cities whose name starts with the text (all for none). */
    private Reply citySearch(Request request) {
        if (server.sessionUser(request) == null) {
            return unauthorized();
        }
        String term = request.param("searchText") == null ? "" : request.param("searchText").toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : array(server.data(), "travel_cities")) {
            if (text(e.getAsJsonObject(), "value").toLowerCase(Locale.ROOT).startsWith(term)) {
                found.add(e);
            }
        }
        JsonObject details = new JsonObject();
        details.add("details", found);
        return data(details);
    }

    /** GET travel/pin/cost?pinNumber: the PIN's planned and actual travel cost. */
    private Reply pinCost(Request request) {
        if (server.sessionUser(request) == null) {
            return unauthorized();
        }
        JsonObject pin = find(array(server.data(), "travel_pins"), "id", request.param("pinNumber"));
        JsonArray costs = new JsonArray();
        if (pin != null) {
            JsonObject cost = new JsonObject();
            for (String field : new String[]{"pcsCost", "c1Cost", "actualTravelCostAsOnDate"}) {
                cost.add(field, pin.get(field));
            }
            costs.add(cost);
        }
        JsonObject details = new JsonObject();
        details.add("details", costs);
        return data(details);
    }

    private JsonObject preferencesOf(JsonObject user) {
        JsonObject all = server.data().getAsJsonObject("travel_preferences");
        return all == null ? null : all.getAsJsonObject(text(user, "user_id"));
    }

    /** GET travel/preference: the caller's saved preferences (404 while there are none). */
    private Reply preferences(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject saved = preferencesOf(user);
        return saved == null ? Reply.json(404, message(false, "No preferences saved yet.")) : data(saved);
    }

    /** PUT or POST travel/preference {the preference fields}: saves the caller's preferences. */
    private Reply savePreferences(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        if (request.json == null || !request.json.isJsonObject()) {
            return Reply.json(400, message(false, "Please enter all fields data"));
        }
        if (!server.data().has("travel_preferences")) {
            server.data().add("travel_preferences", new JsonObject());
        }
        server.data().getAsJsonObject("travel_preferences").add(text(user, "user_id"), request.json.deepCopy());
        return Reply.json(message(true, "Preferences saved."));
    }

    /** POST travel {travelPurpose, projectPin, travelItineraries, ...}: a new pending travel request. */
    private Reply travelRequest(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject body = request.json == null ? new JsonObject() : request.json.getAsJsonObject();
        if (text(body, "travelPurpose") == null || text(body, "projectPin") == null || array(body, "travelItineraries").size() == 0) {
            return Reply.json(400, message(false, "Please give the purpose, the project PIN and the itinerary."));
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("requestId", "TRV-" + (requests().size() + 1));
        stored.addProperty("requester", text(user, "user_id"));
        stored.addProperty("category", "travel");
        JsonObject approvers = server.data().getAsJsonObject("travel_approvers");
        stored.addProperty("approver", approvers == null ? null : text(approvers, text(user, "user_id")));
        stored.addProperty("status", PENDING);
        stored.addProperty("createdAt", now());
        stored.add("travel", body);
        stored.add("comments", new JsonArray());
        requests().add(stored);
        return Reply.json(message(true, "Your travel request is sent for approval."));
    }

    /** The caller's own travel request of requestId, or null. */
    private JsonObject ownTravel(Request request, JsonObject user) {
        JsonObject stored = find(requests(), "requestId", request.param("requestId"));
        return stored != null && stored.has("travel") && text(user, "user_id").equals(text(stored, "requester")) ? stored : null;
    }

    /** GET travel/request?requestId: the caller's travel request as the wizard loads it. */
    private Reply travelDetails(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject stored = ownTravel(request, user);
        return stored == null ? Reply.json(404, message(false, "No such travel request.")) : data(stored.get("travel"));
    }

    /** PUT travel/request?requestId {the wizard's request}: the caller's pending travel request takes the change. */
    private Reply updateTravel(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return unauthorized();
        }
        JsonObject stored = ownTravel(request, user);
        if (stored == null) {
            return Reply.json(404, message(false, "No such travel request."));
        }
        if (stored.get("status").getAsInt() != PENDING) {
            return Reply.json(409, message(false, "This application has already been decided."));
        }
        if (request.json == null || !request.json.isJsonObject()) {
            return Reply.json(400, message(false, "Please enter all fields data"));
        }
        stored.add("travel", request.json.deepCopy());
        return Reply.json(message(true, "Your travel request is updated."));
    }
}
