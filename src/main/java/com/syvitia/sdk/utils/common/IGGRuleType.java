/*
 * Names the payload key for each rule: "ums_rr" for UMS, "pms_rr" for PMS.
 */
package com.syvitia.sdk.utils.common;

public enum IGGRuleType {

    UMS("ums_rr"),
    PMS("pms_rr");

    private String name;

    private IGGRuleType(String s) {
        this.name = s;
    }

    public String getName(){
        return name;
    }
}
