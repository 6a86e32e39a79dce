package com.syvitia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string's UTF-8 bytes as 32 upper-case hex characters (callers lower-case it
 * where they need to). A new digest per call, so one instance may be shared between threads.
 */
public class MD5 {

    public String getMD5ofStr(String inbuf) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null input is hashed as an empty string rather than throwing.
            byte[] bytes = digest.digest((inbuf == null ? "" : inbuf).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte, taken as 0 to 255, becomes two upper-case digits: -1 gives "FF" and
                // 10 gives "0A", so 16 bytes make 32 characters.
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
