// Part of the backend stand-in (see BackendServer): the misc paths.
package standin;

final class MiscRoutes {
    static void install(BackendServer server) {
    }
}
