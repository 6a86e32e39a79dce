package com.syvitia.sdk.push.strategy;

import android.content.Context;

import com.syvitia.sdk.push.IGGPushNotificationProfile;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

/**
 * Decides whether a device registration is sent: only when game id, IGG id, registration id or
 * app version differ from the last successful one, or once after registerForciblyNextTime.
 */
public class IGGSwitcherOfDeviceRegister {
    private static final String TAG = "SwitcherOfDeviceRegister";
    private static final String STORAGE_NAME = "igg_device_register_switcher";
    private static final String KEY_FORCIBLY = "forcibly";

    private Context context;
    private LocalStorage storage;

    public IGGSwitcherOfDeviceRegister(Context context) {
        this.context = context;
        storage = new LocalStorage(context, STORAGE_NAME);
    }

    public boolean canRegister(String gameId, String iggId, String regId) {
        if (storage.readBoolean(KEY_FORCIBLY)) {
            // The flag is cleared as soon as it is read. It forces exactly one canRegister call,
            // whatever happens to the registration that follows.
            storage.writeBoolean(KEY_FORCIBLY, false);
            LogUtils.d(TAG, "register forcibly");
            return true;
        }
        // The app version code comes from the installed package, so an app update alone leads to a
        // new registration.
        return !new IGGPushNotificationProfile(context).isStored(iggId, regId, gameId,
                DeviceUtil.getAppVersionCode(context));
    }

    public void registerForciblyNextTime() {
        storage.writeBoolean(KEY_FORCIBLY, true);
    }
}
