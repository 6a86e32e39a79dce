/*
 * Connects a game's server-side item list to Amazon's in-app purchasing service and sends the
 * resulting receipts to a payment gateway. loadItems fetches the items from IGGPaymentService,
 * records the purchase-limit flags and hands the items to the caller. It then asks Amazon for
 * product data in batches. IGGIapPurchasingListener feeds each batch back through
 * getValidPurchaseForSkus, and once searchTimes reaches zero the merged productData goes to the
 * IGGPurchaseListener. pay only starts a purchase for a SKU already in productData, and the
 * receipts that come back go through handleReceipt, which submits consumables to the gateway and
 * reports fulfillment to Amazon. initialize must run before any Amazon request so that responses
 * have a listener and purchaseListener is set.
 */
package com.syvitia.sdk.payment.amazon_iap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.service.IGGPaymentGateway;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGIapManager {
	private static final String TAG = "IGGLapManager";
	/**
	 * Name of the LocalStorage file that caches generated gateway payloads, so a receipt delivered
	 * again reuses the payload stored for it the first time.
	 */
	private static final String PAYLOAD_INFO_CACHE = "payload_info_cache.tmp";
	private String gameId;
	private final Context context;
	private String iggId;
	/**
	 * 不限购
	 */
	public static final int IGGPaymentPurchaseLimitationNone = 0;
	/**
	 * 限购一次（按每个账号）
	 */
	public static final int IGGPaymentPurchaseLimitationUser = 1;
	/**
	 * 限购一次（按每台设备）
	 */
	public static final int IGGPaymentPurchaseLimitationDevice = 1 << 1;
	/**
	 * 前两者之和，即不能买多次
	 */
	public static final int IGGPaymentPurchaseLimitationBoth = 1 << 1 | 1;
	/**
	 * Bit flags built from the server's limit settings: user_limit alone gives 1, device_limit
	 * alone gives 2, and both give 1 | 2 = 3, which equals IGGPaymentPurchaseLimitationBoth; the
	 * shown code only ever adds bits.
	 */
	private int purchaseLimit = IGGPaymentPurchaseLimitationNone;
	private LocalStorage localStorage;
	/**
	 * True means no item load is in flight; loadItems claims it with compareAndSet, and it is set
	 * back to true on the error paths, when the last product batch arrives and in PurchasePrepare.
	 */
	private AtomicBoolean isLoadItemsEnd = new AtomicBoolean(true);
	private IGGUserIapData userIapData;
	private int itemCount;
	/**
	 * Set by every pay call and read only when payload generates a new gateway payload, so a newly
	 * seen receipt is tied to the payload of the most recent pay call.
	 */
	private IGGPaymentPayload customPayload;
	// 商品
	private Map<String, Product> productData;
	public static final int SEARCHPRECOUNT = 20;
	/**
	 * Number of Amazon product-data batches still outstanding; getValidPurchaseForSkus decrements
	 * it once per response.
	 */
	private int searchTimes;
	private IGGPurchaseListener purchaseListener;

	/**
	 * Sets the game callback before registering with Amazon, because any Amazon response may call
	 * back into purchaseListener.
	 */
	public void initialize(IGGPurchaseListener listener) {
		this.purchaseListener = listener;
		// Amazon answers every request below through this listener.
		PurchasingService.registerListener(context, new IGGIapPurchasingListener(this));
	}

	public IGGIapManager(final Activity activity, final String gameId, final String iggId) {
		this.gameId = gameId;
		this.iggId = iggId;
		this.context = activity;
		localStorage = new LocalStorage(activity, PAYLOAD_INFO_CACHE);
		productData = new HashMap<String, Product>();
	}

	/**
	 * 从服务端加载商品列表
	 */
	public void loadItems(final PaymentItemsListener listener) {
		String marketplace = "amazonmobile";
		loadItems(marketplace, listener);
	}

	public void loadItems(String marketplace, final PaymentItemsListener listener) {

		// 商品已加载过时不再重复加载
		if (productData != null && productData.size() > 0) {
			listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120405", "10", 101), null);
			return;
		}

		// Only the caller that flips the flag from true to false continues; a concurrent caller
		// gets the 102 error at once.
		if (!isLoadItemsEnd.compareAndSet(true, false)) {
			LogUtils.d(TAG, "上次请求未结束，请等待结束后重新获取商品信息");
			listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120405", "10", 102), null);
			return;
		}

		IGGPaymentService paymentService = new IGGPaymentService();

		paymentService.loadItems(iggId, marketplace, new IGGPaymentService.PaymentItemsListener() {

			@Override
			public void onPaymentItemsLoadFinished(IGGException e, String responseString) {

				// Transport or service errors are rewrapped by exceptionWithError, and the flag is
				// released so the load can be retried.
				if (e.isOccurred()) {
					isLoadItemsEnd.set(true);
					listener.onPaymentItemsLoadFinished(exceptionWithError(e), null);
					return;
				}

				LogUtils.e(TAG, "responseString:" + responseString);

				ArrayList<IGGGameItem> gameItems = new ArrayList<IGGGameItem>();
				try {
					JSONObject responseJson = new JSONObject(responseString);
					JSONObject errorJson = responseJson.getJSONObject("error");
					int code = errorJson.getInt("code");
					// A non-zero error.code in the response body counts as failure even when the
					// request itself succeeded.
					if (code != 0) {
						isLoadItemsEnd.set(true);
						listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120404", "10", 103), null);

						return;
					}

					JSONObject dataJson = responseJson.getJSONObject("data");

					// 获取限购状态
					Object ifLimitObj = dataJson.getBoolean("user_limit");
					LogUtils.i(TAG, "ifLimit=>" + ifLimitObj);
					if ((Boolean) ifLimitObj) {
						purchaseLimit = purchaseLimit | IGGPaymentPurchaseLimitationUser;
					}
					Object ifDeviceLimitObj = dataJson.getBoolean("device_limit");
					LogUtils.i(TAG, "ifDeviceLimit=>" + ifDeviceLimitObj);
					if ((Boolean) ifDeviceLimitObj) {
						purchaseLimit = purchaseLimit | IGGPaymentPurchaseLimitationDevice;
					}

					String cardData = dataJson.getString("card_data");
					JSONArray jsonGameItems = new JSONArray(cardData);
					itemCount = jsonGameItems.length();
					// Rounds up: 45 items give 45 / 20 = 2 with a remainder of 5, so searchTimes
					// becomes 3 for batches of 20, 20 and 5.
					searchTimes = itemCount / SEARCHPRECOUNT;
					if (itemCount % SEARCHPRECOUNT != 0) {
						searchTimes += 1;
					}

					for (int i = 0; i < jsonGameItems.length(); i++) {
						JSONObject jsonItem = jsonGameItems.getJSONObject(i);
						IGGGameItem gameItem = IGGGameItem.createFromJSON(jsonItem);
						gameItems.add(gameItem);
					}
					// The caller gets the item list before Amazon has confirmed any SKU, so
					// product availability arrives later through onIGGGetPurchaseProuduct.
					listener.onPaymentItemsLoadFinished(IGGException.noneException(), gameItems);
					// Asks Amazon for the SKUs' product data in batches of SEARCHPRECOUNT, one
					// getValidPurchaseForSkus round each.
					for (int i = 0; i < itemCount; i += SEARCHPRECOUNT) {
						Set<String> skus = new HashSet<String>();
						// The window ends at itemCount, so with 45 items the last batch is
						// subList(40, 45).
						for (IGGGameItem item : gameItems.subList(i, Math.min(i + SEARCHPRECOUNT, itemCount))) {
							skus.add(String.valueOf(item.getId()));
						}
						PurchasingService.getProductData(skus);
					}
				} catch (JSONException e1) {
					LogUtils.e(TAG, "", e1);
					isLoadItemsEnd.set(true);
					listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120401", "10", 301), null);
				}
			}
		});
	}

	public static interface PaymentItemsListener {

		void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> gameItems);
	}

	public int getPurchaseLimit() {
		return purchaseLimit;
	}

	/**
	 * A null id clears the user, the same id keeps the existing object, and a different id
	 * replaces it.
	 */
	public void setAmazonUserId(String amazonId, String marketplace) {
		if (amazonId == null) {
			if (userIapData != null) {
				userIapData = null;
			}
			return;
		}
		if (userIapData == null || !amazonId.equals(userIapData.getAmazonUserId())) {
			userIapData = reloadUserData(amazonId, marketplace);
		}
	}

	/**
	 * Merges one Amazon batch into productData; searchTimes never goes below zero, and each
	 * response that leaves it at zero releases the flag and delivers the whole accumulated map.
	 */
	public void getValidPurchaseForSkus(Map<String, Product> data) {
		productData.putAll(data);
		if (searchTimes != 0) {
			LogUtils.e(TAG, "searchTimes" + searchTimes);
			searchTimes -= 1;
		}
		LogUtils.e(TAG, "second searchTimes:" + searchTimes);
		if (searchTimes == 0) {
			isLoadItemsEnd.set(true);
			purchaseListener.onIGGGetPurchaseProuduct(productData);
		}
	}

	/**
	 * 下单接口
	 * 
	 * @param sku
	 *            商品id
	 */
	public boolean pay(String sku, IGGPaymentPayload payload) {
		// The payload is stored before the SKU check, so it is replaced even when the purchase is
		// refused.
		this.customPayload = payload;
		// Only SKUs that Amazon returned as valid product data can be bought; otherwise false is
		// returned and Amazon is never called.
		if (productData.containsKey(sku)) {
			PurchasingService.purchase(sku);
			return true;
		}
		return false;
	}

	public boolean isLoadItemsEnd() {
		return isLoadItemsEnd.get();
	}

	public void getUserData() {
		PurchasingService.getUserData();
	}

	public void getPurchaseUpdates(boolean reset) {
		PurchasingService.getPurchaseUpdates(reset);
	}

	/**
	 * 生成支付payload，按收据id与亚马逊用户id缓存
	 */
	private String payload(String userId, String transactionId, String receiptId) {
		// The cache key is the concatenation of both ids (receipt id followed by Amazon user id at
		// the call sites); a cached value is returned unchanged, otherwise a new one is built and
		// stored.
		String payload = localStorage.readString(transactionId + receiptId);
		if (TextUtils.isEmpty(payload)) {
			payload = IGGGatewayPayload.generateInAppItemPayload(userId, IGGSDKConstant.OrderType.NORMAL, "", customPayload);
			localStorage.writeString(transactionId + receiptId, payload);
		}
		return payload;
	}

	/**
	 * 处理consumable订单
	 * 
	 */
	public void handleConsumablePurchase(final Receipt receipt, final UserData data) {
		try {
			final String receiptId = receipt.getReceiptId();
			// Cancelled receipts still go to the gateway through revokeConsumablePurchase, but the
			// game listener is not notified.
			if (receipt.isCanceled()) {
				// If we received a receipt for a cancellation, do not grant entitlement
				LogUtils.e(TAG, "Canceled receiptId:" + receiptId);
				revokeConsumablePurchase(receipt, data);
			} else {
				LogUtils.i(TAG, "receiptId:" + receiptId);
				LogUtils.i(TAG, "userId:" + data.getUserId());
				LogUtils.i(TAG, "iggId:" + iggId);
				LogUtils.i(TAG, "sku:" + receipt.getSku());
				// Submit the purchase to the payment gateway and notify the
				// Amazon service of its fulfillment
				IGGPaymentGateway paymentGateway = new IGGPaymentGateway();
				paymentGateway.submit(receipt.getReceiptId(), data.getUserId(), gameId, iggId, receipt.getSku(), null, payload(iggId, receipt.getReceiptId(), data.getUserId()),
						new IGGPaymentGateway.SubmittalAmazonOfPurchaseFinishedListener() {

							@Override
							public void onIGGPurchaseSubmittalFinished(boolean submitted, boolean success, String message) {
								// submitted && success marks the receipt FULFILLED and reports
								// success; submitted but rejected reports IGG_GATEWAY and still
								// marks it FULFILLED; not submitted reports IGG_GATEWAY and leaves
								// the receipt unfulfilled with Amazon.
								if (submitted && success) {
									LogUtils.e(TAG, "------------PurchasingService.notifyFulfillment-----------------.");
									// 通知亚马逊本次购买是有效订单
									PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
									LogUtils.i(TAG, "purchase success.");
									purchaseListener.onIGGPurchaseFinished(receipt);
								} else {
									purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, receipt.getSku());
									if (submitted && !success) {
										PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
									}
								}
							}
						});

			}
		} catch (Throwable e) {
			// Any throwable in the handling above, such as a null UserData, is reported as an
			// IAB_PURCHASE failure carrying the receipt's SKU.
			LogUtils.e(TAG, "Purchase cannot be completed, please retry");
			String receipId = null;
			if (null != receipt && null != receipt.getSku()) {
				receipId = receipt.getSku();
			}
			purchaseFailed(receipId);
		}

	}

	public void handleReceipt(final Receipt receipt, UserData data2) {
		// Only consumable receipts are processed; entitlement and subscription receipts fall
		// through without any callback.
		switch (receipt.getProductType()) {
		case CONSUMABLE:
			handleConsumablePurchase(receipt, data2);
			break;

		default:
			break;
		}
	}

	/**
	 * 下单失败（因为无效商品)
	 * 
	 * @param sku
	 *            商品id
	 */
	public void purchaseInvalidProductFailed(String sku) {
		LogUtils.e(TAG, "purchaseInvalidProductFailed sku:" + sku);
		purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.INVALID_PRODUCT_PURCHASE, sku);
	}

	/**
	 * 下单失败
	 * 
	 * @param sku
	 *            商品id
	 */
	public void purchaseFailed(String sku) {
		LogUtils.e(TAG, "purchaseFailed sku:" + sku);
		purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, sku);
	}

	public IGGUserIapData getUserIapData() {
		return userIapData;
	}

	public static interface IGGPurchaseListener {
		/**
		 * 获取商品列表
		 * 
		 * @param productData
		 *            商品信息
		 */
		void onIGGGetPurchaseProuduct(Map<String, Product> productData);

		/**
		 * 支付结束通知
		 * 
		 * @param receipt
		 *            订单收据
		 */
		void onIGGPurchaseFinished(Receipt receipt);

		/**
		 * 支付失败 通知
		 * 
		 * @param type
		 *            失败类型 {@link IGGPurchaseFailureType}
		 */
		void onIGGPurchaseFailed(IGGPurchaseFailureType type, String productId);

		void onIGGPurchasePreparingFailedFinished(AmazonPreparingFailureType type, String detailMsg);

	}

	/**
	 * Releases the load flag so a new loadItems can start, then tells the game which Amazon
	 * preparation step failed.
	 */
	public void PurchasePrepare(AmazonPreparingFailureType type, String detailMsg) {

		isLoadItemsEnd.set(true);

		purchaseListener.onIGGPurchasePreparingFailedFinished(type, detailMsg);

	}

	public static enum AmazonPreparingFailureType {
		/**
		 * 获取用户信息失败
		 */
		GET_USER_DATA,

		/**
		 * 获取商品信息失败
		 */
		GET_PRODUCT_DATA,
	}

	public static enum IGGPurchaseFailureType {
		/**
		 * 支付初始化失败
		 */
		IAB_SETUP,

		/**
		 * 支付过程中，IAB错误
		 */
		IAB_PURCHASE,

		/**
		 * 无效商品支付
		 */
		INVALID_PRODUCT_PURCHASE,

		/**
		 * 支付网关错误
		 */
		IGG_GATEWAY,
	}

	/**
	 * Sends the same gateway submission as a purchase, with the same cached payload; the result is
	 * only logged and Amazon is not told of fulfillment.
	 */
	private void revokeConsumablePurchase(Receipt receipt, UserData data) {

		IGGPaymentGateway paymentGateway = new IGGPaymentGateway();
		paymentGateway.submit(receipt.getReceiptId(), data.getUserId(), gameId, iggId, receipt.getSku(), null, payload(iggId, receipt.getReceiptId(), data.getUserId()), new IGGPaymentGateway.SubmittalAmazonOfPurchaseFinishedListener() {

			@Override
			public void onIGGPurchaseSubmittalFinished(boolean submitted, boolean success, String message) {
				LogUtils.e(TAG, "revokeConsumablePurchase  receiptId：" + message + " submit ");
			}
		});

	}

	/**
	 * Builds a fresh IGGUserIapData from the two values with no request to Amazon.
	 */
	private IGGUserIapData reloadUserData(String userId, String marketplace) {
		final IGGUserIapData userData = new IGGUserIapData(userId, marketplace);
		return userData;
	}

	/**
	 * Emptying productData lets the next loadItems get past its already-loaded check.
	 */
	public void dispose() {
		if (productData != null && productData.size() > 0) {
			productData.clear();
		}
	}

	/**
	 * 封装errorDomain,errorCode
	 */
	private IGGException exceptionWithError(IGGException underlyingError) {

		IGGException iggError = IGGException.exception(underlyingError.getCode());

		int code = 0;
		try {
			// If the code cannot be read as an integer, code stays 0 and falls through to the
			// default mapping.
			code = underlyingError.getCodeInteger();
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		IGGException exception = null;

		// 4000 and 6000 map to 120402/32, 5000 and 5001 map to 120403/20, and any other value maps
		// to 120401/10; each keeps the original code as its underlying exception.
		switch (code) {
		case 6000:
		case 4000:
			exception = IGGException.exception("120402", "32").underlyingException(iggError);
			break;
		case 5000:
			exception = IGGException.exception("120403", "20").underlyingException(iggError);
			break;
		case 5001:
			exception = IGGException.exception("120403", "20").underlyingException(iggError);
			break;
		default:
			exception = IGGException.exception("120401", "10").underlyingException(iggError);
			break;
		}

		return exception;
	}
}
