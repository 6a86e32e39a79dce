/*
 * Reports the SDK version as a string fixed in code.
 */
package com.syvitia.util;

public class VersionUtil {
    public static String getIGGSDKVersion() {
        return "2.7.1";
    }
}
