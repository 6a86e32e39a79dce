/*
 * Adds four nullable fields to IGGAppConfig with the same plain accessor pattern; nothing here
 * reads the raw body to fill them.
 */
package com.syvitia.sdk.bean;

/**
 * The SDK's own app config: besides the raw body it carries the values read from it.
 */
public class IGGPrimaryAppConfig extends IGGAppConfig {
    /**
     * Its own fixed id, separate from the parent's; both must stay unchanged for serialized copies
     * to read back.
     */
    private static final long serialVersionUID = 1L;

    private String metaData;
    /**
     * Boxed Integer, so it stays null until set rather than defaulting to 0.
     */
    private Integer gameFlags;
    private String informType;
    private String appRatingStatus;

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setGameFlags(Integer gameFlags) {
        this.gameFlags = gameFlags;
    }

    public String getInformType() {
        return informType;
    }

    public void setInformType(String informType) {
        this.informType = informType;
    }

    public String getAppRatingStatus() {
        return appRatingStatus;
    }

    public void setAppRatingStatus(String appRatingStatus) {
        this.appRatingStatus = appRatingStatus;
    }
}
