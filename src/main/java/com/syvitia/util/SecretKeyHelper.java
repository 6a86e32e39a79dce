package com.syvitia.util;

/**
 * Turns a configured secret into the working key used for signatures and local encryption: the
 * lower-case MD5 of the secret, so the key never equals the secret itself. A null secret counts
 * as "".
 */
public class SecretKeyHelper {

    /**
     * Locale.US keeps the hex lower-casing the same whatever the device language.
     */
    public String mix(String secret) {
        return new MD5().getMD5ofStr(secret == null ? "" : secret).toLowerCase(java.util.Locale.US);
    }
}
