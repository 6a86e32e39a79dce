/*
 * Payment counterpart of IGGCGIServiceURLBuilder: it stores prefixes and a path, and build joins
 * each set prefix with the path. getPrefixes returns a copy that falls back to two fixed default
 * hosts when no prefixes are set. Only getPrefixes uses those defaults, so build on an
 * unconfigured builder returns an empty list. A picked prefix is forwarded to
 * IGGServiceURLBuilderManager under the PMS rule type.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.util.IGGBusinessFlowLogger;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Payment Service URL Builder
 */
public class IGGPaymentServiceURLBuilder implements IGGServiceURLBuilder {

    private static final String[] DEFAULT_PREFIXES = {"https://pay-gateway.service.example", "https://pay.backup.example"};
    private List<String> prefixes;
    private String path;

    private static final String TAG = "PaymentURLBuilder";

    @Override
    public void setPrefixes(List<String> prefixes) {

        // Kept by reference, not copied.
        this.prefixes = prefixes;
    }

    @Override
    public void setPath(String path) {

        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public List<String> getPrefixes() {
        List<String> prefixesList = new ArrayList<String>();
        if (prefixes != null && prefixes.size() > 0) {
            prefixesList.addAll(prefixes);
        }

        if (prefixesList.size() == 0) {
            IGGBusinessFlowLogger.logw("Payment_PREFIXES", "Use Default Prefixes.");
            Collections.addAll(prefixesList, DEFAULT_PREFIXES);
        }
        return prefixesList;
    }

    @Override
    public List<String> build() {
        List<String> list = new ArrayList<String>();
        if (prefixes != null && prefixes.size() > 0) {
            for (String prefix : prefixes) {

                // No separator is inserted, so the path must carry its own leading slash.
                list.add(prefix + path);
            }
        }

        if (list.size() > 0) {

            LogUtils.i(TAG, "url size:" + list.size());
            for(String url : list){

                LogUtils.i(TAG, "url:" + url);
            }
        }
        return list;
    }

    @Override
    public void setPickPrefix(Context context, String prefix) {

        IGGServiceURLBuilderManager.sharedInstance().setPickPrefix(context, IGGRuleType.PMS, prefix);
    }
}
