package com.syvitia.sdk.utils.common;

/**
 * Constants which can be used across different modules internally
 */
public final class IGGConstant {
    /**
     * Name of the local storage file that holds cached push message data.
     */
    public final static String STORAGE_GETUI_CACHE_NAME = "getui_push_message";
    /**
     * Internal Use
     */
    public final static String STORAGE_GETUI_KEY_GAME_ID = "gameId";
}
