/*
 * Receives whether the user has subscribed, or the error that stopped the check.
 */
package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGSubscriptionStateListener {
    void onGetSubscriptionState(IGGException exception, boolean hasSubscribed);
}
