/*
 * Sends account requests to the UMS service and reports each outcome to a caller-supplied
 * listener. Every request method puts the access token and its own fields into a parameter map,
 * builds an IGGServiceRequest for a UMS path, and hands it to a new IGGServiceCall made from the
 * application, game id and secret key held by IGGSDKFundamental. Each finish callback runs the
 * same steps in order. It logs the raw response and drops the result if the listener is null. It
 * then maps request failures through an IGGErrorCodeMaps table, and otherwise reads error.code
 * from the JSON body. Code 0 yields success data. Other codes first go through
 * notifySessionExpiredIfNeed, which broadcasts a session-expired notification for 910, and are
 * then reported as a "20"-level exception wrapping the server code. A body that cannot be read in
 * the expected shape is reported as a "10"-level exception wrapping 5001.
 */
package com.syvitia.sdk.account.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state beyond the constant log tag, so one instance can issue any number of
 * requests; each call builds its own map, builder and service call.
 */
public class AccountService {
	/** 日志标签 */
	private static final String TAG = "AccountService";

	/** Verify access_token */
	public void requestVerifyAccessKey(String accessKey, final VerifyAccessKeyListener verifyAccessKeyListener) {
		// A fresh map per call, so parameters from concurrent or earlier requests never mix.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);

		// The URL comes from the shared URL builder for the UMS rule type plus this path; the
		// finish listener attached here is the only place the verification result is reported.
		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token"))
				.heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					// Relies on ex being non-null, because isOccurred() is called on it before
					// anything else.
					@Override
					public void onFinished(IGGException ex, String rawResponse) {
						LogUtils.i(TAG, "(access_token)rawResponse:" + rawResponse);

						// The null check sits inside the callback, so the request is still sent
						// without a listener; only the result is discarded, after logging.
						if (verifyAccessKeyListener == null) {
							LogUtils.w(TAG, "unset IGGVerifyAccessKeyListener!");
							return;
						}

            // A failure reported by the request layer skips JSON parsing entirely and is
            // translated through the verify-access-key code map together with code 111901.
            if (ex.isOccurred()) {
                // Arguments are exception, success flag and data; failure always pairs false with
                // null data.
                verifyAccessKeyListener.onComplete(IGGException.createException(ex, IGGErrorCodeMaps.REQUEST_VERIFY_ACCESS_KEY_CODE_MAP, "111901"), false, null);
								return;
            }

						try {
							JSONObject obj = new JSONObject(rawResponse);
							// Both the error object and its code are required; if either is
							// missing, org.json throws JSONException, so the reply lands in the
							// catch below instead of being treated as success.
							int code = obj.getJSONObject("error").getInt("code");
							if (code == 0) {
								// The data object is passed on as its JSON text, not parsed
								// further; a missing or non-object data also throws and is
								// reported as 111905.
								String data = obj.getJSONObject("data").toString();
								verifyAccessKeyListener.onComplete(IGGException.noneException(), true, data);
						    } else {
								// Expiry is signalled before the listener runs; for example, code
								// 910 posts the notification, then the listener gets 111904
								// wrapping "910".
								notifySessionExpiredIfNeed(code);
                // The server code becomes the underlying exception's code by string concatenation,
                // e.g. 12001 becomes "12001".
                verifyAccessKeyListener.onComplete(IGGException.exception("111904", "20").underlyingException(IGGException.exception("" +code)), false, null);
						    }
						} catch (JSONException e) {
							// Any shape mismatch in the body ends here, logged with its stack, and
							// is reported as 111905 with underlying 5001 regardless of which key
							// was missing.
							LogUtils.e(TAG, "", e);
              verifyAccessKeyListener.onComplete(IGGException.exception("111905", "10").underlyingException(IGGException.exception("5001")), false, null);
						}
					}
				});

		// The application, game id and secret key are read when this method runs, so a request
		// uses whatever IGGSDKFundamental holds at that moment.
		IGGServiceCall serviceCall = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
		// The request is built only now, after the callback is attached, and executed through the
		// legacy CGI request implementation.
		serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}


	/** 查询账号 */
	public void requestAccountInfo(String accessKey, final AccountInfoListener accountInfoListener) {
		// Same request shape as the access-token check, but against the member path.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member"))
				.heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException ex, String rawResponse) {
						LogUtils.i(TAG, "(member)rawResponse:" + rawResponse);

						if (accountInfoListener == null) {
							LogUtils.w(TAG, "unset IGGAccountInfoListener!");
							return;
						}

            if (ex.isOccurred()) {
                // Request-layer failures map through the account-info table with code 112101, and
                // the data argument is null.
                accountInfoListener.onComplete(IGGException.createException(ex, IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP, "112101"), null);
								return;
            }

						try {
							JSONObject obj = new JSONObject(rawResponse);
							int code = obj.getJSONObject("error").getInt("code");
							if (code == 0) {
								String data = obj.getJSONObject("data").toString();
                              // On success the listener receives the data object as JSON text; it
                              // is not turned into a typed value here.
                              accountInfoListener.onComplete(IGGException.noneException(), data);
						    } else {
                notifySessionExpiredIfNeed(code);
                // Non-zero server codes are reported as 112104, wrapping the server code, with
                // null data.
                accountInfoListener.onComplete(IGGException.exception("112104", "20").underlyingException(IGGException.exception("" + code)), null);
						    }
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
              // Malformed replies are reported as 112105 with underlying 5001.
              accountInfoListener.onComplete(IGGException.exception("112105", "10").underlyingException(IGGException.exception("5001")), null);
						}
					}
				});

		IGGServiceCall serviceCall = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
		serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/** Verify whether the third-party account has been bound to IGGID */
	public void requestBindingProfile(String accessToken, String platform, final CheckBoundResultListener checkBoundResultListener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessToken);
		// The type filter is sent only when platform is non-null and non-empty; otherwise the
		// request carries just the token.
		if (! TextUtils.isEmpty(platform)) {
			parameters.put("type", platform);
		}

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/binding"))
				.heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.GET)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException ex, String rawResponse) {
						LogUtils.i(TAG, "(member/binding)rawResponse:" + rawResponse);

						if (checkBoundResultListener == null) {
							LogUtils.w(TAG, "unset CheckBoundResultListener!");
							return;
						}

            if (ex.isOccurred()) {
                // Request-layer failures map through the binding-profile table with 111501, and
                // the list argument is null.
                checkBoundResultListener.onComplete(IGGException.createException(ex, IGGErrorCodeMaps.REQUEST_BINDING_PROFILE_CODE_MAP, "111501"), null);
                return;
            }

						try {
							JSONObject obj = new JSONObject(rawResponse);
							int code = obj.getJSONObject("error").getInt("code");
							if (code == 0 ) {
								List<String> profileList = new ArrayList<String>();
								// isNull is true both for a missing data key and for an explicit
								// JSON null, so success with no data still yields an empty list
								// rather than null.
								if (! obj.isNull("data")) {
									JSONArray dataArr = obj.getJSONArray("data");
									// Each array element must be a JSON object; any other element
									// throws and the whole reply is reported as 111505, so no
									// partial list is ever delivered.
									for (int i = 0; i < dataArr.length(); i++) {
										profileList.add(dataArr.getJSONObject(i).toString());
									}
								}

                // The list holds one JSON string per binding entry, in the array's order.
                checkBoundResultListener.onComplete(IGGException.noneException(), profileList);
                      } else {
										notifySessionExpiredIfNeed(code);
                // Non-zero server codes give 111504, wrapping the code, and a null list rather
                // than an empty one.
                checkBoundResultListener.onComplete(IGGException.exception("111504", "20").underlyingException(IGGException.exception("" +code)), null);
						    }
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
              checkBoundResultListener.onComplete(IGGException.exception("111505", "10").underlyingException(IGGException.exception("5001")), null);
						}
					}
				});

		IGGServiceCall serviceCall = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
		serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/** 第三方账号绑定 */
	public void bindToThirdPartyAccount(String accessToken, final IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile,
			final BindThirdPartyAccountListener bindThirdPartyAccountListener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessToken);
		// The profile is serialized with toJson, so a null profile throws here, before any request
		// is built.
		parameters.put("platform_token", thirdPartyAuthorizationProfile.toJson());
		parameters.put("type", thirdPartyAuthorizationProfile.getPlatform());

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/platform"))
				.heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException ex, String rawResponse) {
						LogUtils.i(TAG, "(binding/platform)rawResponse:" + rawResponse);

						if (bindThirdPartyAccountListener == null) {
							LogUtils.w(TAG, "unset BindResultListener!");
							return;
						}

            if (ex.isOccurred()) {
                // Arguments are exception, bound IGGID and binding profile; request-layer failures
                // give an empty IGGID and a null profile.
                bindThirdPartyAccountListener.onComplete(IGGException.createException(ex, IGGErrorCodeMaps.BIND_THIRDPARTY_ACCOUNT_CODE_MAP, "111406"), "",  null);
								return;
            }

						try {
							JSONObject obj = new JSONObject(rawResponse);
							int code = obj.getJSONObject("error").getInt("code");
							if (code == 0) {
								// The whole response object, not just data, is handed to
								// IGGUserBindingProfile.create, and the IGGID argument is null on
								// success.
								bindThirdPartyAccountListener.onComplete(IGGException.noneException(), null, IGGUserBindingProfile.create(obj));
						    } else if (code == 12204) {
                // If data or bound_iggid is absent, this throws and the reply is reported as
                // 111410 instead of 111411.
                String iggID = obj.getJSONObject("data").getString("bound_iggid");
                bindThirdPartyAccountListener.onComplete(IGGException.exception("111411", "20").underlyingException(IGGException.exception("" + code)), iggID, null);
						    } else {
								notifySessionExpiredIfNeed(code);
                // Every other non-zero code gives 111409 and an empty IGGID.
                bindThirdPartyAccountListener.onComplete(IGGException.exception("111409", "20").underlyingException(IGGException.exception("" + code)), "", null);
						    }
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
              bindThirdPartyAccountListener.onComplete(IGGException.exception("111410", "10").underlyingException(IGGException.exception("5001")), "", null);
						}
					}
				});

		IGGServiceCall serviceCall = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
		serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/** 绑定邮箱 */
	public void bindToEmail(String accessKey, String email, String password, final BindEmailListener bindEmailListener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		parameters.put("email", email);
		// The password is replaced by its MD5 string before sending; the plain value never goes
		// into the parameter map.
		parameters.put("password", new MD5().getMD5ofStr(password));

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/binding"))
				.heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException ex, String rawResponse) {
						LogUtils.i(TAG, "(email/binding)rawResponse:" + rawResponse);

						if (bindEmailListener == null) {
							LogUtils.w(TAG, "unset IGGBindEmailListener!");
							return;
						}

            if (ex.isOccurred()) {
                // Request-layer failures map through the password-binding table with 111605.
                bindEmailListener.onBind(IGGException.createException(ex, IGGErrorCodeMaps.EMAIL_BIND_WITH_PASSWORD_CODE_MAP, "111605"), false, null);
								return;
            }

						try {
							JSONObject obj = new JSONObject(rawResponse);
							int code = obj.getJSONObject("error").getInt("code");
							if (code == 0) {
								// The email the server reports as bound is returned, which may
								// differ in form from the one submitted; a missing bound_email
								// throws and is reported as 111609.
								String boundEmail = obj.getJSONObject("data").getString("bound_email");
                bindEmailListener.onBind(IGGException.noneException(), true, boundEmail);
						    } else {
								notifySessionExpiredIfNeed(code);
                // Non-zero server codes give 111608 with success false and no email.
                bindEmailListener.onBind(IGGException.exception("111608", "20").underlyingException(IGGException.exception("" + code)), false, null);
						    }
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
              bindEmailListener.onBind(IGGException.exception("111609", "10").underlyingException(IGGException.exception("5001")), false, null);
						}
					}
				});

		IGGServiceCall serviceCall = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
		serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/** 绑定邮箱 */
	public void bindToEmail(String accessKey, String email, String password, String varifyId, final BindEmailListener bindEmailListener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		parameters.put("email", email);
		// Unlike the other overload, the password is placed in the map as passed, without MD5
		// hashing.
		parameters.put("password", password);
		parameters.put("verification_code", varifyId);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/new"))
				.heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException ex, String rawResponse) {
						LogUtils.i(TAG, "(email/new)rawResponse:" + rawResponse);

						if (bindEmailListener == null) {
							LogUtils.w(TAG, "unset IGGBindEmailListener!");
							return;
						}

            if (ex.isOccurred()) {
                // Request-layer failures map through the verification-code binding table with
                // 111610.
                bindEmailListener.onBind(IGGException.createException(ex, IGGErrorCodeMaps.EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP, "111610"), false, null);
								return;
            }

						try {
							JSONObject obj = new JSONObject(rawResponse);
							int code = obj.getJSONObject("error").getInt("code");
							if (code == 0) {
								// Success requires data.bound_email, as in the password overload.
								String boundEmail = obj.getJSONObject("data").getString("bound_email");
                              bindEmailListener.onBind(IGGException.noneException(), true, boundEmail);
						    } else {
								notifySessionExpiredIfNeed(code);
                // Non-zero server codes give 111613; malformed replies below give 111614.
                bindEmailListener.onBind(IGGException.exception("111613", "20").underlyingException(IGGException.exception("" + code)), false, null);
						    }
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
              bindEmailListener.onBind(IGGException.exception("111614", "10").underlyingException(IGGException.exception("5001")), false, null);
						}
					}
				});

		IGGServiceCall serviceCall = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
		serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/** Bind Mobile PhoneNumber */
	private void bindToMobilePhoneNumber(String accessKey, String mobilePhoneNumber, String verificationCode, final IGGBindMobilePhoneNumberListener bindMobilePhoneNumberListener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		// The number is sent as given; no formatting or validation happens here.
		parameters.put("phone_no", mobilePhoneNumber);
		parameters.put("verification_code", verificationCode);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/binding"))
				.heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException ex, String rawResponse) {
						LogUtils.i(TAG, "(phone_no/binding)rawResponse:" + rawResponse);

						if (bindMobilePhoneNumberListener == null) {
							LogUtils.w(TAG, "unset BindResultListener!");
							return;
						}

            if (ex.isOccurred()) {
                // On failure the listener gets an empty string for the number, not null, on every
                // failure path of this method.
                bindMobilePhoneNumberListener.onComplete(IGGException.createException(ex, IGGErrorCodeMaps.BIND_MOBILE_PHONENUMBER_CODE_MAP, "111401"), "");
								return;
            }

						try {
							JSONObject obj = new JSONObject(rawResponse);
							int code = obj.getJSONObject("error").getInt("code");
							if (code == 0) {
								// The bound number comes from data.bound_phone_no; if it is
								// missing, the reply is reported as 111405.
								String boundPhoneNum = obj.getJSONObject("data").getString("bound_phone_no");
                bindMobilePhoneNumberListener.onComplete(IGGException.noneException(), boundPhoneNum);
						    } else {
								notifySessionExpiredIfNeed(code);
                // Non-zero server codes give 111404.
                bindMobilePhoneNumberListener.onComplete(IGGException.exception("111404", "20").underlyingException(IGGException.exception("" + code)), "");
						    }
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
                bindMobilePhoneNumberListener.onComplete(IGGException.exception("111405", "10").underlyingException(IGGException.exception("5001")), "");
						}
					}
				});

		IGGServiceCall serviceCall = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
		serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/** 更换手机第一步：验证原有手机号码验证码 */
	private void changePhoneNumStepForCurrent(String accessKey, String verificationCode, final IGGChangePhoneNumStepForCurrentListener changePhoneNumStepForCurrentListener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		// Only the token and the code sent to the current number are posted; the new number
		// belongs to the confirm step.
		parameters.put("verification_code", verificationCode);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/changing_current"))
				.heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException ex, String rawResponse) {
						LogUtils.i(TAG, "(phone_no/changing_current)rawResponse:" + rawResponse);

						if (changePhoneNumStepForCurrentListener == null) {
							LogUtils.w(TAG, "unset IGGChangePhoneNumStepForCurrentListener!");
							return;
						}

            if (ex.isOccurred()) {
                // Request-layer failures map through the current-number step table with 112201.
                changePhoneNumStepForCurrentListener.onComplete(IGGException.createException(ex, IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP, "112201"));
								return;
            }

						try {
							JSONObject obj = new JSONObject(rawResponse);
							int code = obj.getJSONObject("error").getInt("code");
							if (code == 0) {
                // Success carries no data; nothing in the body beyond error.code is read.
                changePhoneNumStepForCurrentListener.onComplete(IGGException.noneException());
						    } else {
								notifySessionExpiredIfNeed(code);
                // Non-zero server codes give 112204; malformed replies give 112205.
                changePhoneNumStepForCurrentListener.onComplete(IGGException.exception("112204", "20").underlyingException(IGGException.exception("" + code)));
						    }
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
                changePhoneNumStepForCurrentListener.onComplete(IGGException.exception("112205", "10").underlyingException(IGGException.exception("5001")));
						}
					}
				});

		IGGServiceCall serviceCall = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
		serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/** 更换手机第二步：确认新手机号 */
	private void changePhoneNumStepForConfirm(String accessKey, String mobilePhoneNumber, String verificationCode,
			final IGGChangePhoneNumStepForConfirmListener changePhoneNumStepForConfirmListener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessKey);
		// The new number is posted together with the code sent to it.
		parameters.put("phone_no", mobilePhoneNumber);
		parameters.put("verification_code", verificationCode);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/phone_no/changing_confirm"))
				.heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException ex, String rawResponse) {
						LogUtils.i(TAG, "(phone_no/changing_confirm)rawResponse:" + rawResponse);

						if (changePhoneNumStepForConfirmListener == null) {
							LogUtils.w(TAG, "unset IGGChangePhoneNumStepForConfirmListener!");
							return;
						}

            if (ex.isOccurred()) {
                // Request-layer failures map through the confirm-step table with 112301, and the
                // data argument is null.
                changePhoneNumStepForConfirmListener.onComplete(IGGException.createException(ex, IGGErrorCodeMaps.CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP, "112301"), null);
								return;
            }

						try {
							JSONObject obj = new JSONObject(rawResponse);
							int code = obj.getJSONObject("error").getInt("code");
							if (code == 0) {
								// The data object is passed as JSON text, which the listener
								// receives as its binding-profile string.
								String data = obj.getJSONObject("data").toString();
                changePhoneNumStepForConfirmListener.onComplete(IGGException.noneException(), data);
						    } else {
								notifySessionExpiredIfNeed(code);
                // Non-zero server codes give 112304; malformed replies give 112305.
                changePhoneNumStepForConfirmListener.onComplete(IGGException.exception("112304", "20").underlyingException(IGGException.exception("" + code)), null);
						    }
						} catch (JSONException e) {
							LogUtils.e(TAG, "", e);
                changePhoneNumStepForConfirmListener.onComplete(IGGException.exception("112305", "10").underlyingException(IGGException.exception("5001")), null);
						}
					}
				});

		IGGServiceCall serviceCall = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey());
		serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * 若系统返回910错误码，通知会话已过期
	 */
	private void notifySessionExpiredIfNeed(int errorCode) {
	     //登录过期重新登入
	     LogUtils.d("errorCode is " + errorCode);
	    // Only 910 triggers the broadcast; any other code is just logged. Request-layer failures
	    // and parse errors never reach this check.
	    if (errorCode == 910) {
	        LogUtils.d("notifySessionExpired");
	        // Posted through the shared notification center under a fixed name, so any observer
	        // registered for that name hears of the expiry before the failing listener is called.
	        IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("service_session_has_been_expired"));
	    }
	}

	/**
	 * Failure calls pass an empty string as the number.
	 */
	private interface IGGBindMobilePhoneNumberListener {
		public void onComplete(IGGException exception, String boundPhoneNum);
	}

	/**
	 * Carries only the exception, because the current-number step returns no data.
	 */
	private interface IGGChangePhoneNumStepForCurrentListener {
		public void onComplete(IGGException exception);
	}

	/**
	 * The string is the response's data object as JSON text, or null on failure.
	 */
	private interface IGGChangePhoneNumStepForConfirmListener {
		public void onComplete(IGGException exception, String bindingProfileStr);
	}
}
