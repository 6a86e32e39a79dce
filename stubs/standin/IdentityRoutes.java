// Part of the backend stand-in (see BackendServer): the identity paths (email and phone accounts, friends, social
// circle, account transfer).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class IdentityRoutes {
    /** The last verification code sent to each email address or phone number, as the player would read it. */
    public static final Map<String, String> outbox = new ConcurrentHashMap<>();

    static final int WRONG_PASSWORD = 80102, WRONG_CODE = 80103, TAKEN = 80104, UNKNOWN = 80105, NOT_A_FRIEND = 31001,
            NO_REQUEST = 31002, BAD_PARAM = 4001, SESSION = 910;

    /** Email and phone accounts are AccountRoutes' accounts of type "email" / "phone_no". Here: each email's password (the
     *  MD5 the code sends, or of the plain one it sends) and the game it was made in, and phone rebindings under way. */
    static final Map<String, String> passwords = new ConcurrentHashMap<>(), games = new ConcurrentHashMap<>(), changing = new ConcurrentHashMap<>();
    static final Map<String, Long> changedAt = new ConcurrentHashMap<>();
    /** Per id: friend id -> {iggid, nickname (remarks), alias}; requests to the id: sender -> {iggid, alias, message}. */
    static final Map<String, Map<String, JSONObject>> friends = new ConcurrentHashMap<>(), requests = new ConcurrentHashMap<>();
    /** Per uploader: the platform friends it registered, "type:uid" -> nickname. */
    static final Map<String, Map<String, String>> platformFriends = new ConcurrentHashMap<>();
    /** Transfer key -> {iggid, data, expires (ms)}. */
    static final Map<String, JSONObject> transfers = new ConcurrentHashMap<>();

    static void install(BackendServer server) {
        server.route("/client/verification_code/", IdentityRoutes::sendCode);
        server.route("/client/email/binding", r -> {
            long iggid = AccountRoutes.id("email", r.param("email"));
            boolean here = iggid != 0 && games.get(r.param("email")).equals(r.header("IGG-GameId"));
            return BackendServer.ok(new JSONObject().put("iggid", here ? iggid : 0).put("is_assigned", iggid != 0 && !here ? 1 : 0));
        });
        server.route("/client/member/email", r -> create(r, "email", r.param("email"), r.param("password")));
        server.route("/client/member/new_email", r -> !codeMatches(r.param("email"), r.param("verification_code")) ? error(WRONG_CODE)
                : create(r, "email", r.param("email"), md5(r.param("password"))));
        server.route("/client/access_token/email", r -> !String.valueOf(r.param("password")).equalsIgnoreCase(passwords.get(r.param("email")))
                ? error(WRONG_PASSWORD) : login(String.valueOf(AccountRoutes.id("email", r.param("email"))), "email"));
        server.route("/client/email/modify_password", r -> {
            String email = keyOf(AccountRoutes.iggidOf(r), "email");
            if (email == null || !String.valueOf(r.param("current_password")).equalsIgnoreCase(passwords.get(email))) {
                return error(email == null ? SESSION : WRONG_PASSWORD);
            }
            passwords.put(email, md5(r.param("password")));
            return BackendServer.ok(new JSONObject());
        });
        server.route("/client/email/reset_password", r -> {
            String email = r.param("email");
            if (!passwords.containsKey(email)) return error(UNKNOWN);
            if (!codeMatches(email, r.param("verification_code"))) return error(WRONG_CODE);
            passwords.put(email, md5(r.param("password")));
            return BackendServer.ok(new JSONObject());
        });
        server.route("/client/phone_no/binding", r -> BackendServer.ok(new JSONObject().put("iggid", AccountRoutes.id("phone_no", r.param("phone_no")))));
        server.route("/client/phone_no/allow_changing", r -> {
            String iggid = AccountRoutes.iggidOf(r);
            if (iggid == null) return error(SESSION);
            return BackendServer.ok(new JSONObject().put("state", keyOf(iggid, "phone_no") != null ? 1 : 0)
                    .put("successfully_changed_at", changedAt.getOrDefault(iggid, 0L)).put("limit", 30 * 86400));
        });
        server.route("/client/member/phone_no", r -> !codeMatches(r.param("phone_no"), r.param("verification_code")) ? error(WRONG_CODE)
                : create(r, "phone_no", r.param("phone_no"), null));
        server.route("/client/access_token/phone_no", r -> {
            long iggid = AccountRoutes.id("phone_no", r.param("phone_no"));
            return iggid == 0 ? error(UNKNOWN) : !codeMatches(r.param("phone_no"), r.param("verification_code")) ? error(WRONG_CODE)
                    : login(String.valueOf(iggid), "phone_no");
        });
        server.route("/public/sendVerificationCodeMsg", r -> {
            String phone = r.param("phone_no") != null ? r.param("phone_no") : keyOf(iggidOf(r.param("signed_key")), "phone_no");
            if (phone == null) return shortError(BAD_PARAM);
            issue(phone);
            return BackendServer.json(200, new JSONObject().put("shortErrCode", "0").put("result", new JSONObject()));
        });
        server.route("/public/getUserBind", r -> {
            String iggid = iggidOf(r.param("signed_key"));
            if (iggid == null) return shortError(SESSION);
            String phone = keyOf(iggid, "phone_no");
            return BackendServer.json(200, new JSONObject().put("shortErrCode", "0").put("result", new JSONObject().put("phone_no", phone == null ? "" : phone)));
        });
        server.route("/public/changePhoneNo", IdentityRoutes::changePhone);
        server.route("/client/friends/", IdentityRoutes::friends);
        server.route("/platform_friend/add", IdentityRoutes::registerFriends);
        server.route("/suggest/get", IdentityRoutes::suggest);
        server.route("/public/GetMIDBy3rdIdBatch", r -> {
            if (AccountRoutes.iggidOf(r) == null) return shortError(SESSION);
            JSONObject found = new JSONObject();
            for (String id : r.param("b_key").split(",")) {
                String iggid = platformOwner(r.param("s_type"), id);
                if (iggid != null) found.put(id, iggid);
            }
            return BackendServer.json(200, new JSONObject().put("shortErrCode", "0").put("result", new JSONObject().put("0", found)));
        });
        server.route("/public/getTransferKey", r -> {
            String iggid = AccountRoutes.iggidOf(r);
            if (iggid == null) return shortError(SESSION);
            String key = String.format("%012d", (long) (Math.random() * 1e12));
            transfers.put(key, new JSONObject().put("iggid", iggid).put("data", r.param("m_transfer_data"))
                    .put("expires", System.currentTimeMillis() + 600_000));
            return BackendServer.json(200, new JSONObject().put("shortErrCode", "0").put("result",
                    new JSONObject().put("0", new JSONObject().put("return", key).put("period_of_validity", 600))));
        });
        server.route("/public/getTransferData", r -> {
            JSONObject t = transfer(r.param("m_key"));
            return t == null ? shortError(22)
                    : BackendServer.json(200, new JSONObject().put("shortErrCode", "0").put("result", new JSONObject().put("m_transfer_data", t.getString("data"))));
        });
        server.route("/public/Transfer", r -> {
            JSONObject t = transfer(r.param("m_key"));
            String code = AccountRoutes.iggidOf(r) == null ? String.valueOf(SESSION) : t == null ? "22" : "0";
            String body = new JSONObject().put("shortErrCode", code).put("result", new JSONObject().put("return", code.equals("0") ? "1" : "0")).toString();
            if (code.equals("0")) {
                transfers.remove(r.param("m_key"));
                AccountRoutes.bind(t.getString("iggid"), "guest", r.header("IGG-UDID"), "guest");
            }
            return BackendServer.json(200, body + md5(body));
        });
    }

    /** The id whose session holds the access key (sent as signed_key on some /public paths). */
    static String iggidOf(String accessKey) {
        return accessKey == null ? null : AccountRoutes.ACCESS_KEYS.get(accessKey);
    }

    /** The id's binding key of the type (its email or phone number), null when none. */
    private static String keyOf(String iggid, String type) {
        JSONObject binding = iggid == null ? null : AccountRoutes.BINDINGS.getOrDefault(iggid, Map.of()).get(type);
        return binding == null ? null : binding.optString("key");
    }

    private static BackendServer.Reply sendCode(BackendServer.Request r) throws Exception {
        String kind = r.path.substring(r.path.lastIndexOf('/') + 1);
        String to = kind.equals("phone_no_changing") ? keyOf(AccountRoutes.iggidOf(r), "phone_no")
                : kind.startsWith("email") ? r.param("email") : r.param("phone_no");
        boolean needsSession = kind.equals("email_binding") || kind.startsWith("phone_no_changing") || kind.equals("phone_no_binding");
        if (needsSession && AccountRoutes.iggidOf(r) == null) return error(SESSION);
        if (to == null || to.isEmpty() || (kind.equals("email_password_reset") && !passwords.containsKey(to))) return error(to == null || to.isEmpty() ? BAD_PARAM : UNKNOWN);
        issue(to);
        return BackendServer.ok(new JSONObject().put("countdown", 60));
    }

    private static void issue(String to) {
        outbox.put(to, String.format("%06d", (int) (Math.random() * 1e6)));
    }

    /** A code matches once: the last one sent to the address. */
    private static boolean codeMatches(String to, String code) {
        return to != null && code != null && outbox.remove(to, code);
    }

    private static BackendServer.Reply create(BackendServer.Request r, String type, String key, String password) throws Exception {
        if (key == null || key.isEmpty()) return error(BAD_PARAM);
        if (AccountRoutes.id(type, key) != 0) return error(TAKEN);
        String iggid = AccountRoutes.create(type, key, key);
        if (password != null) {
            passwords.put(key, password);
            games.put(key, String.valueOf(r.header("IGG-GameId")));
        }
        return login(iggid, type);
    }

    private static BackendServer.Reply login(String iggid, String type) throws Exception {
        return BackendServer.ok(AccountRoutes.session(iggid, type));
    }

    /** Rebinding: the current number is proven first (change_step_current), then the new one (change_step_new). */
    private static BackendServer.Reply changePhone(BackendServer.Request r) throws Exception {
        String iggid = iggidOf(r.param("signed_key")), current = keyOf(iggid, "phone_no"), phone = r.param("phone_no");
        if (current == null) return shortError(iggid == null ? SESSION : BAD_PARAM);
        if ("change_step_current".equals(r.param("scenario"))) {
            if (!codeMatches(current, r.param("verification_code"))) return shortError(WRONG_CODE);
            changing.put(iggid, current);
        } else {
            if (!current.equals(changing.get(iggid)) || phone == null) return shortError(BAD_PARAM);
            if (AccountRoutes.id("phone_no", phone) != 0) return shortError(TAKEN);
            if (!codeMatches(phone, r.param("verification_code"))) return shortError(WRONG_CODE);
            AccountRoutes.bind(iggid, "phone_no", phone, phone);
            changing.remove(iggid);
            changedAt.put(iggid, System.currentTimeMillis() / 1000);
        }
        return BackendServer.json(200, new JSONObject().put("shortErrCode", "0").put("result", new JSONObject()));
    }

    private static BackendServer.Reply friends(BackendServer.Request r) throws Exception {
        String me = AccountRoutes.iggidOf(r), action = r.path.substring(r.path.lastIndexOf('/') + 1), them = r.param("iggid");
        if (me == null) return error(SESSION);
        Map<String, JSONObject> mine = friends.computeIfAbsent(me, k -> new ConcurrentHashMap<>());
        switch (action) {
            case "is_relation_exist":
                return BackendServer.ok(new JSONObject().put("exist", mine.containsKey(them) ? 1 : 0));
            case "get_friend_info":
                return mine.containsKey(them) ? BackendServer.ok(mine.get(them)) : error(NOT_A_FRIEND);
            case "update_friend_info":
                if (!mine.containsKey(them)) return error(NOT_A_FRIEND);
                mine.get(them).put("nickname", r.param("nickname"));
                return BackendServer.ok(new JSONObject());
            case "create_request":
                if (them.equals(me) || mine.containsKey(them)) return error(BAD_PARAM);
                requests.computeIfAbsent(them, k -> new ConcurrentHashMap<>()).put(me, new JSONObject().put("iggid", me)
                        .put("alias", r.param("alias")).put("message", r.param("message")));
                return BackendServer.ok(new JSONObject());
            case "deal_request":
                JSONObject request = requests.computeIfAbsent(me, k -> new ConcurrentHashMap<>()).remove(them);
                if (request == null) return error(NO_REQUEST);
                if ("1".equals(r.param("action"))) {
                    mine.put(them, new JSONObject().put("iggid", them).put("nickname", "").put("alias", request.optString("alias")));
                    friends.computeIfAbsent(them, k -> new ConcurrentHashMap<>()).put(me, new JSONObject().put("iggid", me)
                            .put("nickname", "").put("alias", r.param("alias") == null ? "" : r.param("alias")));
                }
                return BackendServer.ok(new JSONObject());
            case "delete_relation":
                if (mine.remove(them) == null) return error(NOT_A_FRIEND);
                if ("1".equals(r.param("type"))) friends.getOrDefault(them, new ConcurrentHashMap<>()).remove(me);
                return BackendServer.ok(new JSONObject());
            case "get_relation_list":
            case "get_request_list":
                List<JSONObject> all = new ArrayList<>(new TreeMap<>(action.equals("get_relation_list") ? mine
                        : requests.getOrDefault(me, new ConcurrentHashMap<>())).values());
                int page = Integer.parseInt(r.param("page")), size = Integer.parseInt(r.param("page_size"));
                if (page < 1 || size < 1) return error(BAD_PARAM);
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.put(all.get(i));
                return BackendServer.ok(new JSONObject().put("listData", list).put("totalCount", all.size()));
            default:
                return error(BAD_PARAM);
        }
    }

    private static BackendServer.Reply registerFriends(BackendServer.Request r) throws Exception {
        String me = AccountRoutes.iggidOf(r);
        if (me == null) return error(SESSION);
        JSONArray users = new JSONArray(r.param("platform_friends"));
        Map<String, String> mine = platformFriends.computeIfAbsent(me, k -> new ConcurrentHashMap<>());
        for (int i = 0; i < users.length(); i++) {
            mine.put(r.param("type") + ":" + users.getJSONObject(i).getString("uid"), users.getJSONObject(i).getString("nickname"));
        }
        return BackendServer.ok(new JSONObject());
    }

    /** People the player may know: the owners of the platform friends it registered; 304 when the If-None-Match tag still holds. */
    private static BackendServer.Reply suggest(BackendServer.Request r) throws Exception {
        String me = AccountRoutes.iggidOf(r);
        if (me == null) return error(SESSION);
        Map<String, JSONArray> connections = new TreeMap<>();
        for (Map.Entry<String, String> friend : new TreeMap<>(platformFriends.getOrDefault(me, Map.of())).entrySet()) {
            String[] typeAndUid = friend.getKey().split(":", 2);
            String owner = platformOwner(typeAndUid[0], typeAndUid[1]);
            if (owner != null && !owner.equals(me)) {
                connections.computeIfAbsent(owner, k -> new JSONArray()).put(new JSONObject().put("type", typeAndUid[0]).put("nickname", friend.getValue()));
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> c : connections.entrySet()) list.put(new JSONObject().put("iggid", c.getKey()).put("connection", c.getValue()));
        String body = new JSONObject().put("error", new JSONObject().put("code", 0))
                .put("data", new JSONObject().put("_version", 1).put("suggest_list", list)).toString();
        String tag = "\"" + md5(body) + "\"";
        if (tag.equals(r.header("If-None-Match"))) return new BackendServer.Reply(304, "application/json", new byte[0]).header("ETag", tag);
        return BackendServer.json(200, body).header("ETag", tag);
    }

    /** The account a platform id logs in: its binding in AccountRoutes. */
    private static String platformOwner(String type, String uid) {
        long iggid = AccountRoutes.id(type, uid);
        return iggid == 0 ? null : String.valueOf(iggid);
    }

    private static JSONObject transfer(String key) throws Exception {
        JSONObject t = key == null ? null : transfers.get(key);
        return t == null || t.getLong("expires") < System.currentTimeMillis() ? null : t;
    }

    private static BackendServer.Reply error(int code) throws Exception {
        return BackendServer.json(200, new JSONObject().put("error", new JSONObject().put("code", code)).put("data", new JSONObject()));
    }

    private static BackendServer.Reply shortError(int code) throws Exception {
        return BackendServer.json(200, new JSONObject().put("shortErrCode", String.valueOf(code)).put("result", new JSONObject()));
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }
}
