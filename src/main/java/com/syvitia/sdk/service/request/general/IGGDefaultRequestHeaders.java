/*
 * Builds a fresh header map per call, holding the UIID and the guest device id taken from shared
 * SDK singletons.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

public class IGGDefaultRequestHeaders implements HTTPRequestHeadersDelegate {

    private static final String TAG = "DefaultRequestHeaders";

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // If a lookup throws, the error is logged and the map is returned partly filled. For
        // example, if the device id call fails, only IGG-UIID is present.
        try {
            headers.put("IGG-UIID", IGGIdsManager.sharedInstance().getUIID());
            headers.put("IGG-UDID", IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return headers;
    }

}
