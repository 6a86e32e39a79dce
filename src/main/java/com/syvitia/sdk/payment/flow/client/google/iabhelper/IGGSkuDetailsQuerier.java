/*
 * Looks up SkuDetails for lists of subscription and in-app product ids through an IabHelper that
 * is set up on first use, one lookup at a time. compose gates callers with isComposeing, sets up
 * the helper if needed and then calls querySkusAsync. Every path ends in onPaymentCardsComposed,
 * which passes the details to the listener and reopens the gate. A failed setup leaves isInited
 * false, so the next compose builds and sets up a new helper.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGSkuDetailsQuerier {
	private final static String TAG = "IGGPaymentItemsComposer";

	public interface IGGPaymentCardsComposedListener {
		void onPaymentCardsComposed(IGGException error,
				List<SkuDetails> paymentCardsItems);
	}

	private IabHelper iabHelper = null;
	private AtomicBoolean isInited = new AtomicBoolean(false);

	private AtomicBoolean isComposeing = new AtomicBoolean(false);

	private Context context;
	private IGGSDKConstant.PaymentType paymentType;

	public IGGSkuDetailsQuerier(Context context, IGGSDKConstant.PaymentType paymentType) {
		this.context = context;
		this.paymentType = paymentType;
	}

	public void compose(final List<String> gameSubsItems,
			final List<String> gameInAppItems, final IGGPaymentCardsComposedListener listener) {
		// A compose call made while another is running is logged and dropped without a callback.
		if (isComposeing.compareAndSet(false, true)) {
			if (isInited.get()) {
				querySkusAsync(gameSubsItems, gameInAppItems, listener);
			} else {
				initIabHelper(gameSubsItems, gameInAppItems, listener);
			}
		} else {
			LogUtils.w(TAG, "Repet compose");
		}
	}

	private void initIabHelper(final List<String> gameSubsItems,
			final List<String> gameInAppItems, final IGGPaymentCardsComposedListener listener) {
		try {
			iabHelper = IGGIabHelperFactory.create(context, paymentType);
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result == null || !result.isSuccess()) {
						LogUtils.i(TAG,
								"init IabHelper fail and retry for next request. ");
						// Setup failure is reported with noneException and a null list; the error
						// argument is noneException on every path, so a null list is how failure
						// shows.
						onPaymentCardsComposed(IGGException.noneException(),listener,
								null);
					} else {
						isInited.set(true);
						querySkusAsync(gameSubsItems, gameInAppItems, listener);
					}

				}
			});
		} catch (Exception e) {
			LogUtils.e(TAG, "initIabHelper!", e);
			onPaymentCardsComposed(IGGException.noneException(), listener, null);
		}
	}

	private void querySkusAsync(final List<String> gameSubsItems,
			final List<String> gameInAppItems,
			final IGGPaymentCardsComposedListener listener) {

		// Copies into fresh lists so a null input becomes an empty list and the helper never
		// receives the caller's own lists.
		ArrayList<String> gameSubsItems4Async = new ArrayList<String>();
		ArrayList<String> inappSkuStrList4Async = new ArrayList<String>();
		if (gameSubsItems != null) {
			gameSubsItems4Async.addAll(gameSubsItems);
		}
		if (gameInAppItems != null) {
			inappSkuStrList4Async.addAll(gameInAppItems);
		}
		try {
			// Argument order matters: the in-app ids go first and the subscription ids second.
			iabHelper.getSkuDetails(inappSkuStrList4Async,
					gameSubsItems4Async,
					new IabHelper.QuerySkuDetailsFinishedListener() {

						@Override
						public void onQuerySkuDetailsFinished(
								IabResult result, List<SkuDetails> inventory) {
							// The result is not checked; the list the helper reports is forwarded
							// as is, whatever the outcome.
							onPaymentCardsComposed(IGGException.noneException(),
									listener, inventory);
						}
					});
		} catch (Exception e) {
			LogUtils.e(TAG, "getSkuDetails!", e);
			onPaymentCardsComposed(IGGException.noneException(), listener, null);
		}
	}

	private void onPaymentCardsComposed(IGGException error,
			IGGPaymentCardsComposedListener listener,
			List<SkuDetails> paymentCardsItems) {
		if (listener != null) {
			listener.onPaymentCardsComposed(error, paymentCardsItems);
		}
		// Cleared only after the listener returns, so a compose started from inside the listener
		// is rejected as a repeat.
		isComposeing.compareAndSet(true, false);
	}

	public void destroy() {
		if (iabHelper != null) {
			iabHelper.disposeWhenFinished();
		}
	}

}
