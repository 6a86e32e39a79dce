/*
 * Binds a passport account to the current session's account. bind starts a login through
 * IGGPassportLoginManager. On success it wraps the returned token in a third-party profile with
 * platform "iggaccount" and sends it to AccountService, then registers the server's binding
 * profile with the guideline singleton before notifying the listener. The host Activity must
 * forward its results through onActivityResult so the manager can finish a login that runs in
 * another screen.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.BindThirdPartyAccountListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

/**
 * 类描述：IGGPassport绑定场景处理类
 */
public class IGGPassportBindingScene {

	private static final String TAG = "IGGPassportBindingScene";

	private IGGPassportLoginManager manager;
	private AccountService service;

	public IGGPassportBindingScene() {
		manager = new IGGPassportLoginManager();
		service = new AccountService();
	}

	/**
	 * 绑定方式
	 * @param behavior {@link IGGPassportLoginBehavior}
	 * @return IGGPassportBindingScene
	 */
	public IGGPassportBindingScene setBehavior(IGGPassportLoginBehavior behavior) {
		// Returns this so it can be chained before bind. It only changes the manager's behavior
		// for later logins.
		manager.setBehavior(behavior);
		return this;
	}

	public void bind(Activity activity, final IGGPassportBindingListener listener) {
		manager.login(16642, activity, new IGGPassportLoginManagerRequestTokenListener() {
			@Override
			public void onLoginIGGPassportResult(@NonNull IGGException igGException, @Nullable IGGPassportTokenResult result) {
				// A login error skips the bind request entirely and reports a null user id.
				if (igGException.isOccurred()) {
					if (listener != null) listener.onComplete(igGException, null);
				} else {
					// No error but no token result is treated as a failure. The same coded
					// exception is attached as its own underlying exception.
					if (result == null) {
						LogUtils.e(TAG, "数据异常！");
						if (listener != null) listener.onComplete(IGGException.exception("114101").underlyingException(IGGException.exception("114101")), null);
						return;
					}
					IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
					profile.setPlatform("iggaccount");
					profile.setToken(result.getToken());
					// The access key is read when the login callback fires, so a session must
					// still exist then.
					service.bindToThirdPartyAccount(IGGSession.currentSession.getAccesskey(), profile, new BindThirdPartyAccountListener() {
						@Override
						public void onComplete(IGGException e, String userid, IGGUserBindingProfile profile) {
							// The profile argument here is the server's reply and shadows the
							// outer local. It is registered even when e reports a failure.
							IGGAccountManagementGuideline.sharedInstance().addUserBindingProfile(profile);
							// Every listener call in this class is null-checked, so a null
							// listener makes the bind run silently.
							if (listener != null) listener.onComplete(e, userid);
						}
					});
				}
			}
		});
	}

	/**
	 * Must receive every result from the host Activity, because the manager decides which results
	 * belong to it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		manager.onActivityResult(requestCode, resultCode, data);
	}

	public interface IGGPassportBindingListener {
		/**
		 * 绑定 igg-passport 结果
		 *
		 * @param e      异常
		 * @param userid 绑定的 userid
		 */
		void onComplete(IGGException e, String userid);
	}
}
