package com.syvitia.sdk.account.friends;

/** Supplies the player's access key that the friends requests are sent with. */
public interface IGGFriendsCompatProxy {
    /**
     * Sent as access_token with every friends request.
     */
    String getAccessKey();
}
