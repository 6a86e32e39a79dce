/*
 * Configuration bean that pairs a flow-log setting with a remote API setting, built from the
 * "profiling" object of a JSON string. parseFromJson returns a new Profiling whose parts fall back
 * to freshly constructed defaults when that key is absent or null.
 */
package com.syvitia.sdk.utils.modules.log.bean;

import androidx.annotation.NonNull;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Profiling {

    public static final String TAG = "Profiling";

    public static final int CLOSE = 1;
    public static final int OPEN = 0;


    /**
     * 服务器配置
     */
    private FlowLog flowLog;

    /**
     * 远端API接口
     */
    private RemoteApi remoteApi;

    public FlowLog getFlowLog() {
        return flowLog;
    }

    public void setFlowLog(FlowLog flowLog) {
        this.flowLog = flowLog;
    }

    public RemoteApi getRemoteApi() {
        return remoteApi;
    }

    public void setRemoteApi(RemoteApi remoteApi) {
        this.remoteApi = remoteApi;
    }

    @NonNull
    public static Profiling parseFromJson(String json) {
        Profiling profiling = new Profiling();
        JSONObject jsonObject;
        FlowLog flowLog = new FlowLog();
        RemoteApi remoteApi = new RemoteApi();

        // A JSONException at any step is logged, and each part not yet assigned keeps its default.
        // For example, if the JSON is malformed, both parts stay default.
        try {
            JSONObject jsonPrimary = new JSONObject(json);
            if (!jsonPrimary.isNull("profiling")) {
                jsonObject = jsonPrimary.getJSONObject("profiling");
                flowLog = FlowLog.parseFromJson(jsonObject);
                remoteApi = RemoteApi.parseFromJson(jsonObject);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        profiling.setFlowLog(flowLog);
        profiling.setRemoteApi(remoteApi);
        return profiling;
    }
}
