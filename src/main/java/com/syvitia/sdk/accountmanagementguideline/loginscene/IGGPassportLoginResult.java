/*
 * Holds what IGGPassportLoginScene gets from a passport bind check: the iggId, the bound flag, and
 * a context carrying the token, which the caller uses to log in or create an account.
 */
package com.syvitia.sdk.accountmanagementguideline.loginscene;

/**
 * IGG通行证授权登录结果类。
 */
public class IGGPassportLoginResult {
    private String IGGId;//通行证对应一个iggId
    private boolean hasBound;//该通行证是否已绑定
    private IGGPassportLoginContext context;

    public boolean isHasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public String getIGGId() {
        return IGGId;
    }

    public void setIGGId(String IGGId) {
        this.IGGId = IGGId;
    }

    public IGGPassportLoginContext getContext() {
        return context;
    }

    public void setContext(IGGPassportLoginContext context) {
        this.context = context;
    }



}
