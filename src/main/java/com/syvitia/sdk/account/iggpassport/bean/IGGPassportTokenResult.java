package com.syvitia.sdk.account.iggpassport.bean;

/** The token a finished IGG Passport sign-in hands back. */
public class IGGPassportTokenResult {
    private final String token;

    /**
     * The manager builds this only from a non-empty token.
     */
    public IGGPassportTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
