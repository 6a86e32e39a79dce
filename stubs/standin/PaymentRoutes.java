// Part of the backend stand-in (see BackendServer): the payment paths. Item cards and purchase limits are kept per
// game id, active subscriptions per IGG id and product; the gateway takes a receipt for a product the game sells
// (a subscription it takes becomes active) and refuses any other; order numbers are counted per product name.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PaymentRoutes {
    /** Game id -> its in-app cards ({id (the store SKU), type, category, title, flag, point, free_point, memo}). */
    public static final Map<String, JSONArray> CARDS = new ConcurrentHashMap<>();
    /** Game id -> its subscription cards. */
    public static final Map<String, JSONArray> SUB_CARDS = new ConcurrentHashMap<>();
    /** Game ids whose user, or device, has used up its purchases (user_limit, device_limit). */
    public static final Set<String> USER_LIMITED = ConcurrentHashMap.newKeySet(), DEVICE_LIMITED = ConcurrentHashMap.newKeySet();
    /** "IGG id:product id" of the subscriptions the gateway holds as active. */
    public static final Set<String> SUBSCRIPTIONS = ConcurrentHashMap.newKeySet();
    /** SKU -> the code the gateway answers for it instead of its own ("1" processing, "-1" refused, ...). */
    public static final Map<String, String> GATEWAY_CODES = new ConcurrentHashMap<>();
    static final AtomicLong ORDERS = new AtomicLong(1);

    static {
        try {
            CARDS.put("2", new JSONArray()
                    .put(card(1001, 0, 1, "60 gems", 60, "gems"))
                    .put(card(1002, 0, 11, "Starter pack", 300, "repayment"))
                    .put(card(1003, 1, 99, "Monthly gems", 30, "daily gems").put("associated_sub_item_id", 20010001)));
            SUB_CARDS.put("2", new JSONArray().put(card(20010001, 1, 2, "Monthly card", 0, "monthly"))
                    .put(card(20010002, 1, 2, "Monthly card plus", 0, "monthly")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void install(BackendServer server) {
        server.httpsHosts.add("pay-gateway.service.example");
        server.httpsHosts.add("pay.backup.example");
        server.route("/api/products.php", PaymentRoutes::products);
        server.route("/api/limit_state.php", PaymentRoutes::limitState);
        server.route("/api/samsung/order.php", r -> BackendServer.json(200, order(r, r.param("u_id"), "data")));
        server.route("/api/wechat/order.php", r -> BackendServer.ok(order(r, r.param("iggid"), "orderNo")));
        server.route("/api/alipay/order.php", r -> BackendServer.ok(order(r, r.param("iggid"), "orderNo")
                .put("sign", "standin").put("notifyUrl", "http://pay.service.example/api/alipay/notify.php")
                .put("orderInfo", r.param("orderInfo"))));
        server.route("/order.php", r -> BackendServer.json(200, order(r, r.param("u_id"), "sn")));
        server.route("/callback.php", PaymentRoutes::gateway);
        server.route("/samsung/app/notify", PaymentRoutes::gateway);
        server.route("/Trade/App/isSubscriptionAvailable", r -> BackendServer.ok(new JSONObject()
                .put("is_available", SUBSCRIPTIONS.contains(r.param("u_id") + ":" + r.param("product_id")))));
        server.route("/Android/Sub/notify", r -> {
            SUBSCRIPTIONS.add(r.param("u_id") + ":" + r.param("u_name"));
            return BackendServer.ok(new JSONObject().put("u_id", r.param("u_id")));
        });
        server.route("/approval/app/notify", r -> BackendServer.ok(new JSONObject()));
    }

    private static JSONObject card(int id, int type, int category, String title, int point, String memo) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("category", category).put("title", title)
                .put("flag", "").put("point", point).put("free_point", 0).put("memo", memo);
    }

    /** The game's cards, sent as JSON text inside the JSON as the SDK reads them, and its limits. */
    private static BackendServer.Reply products(BackendServer.Request r) throws Exception {
        String game = r.param("g_id");
        return BackendServer.ok(new JSONObject().put("user_limit", USER_LIMITED.contains(game))
                .put("device_limit", DEVICE_LIMITED.contains(game))
                .put("sub_card", SUB_CARDS.getOrDefault(game, new JSONArray()).toString())
                .put("card_data", CARDS.getOrDefault(game, new JSONArray()).toString()));
    }

    /** One entry a limit type: 10 user, 20 device. */
    private static BackendServer.Reply limitState(BackendServer.Request r) throws Exception {
        String game = r.param("g_id");
        return BackendServer.json(200, new JSONObject().put("error", new JSONObject().put("code", 0).put("message", ""))
                .put("data", new JSONArray()
                        .put(new JSONObject().put("type", 10).put("limit", USER_LIMITED.contains(game)).put("message", ""))
                        .put(new JSONObject().put("type", 20).put("limit", DEVICE_LIMITED.contains(game)).put("message", ""))));
    }

    /** A new order number "<product name>-<n>" under the given field, code "0"; an order without a user is refused. */
    private static JSONObject order(BackendServer.Request r, String user, String field) throws Exception {
        if (user == null || user.isEmpty()) {
            return new JSONObject().put("code", "1");
        }
        String name = r.path.replaceAll("^.*/api/([^/]+)/order\\.php$", "$1");
        return new JSONObject().put("code", "0").put(field, name + "-" + ORDERS.getAndIncrement());
    }

    private static boolean sells(JSONArray cards, String sku) {
        for (int i = 0; cards != null && i < cards.length(); i++) {
            if (sku.equals(cards.optJSONObject(i).optString("id"))) return true;
        }
        return false;
    }

    /**
     * A store receipt: code "0" when the user is given and the product (the sku sent, or the productId of the signed
     * purchase) is one the game sells, "-1" otherwise; a subscription it takes becomes active.
     */
    private static BackendServer.Reply gateway(BackendServer.Request r) throws Exception {
        String sku = r.param("sku");
        if (sku == null && r.param("signed_data") != null) {
            sku = new JSONObject(r.param("signed_data")).optString("productId");
        }
        boolean sold = sku == null || sells(CARDS.get(r.param("gameid")), sku) || sells(SUB_CARDS.get(r.param("gameid")), sku);
        String user = r.param("u_id");
        String code = user == null || user.isEmpty() || !sold ? "-1" : "0";
        code = sku != null && GATEWAY_CODES.containsKey(sku) ? GATEWAY_CODES.get(sku) : code;
        if (code.matches("[012]") && sku != null && sells(SUB_CARDS.get(r.param("gameid")), sku)) {
            SUBSCRIPTIONS.add(user + ":" + sku);
        }
        return BackendServer.json(200, new JSONObject().put("code", code));
    }
}
