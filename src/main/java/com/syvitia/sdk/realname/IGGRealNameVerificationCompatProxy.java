package com.syvitia.sdk.realname;

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;

/**
 * 实名认证的可扩展代理：提供 Web SSO Token、IGG ID、游戏 ID 及 AccessKey。
 */
public interface IGGRealNameVerificationCompatProxy extends IGGSSOTokenCompatProxy {
    /**
     * The ids and key the verification requests need, on top of the Web SSO token.
     */
    String getIGGId();

    String getGameId();

    String getAccessKey();
}
