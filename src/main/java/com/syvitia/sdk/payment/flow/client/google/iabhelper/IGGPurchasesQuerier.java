/*
 * Fetches every purchase in the inventory the helper returns, one query at a time, through an
 * IabHelper that is set up on first use. query gates callers with isQuering, sets up the helper if
 * needed and then runs queryAsync. Setup failures, query failures and exceptions all end in
 * queryFinished, which calls the listener and reopens the gate. After a failed setup isInited
 * stays false, so the next query retries with a new helper.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Inventory;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPurchasesQuerier {

	private final static String TAG = "InventoryQuerier";
	private IabHelper iabHelper = null;
	private AtomicBoolean isInited = new AtomicBoolean(false);
	private AtomicBoolean isQuering = new AtomicBoolean(false);

	public interface IGGQueryTransactionListener {
		void onQueriedFinish(IGGException error, List<Purchase> purchaseItems);
	}

	private Context context;
	private IGGSDKConstant.PaymentType paymentType;

	public IGGPurchasesQuerier(Context context, IGGSDKConstant.PaymentType paymentType) {
		this.context = context;
		this.paymentType = paymentType;
	}

	public void query(final IGGQueryTransactionListener listener) {
		// Concurrent calls are dropped with a warning and get no callback.
		if (isQuering.compareAndSet(false, true)) {
			if (isInited.get()) {
				queryAsync(listener);
			} else {
				initIabHelper(listener);
			}
		} else {
			LogUtils.w(TAG, "Repet query");
		}

	}

	private void queryAsync(final IGGQueryTransactionListener listener) {

		try {
			iabHelper
					.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

						@Override
						public void onQueryInventoryFinished(IabResult result,
								Inventory inventory) {
							List<Purchase> purchaseItems = null;
							// On a null or failed result purchaseItems stays null; only a success
							// reads the inventory.
							if (result == null || !result.isSuccess()) {
							} else {
								purchaseItems = inventory.getAllPurchases();
							}
							queryFinished(purchaseItems, listener);
						}
					});
		} catch (Exception e) {
			LogUtils.e(TAG, "queryAsync!", e);
			queryFinished(null, listener);
		}

	}

	private void initIabHelper(final IGGQueryTransactionListener listener) {

		try {
			iabHelper = IGGIabHelperFactory.create(context, paymentType);
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result == null || !result.isSuccess()) {
						LogUtils.i(TAG,
								"init IabHelper fail and retry for next request. ");
						queryFinished(null, listener);
					} else {
						isInited.set(true);
						queryAsync(listener);
					}
				}
			});
		} catch (Exception e) {
			LogUtils.e(TAG, "initIabHelper!", e);
			queryFinished(null, listener);
		}
	}

	private void queryFinished(List<Purchase> purchaseItems,
			IGGQueryTransactionListener listener) {
		if (listener != null) {
			// The error argument is always IGGException.noneException(), even on failure, so
			// callers must treat a null list as the failure signal.
			listener.onQueriedFinish(IGGException.noneException(),
					purchaseItems);
		}
		// Cleared after the listener returns, so a query started from inside the listener is
		// rejected as a repeat.
		isQuering.compareAndSet(true, false);
	}

	public void destroy() {
		if (iabHelper != null) {
			iabHelper.disposeWhenFinished();
		}
	}
}
