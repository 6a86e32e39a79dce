/*
 * Sends a signed POST request asking the UMS service to text a verification code to a phone number
 * for either a bind or a login scenario, and reports the outcome to a listener. The secret key,
 * access key, game ID and HTTPS flag come from a compat proxy; they are loaded by the two-argument
 * constructor or init and reloaded whenever the proxy is replaced. The no-argument constructor
 * sets no phone number or scenario, so init must run before send. Transport errors and the
 * server's short error codes are both mapped into IGGException values.
 */
package com.syvitia.sdk.account.verificationcode;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.verificationcode.compat.IGGMobilePhoneNumberVerficationCodeSenderCompatDefaultProxy;
import com.syvitia.sdk.account.verificationcode.compat.IGGMobilePhoneNumberVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IGGMobilePhoneNumberVerficationCodeSender {
	private final static String TAG = "VerficationCodeSender";
	public enum IGGMobilePhoneNumberVerficationCodeSceneType {
		BIND("bind"), LOGIN("start");

		private String typeName;

		IGGMobilePhoneNumberVerficationCodeSceneType(String typeName) {
			this.typeName = typeName;
		}

		public String getTypeName() {
			return this.typeName;
		}
	}

	private String gameId;
	private boolean isCGIApiUseHttps;
	private String privatekey;
	private String accessKey;

	private String scenario;

	private String phoneNumber;

	private boolean isResend = false;

	private IGGMobilePhoneNumberVerficationCodeSenderCompatProxy proxy = new IGGMobilePhoneNumberVerficationCodeSenderCompatDefaultProxy();

	public IGGMobilePhoneNumberVerficationCodeSender() {

	}

	public IGGMobilePhoneNumberVerficationCodeSender(String phoneNumber, IGGMobilePhoneNumberVerficationCodeSceneType sendType) {
		privatekey = proxy.getSecretKey();
		accessKey = proxy.getAccesskey();
		gameId = proxy.getGameId();
		isCGIApiUseHttps = proxy.isCGIApiUseHttps();
		this.phoneNumber = phoneNumber;
		// Any sendType other than BIND, including null, selects LOGIN, so scenario is always
		// "bind" or "start".
		scenario = (sendType == IGGMobilePhoneNumberVerficationCodeSceneType.BIND ? IGGMobilePhoneNumberVerficationCodeSceneType.BIND
				: IGGMobilePhoneNumberVerficationCodeSceneType.LOGIN).getTypeName();
	}

	public void init(String phoneNumber, IGGMobilePhoneNumberVerficationCodeSceneType sendType) {
		privatekey = proxy.getSecretKey();
		accessKey = proxy.getAccesskey();
		gameId = proxy.getGameId();
		isCGIApiUseHttps = proxy.isCGIApiUseHttps();
		this.phoneNumber = phoneNumber;
		scenario = (sendType == IGGMobilePhoneNumberVerficationCodeSceneType.BIND ? IGGMobilePhoneNumberVerficationCodeSceneType.BIND
				: IGGMobilePhoneNumberVerficationCodeSceneType.LOGIN).getTypeName();
	}

	public void send(final IGGMobilePhoneNumberVerficationCodeSendListener listener) {
		requestVerficationCode(listener);
	}

	private void requestVerficationCode(final IGGMobilePhoneNumberVerficationCodeSendListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("signed_key", accessKey);
		params.put("phone_no", phoneNumber);
		params.put("m_game_id", gameId);
		params.put("scenario", scenario);
		params.put("resend", isResend ? "1" : "0");
		// m_key is the current time in milliseconds as a decimal string; it is sent in the clear
		// and also mixed into the signature, so the signature differs per request.
		String mKey = System.currentTimeMillis() + "";
		params.put("m_key", mKey);
		LogUtils.i("IGGService","MD5 RawStr:" + phoneNumber + scenario + accessKey + gameId + mKey);
		// m_data is the MD5 of phone number, scenario, access key, game ID, private key and m_key
		// concatenated in that order; the private key enters the hash but is never sent as a
		// parameter, and any change in order or content changes the hash.
		String mData = new MD5().getMD5ofStr(phoneNumber + scenario + accessKey + gameId + privatekey + mKey);
		params.put("m_data", mData);
		LogUtils.i("IGGService", "md5:" +
				new MD5().getMD5ofStr(phoneNumber + scenario + accessKey + gameId + privatekey + mKey));

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/sendVerificationCodeMsg?short_code=1"))
				.heads(null).parameters(params).method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException error, String response) {

						// Transport failures are translated by exceptionWithError; in every branch
						// the listener's second argument is null.
						if (error.isOccurred()) {
							listener.onSendFinish(exceptionWithError(error), null);
							return;
						}
						try {
							// shortErrCode arrives as a string and is parsed as an int: "0" means
							// success, while "12" yields a "111110"/"10" exception carrying 12. A
							// missing field or non-numeric value falls to the catch, which reports
							// "111109"/"20" with code 301.
							int serverErrorCode = Integer.parseInt(new JSONObject(response).getString("shortErrCode"));
							if (serverErrorCode == 0) {
								listener.onSendFinish(IGGException.noneException(), null);
							} else {
								listener.onSendFinish(IGGExceptionUtils.instantiatedIGGException("111110", "10", serverErrorCode), null);
							}
						} catch (JSONException | NumberFormatException e) {
							LogUtils.e(TAG, "", e);
							listener.onSendFinish(IGGExceptionUtils.instantiatedIGGException("111109", "20", 301), null);
						}

					}
				});
		// The call itself uses the SDK-wide game ID and secret key from IGGSDKFundamental, not the
		// proxy values that feed the signature.
		IGGServiceCall call = new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(),
				IGGSDKFundamental.sharedInstance().getSecretKey());
		call.call(builder.build(), new IGGCGIServiceLegacyRequest());
	}

	/**
	 * Replacing the proxy reloads the four credential fields but leaves phoneNumber and scenario
	 * unchanged.
	 */
	public void setIGGMobilePhoneNumberVerficationCodeSenderCompatProxy(IGGMobilePhoneNumberVerficationCodeSenderCompatProxy proxy) {
		this.proxy = proxy;
		privatekey = this.proxy.getSecretKey();
		accessKey = this.proxy.getAccesskey();
		isCGIApiUseHttps = proxy.isCGIApiUseHttps();
		gameId = this.proxy.getGameId();
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * The original code is kept as an underlying exception only for 4000/6000 (mapped to
	 * "111108"/"32") and for 5000/5001 (mapped to "111109"/"20"). Any other code, such as 7000,
	 * becomes "111110"/"10" carrying that integer, without the underlying exception.
	 */
	private IGGException exceptionWithError(IGGException error) {

		IGGException parentException = IGGException.exception(error.getCode() + "");
		IGGException exception = null;
		switch (error.getCodeInteger()) {

		case 6000:
		case 4000:
			exception = IGGException.exception("111108", "32")
					.underlyingException(parentException);
			break;
		case 5000:
			exception = IGGException.exception("111109", "20").underlyingException(
					parentException);
			break;
		case 5001:
			exception = IGGException.exception("111109", "20").underlyingException(
					parentException);
			break;
		default:
			exception = IGGExceptionUtils.instantiatedIGGException("111110", "10", error.getCodeInteger());
			break;
		}

		return exception;
	}
}
