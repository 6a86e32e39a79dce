package com.syvitia.sdk.accountmanagementguideline.valueobject;

import org.json.JSONObject;

/** One binding of the player's account: its type (platform), key and display name. */
public class IGGUserBindingProfile {
    private String type;
    private boolean hasBound;
    private String key;
    private String displayName;

    /**
     * The binding a successful /client/binding/platform response describes in its "data"
     * ({type, key, label}); null when the response has no data.
     */
    public static IGGUserBindingProfile create(JSONObject response) {
        // A null response, or one without a data object, gives null rather than an empty profile.
        JSONObject data = response == null ? null : response.optJSONObject("data");
        if (data == null) {
            return null;
        }
        IGGUserBindingProfile profile = new IGGUserBindingProfile();
        // A missing field becomes an empty string, and label becomes the display name.
        profile.setType(data.optString("type"));
        // Always marked as bound, because it describes a binding that was just made.
        profile.setHasBound(true);
        profile.setKey(data.optString("key"));
        profile.setDisplayName(data.optString("label"));
        return profile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
