// Part of the backend stand-in (see BackendServer): the events paths (Kinesis PutRecords, incident upload, login/ad log).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EventsRoutes {
    /** The records the Kinesis recorder submitted, decoded, by stream name. */
    public static final Map<String, List<String>> records = new ConcurrentHashMap<>();

    static void install(BackendServer server) {
        server.route("kinesis.aws.example/", EventsRoutes::putRecords);
        server.route(".example/incident.php", EventsRoutes::incident);
        server.route(".example/loginlog.php", request -> collect(request, "g_id", "userid"));
        server.route(".example/adlog.php", request -> collect(request, "g_id", "userid"));
    }

    private static BackendServer.Reply putRecords(BackendServer.Request request) throws Exception {
        // The stub checks only the X-Amz-Target header and never verifies the AWS signature, which
        // Kinesis requires, so unsigned requests pass.
        if (!"Kinesis_20131202.PutRecords".equals(request.header("X-Amz-Target"))) {
            return BackendServer.json(400, new JSONObject().put("message", "unknown operation"));
        }
        JSONObject body = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        JSONArray items = body.getJSONArray("Records");
        List<String> kept = records.computeIfAbsent(body.getString("StreamName"), k -> Collections.synchronizedList(new ArrayList<>()));
        for (int i = 0; i < items.length(); i++) {
            kept.add(new String(Base64.getDecoder().decode(items.getJSONObject(i).getString("Data")), StandardCharsets.UTF_8));
        }
        // Kinesis answers with FailedRecordCount and a SequenceNumber and ShardId per record, but
        // this stub sends an empty object.
        return BackendServer.json(200, new JSONObject());
    }

    /** A multipart form: the fields and the one file; error_no 0 when it names a player and has a file. */
    private static BackendServer.Reply incident(BackendServer.Request request) throws Exception {
        Map<String, String> fields = request.parts();
        boolean complete = fields.get("iggid") != null && !fields.get("iggid").isEmpty() && fields.containsKey("file");
        return BackendServer.json(200, new JSONObject().put("error_no", complete ? 0 : 1));
    }

    private static BackendServer.Reply collect(BackendServer.Request request, String... required) throws Exception {
        for (String name : required) {
            if (request.param(name) == null || request.param(name).isEmpty()) {
                return BackendServer.json(200, new JSONObject().put("error_no", 1));
            }
        }
        return BackendServer.json(200, new JSONObject().put("error_no", 0));
    }
}
