package com.syvitia.sdk.utils.common;

import android.net.Uri;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;

import java.util.Locale;

/**
 * The absolute addresses of the SDK's HTTP APIs. The scheme follows the SDK's switchHttps setting;
 * hosts split by data centre are named like collect-&lt;idc&gt;.example (see IGGLoggerHelper).
 */
public class IGGURLHelper {
    /**
     * The CGI hosts by attempt number, 1 being the first try (see IGGCGIRequestRetryService).
     */
    private static final String[] CGI_HOSTS = {"cgi.service.example", "cgi.backup.example", "cgi2.backup.example", "cgi3.backup.example"};
    private static final String PAY_HOST = "pay.service.example";
    private static final String PAY_STANDBY_HOST = "pay.backup.example";

    public static String getHttpHead() {
        // Read on every call, so a change to the https switch applies to the next URL built.
        return IGGSDKFundamental.sharedInstance().isSwitchHttps() ? "https://" : "http://";
    }

    public static String idcHost(String service, IGGSDKConstant.IGGIDC idc) {
        // Locale.US keeps "I" lowercased as "i" on devices set to a Turkish locale.
        return getHttpHead() + service + "-" + idc.name().toLowerCase(Locale.US) + ".example";
    }

    /**
     * The app config on a CDN, e.g. http://appconf.static-cdn.example/&lt;appKey&gt;.json.
     */
    public static String getAppConfigURL(String appKey, IGGSDKConstant.IGGAppConfigContentFormat format, IGGSDKConstant.CDNType cdnType) {
        // Any CDN type other than STATIC_ADDRESS uses the dynamic host.
        String host = cdnType == IGGSDKConstant.CDNType.STATIC_ADDRESS ? "appconf.static-cdn.example" : "appconf.dynamic-cdn.example";
        return getHttpHead() + host + appConfigPath(appKey, format);
    }

    /**
     * The app config from the SND server itself, the last source tried.
     */
    public static String getAppConfigURL(String appKey, IGGSDKConstant.IGGAppConfigContentFormat format) {
        return getHttpHead() + "appconf.service.example" + appConfigPath(appKey, format);
    }

    private static String appConfigPath(String appKey, IGGSDKConstant.IGGAppConfigContentFormat format) {
        // Formats other than XML and JSON get no extension, e.g. "/key".
        return "/" + appKey + (format == IGGSDKConstant.IGGAppConfigContentFormat.XML ? ".xml"
                : format == IGGSDKConstant.IGGAppConfigContentFormat.JSON ? ".json" : "");
    }

    /**
     * A service path on the first CGI host; a full URL is kept as it is.
     */
    public static String getCGIURL(String serviceURL) {
        // Only the http and https prefixes count as a full URL; anything else is treated as a
        // path.
        return serviceURL.startsWith("http://") || serviceURL.startsWith("https://") ? serviceURL : getCGIURL(serviceURL, 1);
    }

    /**
     * A path (with its query) on the CGI host of the given attempt; numbers past the list use the
     * last host.
     */
    public static String getCGIURL(String pathAndQuery, int number) {
        // Clamps number into the list of 4 hosts: 0 or less gives the first, 4 or more the last,
        // and 2 gives cgi.backup.example.
        String host = CGI_HOSTS[Math.max(0, Math.min(number, CGI_HOSTS.length) - 1)];
        // Adds the "/" only when it is missing, so "api/x.php?a=1" and "/api/x.php?a=1" give the
        // same URL.
        return getHttpHead() + host + (pathAndQuery.startsWith("/") ? "" : "/") + pathAndQuery;
    }

    public static String getSocialCircleAPI() {
        return getHttpHead() + "social.service.example";
    }

    public static String getTranslateAPI(IGGSDKConstant.IGGIDC idc) {
        return idcHost("translate", idc) + "/translate.php";
    }

    public static String getGoogleAdwordsAPI(IGGSDKConstant.IGGIDC idc) {
        return idcHost("adwords", idc) + "/conversion.php";
    }

    /**
     * The REST base of in-game reporting; callers append the relative path ("complain/do").
     */
    public static String getInGameReportingApi() {
        // Ends in "/", so a relative path can be appended directly, e.g. ".../complain/do".
        return getHttpHead() + "report.service.example/";
    }

    public static String getRealNameVerificationURL(String accessKey, String m_id, String g_id) {
        // Uri.encode escapes each value, so a "&" or "=" inside it cannot split the query.
        return getHttpHead() + "realname.service.example/state?sso_token=" + Uri.encode(accessKey)
                + "&m_id=" + Uri.encode(m_id) + "&g_id=" + Uri.encode(g_id);
    }

    public static String getAppRatingAPI(String gid, String distributor) {
        return getHttpHead() + "rating.service.example/store?game_id=" + Uri.encode(gid) + "&distributor=" + Uri.encode(distributor);
    }

    public static String getAppRatingFeedbackAPI() {
        return getHttpHead() + "rating.service.example/feedback";
    }

    /**
     * Paths come with and without a leading "/" (e.g. "api/set_device.php", "/api/register_device.php").
     */
    public static String getDeviceRegisterAPI(String path) {
        // Strips one leading "/" because the host part already ends in one. For example,
        // "/api/register_device.php" and "api/register_device.php" give the same URL.
        return getHttpHead() + "push.service.example/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String getPaymentLimitStateAPI() {
        return getHttpHead() + PAY_HOST + "/api/limit_state.php";
    }

    public static String getStandbyPaymentLimitStateAPI() {
        // Same path as on the main host; only the host differs.
        return getHttpHead() + PAY_STANDBY_HOST + "/api/limit_state.php";
    }

    public static String getProductAPI() {
        return getHttpHead() + PAY_HOST + "/api/products.php";
    }

    public static String getProductOrderNumberAPI(String productName) {
        // productName goes into the path unencoded, so it must be a plain path segment such as
        // "alipay".
        return getHttpHead() + PAY_HOST + "/api/" + productName + "/order.php";
    }

    public static String getSamsungOrderNumberAPI() {
        return getProductOrderNumberAPI("samsung");
    }

    public static String getWeiXinPayAPI() {
        return getProductOrderNumberAPI("wechat");
    }

    public static String getAlipayAPI() {
        return getProductOrderNumberAPI("alipay");
    }
}
