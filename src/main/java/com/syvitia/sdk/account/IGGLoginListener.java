package com.syvitia.sdk.account;

import com.syvitia.sdk.error.IGGException;

/** Receives the outcome of a login: a session on success, null with the error otherwise. */
public interface IGGLoginListener {
    /**
     * Check the exception first; the session is null whenever the login failed.
     */
    void onLoginFinished(IGGException exception, IGGSession session);
}
