package backend;

/**
 * Part of the backend stand-in (not the real server): audio, video and book courses' episodes, the Learning Byte banner, files to download, and the uploads of offline progress, learning hours and flash-card statuses.
 */
final class MediaHandlers {

    private MediaHandlers() {
    }

    static void register(BackendServer server) {
    }
}
