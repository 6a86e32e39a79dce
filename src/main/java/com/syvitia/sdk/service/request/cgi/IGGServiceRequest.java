/*
 * Holds the settings of one service call: headers, parameters, HTTP method, a URL builder, a
 * finish listener and whether a GET carries a body. The nested Builder puts requests together, and
 * its build method copies each collected field onto a new instance through the setters. Beyond
 * plain accessors, the only logic is enableDoOutput, which forces a body for every method except
 * GET, and the header conversion in build.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * service请求块.
 */
public class IGGServiceRequest {


    private static final String TAG = "IGGServiceRequest";
    /**
     * 请求体头部
     */
    private HashMap<String, String> heads;

    /**
     * 请求参数
     */
    private HashMap<String, String> parameters;

    /**
     * 请求方法
     */
    private RequestMethod method;

    /**
     * 请求响应监听.
     */
    private IGGServiceRequestFinishListener requestFinishListener;

    private IGGServiceURLBuilder serviceURLBuilder;

    /**
     * 是否需要 Body（仅对 GET 生效，其他方法总是带 Body）
     */
    private boolean enableDoOutput;

    public IGGServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public void setServiceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
        this.serviceURLBuilder = serviceURLBuilder;
    }

    public HashMap<String, String> getHeads() {
        return heads;
    }

    public void setHeads(HashMap<String, String> heads) {
        this.heads = heads;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public void setEnableDoOutput(boolean enableDoOutput) {
        this.enableDoOutput = enableDoOutput;
    }

    /**
     * Returns the stored flag only for GET; POST, UPDATE, PUT, PATCH and a null method all return
     * true. Example: PUT with the flag set to false still gives true, while GET with the flag set
     * to false gives false.
     */
    public boolean enableDoOutput() {

        if (this.method == RequestMethod.GET) {
            return this.enableDoOutput;
        }
        return true;

    }


    public IGGServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public void setRequestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
        this.requestFinishListener = requestFinishListener;
    }

    /**
     * Receives the outcome of a call as an exception and a response string; the CGI adapter passes
     * both on exactly as the service delivers them.
     */
    public interface IGGServiceRequestFinishListener {
        public void onFinished(IGGException exception, String resultString);
    }


    public enum RequestType {
        UNFLAT_STRUCT,

        FLAT_STRUCT,

        GENERAL,
    }

    public enum RequestMethod {
        POST,
        GET,
        UPDATE,
        PUT,
        PATCH
    }


    public static class Builder {

        private IGGServiceURLBuilder serviceURLBuilder;

        /**
         * Stored as a Map; any type other than HashMap is copied into a new HashMap for the request.
         */
        private Map<String, String> heads;

        private HashMap<String, String> parameters;

        private RequestMethod method;

        /**
         * Defaults to false, so a GET built without calling setEnableDoOutput carries no body;
         * other methods ignore this flag.
         */
        private boolean enableDoOutput = false;


        public Builder() {

        }

        private IGGServiceRequestFinishListener requestFinishListener;

        public Builder serviceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
            this.serviceURLBuilder = serviceURLBuilder;
            return this;
        }

        /**
         * 添加多个头部.（仅仅是自己拼装Heads ）
         */
        public Builder heads(Map<String, String> heads) {
            this.heads = heads;
            return this;
        }


        /**
         * 设置请求参数
         */
        public Builder parameters(HashMap<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }


        /**
         * 设置使用何种请求方法
         */
        public Builder method(RequestMethod method) {
            this.method = method;
            return this;
        }

        /**
         * 设置Get 时是否启用 Request Body .
         * ! 严格规范 GET 方法不应该带RequestBody
         */
        public Builder setEnableDoOutput(boolean enableDoOutput) {
            this.enableDoOutput = enableDoOutput;
            return this;
        }


        /**
         * 设置监听器
         */
        public Builder requestFinishListener(IGGServiceRequestFinishListener
                                                     requestFinishListener) {
            this.requestFinishListener = requestFinishListener;
            return this;
        }

        /**
         * 构建
         */
        public IGGServiceRequest build() {
            // Any builder field left unset reaches the request as null, or false for the body
            // flag. build does no validation, so a request with no method or URL builder is still
            // produced.
            IGGServiceRequest request = new IGGServiceRequest();
            request.setServiceURLBuilder(serviceURLBuilder);
            // Null heads leave the request's heads null rather than an empty map. A HashMap is
            // handed over as the same object, so later edits to it by the caller show up in the
            // request.
            if (heads != null) {
                // The request keeps heads as a HashMap, so any other Map type is copied into a
                // new HashMap.
                if (heads instanceof HashMap) {
                    request.setHeads((HashMap<String, String>) heads);
                } else {
                    request.setHeads(new HashMap<String, String>(heads));
                }
            }
            // Parameters are passed by reference too, so requests built from one builder share its
            // parameter map and any HashMap of heads.
            request.setParameters(parameters);
            request.setMethod(method);
            request.setEnableDoOutput(enableDoOutput);
            request.setRequestFinishListener(requestFinishListener);
            return request;
        }
    }
}
