/*
 * A minimal background-task base class. execute hands doInBackground to a shared cached pool of
 * daemon threads, then posts the result to a Handler on the main looper, where onPostExecute runs.
 * The pool, the handler and the thread counter are static, so every task instance of every
 * subclass shares them. Progress is declared, but no method here uses it.
 */
package com.syvitia.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's own AsyncTask: doInBackground runs on a shared pool of daemon threads and
 * onPostExecute is posted to the main looper. The application loads this class early (fix()).
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final AtomicInteger sCount = new AtomicInteger(1);

    /**
     * A cached pool starts a new thread when all existing ones are busy and reuses idle ones. The
     * daemon flag keeps these threads from holding the process open.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 1, so thread names run _1, _2 and so on.
            Thread thread = new Thread(r, "IGGSDK_AsyncTask_" + sCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the exception ends this runnable on the pool thread,
                // nothing is posted, and onPostExecute is not called.
                final Result result = doInBackground(params);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns at once, before doInBackground has run.
        return this;
    }
}
