/*
 * Runs an IGGSDKTaskRunnable through AsyncTask. run() executes on a pool thread, its value or
 * failure is packed into a two-slot array holding the exception and then the result, and
 * onPostExecute unpacks the array on the main looper for the listener.
 */
package com.syvitia.util;

import com.syvitia.sdk.error.IGGException;

/**
 * Runs time-consuming work off the calling thread; the listener (optional) gets the result on
 * the main looper, with a "10" category exception when run() threw.
 */
public class IGGSDKTask {
    private static final String TAG = "IGGSDKTask";
    private static final String TASK_FAILED_CODE = "1";

    public <T> void excuteForTimeConsuming(final IGGSDKTaskRunnable<T> runnable, final IGGSDKTaskResultListener<T> listener) {
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                try {
                    // On success, slot 0 holds IGGException.noneException() and slot 1 holds
                    // run()'s value, which may itself be null.
                    return new Object[]{IGGException.noneException(), runnable.run()};
                } catch (Exception e) {
                    LogUtils.e(TAG, "task failed", e);
                    // Only Exception is caught. If run() throws an Error, it escapes, and the
                    // listener is never called.
                    return new Object[]{IGGException.exception(TASK_FAILED_CODE, "10"), null};
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object[] result) {
                if (listener != null) {
                    // The cast holds because slot 1 only ever holds run()'s value or null. Without
                    // a listener the result is dropped.
                    listener.onResult((IGGException) result[0], (T) result[1]);
                }
            }
        }.execute();
    }

    public interface IGGSDKTaskRunnable<T> {
        T run() throws Exception;
    }

    public interface IGGSDKTaskResultListener<T> {
        void onResult(IGGException exception, T result);
    }
}
