/*
 * Adapts the IabHelper in-app billing utility to the SDK's IIGGPaymentClient contract. init
 * creates a helper through a factory and starts its setup, and the helper reports back through
 * onIabSetupFinished. purchaseFlow launches the billing screen; its result must be passed in
 * through onActivityResult so the helper can call onIabPurchaseFinished. Purchase queries,
 * consumption and SKU lookups go to querier and consumer objects that are created on first use,
 * and their results are wrapped in the SDK's own purchase and SKU beans. Two integer state fields
 * make the client reject overlapping init and purchase calls, and destroy releases every helper.
 */
package com.syvitia.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.trivialdrives.util.IabBroadcastReceiver;
import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGIabHelperFactory;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGPurchaseConsumer;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGPurchasesQuerier;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGSkuDetailsQuerier;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GoogleIabHelperPaymentClient implements  IIGGPaymentClient,
    IabHelper.OnIabSetupFinishedListener,
    IabHelper.OnIabPurchaseFinishedListener {

  private final static String TAG = "GIHPaymentClient";
  /**
   * Passed as the request code to both launch methods, so handleActivityResult can recognise the
   * result of this client's purchase flow.
   */
  private final static int PURCHASE_QUEST_CODE = 53714;

  private Activity activity;
  private IGGSDKConstant.PaymentType paymentType;
  private IabHelper iabHelper = null;
  private IabBroadcastReceiver iabBroadcastReceiver;
  /**
   * The querier, the consumer and skuDetailsQuerier are built on first use and reused until
   * destroy.
   */
  private IGGPurchasesQuerier purchasesQuerier;
  private IGGPurchaseConsumer purchaseConsumer;
  // 1: not initialized, 2: initializing, 3: initialized, -1: initialization failed
  private int initState = 1;
  // 5: idle, 4: purchasing, -2: purchase failed
  private int purchaseState = 5;
  private IGGPaymentClientInitializeListener paymentClientInitializeListener;
  private IGGPaymentClientPurchasedListener purchasedListener;
  private IGGSkuDetailsQuerier skuDetailsQuerier;

  public GoogleIabHelperPaymentClient(Activity activity, IGGSDKConstant.PaymentType paymentType) {
    this.activity = activity;
    this.paymentType = paymentType;
  }

  /**
   * A call is ignored while state is 2 or 3, so retrying is possible only from 1 or -1. If
   * creating the helper or starting setup throws, the failure is reported at once. Otherwise the
   * outcome arrives later through onIabSetupFinished.
   */
  @Override public synchronized void init(IGGPaymentClientInitializeListener paymentClientInitializeListener ) {
    if (initState == 3 ||
        initState == 2) {
      LogUtils.w(TAG, "Developer Error!");
      return;
    }

    // The state is set before setup starts, so a second init made while setup is pending is
    // rejected.
    initState = 2;
    this.paymentClientInitializeListener = paymentClientInitializeListener;

    try {
      iabHelper = IGGIabHelperFactory.create(activity, paymentType);
      iabHelper.startSetup(this);
    } catch (Exception e) {
      LogUtils.e(TAG, "init error!", e);
      initState = -1;
      onInitialized(exceptionForSetupIabHelper());
    }
  }

  /**
   * Setup callback from IabHelper. It moves the state to 3 or -1 and forwards the outcome to the
   * stored init listener.
   */
  @Override public void onIabSetupFinished(IabResult result) {
    if (result.isSuccess()) {
      initState = 3;
      onInitialized(IGGException.noneException());
    } else {
      LogUtils.e(TAG, "onIabSetupFinished error!" + result.toString());
      LogUtils.e(TAG, "onIabSetupFinished error!" + result.getMessage());
      initState = -1;
      onInitialized(exceptionForSetupIabHelper());
    }
  }

  /**
   * Builds the setup-failure exception used by both failure paths. It is tagged with the IAB_SETUP
   * purchase failure type.
   */
  private IGGException exceptionForSetupIabHelper() {
    return IGGExceptionUtils
        .instantiatedIGGException("120303", "10",
            IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal());
  }

  /**
   * Tolerates init having been called with a null listener.
   */
  private void onInitialized(IGGException initializeFailedException) {
    if (paymentClientInitializeListener != null) {
      paymentClientInitializeListener.onInitialized(initializeFailedException);
    }
  }

  /**
   * Only one purchase runs at a time. While state is 4, a new call is answered at once with "-2"
   * and no purchases. The stored listener is left alone, so the purchase already running still
   * reports to its own caller.
   */
  @Override public synchronized void purchaseFlow(String sku, String productType, String accountId,
     String developerMessage, IGGPaymentClientPurchasedListener purchasedListener) {
    if (purchaseState == 4) {
      purchasedListener.onPurchased(IGGException.exception("-2"), null);
      return;
    }

    // Marked as purchasing before the launch, so a second call that arrives meanwhile sees state
    // 4.
    purchaseState = 4;
    this.purchasedListener = purchasedListener;

    try {
      Bundle bundle = new Bundle();
      // The account id goes to the helper in the extras bundle, separately from developerMessage.
      bundle.putString("accountId", accountId);

      // Only the exact string "subs" selects the subscription flow. Any other product type,
      // including null, uses launchPurchaseFlow.
      if (TextUtils.equals("subs", productType)) {
        iabHelper.launchSubscriptionPurchaseFlow(activity, sku, PURCHASE_QUEST_CODE,
            this, developerMessage, bundle);
      } else {
        iabHelper.launchPurchaseFlow(activity, sku, PURCHASE_QUEST_CODE,
            this, developerMessage, bundle);
      }
    } catch (Exception e) {
      LogUtils.e(TAG, "purchaseFlow", e);
      // State -2 lasts only until onPurchasesUpdated resets it to 5, so a launch that fails still
      // leaves the client idle.
      purchaseState = -2;
      onPurchasesUpdated(IGGExceptionUtils
          .instantiatedIGGException("120306", "10"), null);
    }
  }

  /**
   * On success the single purchase is wrapped in a one-element list. A user cancellation maps to
   * "-3" and any other failure to "-1", in both cases with a null list.
   */
  @Override public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    if (result.isSuccess()) {
      List<Purchase> purchaseList = new ArrayList<Purchase>();
      purchaseList.add(purchase);
      onPurchasesUpdated(IGGException.noneException(), convertPurchases(purchaseList));
    } else {
      if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
        onPurchasesUpdated(IGGException.exception("-3"), null);
      } else {
        onPurchasesUpdated(IGGException.exception("-1"), null);
      }
    }
  }

  private void onPurchasesUpdated(IGGException exception, List<IGGPaymentClientPurchase> purchaseList) {
    if (purchasedListener != null) {
      purchasedListener.onPurchased(exception, purchaseList);
    }

    // Reset after every outcome, so the next purchaseFlow is accepted. The stored listener is kept
    // until it is replaced.
    purchaseState = 5;
  }

  /**
   * The querier's exception is not forwarded. The listener always gets noneException with the
   * converted list, which is null when the querier returned null.
   */
  @Override public synchronized void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
    if (null == purchasesQuerier) {
      purchasesQuerier = new IGGPurchasesQuerier(activity, paymentType);
    }

    purchasesQuerier.query(new IGGPurchasesQuerier.IGGQueryTransactionListener() {
      @Override public void onQueriedFinish(IGGException exception, List<Purchase> purchaseList) {
        listener.onQueryPurchasesFinished(IGGException.noneException(), convertPurchases(purchaseList));
      }
    });
  }

  /**
   * Reports success at once without calling the billing helper.
   */
  @Override public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String productType,
      IGGPaymentClientAcknowledgePurchaseListener listener) {
    listener.onAcknowledgeFinished(IGGException.noneException());
  }

  /**
   * Null input returns null. An item whose conversion throws is logged and dropped, so three
   * purchases with one bad entry yield a two-element list.
   */
  private List<IGGPaymentClientPurchase> convertPurchases(List<Purchase> purchaseList) {
    if (purchaseList == null) {
      return null;
    }

    List<IGGPaymentClientPurchase> resultList = new ArrayList<IGGPaymentClientPurchase>();
    for (Purchase purchase : purchaseList) {
      try {
        IGGPaymentClientPurchase resultPurchase = new IGGPaymentClientPurchase(purchase);
        resultList.add(resultPurchase);
      } catch (Exception e) {
        LogUtils.e(TAG, "Convert Purchases", e);
      }
    }

    return resultList;
  }

  @Override public synchronized void consume(IGGPaymentClientPurchase purchase, String productType,
      final IGGPaymentClientConsumePurchaseListener listener) {
    if (null == purchaseConsumer) {
      purchaseConsumer = new IGGPurchaseConsumer(activity, paymentType);
    }

    // If the SDK purchase cannot be turned back into a helper Purchase, nothing is consumed and
    // the listener gets an error along with the original purchase.
    Purchase purchaseToConsume = purchase.createIabHelperPurchase();
    if (null == purchaseToConsume) {
      listener.onConsumeFinished(IGGExceptionUtils
          .instantiatedIGGException("120308", "20"), purchase);
      return;
    }

    purchaseConsumer.consume(purchaseToConsume, new IGGPurchaseConsumer.IGGConsumePurchaseListener() {
      // The purchase returned by the callback is wrapped in a new bean. consumed == false maps to
      // "-1".
      @Override public void onConsumeFinished(Purchase purchase, boolean consumed) {
        if (consumed) {
          listener.onConsumeFinished(IGGException.noneException(), new IGGPaymentClientPurchase(purchase));
        } else {
          listener.onConsumeFinished(IGGException.exception("-1"), new IGGPaymentClientPurchase(purchase));
        }
      }
    });
  }

  @Override
  public synchronized void querySkuDetails(List<String> productIdList, List<String> subsIdList,
      final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
    if (null == skuDetailsQuerier) {
      skuDetailsQuerier = new IGGSkuDetailsQuerier(activity, paymentType);
    }
    // compose takes subscription ids first and product ids second, the reverse of this method's
    // parameter order.
    skuDetailsQuerier
        .compose(subsIdList, productIdList, new IGGSkuDetailsQuerier.IGGPaymentCardsComposedListener() {
          @Override
          public void onPaymentCardsComposed(IGGException exception,
              List<SkuDetails> cards) {
            // As in queryPurchases, the composer's exception is dropped and success is reported.
            listener.onSkuDetailsResponse(IGGException.noneException(), convertSkuDetails(cards));
          }
        });
  }

  /**
   * Unlike convertPurchases, a null input returns an empty list. Entries that fail to convert are
   * logged and skipped.
   */
  private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<SkuDetails> skuDetails) {
    List<IGGPaymentClientSkuDetails> skuDetailsList = new ArrayList<IGGPaymentClientSkuDetails>();
    if (skuDetails != null) {
      for (SkuDetails cardDetail : skuDetails) {
        try {
          IGGPaymentClientSkuDetails skuDetailItem = new IGGPaymentClientSkuDetails(cardDetail);
          skuDetailsList.add(skuDetailItem);
        } catch (Exception e) {
          LogUtils.e(TAG, "Convert SkuDetails", e);
        }
      }
    }

    return skuDetailsList;
  }

  /**
   * Each helper is null-checked because it may never have been created. disposeWhenFinished leaves
   * the IabHelper to dispose itself once any operation in progress ends.
   */
  @Override public void destroy() {
    if (iabHelper != null) {
      iabHelper.disposeWhenFinished();
    }
    if (purchasesQuerier != null) {
      purchasesQuerier.destroy();
    }
    if (purchaseConsumer != null) {
      purchaseConsumer.destroy();
    }
    if (skuDetailsQuerier != null) {
      skuDetailsQuerier.destroy();
    }

    unregisterIabBroadcastReceiver();
  }

  /**
   * Failures while unregistering are logged and swallowed, so destroy never throws from here.
   */
  private void unregisterIabBroadcastReceiver() {
    try {
      if (iabBroadcastReceiver != null) {
        IGGSDKFundamental.sharedInstance().getApplication().unregisterReceiver(iabBroadcastReceiver);
      }
    } catch (Exception e) {
      LogUtils.e(TAG, "unregisterIabBroadcastReceiver!", e);
    }
  }

    /**
     * The host activity must forward its onActivityResult here, or purchase results never reach
     * onIabPurchaseFinished. Before init it returns false; after init it returns whether the
     * helper handled the request code.
     */
    @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      if (iabHelper == null) return false;
      return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
