/*
 * Registers GET handlers for seeded files and Learning Byte zips, plus several switch actions, on
 * the given server; each handler reads the seed through server.data() and records what is sent on
 * the session user's JSON object, answering a failed status when there is no session user. The zip
 * is rebuilt from the same seed entry both for the list's zip_file_size and for the download, so
 * the two sizes agree while the seed stays unchanged.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BackendServer.array;
import static backend.BackendServer.text;

/**
 * Part of the backend stand-in (not the real server): audio, video and book courses' episodes, the Learning Byte banner, files to download, and the uploads of offline progress, learning hours and flash-card statuses.
 * Files are the seed's media_files (name, content), served under /media/files/NAME. What the
 * app uploads is kept on the user: flash_card_statuses, notified_courses, flashcard_settings.
 * Learning Bytes are the seed's learning_bytes; each one's package is a zip made from its html
 * (NAME.html and the NAME.json manifest); views and clicks add up on the user (learning_byte_views,
 * learning_byte_clicks).
 */
final class MediaHandlers {

    private final BackendServer server;

    private MediaHandlers(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        MediaHandlers part = new MediaHandlers(server);
        server.onPath("GET", "/media/files/*", part::file);
        server.onSwitch("sync_flashcard_status", part::flashCardStatuses);
        server.onSwitch("notifyCourse", part::notifyCourse);
        server.onSwitch("deactiveFlashCardSettings", part::deactivateFlashCards);
        server.onSwitch("infotainment_list", part::learningBytes);
        server.onPath("GET", "/media/learning-bytes/*", part::learningByteZip);
        server.onSwitch("track_notification", part::trackLearningBytes);
    }

    private static Reply status(Object status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", String.valueOf(status));
        return Reply.json(reply);
    }

    /** GET /media/files/NAME: the seeded file's bytes, with their length; 404 for a name not seeded. */
    private Reply file(Request request) {
        String name = request.path.substring("/media/files/".length());
        for (JsonElement e : array(server.data(), "media_files")) {
            if (name.equals(text(e.getAsJsonObject(), "name"))) {
                return new Reply(200, "application/octet-stream", text(e.getAsJsonObject(), "content").getBytes(StandardCharsets.UTF_8));
            }
        }
        JsonObject missing = new JsonObject();
        missing.addProperty("message", "No such file: " + name);
        return Reply.json(404, missing);
    }

    /** sync_flashcard_status (JSON array of card statuses): kept on the user. */
    private Reply flashCardStatuses(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null || request.json == null || !request.json.isJsonArray()) {
            return status(false);
        }
        array(user, "flash_card_statuses").addAll(request.json.getAsJsonArray());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        return Reply.json(reply);
    }

    /** notifyCourse&course_id=ID: the user asks to be notified of a known course. */
    private Reply notifyCourse(Request request) {
        JsonObject user = server.sessionUser(request);
        String courseId = request.param("course_id");
        for (JsonElement e : array(server.data(), "courses")) {
            if (user != null && text(e.getAsJsonObject(), "course_id").equals(courseId)) {
                array(user, "notified_courses").add(courseId);
                return status("Success");
            }
        }
        return status("Failed");
    }

    /** deactiveFlashCardSettings: the user's flash-card schedule is switched off. */
    private Reply deactivateFlashCards(Request request) {
        JsonObject user = server.sessionUser(request);
        if (user == null) {
            return status("Failed");
        }
        user.addProperty("flashcard_settings", "inactive");
        return status("Success");
    }

    /** infotainment_list: the Learning Bytes, each with its package's address and size. */
    private Reply learningBytes(Request request) throws IOException {
        if (server.sessionUser(request) == null) {
            return status(false);
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : array(server.data(), "learning_bytes")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.remove("html");
            item.addProperty("download_url", server.baseUrl(request) + "media/learning-bytes/" + text(item, "details_id") + ".zip");
            item.addProperty("zip_file_size", String.valueOf(zip(e.getAsJsonObject()).length));
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("infotainmentArray", items);
        return Reply.json(reply);
    }

    /** GET /media/learning-bytes/ID.zip: the Learning Byte's package. */
    private Reply learningByteZip(Request request) throws IOException {
        String id = request.path.substring("/media/learning-bytes/".length()).replace(".zip", "");
        for (JsonElement e : array(server.data(), "learning_bytes")) {
            if (id.equals(text(e.getAsJsonObject(), "details_id"))) {
                return new Reply(200, "application/zip", zip(e.getAsJsonObject()));
            }
        }
        return Reply.json(404, new JsonObject());
    }

    private static byte[] zip(JsonObject item) throws IOException {
        String name = text(item, "document_name").split("\\.")[0];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + ".html"));
            zip.write(text(item, "html").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(name + ".json"));
            zip.write(("{\"title\":\"" + text(item, "message") + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** track_notification&action=view|click&count=N: adds N views or clicks to the user's count. */
    private Reply trackLearningBytes(Request request) {
        JsonObject user = server.sessionUser(request);
        String action = request.param("action");
        if (user == null || !("view".equals(action) || "click".equals(action))) {
            return status(false);
        }
        String counter = "learning_byte_" + action + "s";
        int before = user.has(counter) ? user.get(counter).getAsInt() : 0;
        user.addProperty(counter, before + Integer.parseInt(request.param("count")));
        return status(true);
    }
}
