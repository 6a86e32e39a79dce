package com.syvitia.util;

/**
 * Business-flow milestones, logged under the "_Flow_" tag like LogUtils.logFlow.
 */
public class IGGBusinessFlowLogger {
    private static final String TAG = "_Flow_";

    public static void logi(String flow, String msg) {
        LogUtils.logFlow(flow, msg);
    }

    public static void logw(String flow, String msg) {
        // The flow name goes in brackets, for example "[login] failed".
        LogUtils.w(TAG, String.format("[%s] %s", flow, msg));
    }
}
