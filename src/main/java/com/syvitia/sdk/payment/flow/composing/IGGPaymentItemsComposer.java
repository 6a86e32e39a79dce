/*
 * Adds store prices to loaded game items. The constructor builds an IGGPaymentClientProxy for the
 * chosen payment type and starts initialization only when the proxy wraps a
 * GoogleBillingPaymentClient. compose gathers the item IDs and asks the client for SKU details in
 * one query. It then copies price fields onto each item whose ID equals a SKU and reports both
 * lists to the listener, together with the query's error. destroy releases the client.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IGGPaymentItemsComposer implements IGGPaymentClientInitializeListener {
    private static final String TAG = "IGGPaymentItemsComposer";

    private IGGPaymentClientProxy paymentClient;

    /**
     * The initialization result goes to onInitialized, which ignores it; other client types are
     * not initialized here.
     */
    public IGGPaymentItemsComposer(Activity context, IGGSDKConstant.PaymentType userSelectPayType) {
        paymentClient = new IGGPaymentClientProxy(context, userSelectPayType);
        if (paymentClient.getPaymentClient() instanceof GoogleBillingPaymentClient) {
            paymentClient.init(this);
        }
    }

    public void compose(ArrayList<IGGGameItem> gameSubsItems, ArrayList<IGGGameItem> gameInAppItems, IGGPaymentCardsComposedListener listener) {
        querySkuDetails(gameSubsItems, gameInAppItems, listener);
    }


    /**
     * Null lists are allowed and contribute no IDs. IDs are converted to strings because they are
     * later matched against SKU strings.
     */
    private void querySkuDetails(final ArrayList<IGGGameItem> gameSubsItems, final ArrayList<IGGGameItem> gameInAppItems, final IGGPaymentCardsComposedListener listener) {
        final ArrayList<String> subsItemIds = new ArrayList<String>();
        ArrayList<String> inappItemIds = new ArrayList<String>();

        if (gameSubsItems != null) {
            StringBuilder msg = new StringBuilder();
            msg.append("Sub item ID:");
            for (IGGGameItem gameItem : gameSubsItems) {
                msg.append(" ").append(gameItem.getId());
                subsItemIds.add(String.valueOf(gameItem.getId()));
            }
            LogUtils.i(TAG, msg.toString());
        }

        if (gameInAppItems != null) {
            StringBuilder msg = new StringBuilder();
            msg.append("InApp item ID:");
            for (IGGGameItem gameItem : gameInAppItems) {
                msg.append(" ").append(gameItem.getId());
                inappItemIds.add(String.valueOf(gameItem.getId()));
            }
            LogUtils.i(TAG, msg.toString());
        }

        //get local price
        paymentClient.querySkuDetails(inappItemIds, subsItemIds, new IGGPaymentClientQuerySkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(IGGException error, List<IGGPaymentClientSkuDetails> skuDetailsList) {
                fillThirdPlatformPrice(skuDetailsList, gameSubsItems);
                fillThirdPlatformPrice(skuDetailsList, gameInAppItems);
                // The listener is called even when the query reports an error; prices are filled
                // from whatever details came back.
                onPaymentCardsComposed(error, listener, gameSubsItems, gameInAppItems);
            }
        });
    }


    /**
     * Does nothing when gameItems or skuDetailsList is null. Every SKU is checked against every
     * item, so the cost is SKUs × items.
     */
    private void fillThirdPlatformPrice(List<IGGPaymentClientSkuDetails> skuDetailsList, List<IGGGameItem> gameItems) {
        if (gameItems != null && skuDetailsList != null) {
            for (IGGPaymentClientSkuDetails skuDetail : skuDetailsList) {
                LogUtils.i(TAG, "SkuDetails ID:" + skuDetail.getSku() + ", SkuDetails Price:" + skuDetail.getPrice() + ", SkuDetails Price Currency Code:" + skuDetail.getPriceCurrencyCode() + ", SkuDetails OriginalPrice： " + skuDetail.getOriginalPrice());

                for (IGGGameItem gameItem : gameItems) {
                    fillThirdPlatformPrice(skuDetail, gameItem);
                }
            }
        }
    }


    /**
     * Matching uses exact string equality of item ID and SKU, so item ID 1001 matches SKU "1001".
     * Four fields are set: the micros amount, the formatted price, the currency code and the
     * original price. Any exception is logged and skips only this item.
     */
    private void fillThirdPlatformPrice(IGGPaymentClientSkuDetails skuDetails, IGGGameItem gameItem) {
        try {
            if (TextUtils.equals(gameItem.getId().toString(), skuDetails.getSku())) {
                gameItem.getPurchase().setGooglePlayPriceAmountMicros(skuDetails.getPriceAmountMicros());
                gameItem.getPurchase().setThirdPlatformCurrencyPrice(skuDetails.getPrice());
                gameItem.getPurchase().setThirdPlatformPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                gameItem.getPurchase().setThirdPlatformOriginalCurrencyPrice(skuDetails.getOriginalPrice());
            }
        } catch (Exception err) {
            LogUtils.e(TAG, "fillThirdPlatformPrice", err);
        }
    }


    /**
     * A null listener simply drops the result.
     */
    private void onPaymentCardsComposed(IGGException error, IGGPaymentCardsComposedListener listener, List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems) {
        if (listener != null) {
            listener.onPaymentCardsComposed(error, gameSubsItems, gameInAppItems);
        }
    }


    /**
     * Forwards to the proxy's destroy; IGGPaymentItemsLoadingManager calls this during its
     * teardown.
     */
    public void destroy() {
        if ( paymentClient != null ) {
            LogUtils.i( TAG, "IGGPaymentItemsComposer destroy:"+paymentClient );
            paymentClient.destroy();
        }
    }


    /**
     * Left empty. compose does not wait for this callback, so queries can be sent before
     * initialization finishes.
     */
    @Override
    public void onInitialized(IGGException error) {

    }

    public interface IGGPaymentCardsComposedListener {
        void onPaymentCardsComposed(IGGException error, List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems);
    }
}
