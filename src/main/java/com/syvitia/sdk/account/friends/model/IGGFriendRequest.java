package com.syvitia.sdk.account.friends.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A friend request sent to the player: the sender's IGG ID and alias, and its message. */
public class IGGFriendRequest {
    private String iggid;
    private String alias;
    private String message;

    public String getIGGID() {
        return iggid;
    }

    public String getAlias() {
        return alias;
    }

    public String getMessage() {
        return message;
    }

    public void parseFromJsonObject(JSONObject json) throws JSONException {
        // iggid is required and throws when missing. alias and message become "" when absent.
        iggid = json.getString("iggid");
        alias = json.optString("alias");
        message = json.optString("message");
    }
}
