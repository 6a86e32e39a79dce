package com.syvitia.sdk.service.request;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;

/**
 * The User-Agent of SDK requests: the system's HTTP agent followed by the SDK part
 * (e.g. "IGGSDK/2.7.1").
 */
public class IGGUserAgentGenerator {

    public IGGUserAgentGenerator() {
    }

    /**
     * Returns "" when neither part is known.
     */
    public String generate() {
        // Null when the system property is unset.
        String agent = System.getProperty("http.agent");
        // Read on every call, so it follows the SDK version in use.
        String sdk = IGGSDKFundamental.sharedInstance().getVersion().getExtraInfo();
        if (TextUtils.isEmpty(agent)) {
            return sdk;
        }
        // With both parts present they are joined by one space; with only one, it stands alone.
        return TextUtils.isEmpty(sdk) ? agent : agent + " " + sdk;
    }
}
