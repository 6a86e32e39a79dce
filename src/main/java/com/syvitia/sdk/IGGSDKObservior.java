package com.syvitia.sdk;

/**
 * Told by IGGSDKFundamental when one of its values changes.
 */
public interface IGGSDKObservior {
    /**
     * Gets the key that changed together with its new value.
     */
    void SDKValueChanged(String key, String value);
}
