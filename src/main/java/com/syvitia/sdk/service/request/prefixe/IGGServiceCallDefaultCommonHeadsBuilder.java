/*
 * Builds the common signed headers for service calls. build puts the extra headers, a time-based
 * nonce, the game id, and the device and user ids into one map. It moves any query string in the
 * resource id into params, then computes an MD5 signature over the headers, the resource and the
 * params, sorted by key, with the secret key appended. The version header is added only after
 * signing, so it is not part of the signed data.
 */
package com.syvitia.sdk.service.request.prefixe;

import android.text.TextUtils;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IGGServiceCallDefaultCommonHeadsBuilder implements IGGServiceCallCommonHeadsBuilder {

    private static final String TAG = "DefaultCommonHeads";

    private String gameId;
    private String secretKey;
    private String apiVersion;

    public IGGServiceCallDefaultCommonHeadsBuilder(String gameId, String secretKey, String apiVersion) {
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.apiVersion = apiVersion;
    }

    @Override
    public Map<String, String> build(String id, Map<String, String> params) {
        // Signs with no extra headers; the three-argument build does all the work.
        Map<String, String> extra = new HashMap<>();
        return build(id, params, extra);
    }

    @Override
    public Map<String, String> build(String id, Map<String, String> params, Map<String, String> extra) {
        Map<String, String> headers = new HashMap<>();
        if (extra != null) {
            headers.putAll(extra);
        }

        // The nonce is the current time in milliseconds as a decimal string, so two calls in the
        // same millisecond share it.
        headers.put("IGG-NonceStr", System.currentTimeMillis() + "");
        headers.put("IGG-GameId", gameId);

        String udid = "";
        try {
            // A failure to look up the device or user id is logged and the header is still sent
            // with an empty value, so signing goes ahead.
            udid = IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        String uiid = "";
        try {
            uiid = IGGIdsManager.sharedInstance().getUIID();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        headers.put("IGG-UDID", udid);
        LogUtils.i(TAG, "IGG-UDID:" + udid);
        headers.put("IGG-UIID", uiid);

        try {
            // Example: "user/info?a=1&b=2" leaves id as "user/info" and puts a=1 and b=2 into the
            // caller's params map, which is changed in place. For "x=1=2" the key is x and the
            // value is "1=2".
            String[] array = id.split("\\?");
            if (array != null && array.length > 1) {
                id = array[0];
                String[] keyValues = array[1].split("&");
                for (String keyValue : keyValues) {
                    int index = keyValue.indexOf("=");
                    // A pair without "=" makes substring throw. The catch below logs it, keeps the
                    // pairs already added and the trimmed id, and skips the rest. A null params
                    // map ends up in the same catch.
                    String key = keyValue.substring(0, index);
                    String value = keyValue.substring(index + 1);
                    params.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        addSign(id, headers, params);
        // Added after addSign, so IGG-Ver is not part of the signed data.
        headers.put("IGG-Ver", apiVersion);
        return headers;
    }

    /**
     * Signs everything already in headers plus Resource and params; a param whose name matches a
     * header replaces it in the signed data only. Because build always adds the nonce, game id,
     * UDID and UIID first, temp is never empty when called from there.
     */
    private void addSign(String id, Map<String, String> headers, Map<String, String> params) {
        Map<String, String> temp = new HashMap<>();

        if (headers != null && headers.size() > 0) {
            temp.putAll(headers);
        }

        if (!TextUtils.isEmpty(id)) {
            temp.put("Resource", id);
        }

        if (params != null && params.size() > 0) {
            temp.putAll(params);
        }

        if (temp.size() > 0) {
            MD5 m = new MD5();
            // The string signed is the sorted "key=value" pairs joined with "&", with secretKey
            // appended directly after the last pair.
            String md5Str = m.getMD5ofStr(buildOrderSignDatas(sort(temp)) + secretKey);
            headers.put("IGG-Sign", md5Str);
        }
    }

    /**
     * Bubble sort on the keys using compareString, returned as a LinkedHashMap so that
     * buildOrderSignDatas sees the sorted order.
     */
    private Map<String, String> sort(Map<String, String> paramMap) {
        Object[] keysArray = paramMap.keySet().toArray();
        for (int i = 0; i < keysArray.length - 1; i++) {
            for (int j = 0; j < keysArray.length - i - 1; j++) {
                String ak = (String) keysArray[j];
                String bk = (String) keysArray[j + 1];
                if (compareString(ak, bk)) {
                    keysArray[j] = bk;
                    keysArray[j + 1] = ak;
                }
            }
        }
        Map<String, String> temp = new LinkedHashMap<>();
        for (int k = 0; k < keysArray.length; k++) {
            temp.put((String) keysArray[k], paramMap.get(keysArray[k]));
        }
        return temp;
    }

    /**
     * True when a's first differing char has a higher code than b's; for example "IGG-NonceStr"
     * against "IGG-GameId" differs at 'N' versus 'G' and gives true. A null or empty string, or
     * one that is a prefix of the other, gives false, so such pairs keep their current relative
     * order.
     */
    private boolean compareString(String a, String b) {
        boolean big = false;
        if (a == null || b == null || "".equals(a) || "".equals(b)) {
            return big;
        }
        char[] aChars = a.toCharArray();
        char[] bChars = b.toCharArray();
        int length = Math.min(aChars.length, bChars.length);

        for (int i = 0; i < length; i++) {
            if (aChars[i] > bChars[i]) {
                big = true;
                break;
            } else if (aChars[i] < bChars[i]) {
                break;
            }
        }
        return big;
    }

    /**
     * Joins all entries but the last with "&" after each and then appends the last one, for
     * example {a=1, b=2} gives "a=1&b=2". An empty map would throw at keys.get(-1), which is why
     * addSign checks the size first.
     */
    private String buildOrderSignDatas(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            builder.append(buildKeyValue(key, params.get(key)));
            builder.append("&");
        }
        String key = keys.get(keys.size() - 1);
        builder.append(buildKeyValue(key, params.get(key)));
        return builder.toString();
    }

    private String buildKeyValue(String key, String value) {
        // A null value is written as the text "null" by string concatenation.
        return key + "=" + value;
    }
}
