package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static backend.BackendServer.array;
import static backend.BackendServer.text;

/**
 * Part of the backend stand-in (not the real server): audio, video and book courses' episodes, the Learning Byte banner, files to download, and the uploads of offline progress, learning hours and flash-card statuses.
 * Files are the seed's media_files (name, content), served under /media/files/NAME. What the
 * app uploads is kept on the user: flash_card_statuses, notified_courses, flashcard_settings.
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
}
