/*
 * Reports HTTP traffic as SDK API-failure events. A response is reported only when the log
 * module's profiling has a remote API that is open and accepts the response code through
 * isValidResponseCode. An exception is reported on every call. Both paths build an SDKEvent and
 * hand it to sdkAPIFailedEvent, and the class keeps no state between calls.
 */
package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.utils.common.eventcollection.SDKEvent;
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper;
import com.syvitia.sdk.utils.modules.log.LogModule;

public class EventCollectionLogInterceptor implements HTTPInterceptor {

    public static final String TAG = "EventCollectionLogInterceptor";

    @Override
    public void interceptRequest(HTTPRequest request) {

    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        // Each getter in the chain is checked for null before the next call is made on it. The
        // final test decides which codes count, so any code that isValidResponseCode rejects
        // produces no event.
        if (response != null &&
                LogModule.getInstance().getProfiling() != null &&
                LogModule.getInstance().getProfiling().getRemoteApi() != null &&
                LogModule.getInstance().getProfiling().getRemoteApi().isOpen() &&
                LogModule.getInstance().getProfiling().getRemoteApi().isValidResponseCode(response.getCode())) {
            SDKEvent event = new SDKEvent();
            event.setHTTPCode(response.getCode());
            event.setURL(request.getUrl());
            // The message is the headers' toString, then a newline and the body text. Either part
            // is skipped when it is null.
            StringBuilder logSB = new StringBuilder();
            if (response.getHeaders() != null) {
                logSB.append(response.getHeaders().toString());
            }
            if (response.getBody() != null) {
                logSB.append("\n");
                logSB.append(response.getBody().getString());
            }
            event.setMsg(logSB.toString());
            // The message is empty when the headers are null, or their text is empty, and the body
            // is null. A fixed text is used in that case, so the event never carries an empty
            // message.
            if (TextUtils.isEmpty(event.getMsg())) {
                event.setMsg("response body and header is null.");
            }
            SDKEventHelper.Companion.sdkAPIFailedEvent(event);
        }
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException exception) {
        // Picks the most specific throwable available. With a wrapped throwable that has a cause,
        // the cause is used. With a wrapped throwable and no cause, the wrapped one is used. With
        // neither, the HTTPException itself is used.
        Throwable throwable = exception;
        if (exception.getThrowable() != null) {
            throwable = exception.getThrowable();
        }
        if (exception.getThrowable() != null && exception.getThrowable().getCause() != null) {
            throwable = exception.getThrowable().getCause();
        }
        SDKEvent event = new SDKEvent();
        event.setException(throwable);
        // The URL is set only when present, so a request with no URL still produces an event.
        if (request.getUrl() != null) {
            event.setURL(request.getUrl());
        }
        // The message is the full stack trace of the chosen throwable, including its cause chain.
        event.setMsg(Log.getStackTraceString(throwable));
        SDKEventHelper.Companion.sdkAPIFailedEvent(event);
    }
}
