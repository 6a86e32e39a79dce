/*
 * Callback delivering a real-name verification result, or the error instead.
 */
package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

/**
 * 实名认证状态回调
 */
public interface IGGVerificationStateListener {
    void onResult(IGGException error, IGGRealNameVerificationResult result);
}
