// Part of the backend stand-in (see BackendServer): the push paths.
package standin;

final class PushRoutes {
    static void install(BackendServer server) {
    }
}
