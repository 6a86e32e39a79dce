package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a third-party authorization: the platform name (sent as "type") and its token
 * (sent as the JSON "platform_token").
 */
public class IGGThirdPartyAuthorizationProfile {
    private String platform;
    private String token;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** {"token":...}; an empty string if building the JSON fails. */
    public String toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Only the token goes in. A null token removes the key, which gives "{}".
            jsonObj.put("token", token);
            return jsonObj.toString();
        } catch (JSONException e) {
            LogUtils.e("ThirdPartyAuthorizationProfile", "", e);
        }
        // A failure gives an empty string, never null, so callers can't tell it apart from an
        // empty build.
        return "";
    }
}
