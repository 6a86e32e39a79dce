package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatDefaultProxy;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>IGGAccountEmailAuthentication</code> class provides the email
 * services of the player's IGGID: sending verification codes, modifying and
 * resetting the email password, checking whether an email has been bound and
 * creating or logging in with an email account.
 */
public class IGGAccountEmailAuthentication {
	private static final String MODIFY_EMAIL_PASSWORD_REQUEST_PARAM_KEY_CURRENT_PASSWORD = "current_password";
	private static final String MODIFY_EMAIL_PASSWORD_REQUEST_PARAM_KEY_PASSWORD = "password";
	private static final String MODIFY_EMAIL_PASSWORD_REQUEST_PARAM_KEY_ACCESS_TOKEN = "access_token";
	private static final String QUERY_EMAIL_BIND_STATE_REQUST_PARAM_KEY_EMAIL = "email";
	private static final String CREATE_AND_LOGIN_WITH_EMAIL_REQUST_PARAM_KEY_EMAIL = "email";
	private static final String CREATE_AND_LOGIN_WITH_EMAIL_REQUST_PARAM_KEY_PASSWORD = "password";
	private static final String CREATE_AND_LOGIN_WITH_NEW_EMAIL_REQUST_PARAM_KEY_EMAIL = "email";
	private static final String CREATE_AND_LOGIN_WITH_NEW_EMAIL_REQUST_PARAM_KEY_PASSWORD = "password";
	private static final String CREATE_AND_LOGIN_WITH_NEW_EMAIL_REQUST_PARAM_KEY_VERFCODE = "verification_code";
	private static final String EMAIL_LOGIN_REQUST_PARAM_KEY_EMAIL = "email";
	private static final String EMAIL_LOGIN_REQUST_PARAM_KEY_PASSWORD = "password";
	private static final String RESET_EMAIL_PASSWORD_REQUST_PARAM_KEY_EMAIL = "email";
	private static final String RESET_EMAIL_PASSWORD_REQUST_PARAM_KEY_CONFIRM_PASSWORD = "password";
	private static final String RESET_EMAIL_PASSWORD_REQUST_PARAM_KEY_VERFICATION_CODE = "verification_code";
	private static final String SEND_VERIFICATION_CODE_FOR_RESETTING_REQUST_PARAM_KEY_EMAIL = "email";
	private static final String SEND_VERIFICATION_CODE_FOR_RESETTING_REQUST_PARAM_KEY_RESEND = "resend";
	private static final String SEND_VERIFICATION_CODE_FOR_CREATING_REQUST_PARAM_KEY_EMAIL = "email";
	private static final String SEND_VERIFICATION_CODE_FOR_CREATING_REQUST_PARAM_KEY_RESEND = "resend";
	private static final String SEND_VERIFICATION_CODE_FOR_BINDING_REQUST_PARAM_KEY_ACCESS_TOKEN = "access_token";
	private static final String SEND_VERIFICATION_CODE_FOR_BINDING_REQUST_PARAM_KEY_EMAIL = "email";
	private static final String SEND_VERIFICATION_CODE_FOR_BINDING_REQUST_PARAM_KEY_RESEND = "resend";
	private static final String RESPONSE_KEY_ACCESS_TOKEN = "access_token";
	private static final String RESPONSE_KEY_IGGID = "iggid";
	private static final String RESPONSE_KEY_TOKEN_INFO = "token_info";
	private static final String RESPONSE_KEY_LIFECYCLE = "lifecycle";
	private static final String RESPONSE_KEY_TOKEN_TYPE = "type";
	private static final String RESPONSE_KEY_TOKEN_KEY = "key";
	private static final String RESPONSE_KEY_IS_ASSIGNED = "is_assigned";

	/**
	 * The verification code sender scene type
	 */
	public enum IGGEmailVerficationCodeSceneType {
		/**
		 * getTypeName returns these lowercase names, not the constant names.
		 */
		BIND("bind"),
		SWITCH("switch");
		private String typeName;

