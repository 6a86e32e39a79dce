package com.syvitia.sdk.account.mobilephonenumberauthentication;

/** The steps of changing the bound phone number; the type name is sent as "scenario". */
public enum IGGMobilePhoneNumberVerificationScenario {
    /**
     * The type names are sent to the server as they stand, so renaming them changes the request.
     */
    CHANGE_STEP_CURRENT("change_step_current"), CHANGE_STEP_NEW("change_step_new");

    private String typeName;

    IGGMobilePhoneNumberVerificationScenario(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
