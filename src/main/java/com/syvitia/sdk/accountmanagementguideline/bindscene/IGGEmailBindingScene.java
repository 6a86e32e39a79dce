/*
 * Runs the older email-binding flow for the signed-in account. checkCandidate asks IGGLogin
 * whether the email is already bound and, only when it is still usable, stores it as the history
 * email inside the authentication helper. sendVerificationCode then mails a code to that stored
 * address, so checkCandidate must report an available state first. Both bind variants call
 * AccountService.bindToEmail, register a binding profile built from the returned email with the
 * IGGAccountManagementGuideline singleton, and only then call the listener.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.BindEmailListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

/**
 * 类描述：邮箱绑定场景处理类
 */
@Deprecated
class IGGEmailBindingScene {

	public interface IGGEmailBindingCheckingListener {
		void onComplete(IGGException e, IGGAccountEmailAuthentication.IGGCandidateState state, String userId);
	}

	public interface IGGSendEmailVerificationCodeListener {
		void onComplete(IGGException e, IGGEmailVerficationCodeSenderResult result);
	}

	public interface IGGEmailVerificationCodeBindingListener {
		void onComplete(IGGException e, String email);
	}

	public interface IGGEmailPasswordBindingListener {
		void onComplete(IGGException e, String email);
	}

	/**
	 * Holds the history email between checkCandidate and sendVerificationCode, so one instance
	 * must be reused across those calls.
	 */
	private IGGAccountEmailAuthentication authentication;
	private AccountService service;

	public IGGEmailBindingScene(Context context) {
		authentication = new IGGAccountEmailAuthentication(context);
		service = new AccountService();
	}

	public void checkCandidate(final String email, final IGGEmailBindingCheckingListener listener) {
		IGGLogin.sharedInstance().checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
			@Override
			public void onComplete(IGGException e, String userid, boolean boundSelf, boolean boundOtherPlatform) {
				// The callback reads e right away, so it must never be null. On failure the state
				// is UNAVAIABLE and the user id is null.
				if (e.isNone()) {
					// An email already bound to this account is reported as unusable, and the
					// history email is left unchanged.
					if (boundSelf) {
						listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, userid);
					} else {
						if (boundOtherPlatform) {
							// Storing the email here lets sendVerificationCode target it without
							// the caller passing it again.
							authentication.setHistoryEmail(email);
							listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME, userid);
						} else {
							authentication.setHistoryEmail(email);
							listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE, userid);
						}
					}
				} else {
					listener.onComplete(e, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, null);
				}
			}
		});
	}

	public void sendVerificationCode(final IGGSendEmailVerificationCodeListener listener) {
		// Sends to the address saved by the last checkCandidate that found the email usable, not
		// to any caller argument.
		authentication.sendVerificationCodeForBinding(authentication.getHistoryEmail(), new IGGEmailVerficationCodeSenderListener() {
			@Override
			public void onSend(IGGException e, IGGEmailVerficationCodeSenderResult result) {
				listener.onComplete(e, result);
			}
		});
	}

	/**
	 * The caller supplies the access key here, unlike the password variant, which reads it from
	 * the current session.
	 */
	public void bind(String accesskey, String email, String verficationCode, final IGGEmailVerificationCodeBindingListener listener) {
		service.bindToEmail(accesskey, email, verficationCode, new BindEmailListener() {
			@Override
			public void onBind(IGGException e, boolean isBound, String boundEmail) {
				// The bound email is passed to create() as the display name and returned to the
				// listener; an empty one yields a null profile.
				IGGAccountManagementGuideline.sharedInstance().addUserBindingProfile(create(boundEmail));
				// Called even when e reports a failure, after the profile step has already run.
				listener.onComplete(e, boundEmail);
			}
		});
	}

	/**
	 * The password travels in the same argument slot that the verification code uses in the other
	 * bind, and the access key comes from IGGSession.currentSession, which must be set.
	 */
	public void bind(String email, String password, final IGGEmailPasswordBindingListener listener) {
		service.bindToEmail(IGGSession.currentSession.getAccesskey(), email, password, new BindEmailListener() {
			@Override
			public void onBind(IGGException e, boolean isBound, String boundEmail) {
				IGGAccountManagementGuideline.sharedInstance().addUserBindingProfile(create(boundEmail));
				listener.onComplete(e, boundEmail);
			}
		});
	}

	/**
	 * Builds a bound profile of type "email" whose display name is the address. Null or empty
	 * input returns null, so no profile object is built.
	 */
	private IGGUserBindingProfile create(String email) {
		IGGUserBindingProfile profile = null;
		if (!TextUtils.isEmpty(email)) {
			profile = new IGGUserBindingProfile();
			profile.setType("email");
			profile.setHasBound(true);
			profile.setDisplayName(email);
		}
		return profile;
	}
}
