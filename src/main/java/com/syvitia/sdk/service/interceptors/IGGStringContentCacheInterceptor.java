/*
 * Keeps ETag-based conditional caching of string responses in files under the app cache directory.
 * A request opts in by carrying the STRING_CONTENT_CACHE_ENABLE header key. Before sending,
 * interceptRequest looks up the ETag cached for the URL, sends it as If-None-Match and removes the
 * marker header. When isEnable holds, interceptResponse stores the body and content type of a 200
 * that has an ETag. On a 304 it puts the stored body and type back into the response.
 * HttpResponseCacher owns the file layout: one JSON file per URL, named by the MD5 of the URL.
 */
package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStringBody;
import com.syvitia.util.FileHelper;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IGGStringContentCacheInterceptor implements HTTPInterceptor {

    private static final String TAG = "StringContentCacheInterceptor";
    private static final String STRING_CONTENT_CACHE_ENABLE = "STRING_CONTENT_CACHE_ENABLE";
    /**
     * Callers can merge this map into a request's headers to opt in. isEnable checks only for the
     * key, so the value "true" is never read.
     */
    public static final Map<String, String> HEADERS = new HashMap<String, String>();
    private HttpResponseCacher cacher;
    private static final String HTTP_RESPONSE_CACHE_PATH_NAME = "http_response_cache";
    private static final String PRE_RESPONSE_ETAG = "etag_";
    private static final String PRE_RESPONSE_MD5 = "md5_";
    private static final String PRE_RESPONSE = "response_";
    private static final String PRE_RESPONSE_TYPE = "response_type";
    static {
        HEADERS.put(STRING_CONTENT_CACHE_ENABLE, "true");
    }

    public IGGStringContentCacheInterceptor() {
        // Gives a path such as <cacheDir>/http_response_cache/. This requires that
        // IGGSDKFundamental already holds the Application when the interceptor is built.
        StringBuilder cachePath = new StringBuilder()
                .append(IGGSDKFundamental.sharedInstance().getApplication().getCacheDir().getPath())
                .append(File.separator)
                .append(HTTP_RESPONSE_CACHE_PATH_NAME)
                .append(File.separator);
        LogUtils.d(TAG, "cachePath:" + cachePath);
        cacher = new HttpResponseCacher(cachePath.toString());
    }

    @Override
    public void interceptRequest(HTTPRequest request) {
        if (isEnable(request)) {
            long startTime = System.currentTimeMillis();
            // This returns "" when no file exists, when the file cannot be parsed, or when the
            // stored checksum does not match. The header is still added with that value.
            String eTag = cacher.readETagFromCache(request.getUrl().toString());
            long elapsedTime = System.currentTimeMillis()-startTime;
            LogUtils.d(TAG,"get eTag from cache elapsed time (ms):"+elapsedTime);
            request.getHeaders().addHeader("If-None-Match", eTag);
            // Removes the marker so it is not part of the outgoing headers.
            request.getHeaders().getHeaders().remove(STRING_CONTENT_CACHE_ENABLE);
        }
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        if (isEnable(request)) {
            if (request.getUrl() == null) {
                return;
            }

            String url = request.getUrl().toString();
            int code = response.getCode();
            // Only 304 and 200 are handled, and any other code leaves the response untouched.
            switch (code) {
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    interceptHttpNotModified(response, url);
                    break;
                case HttpURLConnection.HTTP_OK:
                    interceptHttpOk(response, url);
                    break;
            }
        }
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException exception) {

    }

    /**
     * Only the presence of the key matters, and a null header map means caching is off.
     */
    private boolean isEnable(HTTPRequest request) {
        Map<String, String> header = request.getHeaders().getHeaders();
        if (header != null && header.containsKey(STRING_CONTENT_CACHE_ENABLE)) {
            return true;
        }
        return false;
    }

    /**
     * A 200 is stored only when the URL, the ETag and the body are all non-empty. For example, a
     * 200 with no ETag header is not cached, and any file already written for that URL stays as it
     * was.
     */
    private void interceptHttpOk(HTTPResponse response, String url) {
        String eTag = response.getHeaders().get("ETag");
        String resultJson = response.getBody().getString();
        String contentType = response.getBody().getContentType();
        if (url == null || "".equals(url)) {
            LogUtils.w(TAG, "URL is null, ignore cache.");
            return;
        }

        if (eTag == null || "".equals(eTag)) {
            LogUtils.w(TAG, "response didn`t contain eTag, ignore cache.");
            return;
        }

        if (resultJson == null || "".equals(resultJson)) {
            LogUtils.w(TAG, "response data is null, ignore cache.");
            return;
        }

        //缓存当前的结果
        long startTime = System.currentTimeMillis();
        cacher.cacheResponse(url, eTag, resultJson, contentType);
        long elapsedTime = System.currentTimeMillis() - startTime;
        LogUtils.d(TAG, "cache response elapsed time (ms):" + elapsedTime);
    }

    /**
     * The response body is replaced with a new string body rebuilt from the file. If either read
     * fails, its value falls back to "", so the response then carries an empty body or type rather
     * than null.
     */
    private void interceptHttpNotModified(HTTPResponse response, String url) {
        //如果服务器返回304，则从本地缓存恢复
        long startTime = System.currentTimeMillis();
        HTTPResponseStringBody body = new HTTPResponseStringBody();
        String cacheResponse = cacher.readResponseFromCache(url);
        String responseType = cacher.readResponseTypeFromCache(url);
        body.setBodyString(cacheResponse);
        body.setContentType(responseType);
        LogUtils.d(TAG, "Get data type from cache:" + responseType);
        LogUtils.d(TAG, "Get data from cache:" + cacheResponse);
        response.setBody(body);
        long elapsedTime = System.currentTimeMillis() - startTime;
        LogUtils.d(TAG, "recovery data from cache elapsed time (ms):" + (elapsedTime));
    }

    private static class HttpResponseCacher {
        private String cachePath;
        private MD5 md5;

        /**
         * Adds a trailing separator if needed, so that cachePath + md5URL always names a file
         * inside the directory.
         */
        HttpResponseCacher(String cachePath) {
            if (cachePath.endsWith(File.separator)) {
                this.cachePath = cachePath;
            } else {
                this.cachePath = cachePath + File.separator;
            }
            LogUtils.d(TAG, "HttpReponseCacher cachePath:" + this.cachePath);
            this.md5 = new MD5();
        }

        /**
         * The file path is cachePath plus the MD5 of the URL, so each URL maps to one file.
         * Nothing is written when formatCache returns "" or when createFileIfNotExist returns
         * false. Any exception is logged and swallowed, so a caching failure never reaches the
         * HTTP flow.
         */
        void cacheResponse(String URL, String eTag, String responseBody, String contentType) {
            try {
                String md5URL = md5.getMD5ofStr(URL);
                String md5Response = md5.getMD5ofStr(responseBody);
                String json = formatCache(md5URL, eTag, responseBody, md5Response, contentType);
                if (!TextUtils.isEmpty(json)) {
                    LogUtils.d(TAG, "cacheHttpResponse cachePath-" + this.cachePath);
                    LogUtils.d(TAG, "cacheHttpResponse requestId-" + md5URL);
                    String path = this.cachePath + md5URL;
                    LogUtils.d(TAG, "cacheHttpResponse filePath:" + path);
                    if (FileHelper.createFileIfNotExist(path)) {
                        FileHelper.writeStringToFile(path, json);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "cacheHttpResponse Exception", e);
            }
        }

        /**
         * Every key carries the same suffix, so the file is tied to its URL's hash. For the suffix
         * "abc" the keys are etag_abc, md5_abc, response_abc and response_typeabc; the last has no
         * underscore because PRE_RESPONSE_TYPE has none. The method returns "" if building the
         * JSON throws.
         */
        private String formatCache(String keySuffix, String eTag, String resultJson, String resultMd5, String responseType) {
            String json = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(PRE_RESPONSE_ETAG + keySuffix, eTag);
                jsonObject.put(PRE_RESPONSE_MD5 + keySuffix, resultMd5);
                jsonObject.put(PRE_RESPONSE + keySuffix, resultJson);
                jsonObject.put(PRE_RESPONSE_TYPE + keySuffix, responseType);
                json = jsonObject.toString();
            } catch (Exception ex) {
                LogUtils.e(TAG, "formatCache Exception", ex);
            }
            return json;
        }

        /**
         * Works as an integrity check: the MD5 of the stored body is computed again and compared
         * with the stored MD5. On a mismatch it returns "", so no ETag is offered for a body that
         * may be damaged. A missing key makes getString throw, which ends in the catch.
         */
        String readETagFromCache(String URL) {
            String eTAG = "";
            try {
                String keySuffix = md5.getMD5ofStr(URL.toString());
                String filePath = cachePath + keySuffix;
                LogUtils.d(TAG, "readETagFromCache filePath:" + filePath);
                String content = FileHelper.readStringFromFile(filePath);
                if (!TextUtils.isEmpty(content)) {
                    JSONObject jsonObject = new JSONObject(content);
                    eTAG = jsonObject.getString(PRE_RESPONSE_ETAG + keySuffix);
                    String response = jsonObject.getString(PRE_RESPONSE + keySuffix);
                    String md5 = jsonObject.getString(PRE_RESPONSE_MD5 + keySuffix);
                    if (!TextUtils.equals(md5, this.md5.getMD5ofStr(response))) {
                        eTAG = "";
                    }

                    LogUtils.d(TAG, "interceptRequest-keySuffix:" + keySuffix);
                    LogUtils.d(TAG, "interceptRequest-eTag:" + eTAG);
                    LogUtils.d(TAG, "interceptRequest-rawResponse:" + response);
                    LogUtils.d(TAG, "interceptRequest-rawResponseMD5:" + md5);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "readETagFromCache Exception", e);
            }
            return eTAG;
        }

        /**
         * Unlike readETagFromCache, there is no empty check first. A missing or empty file makes
         * the JSONObject constructor throw, which is caught, and "" is returned.
         */
        String readResponseTypeFromCache(String URL) {
            String json = "";
            try {
                String keySuffix = md5.getMD5ofStr(URL.toString());
                String str = cachePath + keySuffix;
                LogUtils.d(TAG, "readResponseFromCache filePath:" + str);
                String content = FileHelper.readStringFromFile(str);
                JSONObject jsonObject = new JSONObject(content);
                json = jsonObject.getString(PRE_RESPONSE_TYPE + keySuffix);
            } catch (Exception e) {
                LogUtils.e(TAG, "readResponseFromCache Exception", e);
            }
            return json;
        }

        /**
         * Reads the same file as readResponseTypeFromCache but returns the stored body, and it
         * also returns "" on any failure.
         */
        String readResponseFromCache(String URL) {
            String json = "";
            try {
                String keySuffix = md5.getMD5ofStr(URL.toString());
                String str = cachePath + keySuffix;
                LogUtils.d(TAG, "readResponseFromCache filePath:" + str);
                String content = FileHelper.readStringFromFile(str);
                JSONObject jsonObject = new JSONObject(content);
                json = jsonObject.getString(PRE_RESPONSE + keySuffix);
            } catch (Exception e) {
                LogUtils.e(TAG, "readResponseFromCache Exception", e);
            }
            return json;
        }
    }
}
