/*
 * Application class that installs MultiDex once the base context is attached, stores itself in a
 * static field during onCreate for getInstance, and loads two AsyncTask classes on the main
 * thread.
 */
package com.syvitia.sdk.unity;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.syvitia.util.backgroundcheck.SDKMultiDexApplication;

public class GlobalApplication extends SDKMultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs, and LoginWrapper uses it as the SDK
        // context.
        instance = this;
        fix();
    }

    // Preloads the AsyncTask classes on the main thread
    private void fix() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            Class.forName("com.syvitia.util.AsyncTask");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static GlobalApplication getInstance() {
        return instance;
    }

    private static GlobalApplication instance;
}
