/*
 * Loads an app configuration for an app key by trying three remote addresses in turn, then falling
 * back to locally stored data. load lets one request through at a time using the isLoading flag
 * and records it in the config field, which the static, dynamic and SND steps then read; each
 * failure starts the next step, and a success at any step ends the chain. A success sets the
 * request type on the data, posts a notification, saves the data to storage and calls back. After
 * the last remote failure, any stored copy is handed back as a backup together with the error. The
 * two public entry points differ only in the type they request and the bean they build.
 */
package com.syvitia.sdk.service;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppConfigBackup;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.common.config.AppConfigStorage;
import com.syvitia.sdk.utils.common.config.bean.AppConfigBackup;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.IGGBusinessFlowLogger;
import com.syvitia.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class IGGAppConfigService {
    private static String TAG = "IGGAppConfigService";

    /**
     * Set by load and cleared only in onAppConfigLoadFinished or onAppConfigLoadFromLocal, so it
     * stays set until the chain ends in one of them.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    private IService service;
    /**
     * The single request in progress; replaced by each accepted load and read by every later step
     * of the chain.
     */
    private LoadRequest config;

    private LoadAppConfigFormServerRunnable taskByStaticAddress;
    private LoadAppConfigFormServerRunnable taskByDynamicAddress;
    private LoadAppConfigFormServerRunnable taskBySNDAddress;

    private AppConfigStorage storage;

    public IGGAppConfigService(){
        this.storage = new AppConfigStorage();
        this.service = Factory.serviceFactory().createService();
    }
    /***
     * 加载动作监听器
     */
    public interface AppConfigListener {

        /***
         * 加载动作成功完成时调用。当IGGAppConfig为null时表示没有获取到数据
         *
         * @param appConfig
         * @param time 服务器时间，获取不到时返回的是本地时间
         */
        void onAppConfigLoadFinished(IGGAppConfig appConfig, @NonNull IGGEasternStandardTime time);

        /***
         * 加载动作失败完成时调用
         *
         * @param appConfigBackup 如果没有备份数据，则为null
         * @param time 服务器时间，获取不到时返回的是本地时间
         * @param exception
         */
        void onAppConfigLoadFailed(IGGAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime time, @NonNull IGGException exception);

    }
    public interface PrimaryAppConfigListener {

        /***
         * 加载动作成功完成时调用。当IGGPrimaryAppConfig为null时表示没有获取到数据
         *
         * @param primaryAppConfig
         * @param time 服务器时间，获取不到时返回的是本地时间
         */
        void onAppConfigLoadFinished(IGGPrimaryAppConfig primaryAppConfig,  @NonNull IGGEasternStandardTime time);

        /***
         * 加载动作失败完成时调用
         *
         * @param appConfigBackup 如果没有备份数据，则为null
         * @param time 服务器时间，获取不到时返回的是本地时间
         * @param exception
         */
        void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime time, @NonNull IGGException exception);

    }

    /**
     * Bridge between the loader and the public listeners: success hands over the raw
     * IGGAppConfData, failure a generic backup that each entry point converts to its own backup
     * bean.
     */
    private interface ConfigLoadCallback<T>{
        void onAppConfigLoadFinished(IGGAppConfData data);
        void onAppConfigLoadFailed2(AppConfigBackup<T> appConfigBackup, @NonNull IGGEasternStandardTime time, @NonNull IGGException exception);
    }

    private class LoadRequest{
        String appKey;
        IGGSDKConstant.IGGAppConfigContentFormat contentFormat;
        /**
         * Raw type, so one request can carry either callback variant.
         */
        ConfigLoadCallback callback;
        int type = IGGAppConfData.TYPE_NORMAL;
    }

    public void loadConfig(String appKey, final AppConfigListener listener){
        load(appKey, IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, IGGAppConfData.TYPE_NORMAL, new ConfigLoadCallback<IGGAppConfig>() {
            @Override
            public void onAppConfigLoadFinished(IGGAppConfData data) {
                // The time passed on is the server time parsed from the response header.
                listener.onAppConfigLoadFinished(data.createAppConfig(),data.getTime());
            }

            @Override
            public void onAppConfigLoadFailed2(AppConfigBackup<IGGAppConfig> data, @NonNull IGGEasternStandardTime time, @NonNull IGGException exception) {
                // A null backup means storage returned nothing for this key and type.
                if(data != null){
                    IGGAppConfigBackup configBackup = new IGGAppConfigBackup();
                    configBackup.appConf = data.appConf;
                    configBackup.backupsTimeStamp = data.backupsTimeStamp;
                    listener.onAppConfigLoadFailed(configBackup, time, exception);
                }else{
                    listener.onAppConfigLoadFailed(null, time, exception);
                }
            }
        });
    }

    public void loadPrimaryConfig(String appKey, final PrimaryAppConfigListener listener){
        load(appKey, IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, IGGAppConfData.TYPE_PRIMARY, new ConfigLoadCallback<IGGPrimaryAppConfig>() {
            @Override
            public void onAppConfigLoadFinished(IGGAppConfData data) {
                listener.onAppConfigLoadFinished(data.createPrimaryAppConfig(),data.getTime());
            }

            @Override
            public void onAppConfigLoadFailed2(AppConfigBackup<IGGPrimaryAppConfig> data, @NonNull IGGEasternStandardTime time, @NonNull IGGException exception) {
                if(data != null){
                    IGGPrimaryAppConfigBackup configBackup = new IGGPrimaryAppConfigBackup();
                    configBackup.appConf = data.appConf;
                    configBackup.backupsTimeStamp = data.backupsTimeStamp;
                    listener.onAppConfigLoadFailed(configBackup, time, exception);
                }else{
                    listener.onAppConfigLoadFailed(null, time, exception);
                }
            }
        });
    }

    private void load(String appKey, IGGSDKConstant.IGGAppConfigContentFormat contentFormat, int type, ConfigLoadCallback callback){
        // compareAndSet lets only the first caller through; a call made while a load is running is
        // dropped with a warning and its listener is never called.
        if (isLoading.compareAndSet(false, true)) {
            LogUtils.logFlow("AppConf","load:" +appKey);

            this.config = new LoadRequest();
            this.config.callback = callback;
            this.config.appKey = appKey;
            this.config.contentFormat = contentFormat;
            this.config.type = type;

            // The address order is fixed: static, then dynamic, then SND, then local storage.
            loadFromStaticAddress();
        } else {
            LogUtils.w(TAG, "A load on the unfinished, later again.");
        }
    }

    private void loadFromStaticAddress(){
        LogUtils.logFlow("AppConf","load StaticAddress");
        taskByStaticAddress = new LoadAppConfigFormServerRunnable(service, IGGURLHelper.getAppConfigURL(config.appKey, config.contentFormat, IGGSDKConstant.CDNType.STATIC_ADDRESS));
        taskByStaticAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener(){

            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData appConfData) {
                LogUtils.logFlow("AppConf","load StaticAddress succcess.");
                onAppConfigLoadFinished(appConfData);
            }

            @Override
            public void onAppConfigLoadFail(IGGException e) {
                LogUtils.logFlow("AppConf","load StaticAddress Falid:" + e.toString());
                loadFromDynamicAddress();
            }
        });
    }

    private void loadFromDynamicAddress(){
        LogUtils.logFlow("AppConf","load DynamicAddress");
        taskByDynamicAddress = new LoadAppConfigFormServerRunnable(service, IGGURLHelper.getAppConfigURL(config.appKey, config.contentFormat,IGGSDKConstant.CDNType.DYNAMIC_ADDRESS));
        taskByDynamicAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener(){

            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData appConfData) {
                LogUtils.logFlow("AppConf","load DynamicAddress succcess.");
                onAppConfigLoadFinished(appConfData);
            }

            @Override
            public void onAppConfigLoadFail(IGGException e) {
                LogUtils.logFlow("AppConf","load DynamicAddress Falid:" + e.toString());
                loadFromSNDAddress();
            }
        });
    }

    private void loadFromSNDAddress() {
        LogUtils.logFlow("AppConf","load SNDAddress");
        // This step builds its URL without a CDN type argument.
        taskBySNDAddress = new LoadAppConfigFormServerRunnable(service, IGGURLHelper.getAppConfigURL(config.appKey, config.contentFormat));
        taskBySNDAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {

            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData appConfData) {
                LogUtils.logFlow("AppConf","load SNDAddress succcess.");
                onAppConfigLoadFinished(appConfData);
            }

            @Override
            public void onAppConfigLoadFail(final IGGException e) {
                LogUtils.logFlow("AppConf","load DynamicAddress Falid:" + e.toString());

                // The lookup passes the request type as well as the app key.
                final IGGAppConfData localConfig = storage.getLocalConfig(config.appKey, config.type);
                if(localConfig == null){
                    LogUtils.logFlow("AppConf","load localAppconf Falid.");
                }else{
                    LogUtils.logFlow("AppConf","load localAppconf success.");
                }

                // The fallback result is delivered on the main thread through a Handler; only this
                // branch posts explicitly, while the remote success path calls back on the thread
                // that invokes the listener.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAppConfigLoadFromLocal(config.callback, localConfig ,e);
                    }
                });
            }
        });
    }

    /**
     * The type is set first because postAppConfig chooses the notification from
     * isPrimaryAppConfig, and the copy handed to saveLocalConfig then already carries it.
     */
    protected void onAppConfigLoadFinished(IGGAppConfData appConfData) {
        if (config.callback != null && appConfData != null) {
            appConfData.setConfigType(config.type);

            logAppConfigLoadSuccess();
            postAppConfig(appConfData);
            storage.saveLocalConfig(config.appKey, appConfData);
            config.callback.onAppConfigLoadFinished(appConfData);
        }
        // The flag is cleared even when the callback or data is null, so a null result ends the
        // load without any listener call.
        isLoading.set(false);
    }

    /**
     * Clears the flag before calling back, so a listener may start a new load from inside the
     * callback.
     */
    protected void onAppConfigLoadFromLocal(ConfigLoadCallback callback, IGGAppConfData appConfData, IGGException e) {
        LogUtils.e(TAG , "onAppConfigLoadFromLocal:" + e.getCode() +","+ e.getBaseErrorCode());
        // all remote sources failed; allow a later load to run again
        isLoading.set(false);
        if (callback == null)
            return;
        if (appConfData != null) {
            logAppConfigLoadSuccess();
            postAppConfig(appConfData);
            final IGGEasternStandardTime easternTime = new IGGEasternStandardTime();
            // No server time is available here, so the local clock is used, converted to seconds:
            // 5000 ms gives 5.
            easternTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);

            // The backup bean is chosen from the stored data's configType, which
            // onAppConfigLoadFinished set before the data was saved.
            if(appConfData.isPrimaryAppConfig()){
                AppConfigBackup<IGGPrimaryAppConfig> appConfigBackup = new AppConfigBackup<>();
                appConfigBackup.appConf = appConfData.createPrimaryAppConfig();
                // The backup timestamp is when the stored copy was originally fetched, not the
                // current time.
                appConfigBackup.backupsTimeStamp = appConfData.getLocalTimestamp();
                callback.onAppConfigLoadFailed2(appConfigBackup, easternTime, e);
            }else{
                AppConfigBackup<IGGAppConfig> appConfigBackup = new AppConfigBackup<>();
                appConfigBackup.appConf = appConfData.createAppConfig();
                appConfigBackup.backupsTimeStamp = appConfData.getLocalTimestamp();
                callback.onAppConfigLoadFailed2(appConfigBackup, easternTime, e);
            }

        } else {
            // Without stored data the listener still gets the error, with a null backup and local
            // time.
            logAppConfigLoadFail();
            final IGGEasternStandardTime easternTime = new IGGEasternStandardTime();
            easternTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
            callback.onAppConfigLoadFailed2(null, easternTime, e);
        }
    }

    private void logAppConfigLoadSuccess() {
        IGGBusinessFlowLogger.logi("AppConfig", "AppConfig Load Success");
    }

    private void logAppConfigLoadFail() {
        IGGBusinessFlowLogger.logw("AppConfig", "AppConfig Load Fail");
    }

    private void postAppConfig(IGGAppConfData appConfData){
        LogUtils.i(TAG,"postAppConfigNotification:" + appConfData.toJson());
        IGGNotification notification;
        // Normal and primary configs go out under different notification names; an exception from
        // posting is logged and does not stop the load.
        if(!appConfData.isPrimaryAppConfig()){
            notification = new IGGNotification("app_config_notification", appConfData.createAppConfig());
        }else{
            notification = new IGGNotification("primary_app_config_notification", appConfData.createPrimaryAppConfig());
        }
        try{
            IGGNotificationCenter.sharedInstance().postNotification(notification);
        }catch (Exception e){
            LogUtils.e(TAG, "Notify appconfig exception." ,e );
        }
    }
}
