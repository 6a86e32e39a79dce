/*
 * Wraps the payment backend's HTTP endpoints: purchase-limit checks, product catalogue loading and
 * order creation for several payment channels. Each public method builds a URL or a parameter map,
 * usually with the game id from the shared IGGSDKFundamental instance. It sends that through the
 * one IService made in the constructor, with an anonymous GeneralRequestListener that parses the
 * JSON reply and forwards the outcome to a caller-supplied listener. Transport errors pass through
 * unchanged, and most methods report unparseable replies with PAYMENT_RETURN_HANDLE_ERROR.
 * loadItemsList builds on loadItems, getBlueOrdersSerialNumber on getOrdersSerialNumber, and
 * getApprovalAppNotify delegates to IGGNewPaymentGateway.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.service.IGGDeviceInfoHeaderDelegate;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway;
import com.syvitia.sdk.service.interceptors.IGGStringContentCacheInterceptor;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentService {
	private static String TAG = IGGPaymentService.class.getSimpleName();
	/**
	 * Shared by every request method of this instance; the interceptor is attached once in the
	 * constructor, before any request can be sent.
	 */
	private IService service;
	/**
	 * Error code given to listeners when a reply arrives but its JSON can't be read or lacks an
	 * expected field; it is turned into a string before being wrapped in an IGGException.
	 */
	private static final int PAYMENT_RETURN_HANDLE_ERROR = 100001;

	public IGGPaymentService() {
		service = Factory.serviceFactory().createService();
		service.addHTTPInterceptor(new IGGStringContentCacheInterceptor());
	}

	public interface IGGPaymentLimitStateListener {
		void onPaymentLimitStateFinished(IGGException ex, List<IGGPaymentLimitStateResult> items);
	}

	public interface PaymentItemsListener {
		void onPaymentItemsLoadFinished(IGGException ex, String responseString);
	}

	public interface PaymentItemsListListener {
		void onPaymentItemsLoadFinished(IGGException ex, List<IGGGameItem> gameItems);
	}

	public interface PaymentItemsOrdersSerialListener {
		void onPaymentItemsOrdersSerialFinished(IGGException ex, String serialNumber);
	}

	public interface PaymentAdvanceOrderDataListener {
		void onPaymentLoadDataFinished(IGGException ex, boolean isSuccess, String data);
	}

	public interface PaymentOrdersNoListener {
		void onPaymentOrdersNoLoadFinished(IGGException ex, String ordersNo, String sign, String notifyUrl);
	}

	/**
	 * Receives a single decisive result rather than the full list that
	 * IGGPaymentLimitStateListener gets.
	 */
	public interface PaymentLimitStateWithPriorityListener {
		void onPaymentLimitStateFinished(IGGException ex, IGGPaymentLimitStateResult result);
	}

	/**
	 * Reports at most one result: the first entry whose limit flag is true, or else a built
	 * unrestricted result. Anti-addiction is always sent as enabled with a monthly range, and
	 * purchaseRestriction must be non-null because getMonthly is read before the request goes out.
	 * isStandByApi picks the standby endpoint instead of the main one.
	 */
	public void requestLimitState(String memberId, String gameId, int paymentChannelId,
								  IGGPurchaseRestriction purchaseRestriction, boolean isStandByApi,
								  PaymentLimitStateWithPriorityListener listener) {
		StringBuilder url = new StringBuilder();
		url.append(isStandByApi ? IGGURLHelper.getStandbyPaymentLimitStateAPI() : IGGURLHelper.getPaymentLimitStateAPI());
		url.append("?m_id=").append(memberId);
		url.append("&g_id=").append(gameId);
		url.append("&pc_id=").append(paymentChannelId);
		url.append("&anti_addiction_enabled=1");
		url.append("&anti_addiction_time_range=month");
		url.append("&").append("&anti_addiction_pcq=").append(purchaseRestriction.getMonthly());

		IService.GeneralRequestListener responseHandler = new IService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException ex, Integer statusCode, String content) {
				// A null listener still sends the request, but the reply is dropped without
				// parsing.
				if (listener == null) {
					return;
				}
				// Transport failures skip parsing and pass the service's own exception through
				// with a null result.
				if (ex.isOccurred()) {
					listener.onPaymentLimitStateFinished(ex, null);
					return;
				}
				LogUtils.i(TAG, "responseString:" + content);
				try {
					JSONObject responseObject = new JSONObject(content);
					// The reply must carry an error object with an integer code; if it is missing,
					// getJSONObject or getInt throws and the catch below reports the handle-error
					// code.
					int error = responseObject.getJSONObject("error").getInt("code");
					String message = responseObject.getJSONObject("error").getString("message");
					if (error == 0) {
						JSONArray jsonArray = responseObject.getJSONArray("data");
						int count = jsonArray.length();
						// Entries are scanned in server order. For data
						// [{type:20,limit:false},{type:10,limit:true}], the loop returns the
						// second entry, mapped to IGGPaymentPurchaseLimitationUser, and reads
						// nothing after it.
						for (int i = 0; i < count; i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							IGGPaymentLimitStateResult result = new IGGPaymentLimitStateResult();
							int t = object.getInt("type");
							IGGPaymentPurchaseLimitation limitation = null;
							// Type codes 10, 11 and 20 map to the user, run-out-of-quota and
							// device limitations; any other code becomes
							// IGGPaymentPurchaseLimitationNone rather than an error.
							switch (t) {
								case 10:
									limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser;
									break;
								case 11:
									limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota;
									break;
								case 20:
									limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice;
									break;
								default:
									limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone;
									break;
							}
							result.setLimitation(limitation);
							result.setLimit(object.getBoolean("limit"));
							result.setMessage(object.getString("message"));
							if (result.isLimit()) {
								listener.onPaymentLimitStateFinished(IGGException.noneException(), result);
								return;
							}
						}
						// Reached only when no entry has limit set, including when data is empty;
						// the caller then gets a non-null result with no limitation and an empty
						// message.
						IGGPaymentLimitStateResult result = new IGGPaymentLimitStateResult();
						result.setLimitation(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone);
						result.setLimit(false);
						result.setMessage("");
						listener.onPaymentLimitStateFinished(IGGException.noneException(), result);
					} else {
						// A non-zero server code becomes the exception's code text, with no
						// result.
						listener.onPaymentLimitStateFinished(IGGException.exception("" + error), null);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
					listener.onPaymentLimitStateFinished(
							IGGException.exception(String.valueOf(PAYMENT_RETURN_HANDLE_ERROR)), null);
				}
			}
		};
		// A GET with no parameter map and both timeouts at 5000 ms; device-info headers come from
		// IGGDeviceInfoHeaderDelegate.
		service.getRequest(url.toString(), null, 5000, 5000, new IGGDeviceInfoHeaderDelegate(), responseHandler);
	}

	/**
	 * Returns every entry of the reply instead of stopping at the first limited one, and lets the
	 * caller set the anti-addiction flag and the monthly limit directly. The float is appended in
	 * Java's default form, so 500f appears as 500.0 in the URL.
	 */
	public void requestLimitState(String memberId, String gameId, int paymentChannelId,int purchaseRestriction,
								  float monthlyPurchaseLimit, boolean isStandByApi,
								  final IGGPaymentLimitStateListener listener) {
		StringBuilder url = new StringBuilder();
		url.append(isStandByApi ? IGGURLHelper.getStandbyPaymentLimitStateAPI() : IGGURLHelper.getPaymentLimitStateAPI());
		url.append("?m_id=").append(memberId);
		url.append("&g_id=").append(gameId);
		url.append("&pc_id=").append(paymentChannelId);
		url.append("&anti_addiction_enabled=").append(purchaseRestriction);
		url.append("&anti_addiction_pcq=").append(monthlyPurchaseLimit);

		IService.GeneralRequestListener responseHandler = new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException ex, Integer statusCode, String content) {
				if (listener == null) {
					return;
				}
				if (ex.isOccurred()) {
					listener.onPaymentLimitStateFinished(ex, null);
					return;
				}
				LogUtils.i(TAG, "responseString:" + content);
				try {
					JSONObject responseObject = new JSONObject(content);
					int error = responseObject.getJSONObject("error").getInt("code");
					String message = responseObject.getJSONObject("error").getString("message");
					if (error == 0) {
						// Unlike the overload above, no default entry is added, so an empty data
						// array yields an empty, non-null list with no exception.
						List<IGGPaymentLimitStateResult> resultArrayList = new ArrayList<IGGPaymentLimitStateResult>();
						JSONArray jsonArray = responseObject.getJSONArray("data");
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							IGGPaymentLimitStateResult result = new IGGPaymentLimitStateResult();
							int t = object.getInt("type");
							IGGPaymentPurchaseLimitation limitation = null;
							switch (t) {
								case 10:
									limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser;
									break;
								case 11:
									limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationRunOutOfQuota;
									break;
								case 20:
									limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice;
									break;
								default:
									limitation = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone;
									break;
							}
							result.setLimitation(limitation);
							result.setLimit(object.getBoolean("limit"));
							result.setMessage(object.getString("message"));
							resultArrayList.add(result);
						}
						listener.onPaymentLimitStateFinished(IGGException.noneException(), resultArrayList);
					} else {
						listener.onPaymentLimitStateFinished(IGGException.exception("" + error), null);
					}
				} catch (Exception e) {
					LogUtils.e("", "", e);
					listener.onPaymentLimitStateFinished(
							IGGException.exception(String.valueOf(PAYMENT_RETURN_HANDLE_ERROR)), null);
				}
			}
		};
		service.getRequest(url.toString(), null, 5000, 5000,new IGGDeviceInfoHeaderDelegate(), responseHandler);
	}

	/**
	 * Defaults isLimitCheck to true.
	 */
	public void loadItems(String memberId, String productName, PaymentItemsListener listener) {
		this.loadItems(memberId, productName, true, listener);
	}

	/**
	 * Fetches the raw catalogue text for one payment channel and hands it over unparsed;
	 * loadItemsList does the parsing.
	 */
	public void loadItems(String memberId, String productName, boolean isLimitCheck, final PaymentItemsListener listener) {
		// While the SDK reports a compliance review, the channel name is replaced by "approval",
		// and both the URL and the timeout choice below use the replaced value.
		if (IGGSDKFundamental.sharedInstance().inComplianceReview()) {
			LogUtils.e(TAG, "合规性审查中，使用送审渠道");
			productName = "approval";
		}
		String url = IGGURLHelper.getProductAPI();
		url += "?m_id=" + memberId;
		url += "&g_id=" + IGGSDKFundamental.sharedInstance().getGameId();
		url += "&p_name=" + productName;
		url += "&limitcheck=1";
		url += "&version=3";

		// Default timeouts are 15000 ms. Only the three channels named below get 4000 ms for
		// connecting and 6000 ms for the socket, so "samsung" takes the short path while
		// "approval" keeps 15000. productName must be non-null, because equals is called on it.
		int connectionTimeOut = 15000;
		int socketTimeOut = 15000;

		if (productName.equals("android") || productName.equals("amazonmobile")
				|| productName.equals("samsung")) {
			connectionTimeOut = 4000;
			socketTimeOut = 6000;
		}
		IService.GeneralRequestListener responseHandler = new IService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException ex, Integer statusCode, String content) {
				// With a null listener the reply is discarded. On success, the service's
				// non-occurred exception is forwarded as is, together with the body.
				if (listener != null) {
					if (ex.isOccurred()) {
						listener.onPaymentItemsLoadFinished(ex, null);
						return;
					}
					LogUtils.i(TAG, "responseString:" + content);
					listener.onPaymentItemsLoadFinished(ex, content);
				}
			}
		};
		// isLimitCheck is passed to this service overload along with the chosen timeouts.
		service.getRequest(url, null, connectionTimeOut, socketTimeOut, isLimitCheck, new IGGDeviceInfoHeaderDelegate(), responseHandler);
	}

	/**
	 * Turns the loadItems catalogue into IGGGameItem objects. listener must be non-null, because
	 * the adapter below calls it without a check.
	 */
	public void loadItemsList(String memberId, String productName, final PaymentItemsListListener listener) {
		PaymentItemsListener loadItemsListené = new PaymentItemsListener() {

			@Override
			public void onPaymentItemsLoadFinished(IGGException ex, String jsonResult) {
				if (ex.isOccurred()) {
					listener.onPaymentItemsLoadFinished(ex, null);
					return;
				}

				ArrayList<IGGGameItem> items = new ArrayList<IGGGameItem>();
				try {
					JSONObject jsonRes = new JSONObject(jsonResult);
					int error = jsonRes.getJSONObject("error").getInt("code");
					if (error != 0) {
						listener.onPaymentItemsLoadFinished(IGGException.exception(""+error), null);
						return;
					}
					// card_data holds a JSON string, not an array, so it is parsed a second time;
					// each element becomes one IGGGameItem, in order.
					JSONArray jsonitems = new JSONArray(jsonRes.getJSONObject("data").getString("card_data"));
					for (int i = 0; i < jsonitems.length(); i++) {
						JSONObject jsonitem = jsonitems.getJSONObject(i);
						items.add(IGGGameItem.createFromJSON(jsonitem));
					}
				} catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					listener.onPaymentItemsLoadFinished(IGGException.exception(String.valueOf(PAYMENT_RETURN_HANDLE_ERROR)), null);
					return;
				}
				// On success, the original exception from loadItems is forwarded with the filled
				// list, which may be empty.
				listener.onPaymentItemsLoadFinished(ex, items);
			}
		};
		// Uses the three-argument loadItems, so the limit-check flag is true.
		loadItems(memberId, productName, loadItemsListené);
	}

	/**
	 * Creates an order serial for the channel productName through a GET with a parameter map. The
	 * listener gets the sn field only when the reply's code equals "0".
	 */
	public void getOrdersSerialNumber(String productName, String memberId,
									  int gameItemId, int gameItemAmount,
									  String currency,
									  String characterId, String serverId, String payload,
									  final PaymentItemsOrdersSerialListener listener) {
		String url = IGGURLHelper.getProductOrderNumberAPI(productName);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("u_id", memberId);
		params.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());
		params.put("item_id", "" + gameItemId);
		params.put("amount", "" + gameItemAmount);
		params.put("currency", currency);
		params.put("cha_id", characterId);
		params.put("server_id", serverId);
		params.put("payload", payload);
		IService.GeneralRequestListener responseHandler = new IService.GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGException ex, Integer statusCode, String content) {
				if (ex.isOccurred()) {
					listener.onPaymentItemsOrdersSerialFinished(ex, null);
					return;
				}
				try {
					LogUtils.i(TAG, "responseString:" + content);
					JSONObject responseObject = new JSONObject(content);
					if (responseObject.getString("code").equals("0")) {
						String serialNumber = responseObject.getString("sn");
						listener.onPaymentItemsOrdersSerialFinished(ex, serialNumber);
						return;
					}
				} catch (Exception e) {
					LogUtils.e("", "", e);
				}
				// Reached on a non-zero code or a parse failure. The listener then gets the
				// original non-occurred exception and a null serial, so callers have to test the
				// serial rather than the exception.
				listener.onPaymentItemsOrdersSerialFinished(ex, null);
			}
		};
		service.getRequest(url, params, new IGGDefaultRequestHeaders(), responseHandler);
	}

	/**
	 * Same as getOrdersSerialNumber, with the channel fixed to "BlueMobile".
	 */
	public void getBlueOrdersSerialNumber(String memberId,
										  int gameItemId, int gameItemAmount, String currency,
										  String characterId, String serverId, String payload,
										  PaymentItemsOrdersSerialListener listener) {
		getOrdersSerialNumber("BlueMobile", memberId, gameItemId, gameItemAmount, currency,
				characterId, serverId, payload, listener);
	}

	/**
	 * Uses its own endpoint and parameter names and takes the order id from the data field. Unlike
	 * getOrdersSerialNumber, it reports a non-zero code as an exception that carries that code.
	 */
	public void getSamsungOrdersSerialNumber(String memberId,
											 String gameItemId, String characterId, String serverId,
											 final PaymentItemsOrdersSerialListener listener) {
		String url = IGGURLHelper.getSamsungOrderNumberAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameid", IGGSDKFundamental.sharedInstance().getGameId());
		params.put("u_id", memberId);
		params.put("item_id", gameItemId);
		params.put("characterId", characterId);
		params.put("serverId", serverId);

		IService.GeneralRequestListener responseHandler = new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException ex, Integer statusCode, String content) {
				if (ex.isOccurred()) {
					listener.onPaymentItemsOrdersSerialFinished(ex, null);
					return;
				}
				try {
					LogUtils.i(TAG, "responseString:" + content);
					JSONObject responseObject = new JSONObject(content);
					String code = responseObject.getString("code");
					if (code.equals("0")) {
						String orderId = responseObject.getString("data");
						listener.onPaymentItemsOrdersSerialFinished(ex, orderId);
					}else {
						listener.onPaymentItemsOrdersSerialFinished(IGGException.exception(code), null);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
					listener.onPaymentItemsOrdersSerialFinished(
							IGGException.exception(String.valueOf(PAYMENT_RETURN_HANDLE_ERROR)), null);
				}

			}
		};
		service.getRequest(url, params, new IGGDefaultRequestHeaders(), responseHandler);

	}

	/**
	 * Requests WeChat payment data via POST. On success the data field's text is passed with
	 * isSuccess true.
	 */
	public void getWeChatOrder(String memberId,
							   String gameItemId, String itemName, String unitPrice,
							   String quantity, String serial,
							   final PaymentAdvanceOrderDataListener listener) {

		String gameId = IGGSDKFundamental.sharedInstance().getGameId();
		String url = IGGURLHelper.getWeiXinPayAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", gameId);
		params.put("iggid", memberId);
		params.put("itemId", gameItemId);
		params.put("itemName", itemName);
		params.put("unitPrice", unitPrice);
		params.put("quantity", quantity);
		params.put("payload", serial);

		IService.GeneralRequestListener responseHandler = new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException ex, Integer statusCode, String content) {
				if (ex.isOccurred()) {
					listener.onPaymentLoadDataFinished(ex, false, null);
					return;
				}
				try {
					LogUtils.i(TAG, "responseString:" + content);
					JSONObject responseObject = new JSONObject(content);
					// Here the code sits inside the error object and is read as a string, then
					// compared with "0".
					String code = responseObject.getJSONObject("error").getString("code");
					if (code.equals("0")) {
						String responseParams = responseObject.getString("data");
						listener.onPaymentLoadDataFinished(IGGException.noneException(), true, responseParams);
						return;
					} else {
						// On failure, the text of the whole error field is passed as data, with
						// the code as the exception.
						String message = responseObject.getString("error");
						listener.onPaymentLoadDataFinished(IGGException.exception(code), false, message);
						return;
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
					listener.onPaymentLoadDataFinished(
							IGGException.exception(String.valueOf(PAYMENT_RETURN_HANDLE_ERROR)), false, null);
				}
			}
		};
		service.postRequest(url, params, new IGGDefaultRequestHeaders(), responseHandler);
	}

	/**
	 * Requests an Alipay order via POST; the amount argument goes under the orderInfo key and
	 * serial goes as payload.
	 */
	public void getAlipayOrder(String memberId,
							   String gameItemId, String itemName, String unitPrice,
							   String quantity, String amount, String serial,
							   final PaymentOrdersNoListener listener) {

		String gameId = IGGSDKFundamental.sharedInstance().getGameId();
		String url = IGGURLHelper.getAlipayAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", gameId);
		params.put("iggid", memberId);
		params.put("itemId", gameItemId);
		params.put("itemName", itemName);
		params.put("unitPrice", unitPrice);
		params.put("quantity", quantity);
		params.put("orderInfo", amount);
		params.put("payload", serial);
		IService.GeneralRequestListener responseHandler = new IService.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGException ex, Integer statusCode, String content) {
				LogUtils.d(TAG, "responseString:" + content);
				if (ex.isOccurred()) {
					// Failures report empty strings, not nulls, for order number, sign and notify
					// URL.
					listener.onPaymentOrdersNoLoadFinished(ex, "", "", "");
					return;
				}
				try {
					JSONObject responseObject = new JSONObject(content);
					String code = responseObject.getJSONObject("error").getString("code");
					if (code != null && code.equals("0")) {
						JSONObject obj = responseObject.getJSONObject("data");
						String sign = obj.getString("sign");
						LogUtils.d(TAG, "返回签名(JSONObject):" + sign);
						try {
							// The sign is URL-encoded as UTF-8 before it is passed on; if encoding
							// fails, the raw sign is kept.
							sign = URLEncoder.encode(sign, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							LogUtils.e("", "", e);
						}
						String orderNo = obj.getString("orderNo");
						String notifyUrl = obj.getString("notifyUrl");
						// orderInfo is only logged, but it still has to be present, since
						// getString throws when it is absent and the success path then ends in the
						// handle-error report.
						String orderInfo = obj.getString("orderInfo");
						LogUtils.d(TAG, "返回签名(encode):" + sign);
						LogUtils.d(TAG, "返回订单号:" + orderNo);
						LogUtils.d(TAG, "接口返回的orderInfo:" + orderInfo);
						listener.onPaymentOrdersNoLoadFinished(IGGException.noneException(), orderNo, sign, notifyUrl);
					} else {
						listener.onPaymentOrdersNoLoadFinished(IGGException.exception(code), "", "", "");
					}
					// Returning inside the try means the handle-error call below runs only after a
					// JSONException.
					return;
				} catch (JSONException e) {
					LogUtils.e("", "", e);
				}
				listener.onPaymentOrdersNoLoadFinished(
						IGGException.exception(String.valueOf(PAYMENT_RETURN_HANDLE_ERROR)), "", "", "");
			}
		};
		service.postRequest(url, params, new IGGDefaultRequestHeaders(), responseHandler);

	}
	public interface ApprovalAppNotifyListener{
		void onComplete(IGGException err);
	}

	/**
	 * Forwards the call to a new IGGNewPaymentGateway and relays its completion from one listener
	 * type to the other; listener must be non-null.
	 */
	public void getApprovalAppNotify(String gameId,String iggId,String itemId,String platform,String productId,String payload,final ApprovalAppNotifyListener listener){
		IGGNewPaymentGateway paymentGateway = new IGGNewPaymentGateway();
		paymentGateway.getApprovalAppNotify(gameId, iggId, itemId, platform, productId, payload, new IGGNewPaymentGateway.ApprovalAppNotifyListener() {

			@Override
			public void onComplete(IGGException err) {
				listener.onComplete(err);
			}
		});
	}
}
