package com.syvitia.sdk.bean;

/**
 * The app rating mode given by the config's Misc.rating value.
 */
public enum IGGAppRatingMode {
    Disable(0),
    Minimized(1),
    Standard(2);

    /**
     * Values must stay distinct: getByValue returns the first mode that matches.
     */
    private final int value;

    IGGAppRatingMode(int value) {
        this.value = value;
    }

    /**
     * An unknown value gives Minimized, the mode used when the config has none.
     */
    public static IGGAppRatingMode getByValue(int value) {
        for (IGGAppRatingMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return Minimized;
    }
}
