package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.flow.IGGNewPayment;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.util.LogUtils;

/**
 * Payment support, include samsung and Google.
 */
public class IGGPayment implements IIGGPayment {
	
	/** Payment result call back. */
	public interface IGGPurchaseListener {
		public void onIGGPurchasePreparingFinished(IGGException exception);
		public void onIGGPurchaseStartingFinished(IGGException exception);
		public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem error);
		public void onIGGPurchaseFinished(IGGException exception,
				IGGPaymentClientPurchase purchaseClient,
				IGGPaymentGatewayResult paymentGateway);

		public void onIGGPurchaseFailed(IGGException exception,
				IGGPurchaseFailureType failureType,
				IGGPaymentClientPurchase failureProductId);
	}
	
	/** Item list load call back. */
	public interface IGGPaymentItemsListener extends IIGGLoadItemsListener {

	}

	// define tag for logcat
	private static final String TAG = "IGGPayment";
	/**
	 * Created lazily by loadItems and rebuilt whenever the IGG ID changes, so it always belongs to
	 * the ID in prevIGGId.
	 */
	private IGGPaymentItemsLoadingManager manager;
	/**
	 * Starts empty so the first non-empty ID always differs and creates the manager.
	 */
	private String prevIGGId = "";

	/** Payment result enum. */
	public enum IGGPurchaseFailureType {
		/** googlePlay set up failed. */
		IAB_SETUP, // We're not able to start in-app billing service
		/** googlePlay purchase failed. */
		IAB_PURCHASE, // When the user tried to buy something and it failed
		/** Payment service failed. */
		IGG_GATEWAY, // The purchase was successful but we're failed to verify
		/** Payment canceled. */
		IAB_CANCELED
		// The user canceled the purchase
	}

	private Activity activity;
	private IGGSDKConstant.PaymentType paymentType;
	private IGGNewPayment payment;

	public IGGPayment(Activity activity, IGGSDKConstant.PaymentType payType, String gameId,
			final String uid, final boolean isFrench){
		this.activity = activity;
		this.paymentType = payType;

		LogUtils.i(TAG, "paymentType:" + paymentType);
		LogUtils.i(TAG, "gameId:" + gameId);
		LogUtils.i(TAG, "IGGID:" + uid);
		// This is a static flag, so the last IGGPayment constructed sets it for every payment
		// client proxy.
		IGGPaymentClientProxy.USE_LEGACY_VERSION = isFrench;
		payment = new IGGNewPayment(activity, payType, gameId,uid);
	}

	/**
	 * Defaults to Google Play when no payment type is given.
	 */
	public IGGPayment(Activity activity, String gameId, final String uid, final boolean isFrench){
		this(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, gameId, uid, isFrench);
	}

	@Override
	public void initialize(final IGGPurchaseListener listener){
		payment.initialize(new IIGGPurchaseStateListener() {

			@Override
			public void onIGGPurchasePreparingFinished(IGGException exception) {
				listener.onIGGPurchasePreparingFinished(exception);
			}

			@Override
			public void onIGGPurchaseStartingFinished(IGGException exception) {
				listener.onIGGPurchaseStartingFinished(exception);
			}

			@Override
			public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(
					IGGGameItem error) {
				listener.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(error);
			}

			@Override
            public void onIGGPurchaseFinished(IGGException exception,
                                              IGGPaymentClientPurchase purchaseClient, IGGPaymentGatewayResult paymentGateway) {
                listener.onIGGPurchaseFinished(exception, purchaseClient, paymentGateway);
            }

			// Not passed on; callers only learn the outcome through onIGGPurchaseFinished or
			// onIGGPurchaseFailed.
			@Override
			public void onIGGPurchaseSuccessFromPlatfrom(
					IGGPaymentClientPurchase purchase) {
			}

			@Override
            public void onIGGPurchaseFailed(IGGException exception,
                                                                                IGGPurchaseFailureType failType, IGGPaymentClientPurchase purchase) {
                listener.onIGGPurchaseFailed(exception, failType, purchase);
            }

		});
		
	}

	/**
	 * Either member may be null, as manager exists only after a successful loadItems.
	 */
	@Override
	public void destroy() {
		// Destroys underlying resources.
		if (payment != null) {
			payment.destroy();
		}
		if(manager != null){
			manager.destroy();
		}
	}

    /**
     * load item list.
     *
     * @param listener call back to get result
     * @return if can load item, return true, otherwise return false.
     */
    public boolean loadItems(IGGPaymentItemsListener listener){
        // Samsung loads the "samsung" item list; every other payment type loads "android".
        if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG) {
            return loadItems("samsung", listener);
        } else {
            return loadItems("android", listener);
        }
    }

    /** Load item list for the given platform. */
	public boolean loadItems(String platform, IGGPaymentItemsListener listener) {
        String iggid = getIGGID();
        // Without an IGG ID no items can be loaded; the listener gets error 120105 and no manager
        // is created or replaced.
        if (TextUtils.isEmpty(iggid)) {
            listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120105", "10"), null);
            return false;
        }

        // A new ID means the cached manager belongs to another user, so it is destroyed before a
        // new one is built. The platform is fixed when the manager is built, so calling again with
        // the same ID and another platform reuses the old one.
        if(!prevIGGId.equals(iggid)){
            prevIGGId = iggid;
            if(manager != null){
                manager.destroy();
            }

            manager = new IGGPaymentItemsLoadingManager(activity,
                    paymentType, iggid, platform, IGGPaymentConfigure.sharedInstance().isGetThirdPlatormPrice());
        }
        return manager.loadItems(listener);
	}

	@Override
	public void fraudPay(String transactionId, String receipt, IGGPaymentPayload payload) {
		payment.fraudPay(transactionId, receipt,payload);
	}

	@Override
	public void pay(String productId, IGGPaymentPayload payload) {
		payment.pay(productId, payload);
	}

	@Override
	public void subscribeTo(String productId, IGGPaymentPayload payload) {
		payment.subscribeTo(productId, payload);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return payment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Get payment channel.
	 *
	 * @return payment mode
	 */
	@Override
	public IGGSDKConstant.PaymentType getPaymentType() {
		return payment.getPaymentType();
	}

	/** @return payment activity. */
	@Override
	public Activity getActivity() {
		return activity;
	}

	/**
	 * get game ID.
	 *
	 * @return game ID
	 */
	@Override
	public String getGameId() {
		return payment.getGameId();
	}

	/**
	 * set game ID.
	 *
	 * @param gameId game ID
	 */
	@Override
	public void setGameId(String gameId) {
		payment.setGameId(gameId);
	}

	/**
	 * get payment user ID.
	 *
	 * @return user ID.
	 */
	@Override
	public String getIGGID() {
		return payment.getIGGID();
	}

	/**
	 * set payment user ID.
	 *
	 * @param iggId user ID.
	 */
	@Override
	public void setIGGID(String iggId) {
		payment.setIGGID(iggId);
	}


	/** Get item purchase volume restrictions. */
	public int getPurchaseLimit() {
		// Before any items are loaded there is no manager, so no limitation is reported.
		if(manager == null){
            return IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
        }else{
            return manager.getPurchaseLimit();
        }
    }

    @Override
    public boolean isAvailable() {
		return payment.isAvailable();
	}
}
