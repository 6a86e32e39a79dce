package com.syvitia.sdk.account;

/** Told when the current session has expired and the player must log in again. */
public interface IGGLoginDelegate {
    /**
     * Gets the expired session, so the game can ask the player to log in again.
     */
    void onSessionExpired(IGGSession session);
}
