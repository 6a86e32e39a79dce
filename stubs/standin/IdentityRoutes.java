// Part of the backend stand-in (see BackendServer): the identity paths.
package standin;

final class IdentityRoutes {
    static void install(BackendServer server) {
    }
}
