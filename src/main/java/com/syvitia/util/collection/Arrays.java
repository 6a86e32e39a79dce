package com.syvitia.util.collection;

public class Arrays {

    /**
     * True for a non-null array with at least one element.
     */
    public static boolean isValid(String[] array) {
        // Null and empty arrays both count as invalid; null elements are not checked.
        return array != null && array.length > 0;
    }
}
