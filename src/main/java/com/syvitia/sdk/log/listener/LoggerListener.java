/*
 * Receives the IGGException a logger request finishes with.
 */
package com.syvitia.sdk.log.listener;

import com.syvitia.sdk.error.IGGException;

public interface LoggerListener {
    void onFinished(IGGException exception);
}
