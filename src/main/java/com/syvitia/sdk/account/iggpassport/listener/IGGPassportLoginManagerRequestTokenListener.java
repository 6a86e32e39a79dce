package com.syvitia.sdk.account.iggpassport.listener;

import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.error.IGGException;

/** Told when the IGG Passport sign-in has finished; the result is null when no token came back. */
public interface IGGPassportLoginManagerRequestTokenListener {
    /**
     * A cancel gives an occurred exception. A success without a token gives no error and a null
     * result.
     */
    void onLoginIGGPassportResult(IGGException exception, IGGPassportTokenResult result);
}
