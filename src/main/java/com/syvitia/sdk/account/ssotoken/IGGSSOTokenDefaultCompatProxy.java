/*
 * Fetches a web SSO token through the current session and hands it to the caller's listener. With
 * no current session, the listener is called at once with error code 1001 and no token. Otherwise
 * the session's result is forwarded: a session error is logged and passed on unchanged with a null
 * token, and success is reported as a fresh none-exception together with the token string.
 */
package com.syvitia.sdk.account.ssotoken;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

/**
 * <p>
 * SSO Token default proxy.
 */
public class IGGSSOTokenDefaultCompatProxy implements IGGSSOTokenCompatProxy {

    public static final String TAG = "WebSSOToken";

    @Override
    public void getSSOTokenForWeb(final IGGGetWebSSOTokenListener listener) {
        if (IGGSession.currentSession == null) {
            listener.onComplete(IGGException.exception("1001"), null);
        } else {
            IGGSession.currentSession.requestSSOTokenForWeb(new IGGSession.IGGRequestSSOTokenForWebListener() {
                
                @Override
                public void onComplete(IGGException error, String ssoToken) {
                    if (error.isOccurred()) {
                        LogUtils.e(TAG, "request web sso token error.errorcode:" + error.getReadableUniqueCode());
                        listener.onComplete(error, null);
                    } else {
                        listener.onComplete(IGGException.noneException(), ssoToken);
                    }
                }
            });
        }

    }
    
}
