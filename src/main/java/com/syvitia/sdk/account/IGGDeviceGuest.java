/*
 * Guest whose identifier is the device registration id from the shared SDK instance, converted to
 * a guest device id. The readable form is that same value, with any failure turned into an empty
 * string. The identifier cannot be set.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.util.LogUtils;

/** Device Guest implementation of IGGGuest. Guest id will be the device's guest id.
 */
public class IGGDeviceGuest extends IGGGuest{
/** @exclude */
public static final String TAG = "IGGDeviceGuest";

	@Override
	public String getReadableIdentifier() {
		try {
			return getIdentifier();
		} catch (Exception e) {
			// Catches every exception from getIdentifier, including a null id, so callers get an
			// empty string instead of an error.
			return "";
		}
	}

	@Override
	public String getIdentifier() throws Exception {
		String rtVal = IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
		if(rtVal == null){
			throw new Exception("IGGSDK.sharedInstance().getDeviceRegisterId() return NULL");
		}
		return rtVal;
	}

	@Override
	public void setIdentifier(String identifier) throws Exception{
		// Only logs a warning; nothing is stored.
		LogUtils.w(TAG, "setIdentifier is not supported in IGGDeviceGuest");
	}
}
