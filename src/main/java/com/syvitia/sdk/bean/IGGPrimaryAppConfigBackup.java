package com.syvitia.sdk.bean;

/**
 * The cached primary app config handed out when no remote one could be loaded.
 */
public class IGGPrimaryAppConfigBackup {
    public IGGPrimaryAppConfig appConf;
    /**
     * Defaults to 0 and appConf to null until assigned.
     */
    public long backupsTimeStamp;
}
