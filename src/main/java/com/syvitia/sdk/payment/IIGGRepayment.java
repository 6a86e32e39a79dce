/*
 * Defines repayment. A proxy supplies the account, the implementation is set up with an activity
 * and a listener, and it can query the repayable products and repay one item. Activity results are
 * forwarded to it.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;

/**
 * Repayment (Google Play only): buys the products of category 11 again.
 */
public interface IIGGRepayment {
    void setRepaymentCompatProxy(IGGRepaymentCompatProxy paymentCompatProxy);

    void initialize(Activity activity, IIGGRepaymentListener listener);

    void destroy();

    void repay(IGGRepaymentItem repaymentItem);

    void queryProducts(IQueryRepaymentProductsListener listener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
