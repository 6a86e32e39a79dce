// Part of the backend stand-in (see BackendServer): the events paths (Kinesis PutRecords, incident upload, login/ad log).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EventsRoutes {
    /** The records the Kinesis recorder submitted, decoded, by stream name. */
    public static final Map<String, List<String>> records = new ConcurrentHashMap<>();
    /** Each incident upload: its form fields, plus "filename" and "file" (the bytes as ISO-8859-1). */
    public static final List<Map<String, String>> incidents = Collections.synchronizedList(new ArrayList<>());
    /** The login and ad logs received, as their query values. */
    public static final List<Map<String, String>> loginLogs = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> adLogs = Collections.synchronizedList(new ArrayList<>());

    static void install(BackendServer server) {
        server.route("kinesis.aws.example/", EventsRoutes::putRecords);
        server.route(".example/incident.php", EventsRoutes::incident);
        server.route(".example/loginlog.php", request -> collect(request, loginLogs, "g_id", "userid"));
        server.route(".example/adlog.php", request -> collect(request, adLogs, "g_id", "userid"));
    }

    private static BackendServer.Reply putRecords(BackendServer.Request request) throws Exception {
        if (!"Kinesis_20131202.PutRecords".equals(request.header("X-Amz-Target"))) {
            return BackendServer.json(400, new JSONObject().put("message", "unknown operation"));
        }
        JSONObject body = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        JSONArray items = body.getJSONArray("Records");
        List<String> kept = records.computeIfAbsent(body.getString("StreamName"), k -> Collections.synchronizedList(new ArrayList<>()));
        for (int i = 0; i < items.length(); i++) {
            kept.add(new String(Base64.getDecoder().decode(items.getJSONObject(i).getString("Data")), StandardCharsets.UTF_8));
        }
        return BackendServer.json(200, new JSONObject());
    }

    /** A multipart form: the fields and the one file; error_no 0 when it names a player and has a file. */
    private static BackendServer.Reply incident(BackendServer.Request request) throws Exception {
        String type = request.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : new String(request.body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4, part.length() - 2);
            int file = part.indexOf("filename=\"");
            if (file >= 0 && file < split) {
                fields.put("filename", part.substring(file + 10, part.indexOf('"', file + 10)));
            }
            fields.put(key, value);
        }
        incidents.add(fields);
        boolean complete = fields.get("iggid") != null && !fields.get("iggid").isEmpty() && fields.containsKey("file");
        return BackendServer.json(200, new JSONObject().put("error_no", complete ? 0 : 1));
    }

    private static BackendServer.Reply collect(BackendServer.Request request, List<Map<String, String>> into, String... required) throws Exception {
        into.add(new LinkedHashMap<>(request.params));
        for (String name : required) {
            if (request.param(name) == null || request.param(name).isEmpty()) {
                return BackendServer.json(200, new JSONObject().put("error_no", 1));
            }
        }
        return BackendServer.json(200, new JSONObject().put("error_no", 0));
    }
}
