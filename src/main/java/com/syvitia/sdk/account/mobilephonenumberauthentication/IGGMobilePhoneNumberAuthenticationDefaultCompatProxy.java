/*
 * Gives the phone-number authentication component its game id, keys and HTTPS choice. It reads
 * them on each call from the shared SDK instance and from the session that
 * IGGSession.restoreAsCurrent() returns, and it caches nothing.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;

/**
 * A default implementation for {@link IGGMobilePhoneNumberAuthenticationCompatProxy}.
 *
 */
public class IGGMobilePhoneNumberAuthenticationDefaultCompatProxy implements
		IGGMobilePhoneNumberAuthenticationCompatProxy {

	@Override
	public String getGameId() {
		return IGGSDKFundamental.sharedInstance().getGameId();
	}

	@Override
	public String getSecretKey() {
		return IGGSDKFundamental.sharedInstance().getSecretKey();
	}
	
	@Override
	public String getAccessKey() {
		return IGGSession.restoreAsCurrent().getAccesskey();
	}

	@Override
	public boolean isCGIApiUseHttps() {
		// HTTPS use for CGI calls follows the shared instance's UMS transport security flag.
		return IGGSDKFundamental.sharedInstance().isUMSTransportSecurityEnabled();
	}

}