		IGGEmailVerficationCodeSceneType(String typeName) {
			this.typeName = typeName;
		}

		public String getTypeName() {
			return typeName;
		}
	}

	/**
	 * The candidate email state
	 */
	public static enum IGGCandidateState {
		AVALIABLE,
		AVALIABLE_BOUND_IN_OTHER_GAME,
		UNAVAIABLE
	}

	private static final String PERSISTENCE_FILE_NAME = "igg_email_verficationcode_history";
	private static final String EMAIL = "email";
	private LocalStorage localStorage;

	/**
	 * Creates the email authentication service, keeping the email history in local storage.
	 *
	 * @param context the application context
	 */
	public IGGAccountEmailAuthentication(Context context) {
		// The history email lives in a storage file of its own, which is read and written only
		// through getHistoryEmail and setHistoryEmail.
		localStorage = new LocalStorage(context, PERSISTENCE_FILE_NAME);
	}

	/**
	 * Reloads the secret key, access key and game id from the compat proxy.
	 */
	public void init() {
		// This is the same copy done by the field initializers and setCompatProxy; call it after
		// the proxy's values have changed.
		privatekey = proxy.getSecretKey();
		accessKey = proxy.getAccesskey();
		gameId = proxy.getGameId();
	}

	private static final String TAG = "VerficationCodeSender";
	private IGGEmailVerficationCodeSenderCompatProxy proxy = new IGGEmailVerficationCodeSenderCompatDefaultProxy();
	/**
	 * There is one resend flag per send method, each starting false for a new instance. A
	 * successful binding send therefore does not mark a registration or reset send as a resend.
	 */
	private boolean isBindingResend = false;
	private boolean isRegisterResend = false;
	private boolean isResetResend = false;
	/**
	 * Field initializers run in textual order, so these three read from the proxy assigned above.
	 * Moving them before the proxy field would make them dereference null, and the constructor
	 * would throw.
	 */
	private String privatekey = proxy.getSecretKey();
	private String accessKey = proxy.getAccesskey();
	private String gameId = proxy.getGameId();

