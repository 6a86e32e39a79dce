package com.syvitia.sdk.utils.common.config.bean;

/**
 * A cached app config of either kind and when it was stored.
 */
public class AppConfigBackup<T> {
    /**
     * Public fields with no checks; either may be unset (null, 0).
     */
    public T appConf;
    public long backupsTimeStamp;
}
