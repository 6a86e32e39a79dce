/*
 * Turns the "ums_rr" object of a rule payload into an IGGServerListModel tied to the
 * "cgi_rule_config" file, copying its prefixes, mode and updated_at. The result is null when the
 * payload has no "ums_rr" key. When the key is present the model is created before any field is
 * read. So an exception on a malformed field is logged and the model comes back holding only the
 * fields set before the failure.
 */
package com.syvitia.sdk.utils.common;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGCGIRuleParse implements IGGRuleParse {

    private static final String CGI_RULE_CONFIG_FILENAME = "cgi_rule_config";
    private static final String TAG = "IGGCGIRuleParse";

    @Override
    public IGGServerListModel parse(JSONObject payload) {
        IGGServerListModel result = null;

        if(payload.has(IGGRuleType.UMS.getName())){
            LogUtils.i(TAG,IGGRuleType.UMS.getName());
            try {
                result = new IGGServerListModel(CGI_RULE_CONFIG_FILENAME);
                JSONObject ums_rr = payload.getJSONObject(IGGRuleType.UMS.getName());
                JSONArray prefixes = null;
                String mode = null;
                String updatedAt = null;

                if(ums_rr.has("prefixes")){
                    prefixes = ums_rr.getJSONArray("prefixes");
                }
                // A missing or empty prefixes array still leads to setSal, with an empty list.
                List<String> list = new ArrayList<String>();
                if(prefixes != null) {
                    int length = prefixes.length();
                    if(length > 0) {
                        for(int i = 0;i < length;i++) {
                            String val = prefixes.getString(i);
                            list.add(val);
                        }
                    }
                }

                result.setSal(list);
                if(ums_rr.has("mode")){
                    mode = ums_rr.getString("mode");
                }
                // Matching is exact; any other mode text leaves the rule mode unset on the model.
                if (!TextUtils.isEmpty(mode)) {
                    if ("general".equals(mode)) {
                        result.setSalRuleMode(IGGSALRuleMode.GENERAL);
                    }
                    if ("pick-over".equals(mode)) {
                        result.setSalRuleMode(IGGSALRuleMode.PICK_OVER);
                    }
                }
                if (ums_rr.has("updated_at")) {
                    updatedAt = ums_rr.getString("updated_at");
                }
                // The check is on mode, not updatedAt. A mode with no updated_at stores null, and
                // an updated_at with no mode is dropped.
                if (!TextUtils.isEmpty(mode)) {
                    result.setUpdatedAt(updatedAt);
                }

            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        // Logs the model's string form, or "null" when the key was absent.
        LogUtils.i(TAG,"ums_rr-rule:"+result);
        return result;
    }
}
