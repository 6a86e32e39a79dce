/*
 * Plain holder of the player's profile; every field starts null and changes only through its
 * setter.
 */
package com.syvitia.sdk.accountmanagementguideline.valueobject;

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

import java.util.List;

/** The player's IGG ID, login type, bindings (null until loaded) and real-name verification state. */
public class IGGUserProfile {
    private String iggid;
    private String loginType;
    private List<IGGUserBindingProfile> bindingProfiles;
    private IGGRealNameVerificationState realNameVerificationState;

    public String getIGGID() {
        return iggid;
    }

    /**
     * The id is stored as given; no check is made for null or empty values.
     */
    public void setIGGID(String iggid) {
        this.iggid = iggid;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public List<IGGUserBindingProfile> getBindingProfiles() {
        return bindingProfiles;
    }

    public void setBindingProfiles(List<IGGUserBindingProfile> bindingProfiles) {
        // Keeps the given list itself, not a copy, so later changes to that list show through
        // getBindingProfiles; passing null returns the profile to the not-loaded state.
        this.bindingProfiles = bindingProfiles;
    }

    public IGGRealNameVerificationState getRealNameVerificationState() {
        return realNameVerificationState;
    }

    public void setRealNameVerificationState(IGGRealNameVerificationState realNameVerificationState) {
        this.realNameVerificationState = realNameVerificationState;
    }
}
