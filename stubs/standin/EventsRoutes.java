// Part of the backend stand-in (see BackendServer): the events paths.
package standin;

final class EventsRoutes {
    static void install(BackendServer server) {
    }
}
