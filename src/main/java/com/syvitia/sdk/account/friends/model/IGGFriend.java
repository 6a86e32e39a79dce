package com.syvitia.sdk.account.friends.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A friend of the player: IGG ID, the nickname (remarks) the player gave, and the friend's alias. */
public class IGGFriend {
    private String iggid;
    private String nickname;
    private String alias;

    public String getIGGID() {
        return iggid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAlias() {
        return alias;
    }

    public void parseFromJsonObject(JSONObject json) throws JSONException {
        // iggid is required and throws when missing. The other two fields become "" when absent.
        iggid = json.getString("iggid");
        nickname = json.optString("nickname");
        alias = json.optString("alias");
    }
}
