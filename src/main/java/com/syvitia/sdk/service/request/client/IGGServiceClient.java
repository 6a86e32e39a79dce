/*
 * Base class for JSON API clients. A subclass supplies the base URL and API version, and calls get
 * or post with a path, a parameter map, an optional header delegate and a ResponseListener. The
 * constructor builds an APIGateway whose signing hook works out the request path and asks the
 * common heads builder for the headers to add. Each response is turned into a listener call:
 * success, a business error taken from the body's error code, or a failure with a numeric code.
 */
package com.syvitia.sdk.service.request.client;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.IGGSignHeadersBuilder;
import com.syvitia.sdk.service.request.api.APIGateway;
import com.syvitia.sdk.service.request.api.APIGatewayCallback;
import com.syvitia.sdk.service.request.api.APIGatewayImpl;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCallCommonHeadsBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCallDefaultCommonHeadsBuilder;
import com.syvitia.util.LogUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP Client 的基类
 *
 */
public abstract class IGGServiceClient {


    /**
     * Read and connect timeouts both default to 15 * 1000 = 15000; subclasses change them by
     * overriding connectTimeout or readTimeout.
     */
    private static final int SO_TIMEOUT_DEFAULT = 15 * 1000;
    private static final int CONNECTION_TIMEOUT_DEFAULT = SO_TIMEOUT_DEFAULT;

    protected abstract String apiVersion();
    protected abstract String baseUrl();
    protected int connectTimeout()
    {
        return CONNECTION_TIMEOUT_DEFAULT;
    }
    protected int readTimeout()
    {
        return SO_TIMEOUT_DEFAULT;
    }


    private IGGServiceCallCommonHeadsBuilder commonHeadsBuilder;
    public void setCommonHeadsBuilder(IGGServiceCallCommonHeadsBuilder commonHeadsBuilder) {
        this.commonHeadsBuilder = commonHeadsBuilder;
    }


    private  IGGServiceCallCommonHeadsBuilder createCommonHeadsBuilder(String appId, String appKey)
    {
        return new IGGServiceCallDefaultCommonHeadsBuilder(appId,appKey,apiVersion());
    }



    private HTTPRequestConfig requestConfig = new HTTPRequestConfig();

    private APIGateway apiGateway;

    public static final String TAG = "IGGServiceClient";
    /**
     * The constructor calls baseUrl, apiVersion, connectTimeout and readTimeout. A subclass
     * override therefore runs before the subclass's own fields are initialised and must not depend
     * on them.
     */
    public IGGServiceClient(String appId,String appKey) {

        apiGateway = APIGatewayImpl.create(baseUrl(), new IGGSignHeadersBuilder() {

            @Override
            public Map<String, String> buildHeaders(String dpath, Map<String, String> parameters) {

                // The path is URL-decoded before headers are built from it; for example, a%20b
                // becomes "a b".
                String path = URLDecoder.decode(dpath);

                // The field is read on every call, so a builder set later through
                // setCommonHeadsBuilder is used for all following requests.
                return commonHeadsBuilder.build(path, parameters);
            }

            @Override
            public String getPath(HTTPRequest httpRequest) {
                String path = httpRequest.getUrl().toString();
                if (path.contains("?")) {
                    path = path.substring(0, path.indexOf("?"));
                }
                path = path.replace(baseUrl(), "");
                return path;
            }
        });

        this.commonHeadsBuilder = createCommonHeadsBuilder(appId,appKey);


        requestConfig.setConnectTimeOut(connectTimeout());
        requestConfig.setReadTimeOut(readTimeout());
    }


    public interface ResponseListener {

        void onSuccess(JSONObject jsonObject);

        void onBusinessError(int error, JSONObject jsonObject);

        void onFail(int resCode);
    }

    private APIGatewayCallback instantiatedResponseListener(
            final ResponseListener responseListener) {
        APIGatewayCallback callback = new APIGatewayCallback() {

            @Override
            public void onConnectionError(HTTPRequest httpRequest,
                                          HTTPException e) {
                // A connection error has no status code, so -1 is reported instead.
                responseListener.onFail(-1);
            }

            @Override
            public void onResponse(HTTPRequest httpRequest,
                                   HTTPResponse httpResponse) {
                JSONObject jsonObject;
                // A non-success HTTP response is reported with its own status code, and its body
                // is not parsed.
                if (!httpResponse.isSuccess()) {
                    responseListener.onFail(httpResponse.getCode());
                    return;
                }

                try {
                    jsonObject = new JSONObject(httpResponse.getBody()
                            .getString());
                    // A body without an error object or an integer code throws here and ends in
                    // onFail(5001), the same as invalid JSON. A non-zero code goes to
                    // onBusinessError with the whole parsed body.
                    int error = jsonObject.getJSONObject("error").getInt(
                            "code");
                    if (error != 0) {
                        responseListener.onBusinessError(error, jsonObject);
                    } else {
                        responseListener.onSuccess(jsonObject);
                    }
                } catch (Exception e) {
                    // The catch also covers exceptions thrown by the listener's onSuccess or
                    // onBusinessError, which then lead to a further onFail(5001) call.
                    LogUtils.e(TAG, "", e);
                    responseListener.onFail(5001);
                }

            }

        };

        return callback;
    }

    /**
     * Every call shares one request config holding this client's timeouts, and wraps the listener
     * afresh. The listener must be non-null, because every callback path calls it without a check.
     */
    protected void get(String restfulPath, HashMap<String, String> body, HTTPRequestHeadersDelegate headsDelegate, ResponseListener responseListener) {
        apiGateway.get(restfulPath, body, null,headsDelegate, requestConfig, instantiatedResponseListener(responseListener));
    }

    protected void post(String restfulPath, HashMap<String, String> body,HTTPRequestHeadersDelegate  headsDelegate, ResponseListener responseListener) {
        // post puts null in the slot after the path and the map in the next one, the reverse of
        // get's argument order.
        apiGateway.post(restfulPath, null, body,headsDelegate, requestConfig, instantiatedResponseListener(responseListener));
    }





}
