// Part of the backend stand-in (see BackendServer): the account paths.
package standin;

final class AccountRoutes {
    static void install(BackendServer server) {
    }
}
