// Part of the backend stand-in (see BackendServer): the agreement paths.
package standin;

final class AgreementRoutes {
    static void install(BackendServer server) {
    }
}
