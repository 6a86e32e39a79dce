package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

/**
 * Callback of one friends request. Each operation names its own error codes; FriendsService
 * reports a transport failure through onConnectionError and every other failure through onError.
 */
public abstract class DefaultCallback {
    /** Code for a failed connection or transport error. */
    public abstract String getModelSystemNetworkErrorCode();

    /** Code for a request refused before sending because of a missing parameter. */
    public abstract String getIllegalRequestParamErrorCode();

    /** Code for a response that can't be parsed. */
    public abstract String getDataFormatErrorCode();

    /** Code for a response whose error code is not 0. */
    public abstract String getBusinessErrorCode();

    /**
     * Gets refused requests, non-zero server codes and unparseable responses.
     */
    public abstract void onError(IGGException error);

    /**
     * Gets only transport failures, with the transport error kept as the underlying exception.
     */
    public abstract void onConnectionError(IGGException error);

    /** Gets the response's "data" object (an empty object if it has none). */
    public abstract void onSuccess(JSONObject responseObj);
}
