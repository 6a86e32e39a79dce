// Part of the backend stand-in (see BackendServer): the misc paths. Battle storage keeps each uploaded record by game
// id and name; Instagram lists the follows held per access token. (The real-name state is in AgreementRoutes.)
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MiscRoutes {
    /** "g_id/name" -> the record's bytes, as uploaded to push.php. */
    public static final Map<String, byte[]> BATTLE_RECORDS = new ConcurrentHashMap<>();
    /** How many of the next uploads find the storage busy: it answers them with a text page, not JSON. */
    public static volatile int busyUploads;
    /** Instagram access token -> the accounts it follows ({username, id, profile_picture, full_name}). */
    public static final Map<String, JSONArray> INSTAGRAM_FOLLOWS = new ConcurrentHashMap<>();

    static void install(BackendServer server) {
        server.route("files.example/push.php", MiscRoutes::push);
        server.route("partner.example/push.php", MiscRoutes::push);
        server.route("files.example/pull.php", MiscRoutes::pull);
        server.route("partner.example/pull.php", MiscRoutes::pull);
        server.route("/conversion.php", MiscRoutes::adwords);
        server.httpsHosts.add("api.instagram.com");
        server.route("api.instagram.com/v1/users/self/follows", MiscRoutes::follows);
    }

    /** Multipart upload: text part g_id and file part video (its filename is the record's name). */
    private static BackendServer.Reply push(BackendServer.Request r) throws Exception {
        if (busyUploads > 0) {
            busyUploads--;
            return new BackendServer.Reply(200, "text/html", "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> values = r.parts();
        String gameId = values.get("g_id"), name = values.get("filename"), video = values.get("video");
        if (gameId == null || gameId.isEmpty() || name == null || video == null) {
            return BackendServer.json(200, new JSONObject().put("errcode", "1"));
        }
        BATTLE_RECORDS.put(gameId + "/" + name, video.getBytes(StandardCharsets.ISO_8859_1));
        return BackendServer.json(200, new JSONObject().put("errcode", "0"));
    }

    /** Download: the stored bytes as application/octet-stream, or a JSON error when there is no such record. */
    private static BackendServer.Reply pull(BackendServer.Request r) throws Exception {
        byte[] video = BATTLE_RECORDS.get(r.param("g_id") + "/" + r.param("video"));
        if (video == null) {
            return BackendServer.json(200, new JSONObject().put("errcode", "2"));
        }
        return new BackendServer.Reply(200, "application/octet-stream", video);
    }

    /** A conversion event: install, or signup with a numeric iggid, of a game id. */
    private static BackendServer.Reply adwords(BackendServer.Request r) throws Exception {
        String type = r.param("event_type");
        String gameId = r.param("gid");
        boolean valid = gameId != null && !gameId.isEmpty()
                && ("install".equals(type) || "signup".equals(type) && r.param("iggid") != null && r.param("iggid").matches("\\d+"));
        return BackendServer.json(200, new JSONObject().put("error_no", valid ? 0 : 1));
    }

    private static BackendServer.Reply follows(BackendServer.Request r) throws Exception {
        JSONArray follows = INSTAGRAM_FOLLOWS.get(String.valueOf(r.param("access_token")));
        if (follows == null) {
            return BackendServer.json(400, new JSONObject());
        }
        return BackendServer.json(200, new JSONObject().put("data", follows));
    }
}
