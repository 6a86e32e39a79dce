// Part of the backend stand-in (see BackendServer): the agreement paths (signing status, assigned agreements, sign,
// terminate, kept per IGG id), app rating (store, feedback), the real-name state and in-game reporting.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AgreementRoutes {
    /** Codes the stand-in refuses with: an unknown SSO token, a feedback without a 1-5 star, a player reporting himself. */
    static final int BAD_SSO_TOKEN = 290001, BAD_STAR = 4001, SELF_REPORT = 33001;
    /** Real-name state by IGG id, as the verification page leaves it ({state, is_adult, juveniles_level, extra});
     *  an id without one has submitted nothing (state -1). */
    public static final Map<String, JSONObject> REAL_NAMES = new ConcurrentHashMap<>();
    /** IGG id -> agreement id -> the version signed. */
    static final Map<String, Map<Integer, String>> SIGNED = new ConcurrentHashMap<>();

    static void install(BackendServer server) {
        server.route("/client/agreement/status", AgreementRoutes::status);
        server.route("/client/agreement/sign", AgreementRoutes::sign);
        server.route("/client/agreement/assigned_for_setting", r -> BackendServer.ok(new JSONObject().put("agreements", assigned(r))));
        server.route("/client/agreement/assigned_for_signed", AgreementRoutes::signedFile);
        server.route("/client/agreement/terminate", r -> {
            String iggid = AccountRoutes.iggidOf(r);
            if (iggid == null) return error(AccountRoutes.SESSION_EXPIRED);
            SIGNED.remove(iggid);
            return BackendServer.ok(new JSONObject());
        });
        server.route("rating.service.example/store", r -> BackendServer.ok(new JSONObject().put("store", new JSONObject()
                .put("name", "Google Play").put("bundle_id", "com.android.vending")
                .put("web_url", "https://play.google.com/store/apps/details?game_id=" + r.param("game_id")))));
        server.route("rating.service.example/feedback", r -> {
            int star = Integer.parseInt(r.param("star"));
            return star < 1 || star > 5 ? error(BAD_STAR) : BackendServer.ok(new JSONObject());
        });
        server.route("realname.service.example/state", r -> {
            String iggid = AccountRoutes.SSO_TOKENS.get(String.valueOf(r.param("sso_token")));
            if (iggid == null || !iggid.equals(r.param("m_id"))) return error(BAD_SSO_TOKEN);
            return BackendServer.ok(REAL_NAMES.getOrDefault(iggid, new JSONObject().put("state", -1)));
        });
        server.route("report.service.example/complain/do", r -> r.param("iggid").equals(r.param("target_iggid"))
                ? error(SELF_REPORT) : BackendServer.ok(new JSONObject()));
    }

    /** The agreements every game assigns, privacy policy (type 2) before terms of service (type 1). */
    static JSONArray assigned(BackendServer.Request r) throws Exception {
        String base = "https://agreement.example/" + r.header("IGG-GameId") + "/";
        return new JSONArray()
                .put(agreement(2, "Privacy Policy", 2, "3", base + "privacy"))
                .put(agreement(1, "Terms of Service", 1, "5", base + "terms"));
    }

    private static JSONObject agreement(int id, String title, int type, String version, String url) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("type", type).put("version", version)
                .put("url", url).put("localizedName", title).put("innerVersion", Integer.parseInt(version));
    }

    /** Status 1 when the account has signed every assigned agreement at its version, else 2 with the ones to sign. */
    private static BackendServer.Reply status(BackendServer.Request r) throws Exception {
        String iggid = r.param("access_token") == null ? "" : AccountRoutes.iggidOf(r);
        if (iggid == null) return error(AccountRoutes.SESSION_EXPIRED);
        JSONArray all = assigned(r), unsigned = new JSONArray();
        Map<Integer, String> signed = SIGNED.getOrDefault(iggid, Map.of());
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (!a.getString("version").equals(signed.get(a.getInt("id")))) unsigned.put(a);
        }
        JSONObject data = new JSONObject().put("status", unsigned.length() == 0 ? 1 : 2);
        if (unsigned.length() > 0) {
            data.put("file", file(unsigned).put("localizedTitle", "Our agreements have changed")
                    .put("localizedCaption", "Please read and accept them to go on playing.").put("localizedActionSign", "Accept"));
        }
        return BackendServer.ok(data);
    }

    private static BackendServer.Reply sign(BackendServer.Request r) throws Exception {
        String iggid = AccountRoutes.iggidOf(r);
        if (iggid == null) return error(AccountRoutes.SESSION_EXPIRED);
        JSONArray items = new JSONArray(r.param("agreements"));
        Map<Integer, String> signed = SIGNED.computeIfAbsent(iggid, k -> new ConcurrentHashMap<>());
        for (int i = 0; i < items.length(); i++) {
            signed.put(items.getJSONObject(i).getInt("id"), items.getJSONObject(i).getString("version"));
        }
        return BackendServer.ok(new JSONObject());
    }

    /** The agreements one signs to play (the request names no account), with the texts of the termination alert. */
    private static BackendServer.Reply signedFile(BackendServer.Request r) throws Exception {
        return BackendServer.ok(new JSONObject()
                .put("file", file(assigned(r)).put("localizedTitle", "Agreements you accepted").put("localizedActionRefuse", "Withdraw"))
                .put("alert", new JSONObject().put("localizedTitle", "Withdraw your consent?")
                        .put("localizedCaption", "You can no longer play without accepting them.")
                        .put("localizedActionDismiss", "Keep").put("localizedActionTerminate", "Withdraw")));
    }

    private static BackendServer.Reply error(int code) throws Exception {
        return AccountRoutes.error(code, null);
    }

    private static JSONObject file(JSONArray agreements) throws Exception {
        return new JSONObject().put("agreements", agreements);
    }
}
