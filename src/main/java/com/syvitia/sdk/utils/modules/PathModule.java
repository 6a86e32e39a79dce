/*
 * Records the app's cache root in onCreate, preferring the external cache directory and falling
 * back to the internal one when external is unavailable. The SDK log directory is derived from
 * that root.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

public class PathModule implements Module {

    public static final String TAG = "PathModule";

    private static PathModule sIntance;

    private String cacheRootDir;

    private Context context;

    public static PathModule getInstance() {
        if (sIntance == null) {
            sIntance = new PathModule();
        }
        return sIntance;
    }

    @Override
    public void onCreate(Context context) {
        this.context = context;
        if (context.getExternalCacheDir() != null) {
            cacheRootDir = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cacheRootDir = context.getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Null until onCreate has run.
     */
    public String getCacheRootDir() {
        return cacheRootDir;
    }

    public String getLogStrogeDir(){
        // For a root of "/data/cache" this gives "/data/cache/sdk-log".
        return getCacheRootDir() + "/sdk-log";
    }

    @Override
    public void processAsync() {

    }

    @Override
    public void onInitSDKFinish() {

    }

    @Override
    public void onIGGIdChange(String oldIGGId, String newIGGId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onDestroy() {

    }
}
