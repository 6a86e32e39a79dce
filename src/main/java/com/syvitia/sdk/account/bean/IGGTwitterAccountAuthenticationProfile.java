package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object contains the data of Twitter Account authentication.
 *
 */
public class IGGTwitterAccountAuthenticationProfile extends
        IGGThirdPartyAuthorizationProfile {
    private String tokenSecret;

    /**
     * Gets the token secret.
     *
     * @return the token secret
     */
    public String getTokenSecret() {
        return tokenSecret;
    }

    /**
     * Sets the token secret.
     *
     * @param tokenSecret the token secret
     */
    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    @Override
    public String toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The output has only the keys "token" and "token_secret". A null secret is left out
            // of the output rather than written as JSON null.
            jsonObj.put("token",
                    super.getToken());
            jsonObj.put("token_secret",
                    tokenSecret);
            return jsonObj.toString();
        } catch (JSONException e) {
            LogUtils.e("ThirdPartyAuthorizationProfile", "", e);
        }
        // An empty string means serialization failed.
        return "";
    }
}
