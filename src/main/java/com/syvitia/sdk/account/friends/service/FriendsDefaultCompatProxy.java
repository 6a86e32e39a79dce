package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.friends.IGGFriendsCompatProxy;

/** Reads the access key of the current session on every call. */
public class FriendsDefaultCompatProxy implements IGGFriendsCompatProxy {
    @Override
    public String getAccessKey() {
        // Read on each call, so it follows whichever session is current when the request is built.
        return IGGSession.currentSession.getAccesskey();
    }
}
