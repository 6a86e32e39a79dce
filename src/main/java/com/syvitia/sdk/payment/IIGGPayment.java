/*
 * Defines store payment for the game. The implementation is set up with a purchase listener and
 * buys or subscribes to products with a payload. It takes activity results, holds the game id and
 * IGG ID it pays with, and reports its payment type and whether it is available.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

/**
 * Store payment as the game sees it.
 */
public interface IIGGPayment {
    void initialize(IGGPayment.IGGPurchaseListener listener);

    void destroy();

    void fraudPay(String productId, String rmId, IGGPaymentPayload payload);

    void pay(String productId, IGGPaymentPayload payload);

    void subscribeTo(String productId, IGGPaymentPayload payload);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    IGGSDKConstant.PaymentType getPaymentType();

    Activity getActivity();

    String getGameId();

    void setGameId(String gameId);

    String getIGGID();

    void setIGGID(String iggId);

    boolean isAvailable();
}
