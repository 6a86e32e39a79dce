package com.syvitia.sdk.utils.modules.log.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The flow log switch and the VIP IGG ids whose logs are uploaded, from
 * profiling.flow_log = {"status": 0 open | 1 closed, "vips": ["iggid", ...]}. Closed by default.
 */
public class FlowLog {
    private int status = Profiling.CLOSE;
    private List<String> vips = new ArrayList<String>();

    public static FlowLog parseFromJson(JSONObject profiling) throws JSONException {
        FlowLog flowLog = new FlowLog();
        JSONObject json = profiling.optJSONObject("flow_log");
        if (json != null) {
            // A missing status keeps the flow log closed; any value other than OPEN counts as
            // closed.
            flowLog.status = json.optInt("status", Profiling.CLOSE);
            JSONArray vips = json.optJSONArray("vips");
            // A missing vips array leaves the list empty; duplicate ids are kept.
            for (int i = 0; vips != null && i < vips.length(); i++) {
                flowLog.vips.add(vips.getString(i));
            }
        }
        return flowLog;
    }

    public boolean isOpen() {
        return status == Profiling.OPEN;
    }

    public List<String> getVips() {
        // The live list, not a copy: changes made by callers show in this object.
        return vips;
    }
}
