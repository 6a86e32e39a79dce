package com.syvitia.sdk.push;

/**
 * A push provider (FCM, GCM, ADM): registers this device for the given IGG id with the device
 * server and tears the registration down again.
 */
public interface IIGGPushNotification {
    void initialize(String iggId);

    void uninitialize();

    void onDestroy();

    boolean isSupported();
}
