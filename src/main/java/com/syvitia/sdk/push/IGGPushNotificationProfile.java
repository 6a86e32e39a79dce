/*
 * Remembers the registration last sent to the device server: IGG id, registration id, game id and
 * app version code. storePushNotificationInfos writes all four in one storage transaction, and
 * isStored compares them as a set.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * What was last registered with the device server: IGG id, registration id, game id and app
 * version code.
 */
public class IGGPushNotificationProfile {
    private static final String STORAGE_NAME = "igg_push_notification_profile";
    private static final String KEY_IGG_ID = "iggId";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_GAME_ID = "gameId";
    private static final String KEY_APP_VERSION_CODE = "appVersionCode";

    private LocalStorage storage;

    public IGGPushNotificationProfile(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);
    }

    public String currentRegId() {
        return storage.readString(KEY_REG_ID);
    }

    public void storePushNotificationInfos(String iggId, String regId, String gameId, int appVersionCode) {
        LocalStorage.Transaction transaction = storage.getTransaction();
        transaction.writeString(KEY_IGG_ID, iggId);
        transaction.writeString(KEY_REG_ID, regId);
        transaction.writeString(KEY_GAME_ID, gameId);
        transaction.writeInt(KEY_APP_VERSION_CODE, appVersionCode);
        // The writes are committed by ending the transaction.
        transaction.end();
    }

    /**
     * True when exactly these values were registered last.
     */
    public boolean isStored(String iggId, String regId, String gameId, int appVersionCode) {
        // Null arguments are compared as empty strings; all four must match, so a new app version
        // code alone makes this false.
        return storage.readString(KEY_IGG_ID).equals(iggId == null ? "" : iggId)
                && storage.readString(KEY_REG_ID).equals(regId == null ? "" : regId)
                && storage.readString(KEY_GAME_ID).equals(gameId == null ? "" : gameId)
                && storage.readInt(KEY_APP_VERSION_CODE) == appVersionCode;
    }
}
