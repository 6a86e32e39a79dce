package com.syvitia.util;

/**
 * A user's sex; sent to the server as its ordinal.
 */
public enum Sex {
    /**
     * Reordering or inserting changes the ordinals (UNKNOWN 0, MALE 1, FEMALE 2), so new values go
     * at the end.
     */
    UNKNOWN,
    MALE,
    FEMALE
}
