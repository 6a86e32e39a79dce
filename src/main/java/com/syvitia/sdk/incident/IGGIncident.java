/*
 * Collects an incident's account, game, device and build fields through setters, plus a file. The
 * collector in the same package reads them back through the two package-private methods. Nothing
 * is checked on the way in.
 */
package com.syvitia.sdk.incident;

import java.io.File;
import java.util.HashMap;

/**
 * One incident report: who and which device it comes from, and the file sent with it.
 */
public class IGGIncident {
    private String iggId;
    private String gid;
    private String deviceMode;
    private String deviceId;
    private String gameVersion;
    /**
     * Stays 0 until set, and is then sent as "0".
     */
    private int devicePlatform;
    private File postFile;

    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setDevicePlatform(int devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public void setPostFile(File postFile) {
        this.postFile = postFile;
    }

    /**
     * The form fields sent beside the file.
     */
    HashMap<String, String> toParams() {
        // Builds a fresh map on each call. A field that was never set goes in with a null value,
        // and devicePlatform is turned into its decimal text, so 2 becomes "2".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("iggid", iggId);
        params.put("g_id", gid);
        params.put("device_mode", deviceMode);
        params.put("device_id", deviceId);
        params.put("game_version", gameVersion);
        params.put("device_platform", String.valueOf(devicePlatform));
        return params;
    }

    /**
     * May be null if setPostFile was never called.
     */
    File getPostFile() {
        return postFile;
    }
}
