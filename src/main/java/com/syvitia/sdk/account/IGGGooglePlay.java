/*
 * Holds Google Play constants and reads the Google account names registered on the device. The
 * constants are OAuth2 scope strings and two request codes. The account names come from Android's
 * AccountManager, built from the application held by the shared SDK instance.
 */
package com.syvitia.sdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.syvitia.sdk.IGGSDKFundamental;

/** Container class for common usage for Google Play functionality.
 */
public class IGGGooglePlay {

		public static final String EMAIL_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
		public static final String USERINFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
		/**
		 * Builds one scope request: the oauth2: prefix, then the profile scope and the email scope
		 * separated by a space.
		 */
		public static final String SCOPES = "oauth2:" + USERINFO_SCOPE + " " + EMAIL_INFO_SCOPE;
		public static final String OAUTH2 = "oauth2:";

		public static final int REQUEST_CODE_LOGIN_REAUTH = 1001;
		public static final int REQUEST_CODE_BIND_REAUTH = 1002;

		public static String[] getLocalRegisteredEmails() {
			AccountManager mAccountManager = (AccountManager
					.get(IGGSDKFundamental.sharedInstance().getApplication()));
			Account[] accounts = mAccountManager
					.getAccountsByType("com.google");
			// The array is sized to the account count, so with no Google accounts the result is
			// empty, not null.
			String[] ret = new String[accounts.length];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = accounts[i].name;
			}
			return ret;
		}

}
