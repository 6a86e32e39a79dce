/*
 * Singleton stub that supplies the temporary log directory, a "kunfu-log-temp" folder under
 * PathModule's cache root. LogStub clears this folder, fills it with zipped logs and deletes it
 * after upload.
 */
package com.syvitia.sdk.utils.stub;

import android.content.Context;

import com.syvitia.sdk.utils.modules.PathModule;

/**
 * Path  stub class
 */

public class PathStub extends BaseStub {

    private static PathStub instance;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized PathStub sharedInstance() {
        if (instance == null) {
            instance = new PathStub();
        }

        return instance;
    }

    private boolean hasCreate = false;

    private PathStub() {
    }

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        super.onCreate(mainStub, context);
        if (!hasCreate) {
            hasCreate = true;
        }
    }

    @Override
    public void onDestroy() {
        hasCreate = false;
    }

    public String getTempLogDir() {
        return PathModule.getInstance().getCacheRootDir() + "/kunfu-log-temp";
    }

}
