/*
 * Holds the push-registration lifecycle shared by the ADM, FCM and GCM subclasses. initialize
 * records the IGGID, sets isInitialized once and, if the subclass reports support, subscribes to
 * SDK value changes and session-invalid notifications, then sends the subclass's token to
 * IGGMobileDeviceService. The service answers through the listener callbacks, which broadcast a
 * state code and save or clear the stored profile. uninitialize drops the subscriptions,
 * optionally unregisters the stored id and lets the subclass release its client. Any SDK value
 * change runs an uninitialize without unregistering, followed by onNeedReregister.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.IGGSDKObservior;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.push.service.IGGMobileDeviceService;
import com.syvitia.sdk.push.strategy.IGGSwitcherOfDeviceRegister;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IGGBasePushNotification implements IIGGPushNotification,
        IGGSDKObservior,
        IGGMobileDeviceService.DeviceRegistrationListener,
        IGGMobileDeviceService.DeviceUnregistrationListener,
        IGGNotificationCenter.Observer {

    private static final String TAG = "IGGBasePushNotification";

    /**
     * Guards initialize so only the first call after a reset does the setup; register and
     * unRegister also refuse to act while it is false.
     */
    protected AtomicBoolean isInitialized = new AtomicBoolean(false);
    protected Context context;
    private String IGGID;
    private String gameId = "";
    /**
     * Last token handed to register; onDeviceRegistrationFinished stores this field, not the
     * profile's value.
     */
    private String registrationId;
    private IGGMobileDeviceService mobileDeviceService;
    private IGGPushNotificationProfile pushNotificationProfile;
    private IGGSwitcherOfDeviceRegister switcherOfDeviceRegister;

    public final static String IGG_PUSH_SERVICE_STATE_ACTION = "com.syvitia.sdk.push.PUSH_SERVICE_STATE_ACTION";
    public final static String IGG_PUSH_SERVICE_STATE_EXTRA_KEY = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";

    /**
     * Receivers added through registerReceiver, kept so onDestroy can unregister all of them.
     */
    private ArrayList<BroadcastReceiver> registeredMessageReceivers = new ArrayList<BroadcastReceiver>();

    /**
     * Codes sent under IGG_PUSH_SERVICE_STATE_EXTRA_KEY: positive means success, and the sign
     * pairs init (1, -1) and uninit (2, -2) outcomes.
     */
    public static class IGG_PUSH_SERVICE_STATE {
        public static final int PUSH_SERVICE_INIT_SUCCESS = 1;
        public static final int PUSH_SERVICE_INIT_FAIL = -1;
        public static final int PUSH_SERVICE_UNINIT_SUCCESS = 2;
        public static final int PUSH_SERVICE_UNINIT_FAIL = -2;
    }

    public IGGBasePushNotification() {
        // The application context is taken from IGGSDKFundamental once, when the subclass
        // singleton is built.
        context = IGGSDKFundamental.sharedInstance().getApplication();
        mobileDeviceService = new IGGMobileDeviceService();
        pushNotificationProfile = new IGGPushNotificationProfile(context);
        switcherOfDeviceRegister = new IGGSwitcherOfDeviceRegister(context);
    }

    @Override
    public void SDKValueChanged(String key, String value) {
        // Clears isInitialized, so the subclass's initialize call in onNeedReregister registers
        // again.
        uninitialize(false);

        onNeedReregister();
    }

    protected abstract void onNeedReregister();

    @Override
    public void onNotification(IGGNotification notification) {
        // Force registration next time once the session has become invalid.
        switcherOfDeviceRegister.registerForciblyNextTime();
    }

    @Override
    public void onDestroy() {
        unregisterMessageReceivers();
    }

    @Override
    public void initialize(String iggId) {
        this.IGGID = iggId;
        // compareAndSet lets repeated or concurrent calls run setup once. The flag stays set even
        // when isSupported returns false, so later calls return at once until uninitialize clears
        // it.
        if (isInitialized.compareAndSet(false, true)) {
            if (isSupported()) {
                IGGSDKFundamental.sharedInstance().addValueObservor(this);
                IGGNotificationCenter.sharedInstance().addObserver(
                        "session_has_been_invalid", this);
                register();
            }
        }
    }

    private void register() {
        // The token may be null or empty (for example while ADM registers asynchronously); then no
        // server call is made here.
        registrationId = getPushToken();
        LogUtils.i(TAG, "registrationId :" + registrationId);

        LogUtils.d(TAG, "IGGID:"+this.IGGID);

        String ADID = IGGIdsManager.sharedInstance().getADID();
        LogUtils.d(TAG, "ADID:"+ADID);

        if (!TextUtils.isEmpty(registrationId)) {
            register(registrationId, ADID);
        }
    }

    // Returns true when registration must be skipped.
    private boolean canRegister(String gameId, String IGGID, String registrationId){
        // Skips when not initialized or when IGGSwitcherOfDeviceRegister judges these three values
        // need no new registration.
        return !isInitialized.get()
                || !switcherOfDeviceRegister.canRegister(gameId, IGGID, registrationId);
    }

    /**
     * Entry point for token callbacks such as an FCM token refresh. It keeps the IGGID from the
     * last initialize and reads the game id fresh each time.
     */
    public void register(String registrationId, String ADID) {
        this.registrationId = registrationId;
        this.gameId = IGGSDKFundamental.sharedInstance().getGameId();
        LogUtils.i(TAG, "retry  register:" + this.registrationId);

        if (canRegister(gameId, IGGID, this.registrationId)) {
            return;
        }

        // The previously stored id goes along with the new one, and this object is the listener,
        // so onDeviceRegistrationFinished gets the outcome.
        mobileDeviceService.registerDevice(
                getPushType(),
                registrationId,
                getCommitOldRegId(registrationId, pushNotificationProfile.currentRegId()),
                IGGID,
                ADID,
                this);
    }

    /**
     * Unlike the two-argument overload, this one replaces the context, profile, IGGID and game id
     * with the caller's values, but only after the check passes.
     */
    public void register(Context context, String registrationId, String IGGID, String gameId, String ADID) {
        // The check uses the registration id passed in.
        if (canRegister(gameId, IGGID, registrationId)) {
            return;
        }

        this.context = context;
        pushNotificationProfile = new IGGPushNotificationProfile(context);

        this.registrationId = registrationId;
        this.IGGID = IGGID;
        this.gameId = gameId;

        LogUtils.i(TAG, "retry  register:" + this.registrationId);
        mobileDeviceService.registerDevice(
                this.context,
                this.gameId,
                getPushType(),
                this.registrationId,
                getCommitOldRegId(this.registrationId, pushNotificationProfile.currentRegId()),
                this.IGGID,
                ADID,
                this);
    }

    /**
     * Example: new "b" with stored "a" sends "a"; new "a" with stored "a" sends ""; a stored null
     * sends "". An old id is sent only when it differs.
     */
    private String getCommitOldRegId(String registrationId, String oldRegId) {
        if (TextUtils.equals(registrationId, oldRegId)) {
            oldRegId = "";
        }
        return (oldRegId == null) ? "" : oldRegId;
    }

    @Override
    public void onDeviceRegistrationFinished(IGGException error) {
        // On success the profile records the token, IGGID, game id and app version code that were
        // just registered.
        if (error.isNone()) {
            notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_SUCCESS);
            storePushNotificationInfos(IGGID, registrationId, gameId, DeviceUtil.getAppVersionCode(context));
        } else {
            notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_FAIL);
        }
    }

    @Override
    public void uninitialize() {
        uninitialize(true);
    }

    /**
     * false is used on SDK value changes: local state resets, but the server registration and the
     * stored profile are kept.
     */
    private void uninitialize(boolean withUnRegister) {
        if (isInitialized.get()) {
            IGGSDKFundamental.sharedInstance().removeValueObservor(this);
            IGGNotificationCenter.sharedInstance().removeObserver(
                    "session_has_been_invalid", this);

            // Runs before the flag is cleared, since unRegister only acts while initialized.
            uninitializePushService(withUnRegister);
            isInitialized.set(false);
        }
    }

    private void uninitializePushService(boolean withUnRegister) {
        if (withUnRegister) {
            // The id unregistered is the one last saved to the profile, not the registrationId
            // field.
            unRegister(getRegistrationId());
        }

        // isSupported runs again here; for ADM this also builds a fresh client before
        // onUninitialized uses it.
        if (isSupported()) {
            onUninitialized();
        }
    }

    private String getRegistrationId() {
        return pushNotificationProfile.currentRegId();
    }

    protected abstract void onUninitialized();

    protected abstract String getPushToken();

    protected abstract String getPushType();

    public void unRegister(String registrationId) {
        if (!isInitialized.get()) {
            return;
        }

        if (!TextUtils.isEmpty(registrationId)) {
            mobileDeviceService.unregisterDevice(registrationId, this);
        }
    }

    @Override
    public void onDeviceUnregistrationFinished(IGGException error) {
        if (error.isNone()) {
            notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_SUCCESS);
            storePushNotificationInfos("", "", "", 0);
        } else {
            notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_FAIL);
        }
    }

    public void storePushNotificationInfos(final String IGGID, final String registrationId,
                                           final String gameId, final int appVersionCode) {
        if (pushNotificationProfile == null) {
            LogUtils.w(TAG, "storePushNotificationInfos:pushNotificationProfile == null");
            return;
        }
        pushNotificationProfile.storePushNotificationInfos(
                IGGID,
                registrationId,
                gameId,
                appVersionCode);
    }

    private void notifyState(int state) {
        LogUtils.i(TAG, "notifyState:"+state);
        if (context == null) {
            LogUtils.w(TAG, "notifyState:context == null");
            return;
        }
        Intent intent = new Intent(IGG_PUSH_SERVICE_STATE_ACTION);
        intent.putExtra(IGG_PUSH_SERVICE_STATE_EXTRA_KEY, state);
        context.sendBroadcast(intent);
    }

    private void unregisterMessageReceivers() {
        // Each receiver is removed on its own, so one failure, such as an already removed
        // receiver, does not stop the rest; the list is cleared either way.
        for (BroadcastReceiver receiver : registeredMessageReceivers) {
            if (receiver != null) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }
        registeredMessageReceivers.clear();
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        // The filter admits only the notifyState broadcasts, whose int extra holds one of the
        // IGG_PUSH_SERVICE_STATE codes.
        IntentFilter filter = new IntentFilter(IGG_PUSH_SERVICE_STATE_ACTION);
        context.registerReceiver(receiver, filter);
        registeredMessageReceivers.add(receiver);
    }
}
