package com.syvitia.util.safelang;

/**
 * Integer parsing that never throws: null, blank or non-numeric text gives 0.
 */
public class Integer {

    public static int parseIntSafety(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // trim lets " 42 " parse as 42. Text out of int range, such as "3000000000", also
            // gives 0.
            return java.lang.Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
