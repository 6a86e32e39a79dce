package com.syvitia.util;

/**
 * Standard Base64 decoding; line breaks and other whitespace in the input are skipped.
 */
public class Base64 {

    public static byte[] decode(String str) {
        // DEFAULT decoding; invalid Base64 throws IllegalArgumentException.
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
