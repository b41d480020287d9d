package backend;

/**
 * Part of the backend stand-in (not the real server): events and their RSVPs, the LMS calendar and its training requests, OJE evaluations, contributions, shared opportunities, drive documents, profiles, teams, the leaderboard and people search.
 */
final class PeopleHandlers {

    private PeopleHandlers() {
    }

    static void register(BackendServer server) {
    }
}
