package com.syvitia.sdk.marketing;

import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides APIs to report user events for Google Adwords<br>
 * Currently, the supported events are as follows:<br>
 * <strong>Installation:</strong> Report users installing the game.<br>
 * <strong>Signing up:</strong> Report an user signing up.<br>
 */
@SuppressWarnings("unused")
public class IGGAdwordsEventReporter {
	private static final String TAG = "IGGAdwordsEventReporter";
	private static final int MISSING_GAME_ID = -1;
	private static final int MISSING_DEVICE_ID = -2;
	private static final int INSERT_FAILED = -10;
	private IGGSDKConstant.IGGIDC IDC;
	/**
	 * Supplies the game id sent as gid; the default proxy reads it from IGGSDKFundamental.
	 */
	private IGGAdwordsEventReporterCompatProxy proxy;

	public IGGAdwordsEventReporter(IGGSDKConstant.IGGIDC IDC) {
		this.IDC = IDC;
		this.proxy = new IGGAdwordsEventReporterCompatDefaultProxy();
	}

	/**
	 * @return Current used compatible proxy
	 */
	public IGGAdwordsEventReporterCompatProxy getAdwordsEventReporterCompatProxy() {
		return this.proxy;
	}

	/**
	 * Replaces the proxy that supplies the game id for reported events.
	 * @param proxy IGGAdwordsEventReporterCompatProxy
	 */
	public void changeAdwordsEventReporterCompatProxy(
			IGGAdwordsEventReporterCompatProxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * This function allows users to report an installation event to Google Adwords.
	 *
	 * @param listener {@link IGGAdwordsEventReportListener} When the event has been reported, the listener will be notified and it will received a {@link com.syvitia.sdk.error.IGGException} with completed error message.
	 */
	public void reportInstallation(final IGGAdwordsEventReportListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("event_type",
				IGGAdwordsEventType.INSTALL.getStringValue());
		report(params, listener);
	}

	/**
	 * This function allows users to report a sign-up event to Google Adwords.
	 *
	 * @param iggId The ID of the player currently signing up.
	 * @param listener {@link IGGAdwordsEventReportListener} When the event has been reported, the listener will be notified and it will received a {@link com.syvitia.sdk.error.IGGException} with completed error message.
	 * @throws Exception if iggId is empty or not numeric
	 */
	public void reportSigningUp(String iggId,
			final IGGAdwordsEventReportListener listener) throws Exception {
		// Validated on the caller's thread so bad input throws before any request is queued.
		if (TextUtils.isEmpty(iggId)) {
			throw new Exception("IGGId Can not be empty");
		} else if (!TextUtils.isDigitsOnly(iggId)) {
			throw new Exception("IGGId must be a numeric type");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("event_type",
					IGGAdwordsEventType.SIGNUP.getStringValue());
			params.put("iggid", iggId);
			report(params, listener);
		}
	}

	/**
	 * Adds gid and step, then does the lookups and the request on a background task, because the
	 * advertising id lookup can block.
	 */
	private void report(HashMap<String, String> params, final IGGAdwordsEventReportListener listener) {
		params.put("gid", proxy.getGameId());
		params.put("step", "1");
		final IService.GeneralRequestListener l = new IService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException exception, Integer requestId, String method) {
				if (exception.isOccurred()) {
					listener.onFinished(exceptionWithError(exception.getCode()));
				} else {
					try {
						LogUtils.i(TAG, method);
						JSONObject result = new JSONObject(method);
						if (result.getInt("error_no") == 0) {
							listener.onFinished(IGGException.noneException());
						} else {
							listener.onFinished(exceptionWithError(result.getString("error_no")));
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
								"280102",
								"20",
								301);
						listener.onFinished(iggException);
					}
				}
			}
		};
		IGGSDKTask.IGGSDKTaskRunnable<Void> iggSdkTaskRunnable = new IGGSDKTask.IGGSDKTaskRunnable<Void>() {
			@Override
			public Void run() throws Exception {
				try {
					// adid is sent only when Play services are available and return a non-empty
					// id; any failure here is logged and the request still goes out without it.
					if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(IGGSDKFundamental.sharedInstance().getApplication()) == ConnectionResult.SUCCESS) {
						String adId = IGGIdsManager.sharedInstance().getADID();
						if (!TextUtils.isEmpty(adId))
							params.put("adid", adId);
					}

				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
				}
				// muid is left out when no Android id is available.
				String muId = getMuId();
				if (!TextUtils.isEmpty(muId))
					params.put("muid", muId);
				IGGService iggService = new IGGService();
				iggService.getRequest(IGGURLHelper.getGoogleAdwordsAPI(IDC),
						params, new IGGDefaultRequestHeaders(), l);
				return null;
			}
		};
		new IGGSDKTask().excuteForTimeConsuming(iggSdkTaskRunnable, null);
	}

	/**
	 * Unlike the logger, the default branch passes the numeric code itself, so a server error_no
	 * is kept as the detail of 280103/10.
	 */
	private IGGException exceptionWithError(String errorId) {
		IGGException originException = IGGException
				.exception(errorId);
		IGGException instantiatedIGGException;
		int net = originException.getCodeInteger();
		switch (net) {
			case 4000:
			case 6000:
				instantiatedIGGException = IGGException.exception(
						"280101",
						"32")
						.underlyingException(originException);
				break;
			case 5000:
				instantiatedIGGException = IGGException.exception(
						"280102",
						"20")
						.underlyingException(originException);
				break;
			case 5001:
				instantiatedIGGException = IGGException.exception(
						"280102",
						"20")
						.underlyingException(originException);
				break;
			default:
				instantiatedIGGException = IGGExceptionUtils.instantiatedIGGException(
						"280103",
						"10",
						net);
				break;
		}
		return instantiatedIGGException;
	}


	/**
	 * Returns the MD5 digest of the Android id in URL-safe Base64 without padding or line breaks,
	 * so 16 bytes become 22 characters; returns null when there is no id.
	 */
	private String getMuId() {
		String android_id = DeviceUtil.getAndroidId(IGGSDKFundamental.sharedInstance().getApplication());
		try {
			if (TextUtils.isEmpty(android_id))
				return null;
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(android_id.getBytes());
			byte byteData[] = md.digest();
			return Base64.encodeToString(byteData, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	private enum IGGAdwordsEventType {
		INSTALL("install"), SIGNUP("signup");
		private String stringValue;

		IGGAdwordsEventType(String str) {
			this.stringValue = str;
		}

		public String getStringValue() {
			return this.stringValue;
		}
	}

	public interface IGGAdwordsEventReportListener {
		void onFinished(IGGException exception);
	}
}
