/*
 * Resolves the collection endpoint URLs for login logs and ad logs from a data center value. Each
 * URL is the shared scheme prefix from IGGURLHelper, then a host chosen by data center, then a
 * fixed script path. TW also switches host when the SDK family is FP, and any other data center
 * leaves the URL empty, which is returned unchanged.
 */
package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.utils.common.IGGURLHelper;

public class IGGLoggerHelper {


    /**
     * 数据采集
     * @param i idc
     * @return the login log endpoint URL, or an empty string for an unknown idc
     */
    public static String loginLogAPI(IGGSDKConstant.IGGIDC i) {

        String url = "";
        // Switching on a null data center throws NullPointerException, so callers must pass a
        // value.
        switch (i) {
            case SG:
                url = IGGURLHelper.getHttpHead() + "collect-sg.example/loginlog.php";
                break;
            case TW:
                // The family is read from the SDK singleton at call time, so a TW result depends
                // on how the SDK was set up, not only on the argument.
                if (IGGSDKFundamental.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    url = IGGURLHelper.getHttpHead() + "collect-fp.example/loginlog.php";
                } else {
                    url = IGGURLHelper.getHttpHead() + "collect-tw.example/loginlog.php";
                }
                break;
            case EU:
                url = IGGURLHelper.getHttpHead() + "collect-eu.example/loginlog.php";
                break;
            case SND:
                url = IGGURLHelper.getHttpHead() + "collect-snd.example/loginlog.php";
                break;
            default:
                break;
        }

        return url;
    }

    /**
     * 数据采集
     * @param i idc
     * @return the ad log endpoint URL, or an empty string for an unknown idc
     */
    public static String ADXLogAPI(IGGSDKConstant.IGGIDC i) {

        // Same host selection as loginLogAPI; only the path differs, adlog.php instead of
        // loginlog.php.
        String url = "";
        switch (i) {
            case SG:
                url = IGGURLHelper.getHttpHead() + "collect-sg.example/adlog.php";
                break;
            case TW:
                if (IGGSDKFundamental.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    url = IGGURLHelper.getHttpHead() + "collect-fp.example/adlog.php";
                } else {
                    url = IGGURLHelper.getHttpHead() + "collect-tw.example/adlog.php";
                }
                break;
            case EU:
                url = IGGURLHelper.getHttpHead() + "collect-eu.example/adlog.php";
                break;
            case SND:
                url = IGGURLHelper.getHttpHead() + "collect-snd.example/adlog.php";
                break;
            default:
                break;
        }

        return url;
    }
}
