/*
 * Holds the logging profile and reacts to the primary app config. onCreate starts LogUtils and
 * subscribes to "primary_app_config_notification". Each matching notification replaces the stored
 * Profiling with one parsed from the config's metadata JSON. When the new profile's flow log is
 * open and lists at least one vip, the module posts "upload_vip_log" with that list, which LogStub
 * listens for. Until the first config arrives, getProfiling returns the default empty profile
 * built in the constructor.
 */
package com.syvitia.sdk.utils.modules.log;

import android.content.Context;

import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.sdk.utils.modules.log.bean.FlowLog;
import com.syvitia.sdk.utils.modules.log.bean.Profiling;
import com.syvitia.sdk.utils.modules.log.bean.RemoteApi;
import com.syvitia.util.LogUtils;

public class LogModule implements Module {

    public static final String TAG = "LogModule";
    /**
     * Created on the first getInstance call and returned on later calls.
     */
    private static LogModule sIntance;


    private IGGNotificationCenter.Observer observer = new IGGNotificationCenter.Observer() {
        @Override
        public void onNotification(IGGNotification notification) {
            // A notification without an IGGPrimaryAppConfig object is ignored, and the current
            // profile stays in place.
            if (notification != null && notification.getObject() != null && notification.getObject() instanceof IGGPrimaryAppConfig) {
                LogUtils.d(TAG, "rec Primary AppConfig notify.");
                String json = ((IGGPrimaryAppConfig) notification.getObject()).getMetaData();
                profiling = Profiling.parseFromJson(json);

                // 启动日志上报
                if (profiling.getFlowLog().isOpen() && profiling.getFlowLog().getVips() != null && profiling.getFlowLog().getVips().size() != 0) {
                    // A closed flow log or a null or empty vip list posts nothing, so no log
                    // upload is attempted.
                    IGGNotification iggNotification = new IGGNotification("upload_vip_log", profiling.getFlowLog().getVips());
                    IGGNotificationCenter.sharedInstance().postNotification(iggNotification);
                } else {
                    LogUtils.d(TAG, "should not notify vip log");
                }
            }
        }
    };

    private Profiling profiling;

    public static LogModule getInstance() {
        if (sIntance == null) {
            sIntance = new LogModule();
        }
        return sIntance;
    }

    private LogModule() {
        // Starts with empty FlowLog and RemoteApi objects so both getters return something before
        // any config is received.
        profiling = new Profiling();

        FlowLog flowLog = new FlowLog();
        RemoteApi remoteApi = new RemoteApi();
        profiling.setFlowLog(flowLog);
        profiling.setRemoteApi(remoteApi);
    }

    @Override
    public void processAsync() {

    }

    @Override
    public void onInitSDKFinish() {
    }

    @Override
    public void onIGGIdChange(String oldIGGId, String IGGId) {
    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {
    }

    @Override
    public void onCreate(Context context) {
        LogUtils.init(context);
        IGGNotificationCenter.sharedInstance().addObserver("primary_app_config_notification", observer);
    }

    @Override
    public void onDestroy() {
        IGGNotificationCenter.sharedInstance().removeObserver("primary_app_config_notification", observer);
    }

    public synchronized Profiling getProfiling() {
        return profiling;
    }
}
