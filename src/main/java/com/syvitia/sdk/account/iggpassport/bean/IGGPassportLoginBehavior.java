package com.syvitia.sdk.account.iggpassport.bean;

/** How the IGG Passport sign-in is shown. */
public enum IGGPassportLoginBehavior {
    /** The Passport sign-in page in a browser view inside the app. */
    IGGPassportLoginBehaviorBrowser
}
