/*
 * Posts the given access token as the access_token parameter to the UMS web_sso_token endpoint and
 * passes the raw outcome to the supplied listener without parsing it. The URL builder comes from
 * the service URL manager for the UMS rule type. The call object is built from the application,
 * game id and secret key held by the SDK's shared fundamental instance, so that instance must hold
 * an application before request is used.
 */
package com.syvitia.sdk.account.ssotoken;

import android.content.Context;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

/**
 * <p>
 * SSO Token service.
 */
public class IGGSSOTokenService {

    private static final String TAG = "IGGSSOTokenService";
    
    public void request(String accssToken, IGGServiceRequest.IGGServiceRequestFinishListener listener) {
        LogUtils.d(TAG, "requets Web SSO Token.");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accssToken);
        
        Context appctx = IGGSDKFundamental.sharedInstance().getApplication();
        IGGServiceRequest.Builder reqBuilder = new IGGServiceRequest.Builder().serviceURLBuilder(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(appctx, IGGRuleType.UMS,
                        "/client/web_sso_token")).heads(null).parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(listener);
        
        IGGServiceCall call = new IGGServiceCall(
                IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(),
                IGGSDKFundamental.sharedInstance().getSecretKey());
        call.call(reqBuilder.build(), new IGGCGIServiceLegacyRequest());
    }
}
