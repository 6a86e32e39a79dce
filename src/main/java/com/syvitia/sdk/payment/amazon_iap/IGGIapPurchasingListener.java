/*
 * Receives Amazon IAP callbacks and passes each one to IGGIapManager. Successful user-data,
 * purchase and purchase-update responses refresh the manager's Amazon user. Product-data batches
 * go to getValidPurchaseForSkus, and receipts from purchases and purchase updates go to
 * handleReceipt. Failed or unsupported requests become PurchasePrepare calls or purchase-failure
 * calls on the manager.
 */
package com.syvitia.sdk.payment.amazon_iap;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.syvitia.util.LogUtils;

import java.util.Map;

public class IGGIapPurchasingListener implements PurchasingListener {

	/**
	 * Every callback forwards to this manager, so it must already have had initialize called with
	 * a purchase listener.
	 */
	private final IGGIapManager iapManager;
	private static final String TAG = "PurchasingListener";

	public IGGIapPurchasingListener(final IGGIapManager iapManager) {
		this.iapManager = iapManager;
	}

	/**
	 * 获取用户
	 * 
	 * @param response
	 *            用户信息响应
	 */
	@Override
	public void onUserDataResponse(final UserDataResponse response) {
		LogUtils.d(TAG,
				"onGetUserDataResponse: requestId ("
						+ response.getRequestId() + ") userIdRequestStatus: "
						+ response.getRequestStatus() + ")");

		// Statuses not listed in the switch are only logged.
		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
		case SUCCESSFUL:
			LogUtils.d(
					TAG,
					"onUserDataResponse: get user id ("
							+ response.getUserData().getUserId()
							+ ", marketplace ("
							+ response.getUserData().getMarketplace() + ") ");

			iapManager.setAmazonUserId(response.getUserData().getUserId(),
					response.getUserData().getMarketplace());

			break;

		case FAILED:
		case NOT_SUPPORTED:
			// Without a user id no purchase can be made, so clear the user data
			// and report the failure
			LogUtils.d(TAG, "onUserDataResponse failed, status code is "
					+ status);

			// Clears the stored user before reporting GET_USER_DATA, and PurchasePrepare also
			// releases the manager's load flag.
			iapManager.setAmazonUserId(null, null);

			iapManager.PurchasePrepare(IGGIapManager.AmazonPreparingFailureType.GET_USER_DATA,
					"Get user data failed");

			break;
		}
	}

	/**
	 * 获取商品列
	 * 
	 * @param response
	 *            商品信息响应
	 */
	@Override
	public void onProductDataResponse(final ProductDataResponse response) {

		final ProductDataResponse.RequestStatus status = response
				.getRequestStatus();
		LogUtils.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

		switch (status) {
		case SUCCESSFUL:
			LogUtils.d(
					TAG,
					"onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
			LogUtils.d(TAG, "onProductDataResponse: "
					+ response.getUnavailableSkus().size()
					+ " unavailable skus");
			LogUtils.d(TAG, "onProductDataResponse: "
					+ response.getProductData().size() + " available skus");
			// 输出可用商品
			for (Map.Entry<String, Product> entry : response.getProductData()
					.entrySet()) {
				LogUtils.e(TAG, " sku=" + entry.getValue().getSku()
						+ " price=" + entry.getValue().getPrice());
			}
			// Each successful batch counts down one of the manager's searchTimes, whether or not
			// it contained any available SKUs.
			iapManager.getValidPurchaseForSkus(response.getProductData());
			break;

		case FAILED:
		case NOT_SUPPORTED:
			LogUtils.d(TAG,
					"onProductDataResponse: failed, should retry request");

			// A single failed batch reports GET_PRODUCT_DATA and releases the load flag even if
			// other batches are still pending.
			iapManager.PurchasePrepare(
					IGGIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA,
					"Get product data failed, should retry request");

			break;
		}
	}

	/**
	 * 获取购买成功
	 * 
	 * @param response
	 *            购买更新响应
	 */
	@Override
	public void onPurchaseUpdatesResponse(
			final PurchaseUpdatesResponse response) {
		LogUtils.e(
				TAG,
				"onPurchaseUpdatesResponse: requestId ("
						+ response.getRequestId() + ")"
						+ " purchaseUpdatesResponseStatus ("
						+ response.getRequestStatus() + ")" + " userId ("
						+ response.getUserData().getUserId() + ")");

		final PurchaseUpdatesResponse.RequestStatus status = response
				.getRequestStatus();

		switch (status) {
		case SUCCESSFUL:

			iapManager.setAmazonUserId(response.getUserData().getUserId(),
					response.getUserData().getMarketplace());
			// Each receipt goes through handleReceipt, so only consumables are submitted to the
			// gateway.
			for (final Receipt receipt : response.getReceipts()) {
				iapManager.handleReceipt(receipt, response.getUserData());
			}
			// Retrieve the next set of receipts
			if (response.hasMore()) {
				// Passing false continues from where the previous page ended, and the next page
				// arrives through this same callback.
				PurchasingService.getPurchaseUpdates(false);
			}
			break;

		case FAILED:
		case NOT_SUPPORTED:
			LogUtils.d(TAG,
					"onPurchaseUpdatesResponse: failed, should retry request");

			iapManager.PurchasePrepare(
					IGGIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA,
					"Get product data failed, should retry request");
			break;
		}
	}

	/**
	 * 下单购买
	 * 
	 * @param response
	 *            购买响应
	 */
	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		// getRequestId and getUserData are dereferenced before the status switch, so a response
		// without user data throws here.
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();

		LogUtils.d(TAG, "onPurchaseResponse: requestId (" + requestId
				+ ") userId (" + userId + ") purchaseRequestStatus (" + status
				+ ")");

		switch (status) {
		case SUCCESSFUL:
			final Receipt receipt = response.getReceipt();
			iapManager.setAmazonUserId(response.getUserData().getUserId(),
					response.getUserData().getMarketplace());

			LogUtils.d(TAG,
					"onPurchaseResponse: receipt json:" + receipt.toJSON());

			iapManager.handleReceipt(receipt, response.getUserData());

			break;

		// Only logged; the game listener gets no callback for this status.
		case ALREADY_PURCHASED:

			LogUtils.d(
					TAG,
					"onPurchaseResponse: already purchased, should never get here for a consumable.");
			break;

		case INVALID_SKU:
			LogUtils.d(
					TAG,
					"onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
			// The SKU stays null when the response carries no receipt, and the failure is then
			// reported with a null SKU.
			String sku = null;
			if (null != response) {
				if (null != response.getReceipt()) {
					sku = response.getReceipt().getSku();
				}
			}
			iapManager.purchaseInvalidProductFailed(sku);
			break;

		case FAILED:
			LogUtils.d(TAG, "onPurchaseResponse status :" + status);
			String sskuu = null;
			if (null != response) {
				if (null != response.getReceipt()) {
					sskuu = response.getReceipt().getSku();
				}
			}
			iapManager.purchaseFailed(sskuu);
			break;
			// Handled like FAILED and reported as an IAB_PURCHASE failure.
			case NOT_SUPPORTED:
				LogUtils.d(TAG, "onPurchaseResponse status :" + status);
				String sku2 = null;
				if (null != response) {
					if (null != response.getReceipt()) {
						sku2 = response.getReceipt().getSku();
					}
				}
				iapManager.purchaseFailed(sku2);
				break;
		}
	}
}
