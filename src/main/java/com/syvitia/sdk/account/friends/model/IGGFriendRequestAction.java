package com.syvitia.sdk.account.friends.model;

/** How a friend request is answered; the action value is sent to the server. */
public enum IGGFriendRequestAction {
    /**
     * These numbers are sent as the action value, so changing them changes the request.
     */
    REJECT(0), ACCEPT(1);

    private final int action;

    IGGFriendRequestAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
