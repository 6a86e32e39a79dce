/*
 * Supplies the repayment flow's user ID from the current session's IGGId.
 */
package com.syvitia.sdk.payment;

import com.syvitia.sdk.account.IGGSession;

public class IGGRepaymentDefaultCompatProxy implements IGGRepaymentCompatProxy {
    @Override
    public String getIGGID() {
        return IGGSession.currentSession.getIGGId();
    }
}
