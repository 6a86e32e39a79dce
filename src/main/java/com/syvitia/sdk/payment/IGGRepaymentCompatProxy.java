package com.syvitia.sdk.payment;

/**
 * Tells the repayment which IGG ID it pays for.
 */
public interface IGGRepaymentCompatProxy {
    /**
     * Gives the account the repayment is made for.
     */
    String getIGGID();
}
