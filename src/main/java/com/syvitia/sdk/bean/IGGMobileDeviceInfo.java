/*
 * Mutable holder for one regId string with plain accessors.
 */
package com.syvitia.sdk.bean;

public class IGGMobileDeviceInfo {
    private String regId;

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }
}
