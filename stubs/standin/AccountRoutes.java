// Part of the backend stand-in (see BackendServer): the account paths. A small store of accounts: a device key (the
// IGG-UDID header) or a platform token maps to an IGG id, bindings are kept per id, access keys and SSO tokens per id.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AccountRoutes {
    /** Session lifecycle the stand-in gives an access key, in seconds. */
    static final long LIFECYCLE = 7 * 24 * 3600;
    /** Error code of a session the server no longer knows (an unknown or ended access key). */
    static final int SESSION_EXPIRED = 910;
    static final AtomicLong NEXT_ID = new AtomicLong(10000001);
    /** "type:key" (type "guest" with the IGG-UDID as key, or a platform such as "googleplus") -> IGG id. */
    static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    /** IGG id -> (type -> {type, key, label}), the bindings /client/member/binding lists. */
    static final Map<String, Map<String, JSONObject>> BINDINGS = new ConcurrentHashMap<>();
    /** Access key -> IGG id. */
    static final Map<String, String> ACCESS_KEYS = new ConcurrentHashMap<>();
    /** SSO token -> IGG id. */
    static final Map<String, String> SSO_TOKENS = new ConcurrentHashMap<>();
    static void install(BackendServer backend) {
        backend.route("/client/binding/guest", r -> ok("iggid", id("guest", r.header("IGG-UDID"))));
        backend.route("/client/access_token/guest", r -> login("guest", r.header("IGG-UDID")));
        backend.route("/client/member/guest", r -> ok(session(create("guest", r.header("IGG-UDID"), "guest"), "guest")));
        backend.route("/client/binding/platform", AccountRoutes::platformBinding);
        backend.route("/client/access_token/platform", r -> login(r.param("type"), token(r)));
        backend.route("/client/member/platform", AccountRoutes::createPlatform);
        backend.route("/client/member/binding", AccountRoutes::bindings);
        backend.route("/client/web_sso_token", AccountRoutes::ssoToken);
    }

    /** The id bound to type:key, 0 when none. */
    static long id(String type, String key) {
        return Long.parseLong(ACCOUNTS.getOrDefault(type + ":" + key, "0"));
    }

    /** A new account bound to type:key (a device or token bound before moves to it); returns its id. */
    static String create(String type, String key, String label) throws Exception {
        String iggid = String.valueOf(NEXT_ID.getAndIncrement());
        bind(iggid, type, key, label);
        return iggid;
    }

    /** Binds type:key to the id, in place of the id's earlier binding of that type. */
    static void bind(String iggid, String type, String key, String label) throws Exception {
        String old = ACCOUNTS.put(type + ":" + key, iggid);
        if (old != null) BINDINGS.get(old).remove(type);
        JSONObject earlier = BINDINGS.computeIfAbsent(iggid, k -> new ConcurrentHashMap<>())
                .put(type, new JSONObject().put("type", type).put("key", key).put("label", label));
        if (earlier != null && !earlier.getString("key").equals(key)) ACCOUNTS.remove(type + ":" + earlier.getString("key"));
    }

    /** The login reply data for the id: iggid, a new access key and token_info. */
    static JSONObject session(String iggid, String type) throws Exception {
        String key = UUID.randomUUID().toString().replace("-", "");
        ACCESS_KEYS.put(key, iggid);
        return new JSONObject().put("iggid", iggid).put("access_token", key)
                .put("token_info", new JSONObject().put("type", type).put("lifecycle", LIFECYCLE).put("key", key));
    }

    /** The IGG id of the request's access key, null when the server doesn't know the key. */
    static String iggidOf(BackendServer.Request r) {
        String key = r.param("access_token") != null ? r.param("access_token") : r.param("access_key");
        return key == null ? null : ACCESS_KEYS.get(key);
    }

    /** Ends every session of the id: its access keys answer SESSION_EXPIRED from then on. */
    public static void endSessions(String iggid) {
        ACCESS_KEYS.values().removeIf(iggid::equals);
    }

    static BackendServer.Reply ok(Object data) throws Exception {
        return BackendServer.ok(data);
    }

    static BackendServer.Reply ok(String name, Object value) throws Exception {
        return ok(new JSONObject().put(name, value));
    }

    static BackendServer.Reply error(int code, JSONObject data) throws Exception {
        return BackendServer.json(200, new JSONObject().put("error", new JSONObject().put("code", code)).put("data", data));
    }

    /** The token inside the platform_token JSON, or "" when there is none. */
    static String token(BackendServer.Request r) {
        try {
            return new JSONObject(r.param("platform_token")).optString("token");
        } catch (Exception e) {
            return "";
        }
    }

    private static BackendServer.Reply login(String type, String key) throws Exception {
        long iggid = id(type, key);
        return iggid == 0 ? error(12101, null) : ok(session(String.valueOf(iggid), type));
    }

    private static BackendServer.Reply createPlatform(BackendServer.Request r) throws Exception {
        String type = r.param("type"), token = token(r);
        if (token.isEmpty()) return error(12201, null);
        if (id(type, token) != 0) return error(12204, new JSONObject().put("bound_iggid", String.valueOf(id(type, token))));
        return ok(session(create(type, token, type + " " + token), type));
    }

    /** GET checks whom the token belongs to; POST binds it to the access key's account. */
    private static BackendServer.Reply platformBinding(BackendServer.Request r) throws Exception {
        String type = r.param("type"), token = token(r);
        if (r.method.equals("GET")) return ok("iggid", id(type, token));
        String iggid = iggidOf(r);
        if (iggid == null) return error(SESSION_EXPIRED, null);
        if (token.isEmpty()) return error(12201, null);
        long bound = id(type, token);
        if (bound != 0 && bound != Long.parseLong(iggid)) {
            return error(12204, new JSONObject().put("bound_iggid", String.valueOf(bound)));
        }
        bind(iggid, type, token, type + " " + token);
        return ok(BINDINGS.get(iggid).get(type));
    }

    private static BackendServer.Reply bindings(BackendServer.Request r) throws Exception {
        String iggid = iggidOf(r);
        if (iggid == null) return error(SESSION_EXPIRED, null);
        JSONArray list = new JSONArray();
        String types = r.param("type");
        for (JSONObject binding : BINDINGS.getOrDefault(iggid, Map.of()).values()) {
            if (types == null || Arrays.asList(types.split(",")).contains(binding.getString("type"))) list.put(binding);
        }
        return ok(list.length() == 0 ? JSONObject.NULL : list);
    }

    static BackendServer.Reply verify(BackendServer.Request r) throws Exception {
        String iggid = iggidOf(r);
        return iggid == null ? error(SESSION_EXPIRED, null) : ok(new JSONObject().put("iggid", iggid).put("lifecycle", LIFECYCLE));
    }

    /** How long the web SSO tokens issued from now on stay valid, in seconds (a test may shorten it). */
    public static long ssoTokenSeconds = 3600;

    /** A web SSO token for the access key's account, valid for ssoTokenSeconds (times in epoch seconds). */
    private static BackendServer.Reply ssoToken(BackendServer.Request r) throws Exception {
        String iggid = iggidOf(r);
        if (iggid == null) return error(SESSION_EXPIRED, null);
        String token = UUID.randomUUID().toString().replace("-", "");
        SSO_TOKENS.put(token, iggid);
        long now = System.currentTimeMillis() / 1000;
        return ok(new JSONObject().put("web_sso_token", token).put("create_at", now).put("expires_at", now + ssoTokenSeconds));
    }
}
