/*
 * Maps a data-center node to a base host URL and appends an API path to it. The TW node chooses a
 * different host when the SDK family is FP.
 */
package com.syvitia.sdk.utils.common;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;

public class IGGStorage {
    private IGGSDKConstant.IGGIDC idc;

    public IGGStorage(IGGSDKConstant.IGGIDC idc) {
        this.idc = idc;
    }

    public IGGSDKConstant.IGGIDC getNode() {
        return idc;
    }

    public String getAPIURL(String api) {
        String url = "";
        // A node not covered by the four cases leaves url empty, so the result is just the api
        // string.
        switch (idc) {
            case SG:
                url = IGGURLHelper.getHttpHead() + "node3.files.example/";
                break;
            case SND:
                url = IGGURLHelper.getHttpHead() + "node1.files.example/";
                break;
            case EU:
                url = IGGURLHelper.getHttpHead() + "node4.files.example/";
                break;
            case TW:
                if (IGGSDKFundamental.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    url = IGGURLHelper.getHttpHead() + "node2.partner.example/";
                } else {
                    url = IGGURLHelper.getHttpHead() + "node2.files.example/";
                }
                break;
        }
        // The api is appended as given after the base's trailing slash; no separator is added or
        // removed.
        return url + api;
    }

}
