package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object contains the data of Google Account authentication.
 *
 */
public class IGGGoogleAccountAuthenticationProfile extends
        IGGThirdPartyAuthorizationProfile {

    /**
     * Wire values are the strings passed to each constant and sent as "token_type"; renaming a
     * constant does not change what is sent.
     */
    public enum IGGGoogleAccountTokenType {
        /**
         * Use id token to verify the user's identity.
         */
        ID_TOKEN("id_token"),
        /**
         * Access tokens are used to authorize your app to call Google APIs.
         */
        ACCESS_TOKEN("access_token");

        private String name;

        IGGGoogleAccountTokenType(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    private IGGGoogleAccountTokenType tokenType;

    /**
     * Gets the type of Token
     *
     * @return the type of Token
     */
    public IGGGoogleAccountTokenType getTokenType() {
        return tokenType;
    }

    /**
     * Sets the type of Token
     *
     * @param tokenType the type of Token
     */
    public void setTokenType(IGGGoogleAccountTokenType tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The token type is read with no null check, so serializing before setTokenType throws
            // a NullPointerException, not a JSONException.
            jsonObj.put("token",
                    super.getToken());
            jsonObj.put("token_type",
                    tokenType.getName());
            return jsonObj.toString();
        } catch (JSONException e) {
            LogUtils.e("ThirdPartyAuthorizationProfile", "", e);
        }
        // An empty string is returned only when building the JSON fails; callers must treat it as
        // "no payload".
        return "";
    }
}
