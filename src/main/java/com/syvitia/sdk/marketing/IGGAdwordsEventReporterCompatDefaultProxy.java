/*
 * Default game id source for ad event reports, read from the SDK singleton per call.
 */
package com.syvitia.sdk.marketing;

import com.syvitia.sdk.IGGSDKFundamental;

public class IGGAdwordsEventReporterCompatDefaultProxy implements
        IGGAdwordsEventReporterCompatProxy {

    @Override
    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }

}
