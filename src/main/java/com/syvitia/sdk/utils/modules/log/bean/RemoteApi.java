/*
 * Reads the optional remote_api block of a profiling JSON object into an on/off status and a set
 * of HTTP status codes. The result answers isOpen and whether a given code is in the set.
 */
package com.syvitia.sdk.utils.modules.log.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Which HTTP replies are reported as events, from
 * profiling.remote_api = {"status": 0 open | 1 closed, "codes": [500, ...]}. Closed by default.
 */
public class RemoteApi {
    private int status = Profiling.CLOSE;
    private Set<Integer> codes = new HashSet<Integer>();

    public static RemoteApi parseFromJson(JSONObject profiling) throws JSONException {
        RemoteApi remoteApi = new RemoteApi();
        // Without a remote_api block the defaults stay: closed, with an empty set, so
        // isValidResponseCode is false for every code.
        JSONObject json = profiling.optJSONObject("remote_api");
        if (json != null) {
            // Any status other than Profiling.OPEN reads as closed in isOpen.
            remoteApi.status = json.optInt("status", Profiling.CLOSE);
            JSONArray codes = json.optJSONArray("codes");
            // A missing codes array skips the loop. A non-integer entry makes getInt throw
            // JSONException and aborts the whole parse. Duplicate codes collapse in the set.
            for (int i = 0; codes != null && i < codes.length(); i++) {
                remoteApi.codes.add(codes.getInt(i));
            }
        }
        return remoteApi;
    }

    public boolean isOpen() {
        return status == Profiling.OPEN;
    }

    public boolean isValidResponseCode(int code) {
        return codes.contains(code);
    }
}
