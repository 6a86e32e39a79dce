/*
 * Supplies HTTP request headers that describe the device. It adds an X-IGG-DEVICE header packing
 * the ADID, UIID and guest device id into a query-style string, plus every header in
 * IGGStringContentCacheInterceptor.HEADERS.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.service.interceptors.IGGStringContentCacheInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

public class IGGDeviceInfoHeaderDelegate implements HTTPRequestHeadersDelegate {

    static final String TAG = "HeaderDelegate";

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> queryPairMap = new HashMap<String, String>();
        String gid = IGGIdsManager.sharedInstance().getADID();
        LogUtils.i(TAG, "gid:" + gid);
        queryPairMap.put("adid", gid);
        queryPairMap.put("UIID", IGGIdsManager.sharedInstance().getUIID());
        queryPairMap.put("UDID", IGGSDKFundamental.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-IGG-DEVICE", makeQueryStringFromMap(queryPairMap));

        // Added last, so a key in HEADERS named X-IGG-DEVICE would replace the device header.
        headers.putAll(IGGStringContentCacheInterceptor.HEADERS);
        return headers;
    }

    private String makeQueryStringFromMap(HashMap<String, String> map) {
        String query = "OS=Android";
        // Pairs follow HashMap iteration order and are not URL-encoded, e.g.
        // OS=Android&UIID=a&adid=b&UDID=c in some order; a null value appears as the text null.
        for (String key : map.keySet()) {
            query += "&" + key + "=" + map.get(key);
        }
        return query;
    }
}
