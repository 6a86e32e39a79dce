/*
 * Real-name verification states: not authorized, submitted, authorized, denied, and a catch-all
 * constant.
 */
package com.syvitia.sdk.realname.bean;

/**
 * 实名认证状态
 */
public enum IGGRealNameVerificationState {
    IGGRealNameVerificationUnauthorized,
    IGGRealNameVerificationSumbitted,
    IGGRealNameVerificationAuthorized,
    IGGRealNameVerificationDenied,
    IGGRealNameVerificationUnknow
}
