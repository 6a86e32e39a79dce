/*
 * Binds an authorization profile supplied by the caller, from any third-party platform, to the
 * account of the current session through AccountService. The profile the server returns is
 * registered with the IGGAccountManagementGuideline singleton before the caller is notified.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.BindThirdPartyAccountListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

/**
 * 类描述：第三方帐号绑定场景处理类
 */
public class IGGThirdPartyAccountBindingScene {

	public interface IGGThirdPartyAccountBindListener {
		void onComplete(IGGException e, String userid);
	}

	private AccountService service;


	public IGGThirdPartyAccountBindingScene(){
		this.service = new AccountService();
	}

	public void bind(IGGThirdPartyAuthorizationProfile profile,final IGGThirdPartyAccountBindListener listener){
		// IGGSession.currentSession must be non-null when bind is called, because its access key
		// is read immediately.
		service.bindToThirdPartyAccount(IGGSession.currentSession.getAccesskey(),profile, new BindThirdPartyAccountListener() {
			@Override
			public void onComplete(IGGException e, String userid, IGGUserBindingProfile profile) {
				// Adds the server-returned profile, which shadows the method argument, whatever
				// the outcome in e.
				IGGAccountManagementGuideline.sharedInstance().addUserBindingProfile(profile);
				// The listener is not null-checked, so callers must always pass one.
				listener.onComplete(e,userid);
			}
		});
	}
}
