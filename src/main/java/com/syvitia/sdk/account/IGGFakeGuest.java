package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.Locale;
import java.util.regex.Pattern;

/** F-Domain Guest implementation of IGGGuest. Guest id will be
 * md5([domain].[subject].[device id].[timestamp]).
 * F-domain guest will always create new guest id in target domain.
 *
 *  Domain format: [2-5 letters].[domain identifier]
 *  Domain identifier: alphanumeric of alphabet, number and hyphens.
 *  Subject format: anything within alphanumeric of alphabet, number and hyphens.
 */
public final class IGGFakeGuest extends IGGGuest{
/** @exclude */
public static final String TAG = "IGGFakeGuest";

protected String domain = null;
protected String subject = null;

	public static IGGFakeGuest quickCreate(String domain, String subject) throws Exception{
		return new IGGFakeGuest(domain, subject);
	}

	public IGGFakeGuest(String domain, String subject) throws Exception{
		setDomain(domain);
		setSubject(subject);
	}

	public void setDomain(String domain) throws Exception{
		// Requires 2 to 5 letters, a dot, then letters, digits or hyphens, case-insensitive, e.g.
		// "ab.my-game"; a null domain throws before the check.
		Pattern pt = Pattern.compile("^[a-z]{2,5}\\.[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);
		if(pt.matcher(domain).find() == false)
			throw new Exception("Invalid domain with wrong format");
		this.domain = domain;
	}

	public void setSubject(String subject) throws Exception{
		Pattern pt = Pattern.compile("^[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);
		if(pt.matcher(subject).find() == false)
			throw new Exception("Invalid subject with wrong format");
		this.subject = subject;
	}

	public String getDomain(){
		return domain;
	}

	public String getSubject(){
		return subject;
	}

	@Override
	public String getIdentifier() throws Exception{
		// The id is computed once and cached, so later calls return the same hash even though the
		// source string has a fresh timestamp each time.
		if(identifier == null){
			String id = getReadableIdentifier();
			// getReadableIdentifier formats its values with String.format, which never returns
			// null, so this branch is never taken.
			if(id == null){
				throw new Exception("IGGSDK.sharedInstance().getDeviceRegisterId() return NULL");
			}
			LogUtils.i(TAG, "Source of identifier is: " + id);
			// The hash is lowercased with Locale.US so the hex digits do not depend on the device
			// locale.
			identifier = new MD5().getMD5ofStr(id).toLowerCase(Locale.US);
		}
		return identifier;
	}

	@Override
	public void setIdentifier(String identifier) throws Exception{
		LogUtils.w(TAG, "setIdentifier is not supported in IGGFreshFakeGuest");
	}

	@Override
	public String getReadableIdentifier() {
		String deviceId = IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
		// Produces e.g. "ab.x.dev123.1700000000000"; a missing device id formats as "null".
		return String.format("%s.%s.%s.%s", domain, subject, deviceId, System.currentTimeMillis());
	}
}
