// Part of the backend stand-in (see BackendServer): the payment paths.
package standin;

final class PaymentRoutes {
    static void install(BackendServer server) {
    }
}
