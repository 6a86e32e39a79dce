package com.syvitia.sdk;

import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

/**
 * Supplied by the game: the server and the character the player is on.
 */
public interface IGGGameDelegate {
    /**
     * The server the player is on now, as the game reports it.
     */
    IGGServerInfo getServerInfo();

    /**
     * The character the player is using on that server.
     */
    IGGCharacter getCharacter();
}
