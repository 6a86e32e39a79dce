/*
 * Sends login logs and ad logs as GET requests to a data-center-specific endpoint and reports the
 * outcome to the caller's LoggerListener as one IGGException. Each method builds a query map from
 * the game id, the current session's IGG id and two caller values, takes its URL from
 * IGGLoggerHelper using the data center given at construction, and sends it through a fresh
 * IGGService. The callback maps a transport failure through a private translator, error_no 0 to a
 * none exception, any other error_no to a code carrying that number, and an unparseable reply to a
 * fixed parse-error code.
 */
package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.log.listener.LoggerListener;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends login logs and ad logs to the collection service.
 */
public class IGGLogger {

    private static final String       TAG = "IGGLogger";
    /**
     * Fixed at construction; selects the endpoint host for both log kinds.
     */
    private IGGSDKConstant.IGGIDC          idc;

    public IGGLogger(IGGSDKConstant.IGGIDC idc) {
        this.idc = idc;
    }

    public void loginLog(String ad_str, String from, LoggerListener listener) {

        HashMap<String, String> queryDic = new HashMap<String, String>();
        queryDic.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());
        // IGGSession.currentSession is read directly, so a session must be set before this is
        // called or the field access throws.
        queryDic.put("userid", IGGSession.currentSession.getIGGId());
        queryDic.put("ad_str", ad_str);
        queryDic.put("from", from);

        IGGService service = new IGGService();

        service.getRequest(IGGLoggerHelper.loginLogAPI(idc), queryDic, new IGGDefaultRequestHeaders(),
                new IService.GeneralRequestListener() {

                    @Override
                    public void onGeneralRequestFinished(IGGException exception, Integer requestId, String method) {
                        // On a transport failure the body is never read;
                        // exceptionWithLoginLogError translates the error instead.
                        if (exception.isOccurred()) {
                            listener.onFinished(exceptionWithLoginLogError(exception));
                        } else {
                            try {
                                // The third callback argument is parsed as the response body; it
                                // must be a JSON object with an integer error_no.
                                JSONObject result = new JSONObject(method);
                                if (result.getInt("error_no") == 0) {
                                    listener.onFinished(IGGException.noneException());
                                } else {
                                    // A nonzero server number is carried into the result; error_no
                                    // 3 gives code 270101 built with 3.
                                    IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
                                            "270101",
                                            "10",
                                            result.getInt("error_no"));
                                    listener.onFinished(iggException);
                                }
                            } catch (JSONException e) {
                                // Reached when the body is not JSON or lacks an integer error_no;
                                // reported as 270103 with the fixed number 301.
                                LogUtils.e(TAG, "", e);
                                IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
                                        "270103",
                                        "20", 301);
                                listener.onFinished(iggException);
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as loginLog, but sends channel and ADId and reports with codes 270201 to 270203 in
     * place of 270101 to 270103.
     */
    public void adLog(String channel, String adid, LoggerListener listener) {
        HashMap<String, String> queryDic = new HashMap<String, String>();
        queryDic.put("g_id", IGGSDKFundamental.sharedInstance().getGameId());
        queryDic.put("userid", IGGSession.currentSession.getIGGId());
        queryDic.put("channel", channel);
        queryDic.put("ADId", adid);

        IGGService service = new IGGService();

        service.getRequest(IGGLoggerHelper.ADXLogAPI(idc), queryDic, new IGGDefaultRequestHeaders(),
                new IService.GeneralRequestListener() {

                    @Override
                    public void onGeneralRequestFinished(IGGException exception, Integer requestId, String method) {
                        if (exception.isOccurred()) {
                            listener.onFinished(exceptionWithAdLogError(exception));
                        } else {
                            try {
                                JSONObject result = new JSONObject(method);
                                if (result.getInt("error_no") == 0) {
                                    listener.onFinished(IGGException.noneException());
                                } else {
                                    IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
                                            "270201",
                                            "10",
                                            result.getInt("error_no"));
                                    listener.onFinished(iggException);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "", e);
                                IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
                                        "270203",
                                        "20", 301);
                                listener.onFinished(iggException);
                            }
                        }
                    }
                });
    }

    /**
     * Wraps a transport failure in a login-log code and keeps the original as the underlying
     * exception: 4000 and 6000 map to 270102, 5000 and 5001 to 270103, anything else to 270101. A
     * failure with code 5001 returns 270103 wrapping it.
     */
    private IGGException exceptionWithLoginLogError(IGGException exception) {
        // The original code becomes its own exception first so that every branch below can attach
        // it as the cause.
        IGGException instantiatedIGGException = IGGException.exception(exception.getCode() + "");
        // Starts at 0, so if getCodeInteger throws, the switch falls to the default 270101 branch.
        int net = 0;
        try {
            net = exception.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        switch (net) {
            case 4000:
            case 6000:
                instantiatedIGGException = IGGException.exception(
                        "270102",
                        "32").underlyingException(
                        instantiatedIGGException);
                break;
            case 5000:
                instantiatedIGGException = IGGException.exception(
                        "270103",
                        "20").underlyingException(
                        instantiatedIGGException);
                break;
            case 5001:
                instantiatedIGGException = IGGException.exception(
                        "270103",
                        "20").underlyingException(
                        instantiatedIGGException);
                break;
            default:
                instantiatedIGGException = IGGException.exception(
                        "270101",
                        "10").underlyingException(instantiatedIGGException);
                break;
        }
        return instantiatedIGGException;
    }

    /**
     * Ad-log counterpart of exceptionWithLoginLogError: 4000 and 6000 give 270202, 5000 and 5001
     * give 270203, and everything else 270201, each wrapping the original.
     */
    private IGGException exceptionWithAdLogError(IGGException exception) {
        IGGException instantiatedIGGException = IGGException.exception(exception.getCode());
        int net = 0;
        try {
            net = exception.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        switch (net) {
            case 4000:
            case 6000:
                instantiatedIGGException = IGGException.exception(
                        "270202",
                        "32").underlyingException(
                        instantiatedIGGException);
                break;
            case 5000:
                instantiatedIGGException = IGGException.exception(
                        "270203",
                        "20").underlyingException(
                        instantiatedIGGException);
                break;
            case 5001:
                instantiatedIGGException = IGGException.exception(
                        "270203",
                        "20").underlyingException(
                        instantiatedIGGException);
                break;
            default:
                instantiatedIGGException = IGGException.exception(
                        "270201",
                        "10").underlyingException(instantiatedIGGException);
                break;
        }
        return instantiatedIGGException;
    }
}
