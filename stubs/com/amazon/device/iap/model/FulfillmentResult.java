// Stand-in for Amazon In-App Purchasing API (com.amazon.device.iap) model FulfillmentResult.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    /**
     * The Amazon enum also has UNAVAILABLE.
     */
    FULFILLED
}
