package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.response.HTTPResponse;

/**
 * One prepared request: run it on the caller's thread (execute) or in the background (enqueue).
 */
public interface HTTPCall {
    /**
     * Whether a running request can be interrupted is left to the caller through
     * mayInterruptIfRunning.
     */
    boolean cancel(boolean mayInterruptIfRunning);

    /**
     * Sends in the background; the outcome goes to callback, not to the caller.
     */
    void enqueue(HTTPCallback callback);

    HTTPResponse execute() throws HTTPException;
}
