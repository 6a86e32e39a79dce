/*
 * Supplies the verification flow's identifiers: the IGG ID and access key come from the current
 * session, the game ID from the SDK singleton; the remaining proxy methods come from the SSO token
 * base class.
 */
package com.syvitia.sdk.realname;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;

/**
 * SDK 实名认证默认兼容代理，使用当前会话的 IGG ID、AccessKey 及当前游戏 ID。
 */
public class IGGRealNameVerificationDefaultCompatProxy extends IGGSSOTokenDefaultCompatProxy implements
        IGGRealNameVerificationCompatProxy {
    @Override
    public String getIGGId() {
        // Read on every call, so the result follows whichever session is current.
        return IGGSession.currentSession.getIGGId();
    }

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }

    @Override
    public String getAccessKey() {
        return IGGSession.currentSession.getAccesskey();
    }
}
