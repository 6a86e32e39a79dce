/*
 * Adapts the legacy post and get entry points of IGGServiceCall to one IGGCGIRequestRetryService
 * owned by each instance. Each public call turns the given service URL into a CGI URL with
 * IGGURLHelper.getCGIURL. It then picks one of three private helpers by request type, and each
 * helper calls the matching service method. The service answers through a CGIResponseCallback, and
 * the adapter drops the head JSON object, passing only the exception and the raw body string to
 * the caller's finish listener. Whether the service retries is set once, in the constructor.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 这个类是就的CGI请求的衔接，仅仅用来适配就 的post/get
 * 不建议使用
 * 
 */
public class IGGCGIServiceLegacyRequest implements IGGServiceCall.IGGServiceLegacyRequest {

    /**
     * A single retry service serves every post and get made through this instance, so the retry
     * setting applies to all of them.
     */
    private IGGCGIRequestRetryService service = new IGGCGIRequestRetryService();

    /**
     * The retry flag is copied from the SDK-wide UMS transport security switch when this object is
     * built; nothing in this class reads the switch again.
     */
    public IGGCGIServiceLegacyRequest() {
        // 初始化时同步 以公共开关的状态为准。
        service.setUseRetry(IGGSDKFundamental.sharedInstance().isUMSTransportSecurityEnabled());
    }

    @Override
    public void legacyPost(String serviceURL, HashMap<String, String> parametersTemp, HashMap<String, String> headsTemp, IGGServiceRequest.RequestType requestType,
                           IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
        // Switching on a null request type throws NullPointerException; all three enum values are
        // handled, so no non-null type is silently skipped.
        switch (requestType) {
            case UNFLAT_STRUCT:
                // The URL is rewritten to its CGI form before the helper sees it, so the helpers
                // and the service only ever receive the CGI URL, never the raw service URL.
                String cgiURL = IGGURLHelper.getCGIURL(serviceURL);
                legacyPostForUnflatStruct(cgiURL, parametersTemp, headsTemp, requestFinishListener);
                break;
            case FLAT_STRUCT:
                String cgiURl2 = IGGURLHelper.getCGIURL(serviceURL);
                legacyPostForFlatStruct(cgiURl2, parametersTemp, headsTemp, requestFinishListener);
                break;
            case GENERAL:
                String cgiURL3 = IGGURLHelper.getCGIURL(serviceURL);
                legacyPostCGIGeneralRequest(cgiURL3, parametersTemp, headsTemp, requestFinishListener);
                break;
        }
    }

    /**
     * Unflat-struct POST: hands the URL and both maps to the service as they are and adapts the
     * service's callback to the finish listener.
     */
    private void legacyPostForUnflatStruct(String serviceURL, HashMap<String, String> parametersTemp,
                                           HashMap<String, String> headsTemp, final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
        service.postCGIRequestForUnflatStruct(serviceURL, parametersTemp, headsTemp,
                new CGIResponseCallback() {

                    @Override
                    public void onResponse(IGGException exception, JSONObject jsonObject,
                                           String result) {
                        // A null listener is allowed, and the response is then received and
                        // dropped. The parsed head object is never passed on; callers get only the
                        // exception and the body string.
                        if (requestFinishListener != null) {
                            requestFinishListener.onFinished(exception, result);
                        }
                    }
                });
    }

    private void legacyPostForFlatStruct(String serviceURL, HashMap<String, String> parametersTemp,
                                         HashMap<String, String> headsTemp, final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
        service.postCGIRequestForFlatStruct(serviceURL, parametersTemp, headsTemp,
                new CGIResponseCallback() {

                    @Override
                    public void onResponse(IGGException exception, JSONObject jsonObject,
                                           String result) {
                        // Same forwarding rule as the unflat variant: with a null listener the
                        // result is discarded.
                        if (requestFinishListener != null) {
                            requestFinishListener.onFinished(exception, result);
                        }
                    }
                });
    }

    /**
     * General-type POST; it differs from the other two POST helpers only in which service method
     * it calls.
     */
    private void legacyPostCGIGeneralRequest(String serviceURL, HashMap<String, String> parametersTemp,
                                             HashMap<String, String> headsTemp, final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
        service.postCGIGeneralRequest(serviceURL, parametersTemp, headsTemp,
                new CGIResponseCallback() {

                    @Override
                    public void onResponse(IGGException exception, JSONObject jsonObject,
                                           String result) {
                        if (requestFinishListener != null) {
                            requestFinishListener.onFinished(exception, result);
                        }
                    }
                });
    }

    /**
     * Mirrors legacyPost with the same type dispatch and CGI URL conversion, but each case ends in
     * a get method of the service instead of a post method.
     */
    @Override
    public void legacyGet(String serviceURL, HashMap<String, String> parametersTemp, HashMap<String, String> headsTemp, IGGServiceRequest.RequestType requestType,
                          IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
        // As in legacyPost, a null request type makes this switch throw NullPointerException
        // before any request is sent.
        switch (requestType) {
            case UNFLAT_STRUCT:
                String cgiURL = IGGURLHelper.getCGIURL(serviceURL);
                legacyGetForUnflatStruct(cgiURL, parametersTemp, headsTemp, requestFinishListener);
                break;
            case FLAT_STRUCT:
                String cgiURl2 = IGGURLHelper.getCGIURL(serviceURL);
                legacyGetForFlatStruct(cgiURl2, parametersTemp, headsTemp, requestFinishListener);
                break;
            case GENERAL:
                String cgiURL3 = IGGURLHelper.getCGIURL(serviceURL);
                legacyGetCGIGeneralRequest(cgiURL3, parametersTemp, headsTemp, requestFinishListener);
                break;
        }
    }

    /**
     * Unflat-struct GET; the callback keeps only the exception and the body string for the
     * listener.
     */
    private void legacyGetForUnflatStruct(String serviceURL, HashMap<String, String> parametersTemp, HashMap<String, String> headsTemp, final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
        service.getCGIRequestForUnflatStruct(serviceURL, parametersTemp, headsTemp, new CGIResponseCallback() {

            @Override
            public void onResponse(IGGException exception, JSONObject jsonObject, String result) {
                if (requestFinishListener != null) {
                    requestFinishListener.onFinished(exception, result);
                }
            }
        });
    }

    private void legacyGetForFlatStruct(String serviceURL, HashMap<String, String> parametersTemp, HashMap<String, String> headsTemp, final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
        service.getCGIRequestForFlatStruct(serviceURL, parametersTemp, headsTemp, new CGIResponseCallback() {

            @Override
            public void onResponse(IGGException exception, JSONObject jsonObject, String result) {
                if (requestFinishListener != null) {
                    requestFinishListener.onFinished(exception, result);
                }
            }
        });
    }

    /**
     * General-type GET; here too, a null listener means the response is dropped after it arrives.
     */
    private void legacyGetCGIGeneralRequest(String serviceURL, HashMap<String, String> parametersTemp, HashMap<String, String> headsTemp, final IGGServiceRequest.IGGServiceRequestFinishListener requestFinishListener) {
        service.getCGIGeneralRequest(serviceURL, parametersTemp, headsTemp, new CGIResponseCallback() {

            @Override
            public void onResponse(IGGException exception, JSONObject jsonObject, String result) {
                if (requestFinishListener != null) {
                    requestFinishListener.onFinished(exception, result);
                }
            }
        });
    }

}
