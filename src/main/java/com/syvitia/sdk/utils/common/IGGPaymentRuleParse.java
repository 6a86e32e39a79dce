/*
 * Builds an IGGServerListModel bound to "payment_rule_config" from the "pms_rr" section of a rule
 * payload, following the same steps as IGGCGIRuleParse. Without that key the result is null. With
 * it, the model exists before any field is read, so an exception on a malformed field is only
 * logged. The partly filled model is then returned.
 */
package com.syvitia.sdk.utils.common;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGPaymentRuleParse implements IGGRuleParse {

    private static final String PAYMENT_RULE_CONFIG_FILENAME = "payment_rule_config";
    private static final String TAG = "IGGPaymentRuleParse";

    @Override
    public IGGServerListModel parse(JSONObject payload) {
        IGGServerListModel result = null;

        if(payload.has(IGGRuleType.PMS.getName())){
            LogUtils.i(TAG, IGGRuleType.PMS.getName());
            try {
                result = new IGGServerListModel(PAYMENT_RULE_CONFIG_FILENAME);
                JSONObject pms_rr = payload.getJSONObject(IGGRuleType.PMS.getName());
                JSONArray prefixes = null;
                String mode = null;
                String updatedAt = null;

                if(pms_rr.has("prefixes")){
                    prefixes = pms_rr.getJSONArray("prefixes");
                }
                // Entries are copied in array order; a missing or empty array still gives an empty
                // list, which is set on the model.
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
                if(pms_rr.has("mode")){
                    mode = pms_rr.getString("mode");
                }
                // Comparison is exact and case-sensitive, so "General" or any other text leaves
                // the mode unset.
                if (!TextUtils.isEmpty(mode)) {
                    if ("general".equals(mode)) {
                        result.setSalRuleMode(IGGSALRuleMode.GENERAL);
                    }
                    if ("pick-over".equals(mode)) {
                        result.setSalRuleMode(IGGSALRuleMode.PICK_OVER);
                    }
                }
                if (pms_rr.has("updated_at")) {
                    updatedAt = pms_rr.getString("updated_at");
                }
                // Gated on mode rather than updatedAt, so a mode without updated_at stores null
                // and an updated_at without mode is dropped.
                if (!TextUtils.isEmpty(mode)) {
                    result.setUpdatedAt(updatedAt);
                }

            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        // Logs the model, or "null" when the payload had no "pms_rr" key.
        LogUtils.i(TAG, "pms_rr-rule:"+ result);
        return result;
    }
}
