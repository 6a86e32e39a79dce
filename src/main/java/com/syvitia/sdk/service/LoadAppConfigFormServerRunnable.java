/*
 * Fetches the app config once with its own watchdog. start stores the listener, schedules this
 * object on a timer for DELAY_TIME and sends one no-retry GET, so whichever finishes first, the
 * response or the timer, decides the result. The timer path stops the call and reports a timeout.
 * The response path cancels the timer, checks headers and body, builds IGGAppConfData and reports
 * success or failure, then stops. isCancel keeps a response that arrives after the timeout from
 * reaching the listener a second time, and start must run before either path because both use the
 * stored listener.
 */
package com.syvitia.sdk.service;

import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 请求App config任务
 * Task which be used to request a App config data.
 */
public class LoadAppConfigFormServerRunnable implements IService.HeadersRequestListener, Runnable {

    private static String TAG = LoadAppConfigFormServerRunnable.class.getSimpleName();

    private static final int SO_TIME_OUT = 5000;
    /**
     * Watchdog delay before run reports a timeout; it is equal to SO_TIME_OUT, so both are 5 s.
     */
    private static final int DELAY_TIME = 5000;
    /**
     * Code text of the exception sent when the watchdog fires.
     */
    private static final String TIME_OUT_ERROR = "-1";

    private IService service;
    private String serviceLink;
    private HTTPCall httpCall;
    /**
     * Set by stop and never cleared, so each instance serves one fetch.
     */
    private boolean isCancel;

    private AppConfigLoadFromServerListener listener;

    private TimerModule timerTask;


    /**
     * Timeout callback: cancels the request and reports the failure.
     */
    @Override
    public void run() {
        // Stopping first sets isCancel, so a response that comes in afterwards is logged and
        // ignored.
        stop();
        LogUtils.i(TAG, "Time out, cancel task.");
        listener.onAppConfigLoadFail(IGGException.exception(TIME_OUT_ERROR));
        timerTask.cancelTask();
    }

    public LoadAppConfigFormServerRunnable(IService httpClient, String serviceLink) {
        this.service = httpClient;
        this.serviceLink = serviceLink;
        timerTask = Factory.timerFactory().createTimerModule();
    }

    /**
     * 外部接口,启动任务.
     */
    /**
     * Provide a interface for external. Task will start.
     */
    void start(@NotNull AppConfigLoadFromServerListener listener) {
        this.listener = listener;
        // The timer is scheduled before the request is sent, so a call that stalls at once is
        // still covered.
        timerTask.schedule(this, DELAY_TIME);
        httpCall = service.getRequestWithourRetry(serviceLink, null,
                SO_TIME_OUT, new IGGDefaultRequestHeaders(), this);
    }

    /**
     * 外部接口,关闭任务.
     */
    /**
     * Provide a interface for external. Task will cancel.
     */
    synchronized void stop() {
        // Can be called more than once: after the first call httpCall is null, and only the flag
        // is set again.
        isCancel = true;
        if (httpCall != null) {
            try {
                httpCall.cancel(true);
            } catch (Exception e) {
                LogUtils.e(TAG, "httpCall cancel error!", e);
            }
            httpCall = null;
        }
    }

    @Override
    public void onHeadersRequestFinished(IGGException exception, Map<String, List<String>> headers, String responseBody) {
        // Cancelling the timer first keeps run from firing once a response is in.
        timerTask.cancelTask();
        if (!isCancel) {
            LogUtils.i(TAG, "ex:" + exception.toString());
            if (headers != null) {
                LogUtils.i(TAG, "headers:" + headers.toString());
            }
            LogUtils.i(TAG, "response:" + responseBody);
            if (exception.isOccurred()) {
                listener.onAppConfigLoadFail(exception);
            }
            else if (isResponseCorrectly(headers, responseBody)) {
                IGGAppConfData appConfiguration = IGGAppConfData.create(headers, responseBody);
                if (appConfiguration != null) {
                    listener.onAppConfigLoadSuccess(appConfiguration);
                } else {
                    LogUtils.e(TAG, "appconf 数据格式异常");
                    // 100202 is sent when IGGAppConfData.create returns null for headers that
                    // passed the check.
                    listener.onAppConfigLoadFail(IGGException.exception("100202"));
                }
            } else {
                LogUtils.e(TAG, "appconf header 数据格式异常");
                // 100201 is sent when isResponseCorrectly rejects the headers or the body.
                IGGException ex = IGGException.exception("100201");
                listener.onAppConfigLoadFail(ex);
            }
        } else {
            LogUtils.i("AppConf", "response,but task is canceled.");
        }
        stop();
    }

    /**
     * response是否分离正确。
     */
    private boolean isResponseCorrectly(Map<String, List<String>> headers, String body) {
        // Passes only when headers exist, the body is non-empty and an X-IGG header is present;
        // the header's value is not examined.
        if (headers == null) {
            return false;
        }
        if (TextUtils.isEmpty(body)) {
            return false;
        }

        List<String> iggList = headers.get("X-IGG");
        if (iggList == null) {
            return false;
        }

        return true;
    }

    public interface AppConfigLoadFromServerListener {
        void onAppConfigLoadSuccess(IGGAppConfData appConfigurationData);
        void onAppConfigLoadFail(IGGException exception);
    }

    public interface TimerModule {
        void schedule(Runnable runnable, int time);
        void cancelTask();
    }
}
