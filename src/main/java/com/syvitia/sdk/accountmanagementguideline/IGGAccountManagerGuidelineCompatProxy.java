package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

import java.util.List;

/** Supplies the session and the login types whose bindings the guideline loads. */
public interface IGGAccountManagerGuidelineCompatProxy {
    IGGSession getIGGSession();

    /**
     * Bindings are loaded only for the login types in this list.
     */
    List<String> getSupportedLoginTypes();
}
