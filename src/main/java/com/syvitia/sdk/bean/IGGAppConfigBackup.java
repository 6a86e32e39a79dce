package com.syvitia.sdk.bean;

/**
 * The cached app config handed out when no remote one could be loaded.
 */
public class IGGAppConfigBackup {
    public IGGAppConfig appConf;
    /**
     * Defaults to 0 and appConf to null until assigned.
     */
    public long backupsTimeStamp;
}
