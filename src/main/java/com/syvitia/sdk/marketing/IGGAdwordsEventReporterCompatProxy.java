package com.syvitia.sdk.marketing;

/**
 * Supplies the values the AdWords event reporter sends; replaceable by the game.
 */
public interface IGGAdwordsEventReporterCompatProxy {
    /**
     * The game id that is sent with reported events.
     */
    String getGameId();
}
