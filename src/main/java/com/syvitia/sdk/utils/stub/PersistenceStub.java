/*
 * Singleton key-value store for the log stubs, backed by a LocalStorage named "kungfu_config".
 * Each read and write forwards to that LocalStorage, which is created only in the first onCreate,
 * so calls made before then have no storage to use. LogStub keeps per-user last upload times here
 * through readLong and writeLong.
 */
package com.syvitia.sdk.utils.stub;

import android.content.Context;

import com.syvitia.util.LocalStorage;

public class PersistenceStub extends BaseStub {

    private static final String STORAGE_SDK_LOG_CONFIG = "kungfu_config";

    private static PersistenceStub instance;

    protected Context context;
    private LocalStorage localStorage;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized PersistenceStub sharedInstance() {
        if (instance == null) {
            instance = new PersistenceStub();
        }

        return instance;
    }

    private boolean hasCreate = false;

    private PersistenceStub() {
    }

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        super.onCreate(mainStub, context);
        // Storage is built only once: onDestroy does not reset hasCreate, so a later onCreate
        // keeps the first context and LocalStorage.
        if (!hasCreate) {
            this.context = context;
            this.localStorage = new LocalStorage(context, STORAGE_SDK_LOG_CONFIG);
            hasCreate = true;
        }
    }

    public Integer readInt(String key) {
        return localStorage.readInt(key);
    }

    public void writeInt(String key, Integer value) {
        localStorage.writeInt(key, value);
    }

    public void writeLong(String key, Long value) {
        localStorage.writeLong(key, value);
    }

    public Long readLong(String key) {
        return localStorage.readLong(key);
    }

    public boolean readBoolean(String key) {
        return localStorage.readBoolean(key);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return localStorage.readBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean v) {
        localStorage.writeBoolean(key, v);
    }

    public void writeString(String key, String value) {
        localStorage.writeString(key, value);
    }

    public void remove(String key) {
        localStorage.remove(key);
    }

    public String readString(String key) {
        return localStorage.readString(key);
    }

    @Override
    public void onDestroy() {
        // Only clears the MainStub reference; the storage stays usable after destroy.
        super.onDestroy();
    }
}
