/*
 * Caches application configuration per game id and request path in a local key-value store, and
 * migrates data written in an older format. saveLocalConfig writes JSON under a versioned key
 * after deleting the older keys for the same path. getLocalConfig first tries the older
 * Java-serialized, Base64-encoded data and falls back to the versioned JSON entry only when none
 * is found. Both read the game id from the shared SDK instance, so it must be set first, and keys
 * differ per game id.
 */
package com.syvitia.sdk.utils.common.config;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.service.IGGAppConfData;
import com.syvitia.util.Base64;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * Manage local configuration storage
 *
 */

public class AppConfigStorage {
	/**
	 * Every key this class reads, writes or removes lives in this one store.
	 */
	private LocalStorage storage;
    private static String TAG = "AppConfigStorage";
    /**
     * Keeps new keys apart from older ones: for game id 1001 and path "menu" the new key is
     * "1001_menu_v1.cache", the older one "1001_menu.cache".
     */
    private static final String VERSION = "v1";

    public AppConfigStorage() {
        storage = new LocalStorage(IGGSDKFundamental.sharedInstance()
                .getApplication(), "app_config_file");
    }

    // Removes data stored by the old SDK
    private void processOldData(String path) {
        String cacheName = IGGSDKFundamental.sharedInstance().getGameId() + "_"
                + path + ".cache";
        // Removing the older per-path key and the shared timestamp makes a later getLocalConfig
        // for this path skip migration, unless data remains under the "app_config" key.
        storage.remove("app_config_cache_timestamp");
        storage.remove(cacheName);
    }

    /**
     * Stores local application configuration
     * 
     * @param path The configuration list of requested activities
     * @param cachedConfig The configuration object to be cached
     */
    public void saveLocalConfig(String path, IGGAppConfData cachedConfig) {
        LogUtils.i(TAG, "saveLocalConfig");
        // Must come before the write, because getLocalConfig prefers older data over what is saved
        // here.
        processOldData(path); // clear old-format data
        String data = cachedConfig.toJson();
        String cacheName = getConfigStorageName(path);
        storage.writeString(cacheName, data);
    }

    /**
     * Retrieves configuration local application
     * 
     * @param path The configuration list of requested activities
     * @return application configuration object
     */
    public IGGAppConfData getLocalConfig(String path, int configType) {
        // prefer data stored in the old format, if any
        IGGAppConfData oldConfig = getLocalConfigFromOldData(path, configType);
        if (oldConfig != null) {
            LogUtils.e(TAG, path + " using old data.");
            return oldConfig;
        }
        String cacheName = getConfigStorageName(path);
        String cachedConfigJson = storage.readString(cacheName);
        IGGAppConfData configData = IGGAppConfData
                .createFromJson(cachedConfigJson);
        // Only a non-null parse result is flagged as local; when nothing usable is stored, null
        // reaches the caller.
        if (configData != null) {
            configData.setLocalConfig(true);
        }

        return configData;
    }

    /**
     * Retrieves configuration from old local data
     * 
     * @param path The configuration list of requested activities
     * @return application configuration object
     */
    private IGGAppConfData getLocalConfigFromOldData(String path, int configType) {
        try {
            LogUtils.i(TAG, "getLocalConfig");
            String cacheName = IGGSDKFundamental.sharedInstance().getGameId()
                    + "_" + path + ".cache";
            String oldDataKey = "app_config";
            String data = storage.readString(cacheName);
            // The per-path older key is tried first. Only when it is empty is the global
            // "app_config" key read, and that key is blanked at once, so its content migrates only
            // for whichever path asks first.
            if (data == null || data.equals("")) {
                data = storage.readString(oldDataKey);
                storage.writeString(oldDataKey, ""); // empty old data
            }

            if (data == null || data.equals("")) {
                return null;
            }

            // decode old data
            byte[] a = Base64.decode(data.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(a);
            ObjectInputStream ois = new ObjectInputStream(bais);
            IGGAppConfig tempConfigData = (IGGAppConfig) ois.readObject();
            tempConfigData.setLocalConfig(true);
            tempConfigData.setClientIP(null);
            tempConfigData.setNode(null);

            IGGAppConfData configData = new IGGAppConfData();
            configData.setId(tempConfigData.getId());
            configData.setUpdateAt(tempConfigData.getUpdateAt());
            configData.setProtocolNumber(tempConfigData.getProtocolNumber());

            configData.setSource(tempConfigData.getSource());
            configData.setRawString(tempConfigData.getRawString());
            configData.setLocalConfig(tempConfigData.isLocalConfig());
            // The timestamp comes from the shared older key, not from the decoded object.
            long timestamp = storage.readLong("app_config_cache_timestamp");
            configData.setLocalTimestamp(timestamp);
            configData.setConfigType(configType);
            return configData;
        } catch (Exception e) {
        }
        return null;
    }

    private String getConfigStorageName(String path) {
        return IGGSDKFundamental.sharedInstance().getGameId() + "_" + path + "_" + VERSION + ".cache";
    }
}
