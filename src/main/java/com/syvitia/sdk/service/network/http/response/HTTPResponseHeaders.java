package com.syvitia.sdk.service.network.http.response;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Response headers: the connection's field map, which parseHeaderFileds turns into one looked up
 * by name ignoring case (several values of one name are joined with ",").
 */
public class HTTPResponseHeaders {
    /**
     * Null until set. Before parseHeaderFileds, keys match with their exact case and may include
     * the null key of the status line.
     */
    private Map<String, List<String>> originalHeaders;

    public Map<String, List<String>> getOriginalHeaders() {
        return originalHeaders;
    }

    public void setOriginalHeaders(Map<String, List<String>> originalHeaders) {
        this.originalHeaders = originalHeaders;
    }

    /**
     * Keeps the fields by name ignoring case, as HTTP names are (readers ask for "X-IGG" whatever
     * case the server sent); the status line, which has no name, is left out.
     */
    public void parseHeaderFileds() {
        if (originalHeaders == null) {
            return;
        }
        // CASE_INSENSITIVE_ORDER makes get("x-igg") and get("X-IGG") find the same entry. Names
        // that differ only in case collapse into one entry.
        Map<String, List<String>> fields = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : originalHeaders.entrySet()) {
            // The null key is dropped because this comparator would throw on it.
            if (entry.getKey() != null) {
                fields.put(entry.getKey(), entry.getValue());
            }
        }
        // Replaces the map, so getOriginalHeaders returns the parsed one from now on. A second
        // call changes nothing.
        originalHeaders = fields;
    }

    /**
     * The value of the named header, or null when the response has none.
     */
    public String get(String name) {
        List<String> values = name == null || originalHeaders == null ? null : originalHeaders.get(name);
        // For example, the values ["a", "b"] give "a,b", and an empty list gives "".
        return values == null ? null : TextUtils.join(",", values);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (originalHeaders != null) {
            for (Map.Entry<String, List<String>> entry : originalHeaders.entrySet()) {
                // The status line has no name, so it is written without one.
                if (entry.getKey() != null) {
                    sb.append(entry.getKey()).append(": ");
                }
                sb.append(entry.getValue() == null ? "" : TextUtils.join(",", entry.getValue())).append("\n");
            }
        }
        return sb.toString();
    }
}
