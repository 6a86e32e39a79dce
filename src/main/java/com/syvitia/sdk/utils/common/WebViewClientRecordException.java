/*
 * Extends WebViewClient to log each load failure and each HTTP error status a WebView reports,
 * along with the request's URL. Handling of both is still left to the default behaviour through
 * super.
 */
package com.syvitia.sdk.utils.common;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.util.LogUtils;

/**
 * A WebViewClient that records the load errors of the SDK's web panels in the log.
 */
public class WebViewClientRecordException extends WebViewClient {
    private static final String TAG = "WebViewClient";

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The superclass runs first, so the logging adds to the WebView's handling of the error
        // without changing it.
        super.onReceivedError(view, request, error);
        LogUtils.e(TAG, "load error " + error.getErrorCode() + " " + error.getDescription() + ": " + request.getUrl());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        LogUtils.e(TAG, "http error " + errorResponse.getStatusCode() + ": " + request.getUrl());
    }
}
