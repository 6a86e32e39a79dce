/*
 * Computes keyed MD5 signatures as lower-case hex, and turns any failure into a logged empty
 * string instead of an exception.
 */
package com.syvitia.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {

    /**
     * HMAC-MD5 of the data's UTF-8 bytes under the key, as 32 lower-case hex characters.
     */
    public static String hamcMD5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            byte[] bytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xFF gives 0..255, so each byte prints as exactly two digits; for
                // example -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.e("SignatureUtils", "hamcMD5", e);
            // A null data or key, or a missing HmacMD5 algorithm, ends here.
            return "";
        }
    }
}
