/*
 * Describes one outgoing HTTP call (URL, method, headers, an optional header delegate, a body and
 * per-request config) and provides a Builder that assembles it from strings and maps. The Builder
 * keeps the URL as a string, optionally with query parameters appended, and parses it into a URL
 * only in build(). newBuilder() seeds a Builder from an existing request so a variant can be made
 * without touching the original. Body and header delegate objects are handed over by reference
 * between request and builder, so a derived request shares them with its source.
 */
package com.syvitia.sdk.service.network.http.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HTTPRequest {

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String PATCH = "PATCH";

    private URL url;
    private String method;
    private boolean enableDoOutput;
    private HTTPRequestHeaders headers = new HTTPRequestHeaders();
    private HTTPRequestHeadersDelegate headersDelegate;
    private HTTPRequestBody body;
    private HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig();

    public HTTPRequest() {
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Only GET honours the stored flag; any other method, including a null method, reports true,
     * so POST, PUT and PATCH requests always report output enabled. TextUtils.equals tolerates a
     * null method here.
     */
    public boolean enableDoOutput() {
        if (TextUtils.equals(method, GET)) {
            return enableDoOutput;
        }

        return true;
    }

    public HTTPRequestHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(HTTPRequestHeaders headers) {
        this.headers = headers;
    }

    public HTTPRequestBody getBody() {
        return body;
    }

    public void setBody(HTTPRequestBody body) {
        this.body = body;
    }

    public HTTPRequestHeadersDelegate getHeadersDelegate() {
        return headersDelegate;
    }

    public void setHeadersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
        this.headersDelegate = headersDelegate;
    }

    public HTTPRequestConfig getHttpRequestConfig() {
        return httpRequestConfig;
    }

    /**
     * A null argument is ignored despite the annotation, and the existing config, initially the
     * default instance, is kept.
     */
    public void setHttpRequestConfig(@NonNull HTTPRequestConfig httpRequestConfig) {
        if (httpRequestConfig == null) return;
        this.httpRequestConfig = httpRequestConfig;
    }

    public Builder newBuilder()
    {
        return new Builder(this);
    }

    public static class Builder {

        private String url;
        private String method;
        private boolean enableDoOutput;
        private Map<String, String> headers;
        private HTTPRequestBody body;

        private HTTPRequestHeadersDelegate headersDelegate;
        private HTTPRequestConfig httpRequestConfig;

        public Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * A null map leaves the URL exactly as given; otherwise the pairs are appended as a query
         * string before storing.
         */
        public Builder url(String url, Map<String, String> param) {
            this.url = urlAppendQuery(url, param);
            return this;
        }

        private String urlAppendQuery(String url, Map<String, String> param) {
            if (param == null) return url;
            Set<String> params = param.keySet();
            StringBuilder formStringBuilder = new StringBuilder("");
            for (String k:params) {
                formStringBuilder.append(k);
                formStringBuilder.append("=");
                formStringBuilder.append(IGGURLEncoder.encode(param.get(k)));
                formStringBuilder.append("&");
            }
            if (formStringBuilder.length() > 0) {
                //清除末尾的&
                formStringBuilder.deleteCharAt(formStringBuilder.length() - 1);
                //拼接表单数据
                if (url.contains("?")) {
                    url = url + "&" + formStringBuilder;//已包含参数
                } else {
                    url = url + "?" + formStringBuilder;//未包含参数
                }
            }

            return url;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder setEnableDoOutput(Boolean enableDoOutput) {
            this.enableDoOutput = enableDoOutput;
            return this;
        }

        public Builder body(HTTPRequestBody body) {
            this.body = body;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder headersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
            this.headersDelegate = headersDelegate;
            return this;
        }

        public Builder requestConfig(HTTPRequestConfig requestConfig) {
            this.httpRequestConfig = requestConfig;
            return this;
        }

        /**
         * The URL is turned back into a string and the config is rebuilt through its own builder,
         * while the body and header delegate stay the same objects. The enableDoOutput flag is not
         * read, so it starts false here.
         */
        public Builder(HTTPRequest request) {
            if (request.getUrl() != null)
                this.url = request.getUrl().toString();

            this.method = request.getMethod();

            this.headers = new HTTPRequestHeaders(request.headers).getHeaders();

            this.headersDelegate = request.headersDelegate;

            if (request.httpRequestConfig != null) {
                this.httpRequestConfig = request.httpRequestConfig.newBuilder().build();
            }

            if (request.body != null) {
                this.body = request.body;
            }
        }


        /**
         * The URL string is parsed only here; a malformed or null string is logged and leaves the
         * request's url null instead of throwing, so getUrl() can return null. Headers are added
         * to the new request's own HTTPRequestHeaders, and the config is assigned directly,
         * without the null check that setHttpRequestConfig applies.
         */
        public HTTPRequest build() {
            HTTPRequest httpRequest = new HTTPRequest();
            try {
                httpRequest.url = new URL(url);
            } catch (MalformedURLException e) {
                LogUtils.e("", "", e);
            }
            httpRequest.method = method;
            httpRequest.enableDoOutput = enableDoOutput;
            httpRequest.headers.addHeaders(headers);
            httpRequest.headersDelegate = headersDelegate;
            httpRequest.httpRequestConfig = httpRequestConfig;
            httpRequest.body = body;

            return httpRequest;
        }

    }

}
