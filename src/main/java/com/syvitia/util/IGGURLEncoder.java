package com.syvitia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URLEncoder with UTF-8 and no checked exception; null encodes as "".
 */
public class IGGURLEncoder {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Spaces become "+", not "%20", as in form encoding.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return value;
        }
    }
}
