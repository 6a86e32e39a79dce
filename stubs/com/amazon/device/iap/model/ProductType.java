// Stand-in for Amazon In-App Purchasing API (com.amazon.device.iap) model ProductType.
package com.amazon.device.iap.model;

public enum ProductType {
    /**
     * The Amazon enum also has ENTITLED and SUBSCRIPTION.
     */
    CONSUMABLE
}
