/*
 * Holds per-request connection options: the two timeouts, whether to retry, whether to use caches,
 * and whether output and input are allowed. Configs come from the public constructor or from a
 * Builder, and newBuilder copies all six fields into a fresh builder, so a variant can be made
 * without touching the original. Only the timeouts have setters on the config itself; the flags
 * can be changed only through a Builder.
 */
package com.syvitia.sdk.service.network.http.request;

/**
 * Per-request connection settings. Timeouts are in milliseconds.
 */
public class HTTPRequestConfig {
    /**
     * 15000 ms (15 seconds) is the start value of both the connect and the read timeout.
     */
    private static final int TIMEOUT_DEFAULT = 15000;

    private int connectTimeOut = TIMEOUT_DEFAULT;
    private int readTimeOut = TIMEOUT_DEFAULT;
    private boolean shouldRetry = true;
    private boolean useCaches = false;
    private boolean doOutput = true;
    private boolean doInput = true;

    public HTTPRequestConfig() {
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public boolean isShouldRetry() {
        return shouldRetry;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private final HTTPRequestConfig config = new HTTPRequestConfig();

        public Builder() {
        }

        /**
         * Copies all six fields one by one. A new option added to the class must also be copied
         * here, or newBuilder and build will reset it to its default.
         */
        Builder(HTTPRequestConfig from) {
            config.connectTimeOut = from.connectTimeOut;
            config.readTimeOut = from.readTimeOut;
            config.shouldRetry = from.shouldRetry;
            config.useCaches = from.useCaches;
            config.doOutput = from.doOutput;
            config.doInput = from.doInput;
        }

        public Builder connectTimeOut(int connectTimeOut) {
            config.connectTimeOut = connectTimeOut;
            return this;
        }

        public Builder readTimeOut(int readTimeOut) {
            config.readTimeOut = readTimeOut;
            return this;
        }

        public Builder shouldRetry(boolean shouldRetry) {
            config.shouldRetry = shouldRetry;
            return this;
        }

        public Builder useCaches(boolean useCaches) {
            config.useCaches = useCaches;
            return this;
        }

        public Builder doOutput(boolean doOutput) {
            config.doOutput = doOutput;
            return this;
        }

        public Builder doInput(boolean doInput) {
            config.doInput = doInput;
            return this;
        }

        /**
         * Each call returns a new config, so the builder can be reused.
         */
        public HTTPRequestConfig build() {
            // Copies the builder's config through the copying constructor, so later builder calls
            // don't reach configs already built. For example, build() and then
            // connectTimeOut(5000) leave the first result at 15000.
            return new Builder(config).config;
        }
    }
}
