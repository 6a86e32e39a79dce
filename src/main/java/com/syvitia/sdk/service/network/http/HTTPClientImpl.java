/*
 * Runs HTTP requests over an HTTPConnection and folds every outcome into a RequestResult instead
 * of throwing. request only wraps the work in an HTTPTask. When that task runs, each attempt
 * merges client-wide and delegate headers, passes the request through the interceptors, opens and
 * configures the connection, sends by method, then parses status, headers and body. Response or
 * exception interceptors see each outcome. Interceptors and default headers are shared by every
 * request, and an attempt that allows retry is repeated once on the same connection object.
 */
package com.syvitia.sdk.service.network.http;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeaders;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStreamBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStringBody;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HTTPClientImpl implements HTTPClient {
    public static final String TAG = "HTTPClientImpl";
    /**
     * Read timeout in milliseconds, handed to the connection by config; the MIN floors are
     * enforced only by the setters.
     */
    public static final int SO_TIMEOUT_DEFAULT = 15000;
    private static final int SO_TIMEOUT_MIN = 3000;
    public static final int CONNECTION_TIMEOUT_DEFAULT = 15000;
    private static final int CONNECTION_TIMEOUT_MIN = 3000;


    /**
     * Called in registration order. The list is copy-on-write, so each loop walks a snapshot, and
     * an add or remove during a request leaves a loop already started unchanged.
     */
    private List<HTTPInterceptor> iggInterceptors = new CopyOnWriteArrayList<HTTPInterceptor>();
    private HTTPRequestHeaders headers = new HTTPRequestHeaders();


    private int soTimeout = SO_TIMEOUT_DEFAULT;
    private int connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;

    /**
     * sslCompatInterceptor is a field initializer, which Java runs before this body, so it is
     * non-null here and ends up first in the list.
     */
    public HTTPClientImpl() {
        // API 16 及以下版本通过拦截器记录https请求协议
        addHTTPInterceptor(sslCompatInterceptor);
    }

    /**
     * Values at or below 3000 become 3000: 1000 stores 3000, while 5000 stores 5000. The floor
     * covers only client defaults, not timeouts from a request's own config.
     */
    public void setSoTimeout(int soTimeout) {
        if (soTimeout > SO_TIMEOUT_MIN) {
            this.soTimeout = soTimeout;
        } else {
            this.soTimeout = SO_TIMEOUT_MIN;
        }
    }

    /**
     * Same floor as setSoTimeout; 0, which HttpURLConnection treats as infinite, becomes 3000.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        if (connectionTimeout > CONNECTION_TIMEOUT_MIN) {
            this.connectionTimeout = connectionTimeout;
        } else {
            this.connectionTimeout = CONNECTION_TIMEOUT_MIN;
        }
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers.setHeaders(headers);
    }

    @Override
    public HTTPCall request(HTTPRequest request) {
        return request(request, null);
    }

    /**
     * Does no network work; the request runs when the task runs. The connection object is reused
     * for the retry, and HTTPConnectionImpl holds one underlying connection in a field, so calls
     * running at the same time must not share one instance.
     */
    public HTTPCall request(final HTTPRequest request, HTTPConnection httpCon) {
        final HTTPConnection httpConnection = httpCon==null?new HTTPConnectionImpl():httpCon;
        HTTPTask task = new HTTPTask(new HTTPTask. TaksRunnable() {
            @Override
            RequestResult httpRequest() {
                return requestInnerWithRetry(request, httpConnection);
            }
        });
        return new HTTPCallImpl(task);

    }

    /**
     * Retries at most once, only when the attempt allowed it, and only for a non-runtime exception
     * or a status from 400 to 599. Example: a 503 with retry allowed gives a second attempt whose
     * result replaces the first; a 200 does not. Results from the outer runtime catch never retry,
     * since they keep shouldRetry false.
     */
    private RequestResult requestInnerWithRetry(HTTPRequest request, @NonNull HTTPConnection httpConnection) {
        // request 基础重试机制
        RequestResult requestResult = requestInner(request, httpConnection);
        if(requestResult.shouldRetry) {
            boolean isConnectError = requestResult.exception != null && !requestResult.hasRuntimeException;
            boolean isServerError = requestResult.response != null &&
                    HttpURLConnection.HTTP_BAD_REQUEST <= requestResult.response.getCode() &&
                    requestResult.response.getCode() < 600;
            if (isConnectError || isServerError) {
                LogUtils.d(TAG,"request 基础重试机制 尝试重试");
                requestResult = requestInner(request, httpConnection);
            }
        }
        return requestResult;
    }

    @SuppressWarnings("ConstantConditions")
    private RequestResult requestInner(HTTPRequest request, @NonNull HTTPConnection httpConnection) {
        if (request.getHeaders() == null) {
            request.setHeaders(new HTTPRequestHeaders());
        }

        // Merges into the caller's own request object, before interceptors see it.
        if (headers != null) {
            request.getHeaders().addHeaders(headers.getHeaders());
        }

        String method = null;
        RequestResult requestResult;
        try {
            requestResult = new RequestResult();


            // request的独立自定义请求头,触发request的自定义
            if(request.getHeadersDelegate() != null){
                LogUtils.d(TAG,"custom headers delegate.");
                Map<String,String> customHeaders = request.getHeadersDelegate().getHeaders();
                request.getHeaders().addHeaders(customHeaders);
            }

            //request interceptor
            requestResult.originalRequest = request;
            // Interceptors change the request built from originalRequest.newBuilder(); response
            // and exception interceptors are later given originalRequest instead.
            HTTPRequest requestFinal = interceptRequest(requestResult);
            requestResult.finalRequest = requestFinal;
            LogUtils.i(TAG, "Resource api:" + requestFinal.getUrl());

            //原始自定义单独请求是否需要重试
            if(requestFinal.getHttpRequestConfig() != null) {
                // Without a per-request config, retry defaults to on.
                requestResult.shouldRetry = requestFinal.getHttpRequestConfig().isShouldRetry();
            } else {
                requestResult.shouldRetry = true;
            }
            LogUtils.i(TAG,"request 基础重试机制："+ requestResult.shouldRetry);

            if (requestFinal.getUrl() == null) {
                requestResult.exception = new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL, "domain is null.");
                interceptExcetption(requestResult);
                return requestResult;
            }

            //handle connect error.
            try {
                // Only IOException is caught here; runtime exceptions from opening, config or
                // headers go to the outer catch. Timeouts and headers must follow openConnection,
                // which creates the connection they are applied to.
                httpConnection.openConnection(requestFinal);

                //http configurations
                config(httpConnection, requestFinal);
                //set http request header
                httpConnection.headers(requestFinal.getHeaders().getHeaders());
            } catch (IOException e) {
                requestResult.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL,
                        new Exception("http connect error.", e));
                interceptExcetption(requestResult);
                return requestResult;
            }

            if (!httpConnection.isConnected()) {
                LogUtils.e(TAG, "Connection is closed!");
                requestResult.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, new Exception("http connect closed."));
                interceptExcetption(requestResult);
                return requestResult;
            }
            // a stream body keeps the connection open for later reading
            boolean isStream = false;
            try {
                // Request Method
                method = requestFinal.getMethod();
                // Names match case-sensitively: GET calls list, POST create, PUT update, PATCH
                // patch. Anything else, such as DELETE or lowercase get, becomes
                // REQUEST_METHOD_UNSUPPORT.
                switch (method) {
                    case "GET":
                        httpConnection.list(requestFinal);
                        break;
                    case "POST":
                        httpConnection.create(requestFinal);
                        break;
                    case "PUT":
                        httpConnection.update(requestFinal);
                        break;
                    case "PATCH":
                        httpConnection.patch(requestFinal);
                        break;
                    default:
                        requestResult.exception = new HTTPException(HTTPExceptionCode.REQUEST_METHOD_UNSUPPORT, new Exception("unsupport request " + requestFinal.getMethod()));
                        interceptExcetption(requestResult);
                        return requestResult;
                }

                HTTPResponse response = new HTTPResponse();
                int responseCode = httpConnection.getResponseCode();
                response.setCode(responseCode);

                // response headers
                Map<String, List<String>> originalHeaders = httpConnection.getHeaderFields();
                response.getHeaders().setOriginalHeaders(originalHeaders);
                response.getHeaders().parseHeaderFileds();


                // Only a 200 gets a body; a 201 or 204, for instance, still gets code and headers
                // but no body.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    HTTPResponseBody body;
                    // A Content-Type containing application/octet-stream becomes a stream body;
                    // anything else is read fully into memory.
                    if (httpConnection.getContentType().contains("application/octet-stream")) {
                        LogUtils.i(TAG, "Response is stream.");
                        // The body gets the live stream and the connection, and isStream keeps the
                        // finally block from disconnecting, so the body can still be read after
                        // this method returns.
                        body = new HTTPResponseStreamBody(httpConnection.getInputStream(), httpConnection);
                        isStream = true;
                    } else {
                        HTTPResponseStringBody stringBody = new HTTPResponseStringBody();
                        body = stringBody;
                        stringBody.setBodyBytes(streamToBytes(httpConnection.getInputStream()));

                        stringBody.parseString();
                        LogUtils.i(TAG, "Response is String.");
                    }
                    body.setContentType(httpConnection.getContentType());
                    response.setBody(body);
                }
                requestResult.response = response;
                // handle response
                interceptResponse(requestResult);

                return requestResult;
            } catch (Exception e) {
                // Covers send, status, header and body failures as well as throwing response
                // interceptors; control then falls through to the final return.
                requestResult.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL,
                        new Exception("http read error.", e));
                interceptExcetption(requestResult);
            } finally {
                if (!isStream) {
                    httpConnection.disconnect();
                }
            }
        } catch (RuntimeException e) {
            // Reached by runtime exceptions outside the send-and-read step, for example from a
            // header delegate, interceptRequest, config or headers. The partial result is dropped
            // and exception interceptors are not called.
            LogUtils.e(TAG, "Exception in network thread.", e);
            requestResult = new RequestResult();
            requestResult.originalRequest = request;
            requestResult.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_RUNTIME_EXCEPTION_FAIL,
                    new Exception("http error for RuntimeException!!", e));
            requestResult.hasRuntimeException = true;
            return requestResult;
        }
        return requestResult;
    }

    /**
     * Without a per-request config, the client's floored timeouts apply. With one, its timeouts
     * apply unchanged, and its cache, output and input flags apply only when the request enables
     * output.
     */
    private void config(HTTPConnection httpConnection, HTTPRequest request) {
        if (request.getHttpRequestConfig() == null) {
            httpConnection.setConnectTimeout(connectionTimeout);
            httpConnection.setReadTimeout(soTimeout);
        } else {
            httpConnection.setConnectTimeout(request.getHttpRequestConfig().getConnectTimeOut());
            httpConnection.setReadTimeout(request.getHttpRequestConfig().getReadTimeOut());

            if (request.enableDoOutput()) {
                httpConnection.setUseCaches(request.getHttpRequestConfig().isUseCaches());
                httpConnection.setDoOutput(request.getHttpRequestConfig().isDoOutput());
                httpConnection.setDoInput(request.getHttpRequestConfig().isDoInput());
            }
        }
    }

    /**
     * One try wraps the whole loop, so a throwing interceptor is logged and the interceptors after
     * it are skipped.
     */
    private void interceptExcetption(RequestResult requestResult) {
        try {
            for (HTTPInterceptor interceptor : iggInterceptors) {
                interceptor.interceptException(requestResult.originalRequest, requestResult.exception);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "interceptExcetption Exception happend!!!", e);
        }
    }

    private void interceptResponse(RequestResult requestResult) {
        for (HTTPInterceptor interceptor : iggInterceptors) {
            interceptor.interceptResponse(requestResult.originalRequest, requestResult.response);
        }
    }

    private HTTPRequest interceptRequest(RequestResult requestResult) {
        HTTPRequest requestFinal = requestResult.originalRequest.newBuilder().build();
        for (HTTPInterceptor interceptor : iggInterceptors) {
            interceptor.interceptRequest(requestFinal);
        }
        return requestFinal;
    }

    /**
     * Only logs the URL protocol before and after; it changes nothing on the request, and its
     * other two hooks are empty.
     */
    private HTTPInterceptor sslCompatInterceptor = new HTTPInterceptor() {
        @Override
        public void interceptRequest(HTTPRequest request) {
            LogUtils.i(TAG, "pre Protocol:" + request.getUrl().getProtocol());
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && TextUtils.equals(request.getUrl().getProtocol(), "https")) {
                LogUtils.i(TAG, "url:" + request.getUrl().toString());
                LogUtils.i(TAG, "legacy api level, keep https protocol.");
            }
            LogUtils.i(TAG, "after Protocol:" + request.getUrl().getProtocol());
        }

        @Override
        public void interceptResponse(HTTPRequest request, HTTPResponse response) {

        }

        @Override
        public void interceptException(HTTPRequest request, HTTPException exception) {

        }
    };

    /**
     * Copies in 4 KB chunks until end of stream; it closes only its own buffer, not the input
     * stream.
     */
    private byte[] streamToBytes(InputStream is) throws IOException {
        byte[] buffer = new byte[1024 * 4];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }

            return os.toByteArray();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        // Appends at the end, so interceptors run in registration order; adding one twice makes it
        // run twice.
        iggInterceptors.add(iggInterceptors.size(), interceptor);
    }

    @Override
    public void removeHTTPInterceptor(HTTPInterceptor interceptor) {
        iggInterceptors.remove(interceptor);
    }


    /**
     * Outcome of one attempt, written by requestInner and read by the retry check and HTTPTask.
     * exception marks failure, and response is set once a status was read; both are set when a
     * response interceptor throws.
     */
    static class RequestResult {
        HTTPResponse response;
        HTTPException exception;
        HTTPRequest originalRequest;
        HTTPRequest finalRequest;
        boolean shouldRetry;
        boolean hasRuntimeException = false;
    }

}
