package com.syvitia.sdk.payment.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's own data sent with a purchase: the character and server it is for, plus any named
 * values (e.g. "itemmallid").
 */
public class IGGPaymentPayload {
    private String characterId;
    private int serverId;
    /**
     * The linked map keeps values in the order they were first set. Setting a key again replaces
     * the value but keeps its place.
     */
    private Map<String, String> values = new LinkedHashMap<String, String>();

    public IGGPaymentPayload(String characterId, int serverId) {
        this.characterId = characterId;
        this.serverId = serverId;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    String getCharacterId() {
        return characterId;
    }

    int getServerId() {
        return serverId;
    }

    /**
     * Returns the live map, not a copy.
     */
    Map<String, String> getValues() {
        return values;
    }
}
