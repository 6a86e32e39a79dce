// Part of the backend stand-in (see BackendServer): the push device service (push.service.example/api/...).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRoutes {
    /** Registered devices by IGG id: registration id -> the values it was registered with. */
    public static final Map<String, Map<String, Map<String, String>>> devices = new ConcurrentHashMap<>();
    /** The last state each message id was marked with (q_status). */
    public static final Map<String, String> messageStates = new ConcurrentHashMap<>();
    /** Users by IGG id: the values of their last set_user. */
    public static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    /** The message types a game offers, by game id (none unless set). */
    public static final Map<String, List<String>> messageTypes = new ConcurrentHashMap<>();

    static void install(BackendServer server) {
        server.route("push.service.example/api/register_device.php", r -> {
            if (missing(r, "d_type", "iggid", "g_id", "d_regid")) return BackendServer.json(400, result("400"));
            for (Map<String, Map<String, String>> regIds : devices.values()) {
                regIds.remove(r.param("d_regid"));
                if (r.param("d_old_regid") != null) regIds.remove(r.param("d_old_regid"));
            }
            devices.computeIfAbsent(r.param("iggid"), k -> new ConcurrentHashMap<>()).put(r.param("d_regid"), r.params);
            return BackendServer.json(200, result("0"));
        });
        server.route("push.service.example/api/unregister_device.php", r -> {
            if (missing(r, "g_id", "d_regid", "iggid")) return BackendServer.json(400, result("400"));
            devices.getOrDefault(r.param("iggid"), new ConcurrentHashMap<>()).remove(r.param("d_regid"));
            return BackendServer.json(200, result("0"));
        });
        server.route("push.service.example/api/set_device.php", r -> {
            for (Map<String, Map<String, String>> regIds : devices.values()) {
                Map<String, String> device = r.param("d_regid") == null ? null : regIds.remove(r.param("d_regid"));
                if (device != null) {
                    device.put("d_status", r.param("d_status"));
                    regIds.put(r.param("new_regid") == null ? r.param("d_regid") : r.param("new_regid"), device);
                    return BackendServer.json(200, result("0"));
                }
            }
            return BackendServer.json(404, result("404"));
        });
        server.route("push.service.example/api/set_user.php", r -> {
            if (missing(r, "iggid", "g_id")) return BackendServer.json(400, result("400"));
            users.put(r.param("iggid"), r.params);
            return BackendServer.json(200, result("0"));
        });
        server.route("push.service.example/api/get_msg_type.php", r -> {
            if (missing(r, "g_id")) return BackendServer.json(200, result("400") + IdentityRoutes.md5(result("400").toString()));
            JSONObject reply = result("0");
            reply.getJSONObject("result").getJSONObject("return").put("types", new JSONArray(messageTypes.getOrDefault(r.param("g_id"), List.of())));
            // The device service follows its JSON with a 32-character signature, which the SDK strips.
            return BackendServer.json(200, reply + IdentityRoutes.md5(reply.toString()));
        });
        server.route("push.service.example/api/set_msg_opened.php", r -> {
            if (missing(r, "qid", "q_status")) return BackendServer.json(200, result("400"));
            messageStates.put(r.param("qid"), r.param("q_status"));
            return BackendServer.json(200, result("0"));
        });
    }

    private static boolean missing(BackendServer.Request request, String... names) {
        for (String name : names) {
            if (request.param(name) == null || request.param(name).isEmpty()) return true;
        }
        return false;
    }

    /** {"errCode":code,"result":{"return":{"success":"1"|"0"}}}, the device service's reply form. */
    private static JSONObject result(String errCode) throws Exception {
        return new JSONObject().put("errCode", errCode)
                .put("result", new JSONObject().put("return", new JSONObject().put("success", "0".equals(errCode) ? "1" : "0")));
    }
}
