package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvitia.sdk.utils.common.IGGConstant;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LocalStorage;

/**
 * Hands push messages the SDK does not show itself to the game, as a broadcast with action
 * {@link #ACTION_PUSH_MESSAGE} inside the app carrying the message extras.
 */
public class IGGNotificationMessageCenter implements Module {
    public static final String ACTION_PUSH_MESSAGE = "com.syvitia.sdk.push.PUSH_MESSAGE_ACTION";

    private static IGGNotificationMessageCenter instance;

    /**
     * Config holds no state; every call goes to storage.
     */
    private Config config = new Config();

    /**
     * Created lazily. The method is synchronized, so concurrent first calls share one instance.
     */
    public static synchronized IGGNotificationMessageCenter sharedInstance() {
        if (instance == null) {
            instance = new IGGNotificationMessageCenter();
        }
        return instance;
    }

    private IGGNotificationMessageCenter() {
    }

    public Config getConfig() {
        return config;
    }

    void post(Context context, Bundle message) {
        Intent intent = new Intent(ACTION_PUSH_MESSAGE);
        // Restricting to this package keeps the broadcast inside the app.
        intent.setPackage(context.getPackageName());
        // The message extras are copied as they are, so receivers read the same keys (msg, m_qid,
        // ...).
        intent.putExtras(message);
        context.sendBroadcast(intent);
    }

    // Messages come from the push services, not from the SDK lifecycle, so the module hooks have
    // nothing to do.
    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void processAsync() {
    }

    @Override
    public void onInitSDKFinish() {
    }

    @Override
    public void onIGGIdChange(String oldIGGId, String newIGGId) {
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
    }

    /**
     * Kept in the push-message storage, since the push services read it without the SDK running.
     */
    public static class Config {
        private static final String KEY_CUSTOM_HANDLE = "customHandle";

        /**
         * True: while the app is in the foreground, messages go to the game instead of the
         * notification bar.
         */
        public boolean isCustomHandle(Context context) {
            // Read anew on every call, so a change made through setCustomHandle applies to the
            // next message.
            return new LocalStorage(context, IGGConstant.STORAGE_GETUI_CACHE_NAME).readBoolean(KEY_CUSTOM_HANDLE);
        }

        public void setCustomHandle(Context context, boolean customHandle) {
            new LocalStorage(context, IGGConstant.STORAGE_GETUI_CACHE_NAME).writeBoolean(KEY_CUSTOM_HANDLE, customHandle);
        }
    }
}
