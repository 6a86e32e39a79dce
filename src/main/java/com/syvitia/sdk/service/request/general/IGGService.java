/*
 * Offers GET, POST, multipart upload, JSON POST and file download calls on top of one shared
 * APIGateway, and reports each outcome to a listener as an IGGException, a status code or headers,
 * and a body string. Each public method builds an HTTPRequestConfig with its timeouts, retry and
 * stream flags, picks a payload, and hands the gateway a callback. The abstract Callback turns the
 * HTTP result into a HashMap keyed by statuscode, iggerror and rawresponse, then calls process,
 * which unpacks that map into the listener. Some callbacks override onResponse to add ETag or
 * response headers. DownloadCallback writes an octet-stream body to disk before reporting back.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestBytesBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestFileBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.request.HTTPRequestMultipartBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseBody;
import com.syvitia.sdk.service.request.api.APIGateway;
import com.syvitia.sdk.service.request.api.APIGatewayCallback;
import com.syvitia.sdk.service.request.api.APIGatewayImpl;
import com.syvitia.util.AsyncTask;
import com.syvitia.util.FileHelper;
import com.syvitia.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class IGGService implements IService {
    private static final String TAG = "IGGService";
    /**
     * Keys of the result map that each onResponse or onConnectionError fills and each process
     * reads back; process unboxes statuscode with an int cast, so a map missing that key would
     * throw NullPointerException.
     */
    private static final String STATUS_CODE = "statuscode";
    private static final String IGG_ERROR = "iggerror";
    private static final String RAW_RESPONSE = "rawresponse";
    /**
     * The single gateway that every request in this class goes through; interceptors added through
     * addHTTPInterceptor are registered on this same instance.
     */
    private APIGateway apiGateway;
    /**
     * Fixed multipart boundary used only by the params-and-files postRequest; postFileRequest
     * declares a local of the same name that hides this constant.
     */
    private static final String BOUNDARY = "-----igg---sdk";
    /**
     * Written into the per-part Content-Type headers of postFileRequest bodies; it does not
     * control how the part bytes are produced by getBytes.
     */
    private static final String CHAR_SET = "UTF-8";

    public IGGService() {
        // HTTPHeadersInterceptor is added here, before any caller can reach addHTTPInterceptor, so
        // it is always the first interceptor on the gateway.
        apiGateway = APIGatewayImpl.create(null, null);
        apiGateway.addHTTPInterceptor(new HTTPHeadersInterceptor());
    }

    @Override
    public void addHTTPInterceptor(HTTPInterceptor httpInterceptor) {
         apiGateway.addHTTPInterceptor(httpInterceptor);
    }

    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers, String eTag,
                               final GetRequestWithETagListener callback) {
        // Same conditional GET without a headers delegate.
        return getRequest(url, headers, eTag, null, callback);
    }

    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers,  String eTag, HTTPRequestHeadersDelegate headersDelegate,
                               final GetRequestWithETagListener callback) {
        Map<String, String> extralheaders = new HashMap<>();
        // A null eTag becomes empty, so the If-None-Match header is always present, just with an
        // empty value when the caller has no stored tag.
        if (eTag == null) {
            eTag = "";
        }
        extralheaders.put("If-None-Match", eTag);
        HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig.Builder()
            .connectTimeOut(15000)
            .readTimeOut(15000)
            .build();

        // This anonymous Callback overrides both onResponse and onConnectionError, so the base
        // status-code mapping is not used here; its map carries ETag and isSourceUpdate instead of
        // statuscode.
        return apiGateway.get(url, headers, extralheaders, headersDelegate, httpRequestConfig, new Callback() {

            @Override
            void process(HashMap<String, Object> result) {
                IGGException thiEx = (IGGException) result.get(IGG_ERROR);
                String httpETag = (String) result.get("ETag");
                // Unboxed with a boolean cast, which works only because every branch below and the
                // connection-error handler put isSourceUpdate.
                boolean isSourceUpdate = (boolean) result.get("isSourceUpdate");
                String response = (String) result.get(RAW_RESPONSE);
                
                if (callback != null) {
                    callback.onFinished(thiEx, isSourceUpdate, httpETag, response);
                }
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                String responseString = null;
                String etag = null;
                boolean isSourceUpdate = false;
                int responseCode;
                HashMap<String, Object> result = new HashMap<>();
                // The ETag header is read before the status check, so the listener receives it for
                // 200, 304 and error codes alike.
                etag = response.getHeaders().get("ETag");
                LogUtils.i(TAG, "ETag:" + etag);
                responseCode = response.getCode();
                result.put("ETag", etag);

                // Example: a 304 reply with ETag "abc" yields onFinished(noneException, false,
                // "abc", null), so the caller keeps its cached copy; a 200 reply yields true plus
                // the body; any other code yields exception "6000".
                if (responseCode == 200) {
                    responseString = response.getBody().getString();
                    isSourceUpdate = true;
                    result.put(RAW_RESPONSE, responseString);
                    result.put("isSourceUpdate", isSourceUpdate);
                    result.put(IGG_ERROR, IGGException.noneException());
                } else if (responseCode == 304) {
                    result.put(RAW_RESPONSE, null);
                    result.put("isSourceUpdate", false);
                    result.put(IGG_ERROR, IGGException.noneException());
                } else {
                    result.put(RAW_RESPONSE, null);
                    result.put("isSourceUpdate", false);
                    result.put(IGG_ERROR, IGGException.exception("6000"));
                }
                process(result);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                // On a connection error nothing came back, so ETag and body are null and the error
                // code is "4000".
                HashMap<String, Object> result = new HashMap<>();
                result.put(RAW_RESPONSE, null);
                result.put("ETag", null);
                result.put("isSourceUpdate", false);
                result.put(IGG_ERROR, IGGException.exception("4000"));
                process(result);
            }
        });
    }

    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers, int timeout, HTTPRequestHeadersDelegate headersDelegate,
        HeadersRequestListener callback) {
        // Public GET variant that returns headers and keeps gateway retry enabled.
        return getRequest(url, headers, timeout, true, headersDelegate, callback);
    }

    @Override
    public HTTPCall getRequestWithourRetry(String url, HashMap<String, String> headers, int timeout, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener callback) {
        // Same headers GET, but with gateway retry turned off.
        return getRequest(url, headers, timeout, false, headersDelegate, callback);
    }

    /**
     * Shared body of the two headers GETs; only shouldRetry differs between them.
     */
    private HTTPCall getRequest(String url, HashMap<String, String> headers, int timeout, boolean shouldRetry,HTTPRequestHeadersDelegate headersDelegate,
                                final HeadersRequestListener callback) {

        Map<String, String> extralheaders = new HashMap<>();
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        // Only a positive timeout is applied, and only as the read timeout; zero or a negative
        // value leaves both timeouts at the builder defaults.
        if (timeout>0) {
            LogUtils.i(TAG,"getRequest timeOut:"+timeout);
            builder.readTimeOut(timeout);
        }

        builder.shouldRetry(shouldRetry);
        HTTPRequestConfig httpRequestConfig = builder.build();
        // Headers callback: it overrides onResponse, so only 200 counts as success here; unlike
        // the base Callback, a 304 reports exception "6000" with null headers and body.
        return apiGateway.get(url, headers,  extralheaders, headersDelegate, httpRequestConfig, new Callback(){
            @Override
            void process(HashMap<String, Object> result) {
                IGGException thiEx = (IGGException) result.get(IGG_ERROR);
                Map<String, List<String>> headers = null;
                String response = null;
                if (result.get(RAW_RESPONSE) != null) {
                    response = (String) result.get(RAW_RESPONSE);
                }
                // The headers entry is null for every non-200 outcome, so the listener must allow
                // for null headers.
                if (result.get("headers") != null){
                    headers = (  Map<String, List<String>>) result.get("headers");
                }

                if (callback != null) {
                    callback.onHeadersRequestFinished(thiEx, headers, response);
                }
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                String responseString = null;
                int responseCode ;
                HashMap<String, Object> result = new HashMap<>();
                responseCode = response.getCode();
                if (responseCode == 200) {
                    // statuscode is stored for symmetry with other callbacks but is not read by
                    // this process.
                    result.put(STATUS_CODE, responseCode);
                    responseString = response.getBody().getString();
                    result.put(RAW_RESPONSE, responseString);
                    // getOriginalHeaders supplies the multi-valued map that the listener receives
                    // as Map<String, List<String>>.
                    result.put("headers", response.getHeaders().getOriginalHeaders());
                    result.put(IGG_ERROR, IGGException.noneException());
                } else {
                    result.put(STATUS_CODE, 0);
                    result.put(RAW_RESPONSE, null);
                    result.put("headers", null);
                    result.put(IGG_ERROR, IGGException.exception("6000"));
                }
                process(result);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                HashMap<String, Object> result = new HashMap<>();
                result.put(STATUS_CODE, 0);
                result.put(RAW_RESPONSE, null);
                result.put("headers", null);
                result.put(IGG_ERROR, IGGException.exception("4000"));
                process(result);
            }
        });
    }

    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers,  HTTPRequestHeadersDelegate headersDelegate,
                               final GeneralRequestListener callback) {
        // Uses 15000 for both connect and read timeouts, through the variant below that keeps
        // retry on.
        return getRequest(url, headers, 15000, 15000, headersDelegate, callback);
    }

    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers, int connectTimeout, int readTimeout,
                               boolean shouldRetry, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener callback) {
        Map<String, String> extralheaders = new HashMap<>();
        HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig.Builder()
            .shouldRetry(shouldRetry)
            .connectTimeOut(connectTimeout)
            .readTimeOut(readTimeout)
            .build();

        return apiGateway.get(url, headers, extralheaders, headersDelegate, httpRequestConfig, new Callback() {
            @Override
            void process(HashMap<String, Object> result) {
                // Safe to unbox because the base Callback puts statuscode on every path. Example:
                // a 404 reply reaches the listener as (exception "6000", 404, null).
                int statusCode = (int) result.get(STATUS_CODE);
                IGGException thiEx = (IGGException) result.get(IGG_ERROR);
                String response = null;
                if (result.get(RAW_RESPONSE) != null) {
                    response = (String) result.get(RAW_RESPONSE);
                }
                if (callback != null) {
                    callback.onGeneralRequestFinished(thiEx, statusCode, response);
                }
            }

        });
    }

    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers, int connectTimeout,int readTimeout,  HTTPRequestHeadersDelegate headersDelegate,
                               final GeneralRequestListener callback) {
        // Keeps gateway retry enabled; use the overload with shouldRetry to turn it off.
        return getRequest(url, headers, connectTimeout, readTimeout, true, headersDelegate, callback);
    }

    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> headers,   HTTPRequestHeadersDelegate headersDelegate,
        HeadersRequestListener callback) {
        // 15000 here is only a read timeout, passed to the headers GET with retry enabled.
        return getRequest(url, headers, 15000, headersDelegate, callback);
    }

    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> headers, int timeout, HTTPRequestHeadersDelegate headersDelegate,
        PostRequestListener callback) {
        Map<String, String> extralheaders = new HashMap<>();
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        // As with GET, a positive timeout sets only the read timeout.
        if (timeout > 0) {
            LogUtils.i(TAG, "getRequest timeOut:" + timeout);
            builder.readTimeOut(timeout);
        }
        HTTPRequestConfig httpRequestConfig = builder
            .doOutput(true)
            .doInput(true)
            .build();
        // Unlike get, post takes the extra-header map second and the payload third; the caller's
        // map fills the payload slot, the same position that receives multipart and string bodies
        // elsewhere.
        return apiGateway.post(url, extralheaders, headers, headersDelegate, httpRequestConfig, new APIGatewayCallback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                IGGException thiEx = IGGException.noneException();
                // The listener is called without a null check, so a null callback throws
                // NullPointerException when the call finishes.
                callback.onFinished(thiEx, response);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                IGGException thiEx = IGGException.exception("4000");
                callback.onFinished(thiEx, null);
            }
        });
    }

    /**
     * POST counterpart of the headers GET: same 200-only success rule, raw header map and null
     * handling.
     */
    public HTTPCall postRequest(String url, HashMap<String, String> headers, int timeout, HTTPRequestHeadersDelegate headersDelegate,
        HeadersRequestListener callback) {
        Map<String, String> extralheaders = new HashMap<>();
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        if (timeout > 0) {
            LogUtils.i(TAG, "getRequest timeOut:" + timeout);
            builder.readTimeOut(timeout);
        }
        HTTPRequestConfig httpRequestConfig = builder
            .doOutput(true)
            .doInput(true)
            .build();
        // Overrides onResponse, so a 304 here is an error "6000", unlike the base Callback used by
        // the general POST.
        return apiGateway.post(url, extralheaders, headers, headersDelegate, httpRequestConfig, new Callback() {
            @Override
            void process(HashMap<String, Object> result) {
                IGGException thiEx = (IGGException) result.get(IGG_ERROR);
                Map<String, List<String>> headers = null;
                String response = null;
                if (result.get(RAW_RESPONSE) != null) {
                    response = (String) result.get(RAW_RESPONSE);
                }
                if (result.get("headers") != null) {
                    headers = (Map<String, List<String>>) result.get("headers");
                }

                if (callback != null) {
                    callback.onHeadersRequestFinished(thiEx, headers, response);
                }
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                String responseString = null;
                int responseCode;
                HashMap<String, Object> result = new HashMap<>();
                responseCode = response.getCode();
                if (responseCode == 200) {
                    result.put(STATUS_CODE, responseCode);
                    responseString = response.getBody().getString();
                    result.put(RAW_RESPONSE, responseString);
                    result.put("headers", response.getHeaders().getOriginalHeaders());
                    result.put(IGG_ERROR, IGGException.noneException());
                } else {
                    result.put(STATUS_CODE, 0);
                    result.put(RAW_RESPONSE, null);
                    result.put("headers", null);
                    result.put(IGG_ERROR, IGGException.exception("6000"));
                }
                process(result);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                HashMap<String, Object> result = new HashMap<>();
                result.put(STATUS_CODE, 0);
                result.put(RAW_RESPONSE, null);
                result.put("headers", null);
                result.put(IGG_ERROR, IGGException.exception("4000"));
                process(result);
            }
        });
    }

    public HTTPCall postRequest(String url, HashMap<String, String> headers,  HTTPRequestHeadersDelegate headersDelegate,
        HeadersRequestListener callback) {
        // Default 15000 read timeout for the headers POST.
        return postRequest(url, headers, 15000, headersDelegate, callback);
    }

    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> headers, int connectTimeout, int readTimeout,
        HTTPRequestHeadersDelegate headersDelegate, final GeneralRequestListener callback) {
        final Map<String, String> extralHeaders = new HashMap<>();
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        // readTimeout is applied only when positive, but connectTimeout is always set, even when
        // zero or negative.
        if (readTimeout>0) {
            LogUtils.i(TAG,"getRequest timeOut:"+readTimeout);
            builder.readTimeOut(readTimeout);
        }
        HTTPRequestConfig httpRequestConfig = builder
            .connectTimeOut(connectTimeout)
            .doOutput(true)
            .doInput(true)
            .build();
        return apiGateway.post(url, extralHeaders, headers, headersDelegate, httpRequestConfig, new Callback() {
            @Override
            void process(HashMap<String, Object> result) {
                int statusCode = (int) result.get(STATUS_CODE);
                IGGException thiEx = (IGGException) result.get(IGG_ERROR);
                String response = null;
                if (result.get(RAW_RESPONSE) != null) {
                    response = (String) result.get(RAW_RESPONSE);
                }
                if (callback != null) {
                    callback.onGeneralRequestFinished(thiEx, statusCode, response);
                }
            }
        });
    }

    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> headers,  HTTPRequestHeadersDelegate headersDelegate,
        GeneralRequestListener callback) {
        // Uses 15000 for both connect and read timeouts.
        return postRequest(url, headers, 15000,15000,headersDelegate, callback );
    }

    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> params, HashMap<String, File> files, int timeout,
        HTTPRequestHeadersDelegate headersDelegate, final GeneralRequestListener callback) {
        Map<String, String> extralheaders = new HashMap<>();
        // Keep-Alive and no-cache go out as extra headers, alongside useCaches(false) in the
        // config.
        extralheaders.put("Connection", "Keep-Alive");
        extralheaders.put("Cache-Control", "no-cache");
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        if (timeout>0) {
            LogUtils.i(TAG,"getRequest timeOut:"+timeout);
            builder.readTimeOut(timeout);
        }
        HTTPRequestConfig httpRequestConfig = builder
                .doOutput(true)
                .doInput(true)
                .useCaches(false)
                .build();

        HTTPRequestMultipartBody.Build multipartBuild = new HTTPRequestMultipartBody.Build();
        // The builder must receive every part before boundary and build run; parts appended after
        // build would not be in this body.
        this.generateMultiRequestBody(params, files, multipartBuild);
        // The boundary bytes and the Content-Type boundary parameter come from the same constant;
        // if they differed, the server could not split the parts.
        HTTPRequestMultipartBody multipartBody = multipartBuild.boundary(BOUNDARY.getBytes()).build();
        multipartBody.setContentType("multipart/form-data;boundary=" + BOUNDARY);
        return apiGateway.post(url, extralheaders, multipartBody, headersDelegate, httpRequestConfig, new Callback() {
            @Override
            void process(HashMap<String, Object> result) {
                int statusCode = (int) result.get(STATUS_CODE);
                IGGException thiEx = (IGGException) result.get(IGG_ERROR);
                String response = null;
                if (result.get(RAW_RESPONSE) != null) {
                    response = (String) result.get(RAW_RESPONSE);
                }
                if (callback != null) {
                    callback.onGeneralRequestFinished(thiEx, statusCode, response);
                }
            }
        });
    }

    /**
     * Appends one byte part per string field and one file part per file, each with its own
     * Content-Disposition line; parts follow HashMap iteration order, which is unspecified, and
     * empty or null maps add nothing.
     */
    private void generateMultiRequestBody(HashMap<String, String> params, HashMap<String, File> fileMap, HTTPRequestMultipartBody.Build builder) {
        if (params!=null&&params.size() > 0) {
            for (String key : params.keySet()) {
                // Each value is copied into a buffer of exactly its encoded length, whose backing
                // array becomes the part; for example "abc" yields a 3-byte part. A null value
                // throws NullPointerException here.
                ByteBuffer byteBuffer = ByteBuffer.allocate(0 + params.get(key).getBytes().length);
                byteBuffer.put(params.get(key).getBytes());
                HTTPRequestBytesBody item = new HTTPRequestBytesBody(byteBuffer.array());
                List<String> headersList = new ArrayList<>();
                headersList.add("Content-Disposition: form-data; name=\"" + key + "\";");
                builder.appendBody(item, headersList);
            }
        }
        if (fileMap!=null&&fileMap.size() > 0) {
            for (String key : fileMap.keySet()) {
                LogUtils.d(TAG, "upload file path:" + key);
                HTTPRequestFileBody item = new HTTPRequestFileBody(fileMap.get(key));
                List<String> headersList = new ArrayList<>();
                // The map key becomes the form field name, and the filename attribute is the
                // File's own name without its directory.
                headersList.add("Content-Disposition: form-data; name=\"" + key
                        + "\";filename=\"" +fileMap.get(key).getName() + "\"");
                builder.appendBody(item, headersList);
            }
        }
    }

    @Override
    public HTTPCall postJSONRequest(String url, String paramJson, int timeout, GeneralRequestListener callback) {
        HashMap<String, String> headers = new HashMap<>();
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        builder.readTimeOut(15000).connectTimeOut(timeout);
        HTTPRequestConfig httpRequestConfig = builder.doOutput(true).doInput(true).useCaches(false).build();
        // The JSON text is sent as-is with Content-Type application/json; no parsing or validation
        // happens here.
        HTTPRequestStringBody item = new HTTPRequestStringBody(paramJson);
        item.setContentType("application/json");

        // An empty extra-header map and a null headers delegate are passed, so only gateway-level
        // interceptors add headers to this request.
        return apiGateway.post(url, headers, item, null, httpRequestConfig, new Callback() {
            @Override
            void process(HashMap<String, Object> result) {
                int statusCode = (int) result.get(STATUS_CODE);
                IGGException thiEx = (IGGException) result.get(IGG_ERROR);
                String response = null;
                if (result.get(RAW_RESPONSE) != null) {
                    response = (String) result.get(RAW_RESPONSE);
                }
                if (callback != null) {
                    callback.onGeneralRequestFinished(thiEx, statusCode, response);
                }
            }
        });
    }

    @Override
    public HTTPCall postJSONRequest(String url, String paramJson,  GeneralRequestListener callback) {
        // Default 15000 connect timeout.
        return postJSONRequest(url, paramJson, 15000,  callback);
    }

    @Override
    public HTTPCall postFileRequest(String url, String filePath, String mediaType,
        String fieldName, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, final GeneralRequestListener callback) {
        // A new UUID per call hides the class constant, so concurrent uploads do not share a
        // boundary string.
        String BOUNDARY = UUID.randomUUID().toString();
        Map<String, String> extralheaders = new HashMap<>();
        extralheaders.put("Connection", "Keep-Alive");
        HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig.Builder()
                .readTimeOut(5 * 1000)
                .doOutput(true)
                .doInput(true)
                .useCaches(false)
                .build();

        // If filePath is null or names a missing file, the body carries only the text fields and
        // the request still goes out.
        HTTPRequestMultipartBody multipartBody = generateHttpRequestMultipartBody(filePath, mediaType, fieldName, params, BOUNDARY);
        return apiGateway.post(url, extralheaders, multipartBody, headersDelegate, httpRequestConfig, new Callback() {
            @Override
            void process(HashMap<String, Object> result) {
                int statusCode = (int) result.get(STATUS_CODE);
                IGGException thiEx = (IGGException) result.get(IGG_ERROR);
                String response = null;
                if (result.get(RAW_RESPONSE) != null) {
                    response = (String) result.get(RAW_RESPONSE);
                }
                if (callback != null) {
                    callback.onGeneralRequestFinished(thiEx, statusCode, response);
                }
            }
        });
    }

    @NotNull
    private HTTPRequestMultipartBody generateHttpRequestMultipartBody(String filePath, String mediaType, String fieldName, HashMap<String, String> params, String BOUNDARY) {
        HTTPRequestMultipartBody.Build multipartBuild = new HTTPRequestMultipartBody.Build();

        if (params!=null&&params.size() > 0) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                final String name = item.getKey();
                final String value = item.getValue();
                ByteBuffer byteBuffer = ByteBuffer.allocate(0 + value.getBytes().length);
                byteBuffer.put(value.getBytes());
                HTTPRequestBytesBody simpleField = new HTTPRequestBytesBody(byteBuffer.array());
                List<String> headersList = new ArrayList<>();
                // Unlike generateMultiRequestBody, each text part also declares its charset and
                // transfer encoding.
                headersList.add("Content-Disposition: form-data; name=\"" + name + "\"");
                headersList.add("Content-Type: text/plain; charset=" + CHAR_SET);
                headersList.add("Content-Transfer-Encoding: 8bit");
                multipartBuild.appendBody(simpleField, headersList);
            }
        }
        LogUtils.d(TAG, "upload file path:" + filePath);
        if (filePath!=null) {
            File file = new File(filePath);
            // Existence is the only check; a file that exists but cannot be read is still added as
            // a part.
            if (file.exists()) {
               HTTPRequestFileBody fileField = new HTTPRequestFileBody(file);
                List<String> fileHeaders = new ArrayList<>();
                // fieldName fills the name attribute and mediaType fills filename. Example:
                // fieldName "avatar" and mediaType "a.png" produce name="avatar";
                // filename="a.png".
                fileHeaders.add("Content-Disposition: form-data; " + "name=\"" + fieldName + "\"; " + "filename=\"" + mediaType + "\"");
                fileHeaders.add("Content-Type: application/octet-stream; " + "charset=" + CHAR_SET);
                multipartBuild.appendBody(fileField, fileHeaders);
            }
        }

        // Boundary bytes and the Content-Type parameter use the same per-call UUID string.
        HTTPRequestMultipartBody multipartBody = multipartBuild.boundary(BOUNDARY.getBytes()).build();
        multipartBody.setContentType("multipart/form-data;boundary=" + BOUNDARY);
        return multipartBody;
    }

    @Override
    public HTTPCall downloadFileRequest(String url, String fileName, String path, HTTPRequestHeadersDelegate headersDelegate,
                                        DownloadRequestListener callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Connection", "Keep-Alive");
        HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig.Builder()
            .doOutput(true)
            .doInput(true)
            .useCaches(false)
            .build();

        // A new DownloadCallback per call holds this request's target name, directory and
        // listener, so simultaneous downloads do not overwrite each other's state.
        return apiGateway.post(url, headers, new HashMap<String, String>(), headersDelegate, httpRequestConfig, new DownloadCallback(fileName, path, callback));
    }

    /**
     * Callback for downloads: it checks the content type, writes the body stream through
     * FileHelper, and reports (exception, message, file) to the listener.
     */
    private class DownloadCallback implements APIGatewayCallback {
        String  fileName;
        String  path;
        DownloadRequestListener listener;

        public DownloadCallback(String fileName, String path, DownloadRequestListener listener){
            this.fileName = fileName;
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void onResponse(final HTTPRequest request, final HTTPResponse response) {
            // Parsing and the file write run in the AsyncTask's doInBackground, and the result is
            // delivered from onPostExecute.
            new AsyncTask<Void, Void, HashMap<String, Object>>(){
                @Override
                protected HashMap<String, Object> doInBackground(Void... voids) {
                   return runParse(voids);
                }

                protected HashMap<String, Object> runParse(Void... voids){
                    return parseDownloadResponse(response);
                }

                @Override
                protected void onPostExecute(HashMap<String, Object> result) {
                   deliver(result);
                }

                // Calls the superclass onPostExecute before process, so any base-class completion
                // work happens before the listener sees the result.
                protected void deliver (HashMap<String, Object> result){
                    super.onPostExecute(result);
                    process(result);
                }

            }.execute();
        }

        @NotNull
        private HashMap<String, Object> parseDownloadResponse(HTTPResponse response) {
            HashMap<String, Object> result = new HashMap<>();
            File file = null;
            if ("application/octet-stream".equals(response.getBody().getContentType())) {
                InputStream inputStream = response.getBody().byteStream();
                if (inputStream ==  null ) {
                    result.put("file", null);
                    result.put(RAW_RESPONSE, "inputStream is null");
                    result.put(IGG_ERROR, IGGException.noneException());
                } else {
                    LogUtils.d(TAG, "download file path:" + path + fileName);
                    // FileHelper returns null when it cannot write; that case and success differ
                    // only in the message and the file entry.
                    file = FileHelper.writeSDFromInput(path, fileName, inputStream);
                    if ( file == null) {
                        result.put("file", null);
                        result.put(RAW_RESPONSE, "download file failed");
                        result.put(IGG_ERROR, IGGException.noneException());
                    } else {
                        result.put("file", file);
                        result.put(RAW_RESPONSE, "success");
                        result.put(IGG_ERROR, IGGException.noneException());
                    }
                }
                // The stream is closed whether it was null or not; a close failure replaces any
                // earlier outcome, dropping even a written file and reporting "4000" with the
                // exception message.
                try {
                    response.getBody().closeStream();
                } catch (IOException e) {
                    LogUtils.e(TAG, "inputStream occured: " + e.getMessage());
                    result.put("file", null);
                    result.put(RAW_RESPONSE, e.getMessage());
                    result.put(IGG_ERROR, IGGException.exception("4000"));
                }
            } else {
                result.put("file", null);
                // Non-octet-stream replies report a fixed message and no error exception.
                result.put(RAW_RESPONSE, "download file failed,ContentType:" + "text/html");
                result.put(IGG_ERROR, IGGException.noneException());
            }
            return result;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {

            HashMap<String, Object> result = new HashMap<>();
            result.put("file", null);
            result.put(RAW_RESPONSE, exception.getThrowable().getMessage());
            result.put(IGG_ERROR, IGGException.exception("4000"));
            process(result);
        }

        /**
         * Unpacks the map, treating absent entries as null, and skips delivery when no listener
         * was given.
         */
        private void process(HashMap<String, Object> result) {
            IGGException thiEx = (IGGException) result.get(IGG_ERROR);
            File file = null;
            String response = null;
            if (result.get(RAW_RESPONSE) != null) {
                response = (String) result.get(RAW_RESPONSE);
            }
            if (result.get("file") != null){
                file = (File)result.get("file");
            }

            if (listener != null) {
                listener.onDownloadRequestFinished(thiEx, response, file);
            }
        }
    }

    /**
     * Base callback shared by most requests: 200 and 304 count as success, any other code passes
     * through with "6000", and a connection error reports status 0 with "4000"; subclasses
     * implement process and may override either handler.
     */
    public  abstract class Callback implements APIGatewayCallback{

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            HashMap<String, Object> result = new HashMap<>();
            int responseCode = response.getCode();
            if(responseCode == 200 || responseCode ==304){
                result.put(STATUS_CODE, responseCode);
                HTTPResponseBody body  = response.getBody();
                // A success with no body object yields an empty string instead of null. Example: a
                // 304 without a body reaches process as statuscode 304, rawresponse "" and
                // noneException.
                String responseString = (body != null ? body.getString() : "");
                result.put(RAW_RESPONSE, responseString);
                result.put(IGG_ERROR, IGGException.noneException());
            }else{
                // The real failing code is kept, so the listener can tell a 404 from a 500 even
                // though both carry "6000".
                result.put(STATUS_CODE, responseCode);
                result.put(RAW_RESPONSE, null);
                result.put(IGG_ERROR, IGGException.exception("6000"));
            }

            process(result);
        }

        /**
         * Called once per completed request by the handlers shown, with a map that always contains
         * statuscode, rawresponse and iggerror when built by this base class.
         */
        abstract void process(HashMap<String, Object> result);

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            HashMap<String, Object> result = new HashMap<>();
            result.put(STATUS_CODE, 0);
            result.put(RAW_RESPONSE, null);
            result.put(IGG_ERROR, IGGException.exception("4000"));
            process(result);
        }
    }
}