	/**
	 * Sends a verification code to the email for binding it with the current IGGID.
	 * After a successful send, the following requests are marked as resends.
	 *
	 * @param email The email
	 * @param listener the IGGEmailVerficationCodeSenderListener that will be
	 * notified when the sending process has been completed
	 */
	public void sendVerificationCodeForBinding(final String email, final IGGEmailVerficationCodeSenderListener listener) {
		HashMap<String, String> reqParams = new HashMap<String, String>();
		// The access token is the value copied from the compat proxy at construction, init() or
		// setCompatProxy. It is not taken from the current session.
		reqParams.put(SEND_VERIFICATION_CODE_FOR_BINDING_REQUST_PARAM_KEY_ACCESS_TOKEN, accessKey);
		reqParams.put(SEND_VERIFICATION_CODE_FOR_BINDING_REQUST_PARAM_KEY_EMAIL, email);
		// The resend state goes out as "1" or "0".
		reqParams.put(SEND_VERIFICATION_CODE_FOR_BINDING_REQUST_PARAM_KEY_RESEND, isBindingResend ? "1" : "0");
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/email_binding")).heads(null)
				.parameters(reqParams).method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String rawResponse) {
						LogUtils.i(TAG, "(verification_code/email_binding)rawResponse:" + rawResponse);
						// With no listener the response is only logged and dropped, and no state
						// in this object changes.
						if (listener == null) {
							LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
							return;
						}
						// Transport failures go through the binding code map with 112401 as
						// fallback. Server error codes become 112404 wrapping the server code, and
						// unparsable JSON becomes 112405 wrapping 5001.
						if (exception.isOccurred()) {
							listener.onSend(
									IGGException.createException(exception, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP, "112401"),
									null);
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							int errorCode = jsonObj.getJSONObject("error").getInt("code");
							// 81211 is handled exactly like 0: a countdown is read and the resend
							// flag is set. If the "data" object is missing, a JSONException is
							// thrown and 112405 is reported instead.
							if (errorCode == 0 || errorCode == 81211) {
								JSONObject jsonObjData = jsonObj.getJSONObject("data");
								// An absent countdown becomes 0 in the result.
								int countdown = jsonObjData.has("countdown") ? jsonObjData.getInt("countdown") : 0;
								IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
								result.setCountdown(countdown);
								// The flag is set only on a successful send that reached a
								// non-null listener. With a null listener the method returns
								// early, so the next request still goes out with resend "0".
								// Nothing in this class sets the flag back to false, so it lasts
								// for the life of this instance.
								isBindingResend = true;
								listener.onSend(IGGException.noneException(), result);
							} else {
								// The expiry notification is posted before the listener hears of
								// the failure.
								notifySessionExpiredIfNeed(errorCode);
								listener.onSend(IGGException.exception("112404", "20")
										.underlyingException(IGGException.exception("" + errorCode)), null);
							}
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
							listener.onSend(IGGException.exception("112405", "10").underlyingException(IGGException.exception("5001")), null);
						}
					}
				});
		// The call is signed with the game id and secret key of IGGSDKFundamental, not the values
		// loaded from the proxy.
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
						new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Sends a verification code to the email for creating a new email account.
	 * After a successful send, the following requests are marked as resends.
	 *
	 * @param email The email
	 * @param listener the IGGEmailVerficationCodeSenderListener that will
	 * be notified when the sending process has been completed
	 */
	public void sendVerificationCodeForCreating(final String email, final IGGEmailVerficationCodeSenderListener listener) {
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put(SEND_VERIFICATION_CODE_FOR_CREATING_REQUST_PARAM_KEY_EMAIL, email);
		reqParams.put(SEND_VERIFICATION_CODE_FOR_CREATING_REQUST_PARAM_KEY_RESEND, isRegisterResend ? "1" : "0");
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/email_registration")).heads(null)
				.parameters(reqParams).method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String rawResponse) {
						LogUtils.i(TAG, "(verification_code/email_registration)rawResponse:" + rawResponse);
						if (listener == null) {
							LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
							return;
						}
						if (exception.isOccurred()) {
							listener.onSend(
									IGGException.createException(exception, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP, "112501"),
									null);
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							int errorCode = jsonObj.getJSONObject("error").getInt("code");
							// 80211 is handled exactly like 0: a countdown is read and the resend
							// flag is set.
							if (errorCode == 0 || errorCode == 80211) {
								JSONObject jsonObjData = jsonObj.getJSONObject("data");
								int countdown = jsonObjData.has("countdown") ? jsonObjData.getInt("countdown") : 0;
								IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
								result.setCountdown(countdown);
								isRegisterResend = true;
								listener.onSend(IGGException.noneException(), result);
							} else {
								listener.onSend(IGGException.exception("112504", "20")
										.underlyingException(IGGException.exception("" + errorCode)), null);
							}
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
							listener.onSend(IGGException.exception("112505", "10").underlyingException(IGGException.exception("5001")), null);
						}
					}
				});
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
						new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Sends a verification code to the email for resetting its password.
	 * After a successful send, the following requests are marked as resends.
	 *
	 * @param email The email
	 * @param listener the IGGEmailVerficationCodeSenderListener that will
	 * be notified when the sending process has been completed
	 */
	public void sendVerificationCodeForReset(final String email, final IGGEmailVerficationCodeSenderListener listener) {
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put(SEND_VERIFICATION_CODE_FOR_RESETTING_REQUST_PARAM_KEY_EMAIL, email);
		reqParams.put(SEND_VERIFICATION_CODE_FOR_RESETTING_REQUST_PARAM_KEY_RESEND, isResetResend ? "1" : "0");
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/email_password_reset")).heads(null)
				.parameters(reqParams).method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String rawResponse) {
						LogUtils.i(TAG, "(verification_code/email_password_reset)rawResponse:" + rawResponse);
						if (listener == null) {
							LogUtils.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
							return;
						}
						if (exception.isOccurred()) {
							listener.onSend(
									IGGException.createException(exception, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP, "112501"),
									null);
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							int errorCode = jsonObj.getJSONObject("error").getInt("code");
							// 80211 is handled exactly like 0: a countdown is read and the resend
							// flag is set.
							if (errorCode == 0 || errorCode == 80211) {
								JSONObject jsonObjData = jsonObj.getJSONObject("data");
								int countdown = jsonObjData.has("countdown") ? jsonObjData.getInt("countdown") : 0;
								IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
								result.setCountdown(countdown);
								isResetResend = true;
								listener.onSend(IGGException.noneException(), result);
							} else {
								listener.onSend(IGGException.exception("112504", "20")
										.underlyingException(IGGException.exception("" + errorCode)), null);
							}
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
							listener.onSend(IGGException.exception("112505", "10").underlyingException(IGGException.exception("5001")), null);
						}
					}
				});
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
						new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Modifies the password of the player's email account. The current
	 * password is sent as its MD5 digest.
	 *
	 * @param currentPassword the current email password
	 * @param newPassword the new email password
	 * @param listener the IGGEmailPasswordModifyListener that will be notified
	 * when the request has been completed
	 */
	public void modifyEmailPassword(final String currentPassword, final String newPassword, final IGGEmailPasswordModifyListener listener) {
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put(MODIFY_EMAIL_PASSWORD_REQUEST_PARAM_KEY_ACCESS_TOKEN, accessKey);
		// Only the current password is digested; the new password is sent as given.
		reqParams.put(MODIFY_EMAIL_PASSWORD_REQUEST_PARAM_KEY_CURRENT_PASSWORD, new MD5().getMD5ofStr(currentPassword));
		reqParams.put(MODIFY_EMAIL_PASSWORD_REQUEST_PARAM_KEY_PASSWORD, newPassword);
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/modify_password")).heads(null).parameters(reqParams)
				.method(IGGServiceRequest.RequestMethod.GET).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String rawResponse) {
						LogUtils.i(TAG, "(email/modify_password)rawResponse:" + rawResponse);
						if (listener == null) {
							LogUtils.w(TAG, "unset IGGEmailPasswordModifyListener!");
							return;
						}
						if (exception.isOccurred()) {
							listener.onResult(IGGException.createException(exception, IGGErrorCodeMaps.MODIFY_EMAIL_PASSWORD_CODE_MAP, "113001"));
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							int errorCode = jsonObj.getJSONObject("error").getInt("code");
							if (errorCode == 0) {
								listener.onResult(IGGException.noneException());
							} else {
								notifySessionExpiredIfNeed(errorCode);
								listener.onResult(
										IGGException.exception("113004", "20").underlyingException(IGGException.exception("" + errorCode)));
							}
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
							listener.onResult(IGGException.exception("113005", "10").underlyingException(IGGException.exception("5001")));
						}
					}
				});
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
						new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Resets the password of the player's email account with a received
	 * verification code.
	 *
	 * @param email Player's input Email
	 * @param newPassword Player's new password
	 * @param verificationCode Player's received verification code
	 * @param listener the IGGEmailPasswordResetListener that will be notified
	 * when the request has been completed
	 */
	public void resetEmailPassword(String email, String newPassword, String verificationCode, final IGGEmailPasswordResetListener listener) {
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put(RESET_EMAIL_PASSWORD_REQUST_PARAM_KEY_EMAIL, email);
		// The new password is sent as given, with no digest.
		reqParams.put(RESET_EMAIL_PASSWORD_REQUST_PARAM_KEY_CONFIRM_PASSWORD, newPassword);
		reqParams.put(RESET_EMAIL_PASSWORD_REQUST_PARAM_KEY_VERFICATION_CODE, verificationCode);
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/reset_password")).heads(null).parameters(reqParams)
				.method(IGGServiceRequest.RequestMethod.GET).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String rawResponse) {
						LogUtils.i(TAG, "(email/reset_password)rawResponse:" + rawResponse);
						if (listener == null) {
							LogUtils.w(TAG, "unset IGGEmailPasswordResetListener!");
							return;
						}
						if (exception.isOccurred()) {
							listener.onResult(IGGException.createException(exception, IGGErrorCodeMaps.RESET_EMAIL_PASSWORD_CODE_MAP, "113101"));
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							int errorCode = jsonObj.getJSONObject("error").getInt("code");
							if (errorCode == 0) {
								listener.onResult(IGGException.noneException());
							} else {
								listener.onResult(
										IGGException.exception("113104", "20").underlyingException(IGGException.exception("" + errorCode)));
							}
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
							listener.onResult(IGGException.exception("113105", "10").underlyingException(IGGException.exception("5001")));
						}
					}
				});
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
						new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Determines whether the email has been bound to an IGGID and whether it
	 * has been assigned.
	 *
	 * @param email the email
	 * @param listener the IGGCheckAccountBindStateListener that will be
	 * notified when the request has been completed
	 */
	public void checkEmailHasBind(String email, final IGGLogin.IGGCheckAccountBindStateListener listener) {
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put(QUERY_EMAIL_BIND_STATE_REQUST_PARAM_KEY_EMAIL, email);
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/binding")).heads(null).parameters(reqParams)
				.method(IGGServiceRequest.RequestMethod.GET).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String rawResponse) {
						LogUtils.i(TAG, "(email/binding)rawResponse:" + rawResponse);
						if (listener == null) {
							LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
							return;
						}
						if (exception.isOccurred()) {
							listener.onComplete(
									IGGException.createException(exception, IGGErrorCodeMaps.CHECK_EMAIL_BIND_STATE_CODE_MAP, "110301"),
									null, false, false);
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							int errorCode = jsonObj.getJSONObject("error").getInt("code");
							if (errorCode == 0) {
								JSONObject jsonObjData = jsonObj.getJSONObject("data");
								long iggid = jsonObjData.getLong(RESPONSE_KEY_IGGID);
								long is_assigned = jsonObjData.getLong(RESPONSE_KEY_IS_ASSIGNED);
								// An iggid of 0 is reported as not bound and is still passed on as
								// the string "0". Any non-zero is_assigned counts as assigned.
								// Both keys are required, so a response lacking either ends in
								// 110305.
								listener.onComplete(IGGException.noneException(), "" + iggid, iggid != 0, is_assigned != 0);
							} else {
								listener.onComplete(
										IGGException.exception("110304", "20").underlyingException(IGGException.exception("" + errorCode)), null,
										false, false);
							}

						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
							listener.onComplete(IGGException.exception("110305", "10").underlyingException(IGGException.exception("5001")), null,
									false, false);
						}
					}
				});
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
						new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Creates a new email account with a received verification code and logs
	 * in with it. On success the new session becomes the current session.
	 *
	 * @param email Player's input Email
	 * @param newPassword The password for the new account
	 * @param verficationCode Player's received verification code
	 * @param listener the IGGLoginListener that will be notified when
	 * the request has been completed
	 */
	public void createAndLoginWithNewEmail(String email, String newPassword, String verficationCode, final IGGLoginListener listener) {
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put(CREATE_AND_LOGIN_WITH_NEW_EMAIL_REQUST_PARAM_KEY_EMAIL, email);
		// The password for the new account is sent as given, unlike createAndLoginWithEmail, which
		// sends its MD5 digest.
		reqParams.put(CREATE_AND_LOGIN_WITH_NEW_EMAIL_REQUST_PARAM_KEY_PASSWORD, newPassword);
		reqParams.put(CREATE_AND_LOGIN_WITH_NEW_EMAIL_REQUST_PARAM_KEY_VERFCODE, verficationCode);
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/new_email")).heads(null).parameters(reqParams)
				.method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String rawResponse) {
						// The response carries the access token and session key, so it is not logged.
						LogUtils.i(TAG, "(member/new_email)response received");
						if (listener == null) {
							LogUtils.w(TAG, "unset IGGLoginListener!");
							return;
						}
						if (exception.isOccurred()) {
							listener.onLoginFinished(
									IGGException.createException(exception, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP, "110701"),
									null);
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							int errorCode = jsonObj.getJSONObject("error").getInt("code");
							if (errorCode == 0) {
								// The shared current session is replaced before the listener runs,
								// so code inside onLoginFinished already sees the new session. On
								// any failure it is left unchanged.
								IGGSession.currentSession = createSessionFromJson(jsonObj);
								listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
							} else {
								listener.onLoginFinished(
										IGGException.exception("110704", "20").underlyingException(IGGException.exception("" + errorCode)), null);
							}
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
							listener.onLoginFinished(IGGException.exception("110705", "10").underlyingException(IGGException.exception("5001")), null);
						}
					}
				});
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
						new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Creates a new account with the email and logs in with it. The password
	 * is sent as its MD5 digest. On success the new session becomes the
	 * current session.
	 *
	 * @param email the email player input
	 * @param password the password player input
	 * @param listener the IGGLoginListener that will be notified
	 * when the request has been completed
	 */
	public void createAndLoginWithEmail(String email, String password, final IGGLoginListener listener) {
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put(CREATE_AND_LOGIN_WITH_EMAIL_REQUST_PARAM_KEY_EMAIL, email);
		// The server receives the MD5 digest of the password, not the plain text. loginWithEmail
		// digests the same way, so the two must change together or accounts created here could not
		// log in.
		MD5 md5 = new MD5();
		String md5Password = md5.getMD5ofStr(password);
		reqParams.put(CREATE_AND_LOGIN_WITH_EMAIL_REQUST_PARAM_KEY_PASSWORD, md5Password);
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/email")).heads(null).parameters(reqParams)
				.method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String rawResponse) {
						// The response carries the access token and session key, so it is not logged.
						LogUtils.i(TAG, "(member/email)response received");
						if (listener == null) {
							LogUtils.w(TAG, "unset IGGLoginListener!");
							return;
						}
						if (exception.isOccurred()) {
							listener.onLoginFinished(
									IGGException.createException(exception, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP, "110801"),
									null);
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							int errorCode = jsonObj.getJSONObject("error").getInt("code");
							if (errorCode == 0) {
								IGGSession.currentSession = createSessionFromJson(jsonObj);
								listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
							} else {
								listener.onLoginFinished(
										IGGException.exception("110804", "20").underlyingException(IGGException.exception("" + errorCode)), null);
							}
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
							listener.onLoginFinished(IGGException.exception("110805", "10").underlyingException(IGGException.exception("5001")), null);
						}
					}
				});
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
						new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Logs in with the player's email and password. The password is sent as
	 * its MD5 digest. On success the new session becomes the current session.
	 *
	 * @param email the email player input
	 * @param password the password player input
	 * @param listener the IGGLoginListener that will be notified
	 * when the request has been completed
	 */
	public void loginWithEmail(String email, String password, final IGGLoginListener listener) {
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put(EMAIL_LOGIN_REQUST_PARAM_KEY_EMAIL, email);
		MD5 md5 = new MD5();
		String md5Password = md5.getMD5ofStr(password);
		reqParams.put(EMAIL_LOGIN_REQUST_PARAM_KEY_PASSWORD, md5Password);
		IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token/email")).heads(null).parameters(reqParams)
				.method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, String rawResponse) {
						// The response carries the access token and session key, so it is not logged.
						LogUtils.i(TAG, "(access_token/email)response received");
						if (listener == null) {
							LogUtils.w(TAG, "unset IGGLoginListener!");
							return;
						}
						if (exception.isOccurred()) {
							listener.onLoginFinished(
									IGGException.createException(exception, IGGErrorCodeMaps.EMAIL_LOGIN_CODE_MAP, "111001"),
									null);
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(rawResponse);
							int errorCode = jsonObj.getJSONObject("error").getInt("code");
							if (errorCode == 0) {
								IGGSession.currentSession = createSessionFromJson(jsonObj);
								listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
							} else {
								listener.onLoginFinished(
										IGGException.exception("111004", "20").underlyingException(IGGException.exception("" + errorCode)), null);
							}
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
							listener.onLoginFinished(IGGException.exception("111005", "10").underlyingException(IGGException.exception("5001")), null);
						}
					}
				});
		new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(),
				IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
						new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Builds a session from a successful login response. It requires data.iggid, data.access_token
	 * and data.token_info with type, lifecycle and key. Any missing key throws JSONException,
	 * which each caller reports as its own x05 error with 5001 underneath.
	 */
	private IGGSession createSessionFromJson(JSONObject json) throws JSONException {
		JSONObject jsonData = json.getJSONObject("data");
		String iggId = jsonData.getString(RESPONSE_KEY_IGGID);
		String accessToken = jsonData.getString(RESPONSE_KEY_ACCESS_TOKEN);
		JSONObject jsonToken = jsonData.getJSONObject(RESPONSE_KEY_TOKEN_INFO);
		String loginType = jsonToken.getString(RESPONSE_KEY_TOKEN_TYPE);
		// Worked example for the conversion below: a lifecycle of 3600 with a current time of
		// 1,000,000 ms gives 1,000,000 + 3,600,000 = 4,600,000, which is passed on as the string
		// "4600000".
		long lifecycle = jsonToken.getLong(RESPONSE_KEY_LIFECYCLE);
		// Lifecycle is given in seconds; store the absolute expiry time in milliseconds.
		lifecycle = System.currentTimeMillis() + (lifecycle * 1000);
		String secretKey = jsonToken.getString(RESPONSE_KEY_TOKEN_KEY);
		// Every field is read before the user profile is cleared. A missing key therefore throws
		// JSONException while the cached IGGID and binding profiles are still intact, and the
		// clears run only once a session can be built.
		IGGAccountManagementGuideline.sharedInstance().getUserProfile().setIGGID(null);
		IGGAccountManagementGuideline.sharedInstance().getUserProfile().setBindingProfiles(null);
		// The login type comes from the token's type name rather than being fixed in this class.
		return IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(loginType), iggId, accessToken, true, lifecycle + "", null,
				secretKey);
	}

	/**
	 * Replaces the compat proxy and reloads the secret key, access key and
	 * game id from it.
	 *
	 * @param proxy the compat proxy
	 */
	public void setCompatProxy(IGGEmailVerficationCodeSenderCompatProxy proxy) {
		this.proxy = proxy;
		// The keys are copied once here. Later changes inside the proxy are picked up only by
		// init() or another call to this method.
		privatekey = this.proxy.getSecretKey();
		accessKey = this.proxy.getAccesskey();
		gameId = this.proxy.getGameId();
	}

	/**
	 * Gets latest succeed input email.
	 *
	 * @return the latest succeed input email
	 */
	public String getHistoryEmail() {
		return localStorage.readString(EMAIL);
	}

	/**
	 * Sets an input email as latest succeed input email.
	 *
	 * @param email the succeed input email
	 */
	public void setHistoryEmail(String email) {
		// This overwrites the single stored entry, so only the latest email is kept.
		localStorage.writeString(EMAIL, email);
	}

	/**
	 * The notification is posted only for code 910. In this class it is called only from the
	 * binding code send and the password change, the two requests that carry the access token.
	 */
	private void notifySessionExpiredIfNeed(int errorCode) {
		if (errorCode == 910) {
			IGGNotificationCenter.sharedInstance().postNotification(
					new IGGNotification("service_session_has_been_expired"));
		}
	}

	/**
	 * The listener for the result of an email account login.
	 */
	public interface IGGLoginEmailAccountListener {
		void onLogin(IGGException exception, IGGSession session);
	}

	/**
	 * The Listener interface for receiving the check result of an email candidate string.
	 */
	public interface IGGCheckEmailAvailableListener {
		/**
		 * @param exception IGGException
		 * @param ret the email candidate state
		 * @param email the checked email
		 */
		void onChecked(IGGException exception, IGGCandidateState ret, String email);
	}

}
