/*
 * Sends a service request by trying a list of URL prefixes in order until one answers, then
 * records the prefix that answered. call reads the method, path, prefixes, params and heads from
 * an IGGServiceRequest and passes them to a per-verb helper, which sends the request to the first
 * prefix through an APIGateway. The gateway is given a sign-headers builder that delegates to the
 * current IGGServiceCallCommonHeadsBuilder, and an interceptor that adds User-Agent and Charset
 * headers. Each gateway response or connection error becomes a CallResult. PrefixRetryCallback
 * then either drops the failed prefix and resends, or records the prefix on the URL builder and
 * notifies the finish listener.
 */
package com.syvitia.sdk.service.request.prefixe;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.request.IGGSignHeadersBuilder;
import com.syvitia.sdk.service.request.IGGUserAgentGenerator;
import com.syvitia.sdk.service.request.api.APIGateway;
import com.syvitia.sdk.service.request.api.APIGatewayCallback;
import com.syvitia.sdk.service.request.api.APIGatewayImpl;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IGGServiceCall {

    private static final String TAG = "IGGServiceCall";

    private Context context;

    private APIGateway apiGateway;

    /**
     * Read each time the gateway asks for signing headers, so a builder installed through
     * setCommonHeadsBuilder applies to requests signed after the call.
     */
    private IGGServiceCallCommonHeadsBuilder commonHeadsBuilder;

    public IGGServiceCall(Context context, String gameId, String secretKey) {
        this.context = context;
        // The anonymous builder reads commonHeadsBuilder when it is invoked, not when it is
        // created, so the field can be assigned after the gateway is made. It signs with the
        // resource taken from the URL by getResourceFromPath.
        apiGateway = APIGatewayImpl.create("", new IGGSignHeadersBuilder() {
            @Override
            public Map<String, String> buildHeaders(String url, Map<String, String> params) {
                return commonHeadsBuilder.build(getResourceFromPath(url), params);
            }
        });
        apiGateway.addHTTPInterceptor(new HTTPInterceptor() {
            @Override
            public void interceptRequest(HTTPRequest request) {
                String userAgent = new IGGUserAgentGenerator().generate();
                // Leaves out User-Agent when the generator produces an empty string, instead of
                // sending an empty header.
                if (!"".equals(userAgent)) {
                    request.getHeaders().addHeader("User-Agent", userAgent);
                }
                request.getHeaders().addHeader("Charset", "UTF-8");
            }

            @Override
            public void interceptResponse(HTTPRequest request, HTTPResponse response) {
            }

            @Override
            public void interceptException(HTTPRequest request, HTTPException exception) {
            }
        });
        // The default builder signs with the given game id and secret key, and passes "2.3" as the
        // apiVersion it writes into the IGG-Ver header.
        commonHeadsBuilder = new IGGServiceCallDefaultCommonHeadsBuilder(gameId, secretKey, "2.3");
    }

    /**
     * Replaces the signer for later requests; the gateway's sign-headers builder picks it up on
     * its next call.
     */
    public void setCommonHeadsBuilder(IGGServiceCallCommonHeadsBuilder commonHeadsBuilder) {
        this.commonHeadsBuilder = commonHeadsBuilder;
    }

    /**
     * Does nothing, and never calls the finish listener, when request or its URL builder is null,
     * when the prefix list is null or empty, or when the method is none of GET, POST, PUT and
     * PATCH.
     */
    public void call(IGGServiceRequest request, IGGServiceLegacyRequest legacyRequest) {
        if (request != null && request.getServiceURLBuilder() != null) {
            IGGServiceRequest.RequestMethod requestMethod = request.getMethod();

            IGGServiceURLBuilder serviceURLBuilder = request.getServiceURLBuilder();
            String path = serviceURLBuilder.getPath();

            List<String> prefixes = request.getServiceURLBuilder().getPrefixes();

            HashMap<String, String> params = request.getParameters();
            HashMap<String, String> heads = request.getHeads();
            IGGServiceRequest.IGGServiceRequestFinishListener finishListener = request.getRequestFinishListener();

            boolean enableDoOutput = request.enableDoOutput();

            if (prefixes != null && prefixes.size() > 0) {
                switch (requestMethod) {
                    case GET:
                        get(serviceURLBuilder, path, prefixes, params, heads, enableDoOutput, finishListener);
                        break;
                    case POST:
                        post(serviceURLBuilder, path, prefixes, params, heads, finishListener);
                        break;
                    case PUT:
                        put(serviceURLBuilder, path, prefixes, params, heads, finishListener);
                        break;
                    case PATCH:
                        path(serviceURLBuilder, path, prefixes, params, heads, finishListener);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Removes every "/client/" from the URL and returns what is left; for example
     * "/client/user/info" gives "user/info". A null or empty path, or one without "/client/",
     * yields "".
     */
    private String getResourceFromPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            String key = "/client/";
            if (path.contains(key)) {
                return path.replace(key, "");
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Starts with prefixes.get(0); the callback's retryWithPrefix resends the same path, params
     * and heads to the new first entry after the failed one has been removed.
     */
    private void get(
            final IGGServiceURLBuilder serviceURLBuilder,
            final String path,
            final List<String> prefixes,
            final HashMap<String, String> params,
            final HashMap<String, String> heads,
            final boolean enableDoOutput,
            final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {

        get(prefixes.get(0), path, params, heads, enableDoOutput, new PrefixRetryCallback(
                prefixes, finishListener, serviceURLBuilder) {

            @Override
            public void retryWithPrefix(List<String> prefixList) {
                get(prefixList.get(0), path, params, heads, enableDoOutput, this);
            }
        });
    }

    /**
     * Turns off the gateway's own retry, so the only retrying is PrefixRetryCallback moving to the
     * next prefix.
     */
    private HTTPRequestConfig commonHTTPRequestConfig() {
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        builder.shouldRetry(false);
        return builder.build();
    }

    /**
     * Builds the URL by joining prefix and path directly, so the prefix has to carry any separator
     * the path lacks.
     */
    final void get(
            String prefix,
            String path,
            HashMap<String, String> params,
            HashMap<String, String> heads,
            boolean enableDoOutput,
            final ResponseCallback responseCallback) {
        apiGateway.get(
                prefix + path,
                params,
                heads,
                null,
                commonHTTPRequestConfig(),
                getAPIGatewayCallback(responseCallback));
    }

    /**
     * Same prefix-retry flow as the GET helper, but for POST.
     */
    private void post(
            final IGGServiceURLBuilder serviceURLBuilder,
            final String path,
            final List<String> prefixes,
            final HashMap<String, String> params,
            final HashMap<String, String> heads,
            final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        post(prefixes.get(0), path, params, heads,
                new PrefixRetryCallback(prefixes, finishListener, serviceURLBuilder) {
                    @Override
                    public void retryWithPrefix(List<String> prefixList) {
                        post(prefixList.get(0), path, params, heads, this);
                    }
                });
    }

    final void post(
            String prefix,
            String path,
            HashMap<String, String> params,
            HashMap<String, String> heads,
            ResponseCallback responseCallback) {
        apiGateway.post(
                prefix + path,
                heads,
                params,
                null,
                commonHTTPRequestConfig(),
                getAPIGatewayCallback(responseCallback));
    }

    /**
     * Same prefix-retry flow, sending PUT.
     */
    private void put(
            final IGGServiceURLBuilder serviceURLBuilder,
            final String path,
            final List<String> prefixes,
            final HashMap<String, String> params,
            final HashMap<String, String> heads,
            final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        put(prefixes.get(0), path, params, heads,
                new PrefixRetryCallback(prefixes, finishListener, serviceURLBuilder) {
                    @Override
                    public void retryWithPrefix(List<String> prefixList) {
                        put(prefixList.get(0), path, params, heads, this);
                    }
                });
    }

    final void put(
            String prefix,
            String path,
            HashMap<String, String> params,
            HashMap<String, String> heads,
            ResponseCallback responseCallback) {
        apiGateway.put(
                prefix + path,
                heads,
                params,
                null,
                commonHTTPRequestConfig(),
                getAPIGatewayCallback(responseCallback));
    }

    /**
     * Sends a PATCH through apiGateway.patch, with the same prefix-retry flow as the other verbs.
     */
    private void path(
            final IGGServiceURLBuilder serviceURLBuilder,
            final String path,
            final List<String> prefixes,
            final HashMap<String, String> params,
            final HashMap<String, String> heads,
            final IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        path(prefixes.get(0), path, params, heads,
                new PrefixRetryCallback(prefixes, finishListener, serviceURLBuilder) {
                    @Override
                    public void retryWithPrefix(List<String> prefixList) {
                        path(prefixList.get(0), path, params, heads, this);
                    }
                });
    }

    final void path(
            String prefix,
            String path,
            HashMap<String, String> params,
            HashMap<String, String> heads,
            ResponseCallback responseCallback) {
        apiGateway.patch(
                prefix + path,
                heads,
                params,
                null,
                commonHTTPRequestConfig(),
                getAPIGatewayCallback(responseCallback));
    }

    /**
     * Turns gateway outcomes into a CallResult. A 200 response gives errorCode 0 and the body
     * string. Any other status gives errorCode 6000, message "fail" and a null body.
     */
    private APIGatewayCallback getAPIGatewayCallback(final ResponseCallback responseCallback) {
        return new APIGatewayCallback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {

                CallResult result = new CallResult();
                if (response.getCode() != 200) {
                    result.error = new ErrorInfo(response.getCode(), 6000, "fail");
                } else {
                    ErrorInfo error = new ErrorInfo(response.getCode(), 0, "success");
                    String res = response.getBody().getString();

                    result.body = res;
                    result.error = error;
                }

                responseCallback.onResult(result);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                ErrorInfo errorInfo;
                int errorCode;
                // Maps the transport error kind to errorCode: 3000 for a bad URL or an unsupported
                // method, 4000 for failures while creating or running the request, and the error's
                // own code otherwise.
                switch (exception.getError()) {
                    case INVALID_REQUEST_URL:
                    case REQUEST_METHOD_UNSUPPORT:
                        errorCode = 3000;
                        break;
                    case CREATE_REQUEST_FAIL:
                    case REQUEST_THROW_EXCEPTION_FAIL:
                    case REQUEST_THROW_RUNTIME_EXCEPTION_FAIL:
                        errorCode = 4000;
                        break;
                    default:
                        errorCode = exception.getError().getCode();
                }

                String msg = exception.getThrowable() != null ? exception.getThrowable().getMessage() : "";
                // httpCode is the error's own code rather than an HTTP status; these are the codes
                // that isNeedRetry compares against.
                errorInfo = new ErrorInfo(exception.getError().getCode(), errorCode, msg);

                CallResult callResult = new CallResult();
                callResult.error = errorInfo;
                responseCallback.onResult(callResult);
            }
        };
    }

    /**
     * True only when httpCode is 900, 901 or 902; a response or error with any other code ends the
     * prefix search.
     */
    private boolean isNeedRetry(CallResult callResult) {
        return callResult.error.isOccurred()
                && (callResult.error.httpCode == 900
                || callResult.error.httpCode == 901
                || callResult.error.httpCode == 902);
    }

    /**
     * The exact negation of isNeedRetry; it decides whether the last remaining prefix is still
     * recorded as the picked one.
     */
    private boolean canSelectThisPrefixe(CallResult callResult) {
        return !callResult.error.isOccurred()
                || (callResult.error.httpCode != 900
                && callResult.error.httpCode != 901
                && callResult.error.httpCode != 902);
    }

    interface ResponseCallback {
        void onResult(CallResult callResult);
    }

    /**
     * body stays null unless the status was 200, so listeners receive null for failures.
     */
    private static class CallResult {
        public ErrorInfo error;
        public String body;
    }

    private static class ErrorInfo {
        public int httpCode;
        public int errorCode;
        public String message;

        public ErrorInfo(int httpCode, int errorCode, String message) {
            this.httpCode = httpCode;
            this.errorCode = errorCode;
            this.message = message;
        }

        /**
         * Keys success on httpCode alone, so a 200 counts as success whatever errorCode holds.
         */
        public boolean isOccurred() {
            return httpCode != 200;
        }
    }

    /**
     * Holds the list of prefixes still to try. The first entry is always the prefix of the request
     * now in flight, which is why retries remove index 0 before resending.
     */
    abstract class PrefixRetryCallback implements ResponseCallback {
        final List<String> prefixes;
        final IGGServiceRequest.IGGServiceRequestFinishListener finishListener;
        final IGGServiceURLBuilder serviceURLBuilder;

        PrefixRetryCallback(
                List<String> prefixes,
                IGGServiceRequest.IGGServiceRequestFinishListener finishListener,
                IGGServiceURLBuilder serviceURLBuilder) {
            this.prefixes = prefixes;
            this.finishListener = finishListener;
            this.serviceURLBuilder = serviceURLBuilder;
        }

        @Override
        public void onResult(CallResult result) {
            // With more than one prefix left, a retryable result removes the head and resends. Any
            // other result records the head as the picked prefix and reports it. Example: prefixes
            // [A, B] with 901 from A removes A, sends to B, and B's result is then handled by the
            // single-prefix branch.
            if (prefixes.size() > 1) {
                if (isNeedRetry(result)) {
                    // Removes from the list the URL builder returned, so the caller's list shrinks
                    // as prefixes fail.
                    prefixes.remove(0);
                    retryWithPrefix(prefixes);
                } else {
                    serviceURLBuilder.setPickPrefix(context, prefixes.get(0));

                    if (finishListener != null) {
                        // The exception is built from errorCode as a string even on success, where
                        // it is "0"; result.body is the response text or null.
                        finishListener.onFinished(IGGException.exception("" + result.error.errorCode), result.body);
                    }
                }
            } else {
                // On the last prefix the listener is always called, but the prefix is recorded
                // only when the result is not one of the retryable codes.
                if (canSelectThisPrefixe(result)) {
                    serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                }

                if (finishListener != null) {
                    finishListener.onFinished(IGGException.exception("" + result.error.errorCode), result.body);
                }
            }
        }

        abstract public void retryWithPrefix(List<String> prefixList);
    }

    /**
     * Contract for GET and POST requests addressed by a suffixe plus a RequestType, reporting
     * through the same finish listener type as IGGServiceRequest.
     */
    public interface IGGServiceLegacyRequest {

        void legacyGet(String suffixe, HashMap<String, String> params, HashMap<String, String> heads,
                       IGGServiceRequest.RequestType requestType,
                       IGGServiceRequest.IGGServiceRequestFinishListener finishListener);

        public void legacyPost(String suffixe, HashMap<String, String> params, HashMap<String, String> heads,
                               IGGServiceRequest.RequestType requestType,
                               IGGServiceRequest.IGGServiceRequestFinishListener finishListener);
    }
}
