/*
 * Writes the payload a purchase carries as a JSON string. create lays down the account and game
 * fields and the payload's own values. Each public method then adds its own keys on top, so a
 * later put replaces an earlier key of the same name.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.util.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the developer payload a purchase carries to the store and the payment gateway, as a
 * JSON object string. It always holds "server_id" and "cha_id" (empty without a game payload).
 */
public class IGGGatewayPayload {
    private static final String TAG = "IGGGatewayPayload";

    public static String generateInAppItemPayload(String iggId, IGGSDKConstant.OrderType orderType, String rmId,
                                                  IGGPaymentPayload payload) {
        // order_type and rm_id are put after the payload's values, so they replace any value with
        // those names.
        JSONObject json = create(iggId, payload);
        try {
            // A null order type or rm id becomes an empty string, so both keys are always present.
            json.put("order_type", orderType == null ? "" : orderType.name());
            json.put("rm_id", rmId == null ? "" : rmId);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return json.toString();
    }

    public static String generateSubItemPayload(String iggId, String gameId, IGGPaymentPayload payload) {
        JSONObject json = create(iggId, payload);
        try {
            // Put after the payload's values, so it wins over a value named g_id.
            json.put("g_id", gameId);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return json.toString();
    }

    /**
     * A failing put is logged and the object built up to that point is returned, so the caller
     * still gets a string.
     */
    private static JSONObject create(String iggId, IGGPaymentPayload payload) {
        JSONObject json = new JSONObject();
        try {
            json.put("u_id", iggId);
            // The server id is turned into text, so 5 becomes "5".
            json.put("server_id", payload == null ? "" : String.valueOf(payload.getServerId()));
            json.put("cha_id", payload == null || payload.getCharacterId() == null ? "" : payload.getCharacterId());
            if (payload != null) {
                // The payload's values are put last here, so a value named u_id, server_id or
                // cha_id replaces the field set above.
                for (Map.Entry<String, String> value : payload.getValues().entrySet()) {
                    json.put(value.getKey(), value.getValue());
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return json;
    }
}
