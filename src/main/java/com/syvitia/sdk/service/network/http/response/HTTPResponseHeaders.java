package com.syvitia.sdk.service.network.http.response;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Response headers: the connection's original field map, and after parseHeaderFileds a lookup by
 * name that ignores case (several values of one name are joined with ",").
 */
public class HTTPResponseHeaders {
    private Map<String, List<String>> originalHeaders;
    private final Map<String, String> fields = new HashMap<String, String>();

    public Map<String, List<String>> getOriginalHeaders() {
        return originalHeaders;
    }

    /**
     * Keeps the fields by name ignoring case, as HTTP names are (readers ask for "X-IGG" whatever
     * case the server sent); the status line, which has no name, is left out.
     */
    public void setOriginalHeaders(Map<String, List<String>> originalHeaders) {
        this.originalHeaders = originalHeaders == null ? null : new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        if (originalHeaders != null) {
            for (Map.Entry<String, List<String>> entry : originalHeaders.entrySet()) {
                if (entry.getKey() != null) {
                    this.originalHeaders.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public void parseHeaderFileds() {
        fields.clear();
        if (originalHeaders == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : originalHeaders.entrySet()) {
            // the status line comes with a null name
            if (entry.getKey() != null && entry.getValue() != null) {
                fields.put(entry.getKey().toLowerCase(Locale.US), TextUtils.join(",", entry.getValue()));
            }
        }
    }

    /**
     * The value of the named header, or null when the response has none.
     */
    public String get(String name) {
        return name == null ? null : fields.get(name.toLowerCase(Locale.US));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (originalHeaders != null) {
            for (Map.Entry<String, List<String>> entry : originalHeaders.entrySet()) {
                if (entry.getKey() != null) {
                    sb.append(entry.getKey()).append(": ");
                }
                sb.append(entry.getValue() == null ? "" : TextUtils.join(",", entry.getValue())).append("\n");
            }
        }
        return sb.toString();
    }
}
