/*
 * Wraps the "IGGSDK_deviceUID_file" local storage to read and write five device identifier
 * strings, each under its own key. The setters are synchronized on the instance; all but one
 * replace null with an empty string before writing. setIncreasedDeviceUID instead ignores null and
 * leaves the stored value as it was. The getters are unsynchronized and return whatever readString
 * yields for their key.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

/**
 *  Reads and writes device identifiers in local storage.
 *  Stored keys:
 *  1. "deviceUID", the current device uid
 *  2. "IncreasedDeviceUID", the increased device uid
 *  3. "UUID", the uuid
 *  4. "ADID", the advertising id
 *  5. "UIID", the uiid
 */
public class IGGDeviceStorage {
    public static final String storageName = "IGGSDK_deviceUID_file";
    private LocalStorage storage;

    public IGGDeviceStorage(Context context){
        // A null context is only logged; construction goes on and LocalStorage receives null.
        if(context == null){
            LogUtils.e("IGGDeviceStorage", "context： null");
        }
        this.storage = new LocalStorage(context ,storageName);
    }

    public String currentDeviceUID(){
        // The key is read twice, once for the log line and once for the returned value.
        LogUtils.i("IGGDeviceStorage", "Read current storage DeviceUID： " + this.storage.readString("deviceUID"));
        return storage.readString("deviceUID");
    }

    public synchronized void setDeviceUID(String deviceUID){
        if(deviceUID == null){
            // Null is stored as an empty string, so passing null overwrites any earlier
            // identifier.
            deviceUID = "";

        }
        LogUtils.i("IGGDeviceStorage", "Storage setDeviceUID： " + deviceUID);
        storage.writeString("deviceUID", deviceUID);
    }

    public String getIncreasedDeviceUID(){
        return storage.readString("IncreasedDeviceUID");
    }

    public synchronized void setIncreasedDeviceUID(String close){
        // Null is dropped rather than stored, so this setter can never clear the key.
        if(close == null){
            return;
        }
        storage.writeString("IncreasedDeviceUID", close);
    }

    public synchronized void setUUID(String uuid){
        if(uuid == null){
            uuid = "";

        }
        LogUtils.i("IGGDeviceStorage","Storage uuid： " + uuid);
        storage.writeString("UUID", uuid);
    }

    public String getUUID(){
        return storage.readString("UUID");
    }

    /**
     * The parameter is named uuid, but the value is written under the ADID key.
     */
    public synchronized void setADID(String uuid){
        if(uuid == null){
            uuid = "";

        }
        LogUtils.i("IGGDeviceStorage","Storage ADID： " + uuid);
        storage.writeString("ADID", uuid);
    }

    public String getADID(){
        return storage.readString("ADID");
    }

    public String getUIID(){
        return storage.readString("UIID");
    }


    public synchronized void setUIID(String uiid){
        if(uiid == null){
            uiid = "";
        }
        LogUtils.i("IGGDeviceStorage","Storage UIID： " + uiid);
        storage.writeString("UIID",uiid);
    }

}
