/*
 * Adapts a request into a Runnable: run executes the TaksRunnable on the calling thread and copies
 * its RequestResult, which getResult returns and which is null until run finishes.
 */
package com.syvitia.sdk.service.network.http;

/**
 * 异步task框架
 */
class HTTPTask implements Runnable{
    public static final String TAG = "HTTPTask";

    private TaksRunnable requestRunnable;
    private HTTPClientImpl.RequestResult result;
    HTTPTask(TaksRunnable taskRunnable){
        this.requestRunnable = taskRunnable;
    }

    @Override
    public void run() {
        requestRunnable.run();
        result = requestRunnable.result;
    }

    public HTTPClientImpl.RequestResult getResult() {
        return result;
    }

    /**
     * Subclasses supply httpRequest; run stores what it returns.
     */
    public abstract static class TaksRunnable implements Runnable {
        HTTPClientImpl.RequestResult result;
        abstract HTTPClientImpl.RequestResult httpRequest();

        @Override
        public void run() {
            result = httpRequest();
        }
    }

}
