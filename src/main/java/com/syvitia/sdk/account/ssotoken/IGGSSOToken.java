/*
 * Holds a single sign-on token string with its creation and expiry times and the access key it was
 * issued for, and decides whether the token can still be used. Tokens come from two places:
 * createFormJson builds one from a server JSON reply with the access key passed in separately, and
 * createFormPersistenceJson reads back a string written by toPersistenceJson, which also restores
 * the access key. Times are kept exactly as they arrive, and isValid treats expiresAt as seconds
 * while comparing it with the clock in milliseconds.
 */
package com.syvitia.sdk.account.ssotoken;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * SSO token object.
 */
public class IGGSSOToken {

    private static final String TAG = "IGGWebSSOToken";

    public static final String KEY_ACCESS_KEY = "access_key";

    public static final String KEY_WEB_SSO_TOKEN = "web_sso_token";
    
    public static final String KEY_CREATE_AT = "create_at";
    
    public static final String KEY_EXPIRES_AT = "expires_at";

    // 预留5分钟的时间 
    private static final long EXOIRES_OFFSET = 1000 * 60 * 5; // 5mins

    private String ssoToken;

    /**
     * Kept only so it can be stored and restored; isValid never reads it.
     */
    private long createAt;

    /**
     * Expiry in seconds. It stays 0 when the source JSON lacked it, which makes isValid false for
     * any current clock.
     */
    private long expiresAt;

    /**
     * Set only by the constructor and written to the persistence JSON; isValid does not use it.
     */
    private String accessKey;

    public IGGSSOToken(String accessKey) {
        super();
        this.accessKey = accessKey;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Check if the token is valid.
     * 
     * @return true: If the token is valid; false: Otherwise.
     */
    public boolean isValid() {
        // A null or empty token fails before any time check is made.
        if (TextUtils.isEmpty(ssoToken)) {
            LogUtils.e(TAG, "SSO Token is null");
            return false;
        }
        
        // Example: expiresAt 1,000 seconds is 1,000,000 ms, so the token counts as valid only
        // while the clock plus the 300,000 ms margin stays at or below that, up to a clock of
        // 700,000 ms.
        long currentTime = System.currentTimeMillis();
        //服务器返回的时间是秒
        //这里保留5分钟的时间
        if ((currentTime + EXOIRES_OFFSET) > (expiresAt * 1000)) {
            LogUtils.d(TAG, "SSO Token is overdued");
            return false;
        }
        return true;
    }

    /**
     * Create a IGGSSOToken object by JSON.
     * 
     * @param accessKey
     *            user's access key.
     * @param json
     *            {@link JSONObject}
     * @return IGGSSOToken object.
     * @throws JSONException
     */
    public static IGGSSOToken createFormJson(String accessKey, JSONObject json) throws JSONException {
        // A key that is missing or holds JSON null keeps its default (null token, zero times). A
        // value of the wrong type throws JSONException, which is rethrown to the caller.
        try {
            IGGSSOToken ssoToken = new IGGSSOToken(accessKey);

            if (!json.isNull(KEY_WEB_SSO_TOKEN)) {
                ssoToken.setSsoToken(json.getString(KEY_WEB_SSO_TOKEN));
            }

            if (!json.isNull(KEY_CREATE_AT)) {
                ssoToken.setCreateAt(json.getLong(KEY_CREATE_AT));
            }

            if (!json.isNull(KEY_EXPIRES_AT)) {
                ssoToken.setExpiresAt(json.getLong(KEY_EXPIRES_AT));
            }

            return ssoToken;
        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * Create a IGGSSOToken object by persistence JSON.
     * 
     * @param json
     * @return IGGSSOToken object.
     */
    public static IGGSSOToken createFormPersistenceJson(String json) {

        // Null or empty input returns null, as malformed JSON does below, so the empty string that
        // toPersistenceJson returns on failure also reads back as null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            String accessKey = null;

            // A stored string without access_key gives a token whose access key is null.
            if (!jsonObject.isNull(KEY_ACCESS_KEY)) {
                accessKey = jsonObject.getString(KEY_ACCESS_KEY);
            }

            IGGSSOToken ssoToken = new IGGSSOToken(accessKey);

            if (!jsonObject.isNull(KEY_WEB_SSO_TOKEN)) {
                ssoToken.setSsoToken(jsonObject.getString(KEY_WEB_SSO_TOKEN));
            }

            if (!jsonObject.isNull(KEY_CREATE_AT)) {
                ssoToken.setCreateAt(jsonObject.getLong(KEY_CREATE_AT));
            }

            if (!jsonObject.isNull(KEY_EXPIRES_AT)) {
                ssoToken.setExpiresAt(jsonObject.getLong(KEY_EXPIRES_AT));
            }

            return ssoToken;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }

        return null;
    }

    /**
     * Optimization persistence JSON, field is as follow: "web_sso_token",
     * "create_at", "expires_at", "access_key"
     * 
     * @return json format String.
     */
    public String toPersistenceJson() {
        try {
            JSONObject json = new JSONObject();
            // org.json drops a key whose value is null, so a missing token or access key is simply
            // left out and reads back as null through the isNull checks above.
            json.put(KEY_WEB_SSO_TOKEN, ssoToken);
            json.put(KEY_CREATE_AT, createAt);
            json.put(KEY_EXPIRES_AT, expiresAt);
            json.put(KEY_ACCESS_KEY, accessKey);

            return json.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }
    

}
