package com.syvitia.sdk.account.transfer;

import com.syvitia.sdk.account.IGGSession;

/** Reads the IGG ID and access key of the current session. */
public class IGGAccountTransferAgentCompaDefaultProxy implements IGGAccountTransferCompatProxy {
    @Override
    public String getIGGId() {
        // Read on each call from whichever session is current at that time.
        return IGGSession.currentSession.getIGGId();
    }

    @Override
    public String getAccessKey() {
        // Read on each call, so the key follows a session change.
        return IGGSession.currentSession.getAccesskey();
    }
}
