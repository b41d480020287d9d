package backend;

/**
 * Part of the backend stand-in (not the real server): approval requests and their comments, the task manager, bots' forms, surveys and polls, and travel requests.
 */
final class WorkHandlers {

    private WorkHandlers() {
    }

    static void register(BackendServer server) {
    }
}
