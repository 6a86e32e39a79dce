/*
 * Replaces every run of 32 hex digits in a string with six asterisks; null is returned as is.
 */
package com.syvitia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensitiveUtils {

    private static final String REPLAYCE_STRING = "******";

    private static final Pattern sAccessTokenPattern = Pattern.compile("[0-9a-fA-F]{32}");

    public static String process(String inputStr) {
        if (inputStr == null) {
            return inputStr;
        }

        Matcher accessTokenMatcher = sAccessTokenPattern.matcher(inputStr);
        // Longer hex runs lose only their first 32 characters; for example, 40 hex digits become
        // ****** followed by the last 8.
        if (accessTokenMatcher.find()) {
            return accessTokenMatcher.replaceAll(REPLAYCE_STRING);
        } else {
            return inputStr;
        }
    }
}
