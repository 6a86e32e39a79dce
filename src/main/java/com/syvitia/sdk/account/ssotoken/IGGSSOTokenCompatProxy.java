package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.error.IGGException;

/** Supplies the player's SSO token for web pages. */
public interface IGGSSOTokenCompatProxy {
    /**
     * Answers through the listener rather than a return value, so the token may arrive later.
     */
    void getSSOTokenForWeb(IGGGetWebSSOTokenListener listener);

    /** Gets the token, or null with the error. */
    interface IGGGetWebSSOTokenListener {
        void onComplete(IGGException exception, String token);
    }
}
