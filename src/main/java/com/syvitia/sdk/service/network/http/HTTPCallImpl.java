/*
 * Wraps one HTTPTask as a call that runs either at once on the calling thread through execute, or
 * on NetworkExcutor through enqueue. In both cases task.run is called first and task.getResult is
 * read afterwards. enqueue posts the result to a Handler, and TaskEndRunnable sends it to the
 * callback on that handler's thread. Only enqueue sets futureTask, so cancel has nothing to stop
 * before enqueue or after execute.
 */
package com.syvitia.sdk.service.network.http;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.service.network.NetworkExcutor;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.util.LogUtils;

import java.util.concurrent.FutureTask;

public class HTTPCallImpl implements HTTPCall {

    public static final String TAG = "HTTPCallImpl";
    /**
     * The Looper is chosen when the call is built, not when it is enqueued. Callbacks run on the
     * constructing thread's Looper, or on the main Looper if that thread has none.
     */
    private Handler handler;
    private HTTPTask task;
    private FutureTask futureTask;

    HTTPCallImpl(HTTPTask task) {
        this.task = task;
        if (Looper.myLooper() != null) {
            handler = new Handler(Looper.myLooper());
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public boolean cancel(boolean b) {
        // With no enqueued task there is nothing to stop, and true is returned.
        if (futureTask == null) {
            return true;
        }
        LogUtils.d(TAG, "task cancel,mayInterruptIfRunning:" + b);
        return futureTask.cancel(b);
    }
    @Override
    public void enqueue(final HTTPCallback callback) {
        LogUtils.d(TAG, "task enqueue");
        // The Runnable runs the task on the executor thread, then posts the outcome to the
        // handler, so the callback never runs on the network thread. The FutureTask is given a
        // null result because only cancellation is used from it.
        futureTask = new FutureTask(new Runnable() {
            @Override
            public void run() {
                task.run();
                HTTPClientImpl.RequestResult result = task.getResult();
                HTTPCallImpl.TaskEndRunnable r = new HTTPCallImpl.TaskEndRunnable(result, callback);
                handler.post(r);
            }
        }, null);
        // Calling enqueue again replaces futureTask, so cancel then reaches only the latest
        // submission.
        NetworkExcutor.instance().execute(futureTask);
    }

    @Override
    public HTTPResponse execute() throws HTTPException {
        LogUtils.d(TAG, "task execute");
        // This blocks the caller for the whole request. A stored exception is thrown; otherwise
        // the response is returned.
        task.run();
        HTTPClientImpl.RequestResult result = task.getResult();
        if (result.exception != null) {
            throw result.exception;
        }
        return result.response;
    }

    /**
     * A result with hasRuntimeException, or with a non-null exception, goes to onConnectionError.
     * All other results go to onResponse. With a null callback the result is dropped.
     */
    public static class TaskEndRunnable implements Runnable {
        HTTPClientImpl.RequestResult result;
        HTTPCallback callback;

        TaskEndRunnable(HTTPClientImpl.RequestResult result, HTTPCallback callback) {
            this.result = result;
            this.callback = callback;
        }

        @Override
        public void run() {
            // This is checked before exception == null, so a runtime failure is always reported as
            // a connection error, even if the result also holds a response.
            if (result.hasRuntimeException) {
                //如果网络线程出现RuntimeException，这里回调连接错误
                LogUtils.e(TAG, "Runtime exception in network thread!!!");
                if (callback != null) {
                    callback.onConnectionError(result.originalRequest, result.exception);
                }
                return;
            }

            if (result.exception == null) {
                if (callback != null) {
                    callback.onResponse(result.originalRequest, result.response);
                }
            } else {
                if (callback != null) {
                    callback.onConnectionError(result.originalRequest, result.exception);
                }
            }
        }
    }
}
