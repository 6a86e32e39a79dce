/*
 * Consumes one purchase at a time through an IabHelper that is set up on first use. consume gates
 * callers with isConsuming, builds and sets up the helper if needed, then hands the purchase to
 * consumeAsync. Every outcome, including setup failure and exceptions, ends in consumeFinished,
 * which reports to the listener and reopens the gate. A failed setup leaves isInited false, so the
 * next consume builds a fresh helper and tries again.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPurchaseConsumer {

	private final static String TAG = "PurchaseConsumer";
	private IabHelper iabHelper = null;
	private AtomicBoolean isInited = new AtomicBoolean(false);
	private AtomicBoolean isConsuming = new AtomicBoolean(false);

	public interface IGGConsumePurchaseListener {
		void onConsumeFinished(Purchase purchase, boolean isSuccess);
	}

	private Context context;
	private IGGSDKConstant.PaymentType paymentType;

	public IGGPurchaseConsumer(Context context, IGGSDKConstant.PaymentType paymentType) {
		this.context = context;
		this.paymentType = paymentType;
	}

	public void consume(final Purchase purchase,
			final IGGConsumePurchaseListener listener) {
		// Only one consume runs at a time; a call made while another is in flight is logged and
		// dropped, and its listener is never called.
		if (isConsuming.compareAndSet(false, true)) {
			if (isInited.get()) {
				consumeAsync(purchase, listener);
			} else {
				initIabHelper(purchase, listener);
			}
		} else {
			LogUtils.w(TAG, "Repet consume");
		}
	}

	private void consumeAsync(final Purchase purchase,
			final IGGConsumePurchaseListener listener) {
		try {
			// A null purchase skips the helper and is reported as a failure.
			if (purchase != null) {
				iabHelper.consumeAsync(purchase,
						new IabHelper.OnConsumeFinishedListener() {

							@Override
							public void onConsumeFinished(Purchase purchase,
									IabResult result) {
								// A null result counts as a failure.
								consumeFinished(purchase,
										result != null && result.isSuccess(),
										listener);
							}
						});
			} else {
				consumeFinished(purchase, false, listener);
			}

		} catch (Exception e) {
			LogUtils.e(TAG, "consumeAsync!", e);
			consumeFinished(purchase, false, listener);
		}
	}

	private void initIabHelper(final Purchase purchase,
			final IGGConsumePurchaseListener listener) {
		try {
			iabHelper = IGGIabHelperFactory.create(context, paymentType);
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result == null || !result.isSuccess()) {
						LogUtils.i(TAG,
								"init IabHelper fail and retry for next request. ");
						consumeFinished(purchase, false, listener);
					} else {
						isInited.set(true);
						consumeAsync(purchase, listener);
					}
				}
			});
		} catch (Exception e) {
			LogUtils.e(TAG, "initIabHelper!", e);
			consumeFinished(purchase, false, listener);
		}
	}

	private void consumeFinished(Purchase purchase, boolean isSuccess,
			IGGConsumePurchaseListener listener) {
		// The listener runs before the flag is cleared, so a consume call made from inside the
		// listener is still rejected as a repeat.
		if (listener != null) {
			listener.onConsumeFinished(purchase, isSuccess);
		}
		isConsuming.compareAndSet(true, false);
	}

	public void destroy() {
		if (iabHelper != null) {
			iabHelper.disposeWhenFinished();
		}
	}
}
