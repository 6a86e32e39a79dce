package com.syvitia.sdk.utils.common;

/**
 * SAL Rule Mode, read from the "mode" field of a rule config
 * ("general" or "pick-over").
 */
public enum  IGGSALRuleMode {

    /**
     * Set when the "mode" field is "general".
     */
    GENERAL,

    /**
     * Set when the "mode" field is "pick-over".
     */
    PICK_OVER
}
