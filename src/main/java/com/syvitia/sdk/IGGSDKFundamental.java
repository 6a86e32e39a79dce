/*
 * Keeps the SDK's process-wide settings in one lazily created singleton and drives startup. The
 * host fills in the application, keys, ids and region choices through setters, then calls
 * initialize. initialize starts modules at once, then queues a task that restores the saved
 * session, runs a one-time access key reset, stores the game id locally and loads the primary app
 * config. The loaded or backup config is kept and passed to the caller's listener after modules
 * are told init finished. Game id changes are broadcast to value observers and the module manager,
 * and a nested type stores device identifiers and picks one as a device id.
 */
package com.syvitia.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGSDKConstant.IGGFamily;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.ComplianceReviewConfiguration;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGSDKFundamental {

    private static final String TAG = "IGGSDK";
    /**
     * These are the storage file and lookup key for the one-time flag read by processOldData. The
     * key is only a name within that file.
     */
    private static final String UPDATE_DEVICE_ID_FLAG_FILENAME = "update_device_id.tmp";
    private static final String UPDATE_DEVICE_ID_FLAG_KEY = "20180511";

    /**
     * setApplication overwrites this with the package name, so a setAppId call made before it is
     * lost.
     */
    private String appId; // package name
    private String gameId;

    @Deprecated
    private String GCMSenderId;

    private String secretKey;
    private String paymentKey;
    private String enhancedSecretKey;

    private Application application;

    /**
     * Observers notified by onValueChanged. Duplicates are allowed, and an observer added twice is
     * called twice. removeValueObservor drops only the first match, as ArrayList.remove(Object)
     * does.
     */
    private List<IGGSDKObservior> iggSdkObserversList = new ArrayList<IGGSDKObservior>();

    private boolean switchHttps;

    private IGGIDC dataCenter;

    private IGGIDC regionalCenter;

    private boolean chinaMainland;

    private boolean useExternalStorage;

    private IGGGameDelegate gameDelegate;

    private IGGDeviceIdInfo deviceRegisterId;

    private boolean UMSTransportSecurityEnabled = false;

    private IGGFamily family;

    private IGGPrimaryAppConfig appConfig;

    private IGGVersion version;

    /**
     * Defaults to "server_config" until initialize or setPrimaryServerConfig replaces it.
     * getAppConfig passes it to the config service.
     */
    private String primaryServerConfig = "server_config";

    /**
     * A null value means no compliance review, which is all that inComplianceReview checks.
     */
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;

    public class Notification {

       public final static String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";

        public final static String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";

        public final static String SESSION_HAS_BEEN_EXPIRED = "session_has_been_expired";
        public final static String SERVICE_SESSION_HAS_BEEN_EXPIRED = "service_session_has_been_expired";
        public final static String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";

        public final static String FIRST_START_UP = "FIRST_START_UP";
        public final static String FIRST_LOGIN = "FIRST_LOGIN";

        public final static String UPLOAD_VIP_LOG = "upload_vip_log";
    }

    private static IGGSDKFundamental instance = null;

    /**
     * The method is synchronized, so concurrent first calls still create a single instance. The
     * private constructor leaves this as the only way to get one.
     */
    synchronized public static IGGSDKFundamental sharedInstance() {
        if (instance == null) {
            instance = new IGGSDKFundamental();
        }

        return instance;
    }

    private IGGSDKFundamental() {

    }

    /**
     * setApplication must run first, because application goes to ModulesManager here and to
     * LocalStorage in the task. setGameId should also come first, since processModuelsWork stores
     * the current gameId. The listener is called without a null check.
     */
    public void initialize(String primaryServerConfig,final IGGSDKInitFinishedListener listener) {
        this.primaryServerConfig = primaryServerConfig;

        // Module onCreate runs synchronously, before the task is queued, so modules exist before
        // any task work reaches them.
        ModulesManager.sharedInstance().onCreate(application);

        LogUtils.d(TAG, "initialize:" + primaryServerConfig);
        LogUtils.d(TAG, "initialize sync part end.");

        IGGSDKTask task = new IGGSDKTask();

        IGGSDKTask.IGGSDKTaskRunnable<Object> runnable = new IGGSDKTask.IGGSDKTaskRunnable<Object>() {
            @Override
            public Object run() throws Exception {
                LogUtils.d(TAG, "initialize async part start.");

                // An exception in any of these three steps skips the remaining ones and is only
                // logged. The config is still loaded afterwards.
                try {
                    // processOldData changes IGGSession.currentSession, so the saved session is
                    // restored before it runs.
                    IGGSession.restoreAsCurrent();

                    processOldData();

                    processModuelsWork();
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }

                // Wraps the caller's listener so that modules get onInitSDKFinish before the
                // caller sees either result.
                getAppConfig(new IGGSDKInitFinishedListener() {
                    @Override
                    public void onInitialized(IGGPrimaryAppConfig appConfig, @NonNull IGGEasternStandardTime time) {
                        onInitSDKFinish();
                        listener.onInitialized(appConfig, time);
                    }

                    @Override
                    public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime time) {
                        onInitSDKFinish();
                        listener.onFailback(appConfigBackup, time);
                    }
                });

                return null;
            }
        };

        IGGSDKTask.IGGSDKTaskResultListener<Object> taskResultListener = new IGGSDKTask.IGGSDKTaskResultListener<Object>() {
            @Override
            public void onResult(IGGException error, Object result) {
                // Runs for every task result and only logs the error. The init listener is not
                // called from here; a failure before getAppConfig is caught inside the task.
                LogUtils.e(TAG, error);
            }
        };

        task.excuteForTimeConsuming(runnable, taskResultListener);

    }

    private void onInitSDKFinish() {
        LogUtils.d(TAG, "onInitSDKFinish");
        ModulesManager.sharedInstance().onInitSDKFinish();
    }

    /**
     * Copies gameId into the local store under "gameId", then lets modules do their asynchronous
     * work.
     */
    private void processModuelsWork() {

        LocalStorage storage = new LocalStorage(application, "getui_push_message");
        storage.writeString("gameId", gameId);

        ModulesManager.sharedInstance().processAsync();
    }

    /**
     * The flag defaults to true, so the first run on a device writes false and clears the session
     * access key, and later runs skip the block. The flag is written before the key is cleared, so
     * a failure while clearing is not retried.
     */
    private void processOldData() {
        LocalStorage storage = new LocalStorage(application, UPDATE_DEVICE_ID_FLAG_FILENAME);
        boolean updateDeviceIdFlag = storage.readBoolean(UPDATE_DEVICE_ID_FLAG_KEY, true);
        if (updateDeviceIdFlag) {
            storage.writeBoolean(UPDATE_DEVICE_ID_FLAG_KEY, false);

            IGGSession.currentSession.setAccesskey("");
        }
    }

    /**
     * On success, the loaded config is stored and forwarded. On failure with a backup, the
     * backup's appConf replaces the stored config and the backup is forwarded. On failure with no
     * backup, the stored config is left unchanged and null is forwarded.
     */
    private void getAppConfig(final IGGSDKInitFinishedListener listener) {

        LogUtils.d(TAG, "getAppConfig");
        IGGAppConfigService appConfigService = new IGGAppConfigService();
        appConfigService.loadPrimaryConfig(primaryServerConfig, new IGGAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(IGGPrimaryAppConfig appConfig, IGGEasternStandardTime eastTime) {

                LogUtils.d(TAG, "onAppConfigLoadFinished");
                IGGSDKFundamental.this.appConfig = appConfig;
                listener.onInitialized(appConfig, eastTime);
            }

            @Override
            public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime eastTime, IGGException error) {

                // The error is dereferenced here unconditionally.
                LogUtils.e(TAG, "onAppConfigLoadFailed:" + error.getCode() + "," + error.getBaseErrorCode());
                if (appConfigBackup != null) {
                    IGGSDKFundamental.this.appConfig = appConfigBackup.appConf;
                    listener.onFailback(appConfigBackup, eastTime);
                } else {
                    listener.onFailback(null, eastTime);
                }

            }
        });
    }

    public interface IGGSDKInitFinishedListener {
        void onInitialized(IGGPrimaryAppConfig appConfig, @NonNull IGGEasternStandardTime eastTime);
        void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime eastTime);
    }

    /**
     * Builds a new IGGVersion from the SDK version on each call and caches it in the field before
     * returning it.
     */
    public IGGVersion getVersion() {
        version = new IGGVersion(VersionUtil.getIGGSDKVersion());
        return version;
    }

    public void setPrimaryServerConfig(String primaryServerConfig) {
        this.primaryServerConfig = primaryServerConfig;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getGameId() {
        return this.gameId;
    }

    /**
     * The module manager gets both the old and new ids, but only once an application is set.
     * Observers are notified under the key "gameId" in every case. The old id is null on the first
     * call.
     */
    public void setGameId(String gameId) {

        String oldGameId = this.gameId;
        this.gameId = gameId;

        if(this.application != null) {
            ModulesManager.sharedInstance().onGameIdChange(oldGameId, this.gameId);
        }

        onValueChanged("gameId", gameId);
    }

    public boolean inComplianceReview() {
        return (this.complianceReviewConfiguration != null);
    }

    public void setComplianceReviewConfiguration(ComplianceReviewConfiguration configuration) {
        this.complianceReviewConfiguration = configuration;
    }

    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return this.complianceReviewConfiguration;
    }

    /**
     * Calls observers in the order they were added, using the list as it is at each step.
     */
    private void onValueChanged(String key, String value) {
        for (int index = 0; index < iggSdkObserversList.size(); ++index) {
            iggSdkObserversList.get(index).SDKValueChanged(key, value);
        }
    }

    public void addValueObservor(IGGSDKObservior observor) {
        iggSdkObserversList.add(observor);
    }

    public void removeValueObservor(IGGSDKObservior observor) {
        iggSdkObserversList.remove(observor);
    }

    public IGGDeviceIdInfo getDeviceRegisterId() {
        return deviceRegisterId;
    }

    public void setDeviceRegisterId(IGGDeviceIdInfo deviceRegisterId) {
        this.deviceRegisterId = deviceRegisterId;
    }

    /**
     * Holds the identifiers that can serve as a device id, and round-trips them through JSON for
     * storage.
     */
    public static class IGGDeviceIdInfo {
        public boolean isEmulator = false;
        public String uuid;
        public String gaid;

        /**
         * On an emulator, uuid is used even when gaid is present. Otherwise gaid wins if
         * non-empty, else uuid, which may itself be null. For example, gaid "" and uuid null give
         * null here.
         */
        public String toGuestDeviceId() {
            String deviceId = "";
            if (isEmulator) {
                deviceId = uuid;
            } else {
                if (!TextUtils.isEmpty(gaid)) {
                    deviceId = gaid;
                } else {
                    deviceId = uuid;
                }
            }

            return deviceId;
        }

        /**
         * This follows the same order as toGuestDeviceId, but returns "" rather than null when
         * neither id is usable off an emulator. For example, gaid "" and uuid null give "" here.
         * On an emulator, uuid is returned as is.
         */
        public String toGooglePlusDeviceId() {
            String deviceId = "";
            if (isEmulator) {
                deviceId = uuid;
            } else if (!TextUtils.isEmpty(gaid)) {
                deviceId = gaid;
            } else if (!TextUtils.isEmpty(uuid)){
                deviceId = uuid;
            }

            return deviceId;
        }

        /**
         * is_emulator is always written, while uuid and gaid are written only when non-empty. An
         * empty id is therefore dropped and comes back as null after fromJson.
         */
        public String toJson() {
            JSONObject object = new JSONObject();

            try {
                object.put("is_emulator", isEmulator);
            } catch (JSONException ea) {
                LogUtils.e(TAG, "", ea);
            }

            if (!TextUtils.isEmpty(uuid)) {
                try {
                    object.put("uuid", uuid);
                } catch (JSONException ea) {
                    LogUtils.e(TAG, "", ea);
                }
            }

            if (!TextUtils.isEmpty(gaid)) {
                try {
                    object.put("gaid", gaid);
                } catch (JSONException ea) {
                    LogUtils.e(TAG, "", ea);
                }
            }

            return object.toString();
        }

        /**
         * Keys that are missing leave the defaults (false, null, null). Malformed JSON is logged
         * rather than thrown, and an object is always returned. Fields read before a failing key
         * keep their parsed values.
         */
        static public IGGDeviceIdInfo fromJson(String string) {
            IGGDeviceIdInfo iggDeviceIdInfo = new IGGDeviceIdInfo();

            try {
                JSONObject object = new JSONObject(string);
                if (object.has("is_emulator")) {
                    iggDeviceIdInfo.isEmulator = object.getBoolean("is_emulator");
                }
                if (object.has("uuid")) {
                    iggDeviceIdInfo.uuid = object.getString("uuid");
                }
                if (object.has("gaid")) {
                    iggDeviceIdInfo.gaid = object.getString("gaid");
                }
            } catch (JSONException ea) {
                LogUtils.e(TAG, "", ea);
            }

            return iggDeviceIdInfo;

        }
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    /**
     * The enhanced key takes this key only while it is still null. For example, setSecretKey("a")
     * then setSecretKey("b") leaves secretKey "b" but enhancedSecretKey "a". Calling
     * setEnhancedSecretKey afterwards overrides it.
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        if (this.getEnhancedSecretKey() == null) {
            this.setEnhancedSecretKey(secretKey);
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The application must be non-null, since its package name is read at once to replace appId.
     */
    public void setApplication(Application application) {
        this.application = application;
        this.appId = this.application.getPackageName();
    }

    public void setPushMessageCustomHandle(Context context, boolean isOpen) {
        IGGNotificationMessageCenter.sharedInstance().getConfig().setCustomHandle(context, isOpen);
    }

    @Deprecated
    public String getGCMSenderId() {
        return GCMSenderId;
    }

    @Deprecated
    public void setGCMSenderId(String GCMSenderId) {
        this.GCMSenderId = GCMSenderId;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    public IGGIDC getDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
    }

    public IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public void setRegionalCenter(IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    /**
     * An unset family reads as IGG, so callers never receive null.
     */
    public IGGFamily getFamily() {
        if (this.family == null) {
            return IGGFamily.IGG;
        }
        return family;
    }

    public void setFamily(IGGFamily family) {
        this.family = family;
    }

    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    public void setEnhancedSecretKey(String enhancedSecretKey) {
        this.enhancedSecretKey = enhancedSecretKey;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public boolean isUseExternalStorage() {
        return useExternalStorage;
    }

    public void setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public boolean isUMSTransportSecurityEnabled() {
        return UMSTransportSecurityEnabled;
    }

    public void setUMSTransportSecurityEnabled(boolean UMSTransportSecurityEnabled) {
        this.UMSTransportSecurityEnabled = UMSTransportSecurityEnabled;
    }

}
