package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

/** Told when the current session has expired. */
public interface IGGAccountManagementGuidelineDelegate {
    /**
     * Gets the expired session, so the game can ask for a new login.
     */
    void onSessionExpired(IGGSession session);
}
