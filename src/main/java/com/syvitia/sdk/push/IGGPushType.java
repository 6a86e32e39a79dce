package com.syvitia.sdk.push;

/**
 * Push provider; its name is sent to the device server as d_type.
 */
public enum IGGPushType {
    /**
     * The constant name is what the device server receives, so renaming a constant changes the
     * d_type sent.
     */
    FCM,
    GCM,
    ADM
}
