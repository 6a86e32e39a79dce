/*
 * Plain holder whose values go in through setters and come out through getters, with no checks and
 * no defaults beyond Java's own (0, false, null); IGGPrimaryAppConfig extends it, and both are
 * Serializable.
 */
package com.syvitia.sdk.bean;

import com.syvitia.sdk.IGGSDKConstant;

import java.io.Serializable;

/**
 * An app config as loaded (remote or cached): the raw body and what the X-IGG header told of it.
 */
public class IGGAppConfig implements Serializable {
    /**
     * Fixed so a serialized copy still reads back after compatible field changes; changing it
     * makes earlier copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String clientIP;
    private boolean localConfig;
    private String node;
    private String protocolNumber;
    private String rawString;
    /**
     * An enum, so Java serialization writes it by name along with the rest of the object.
     */
    private IGGSDKConstant.IGGAppSource source;
    /**
     * Kept as text exactly as set; nothing here parses it.
     */
    private String updateAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public boolean isLocalConfig() {
        return localConfig;
    }

    public void setLocalConfig(boolean localConfig) {
        this.localConfig = localConfig;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public String getRawString() {
        return rawString;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public IGGSDKConstant.IGGAppSource getSource() {
        return source;
    }

    public void setSource(IGGSDKConstant.IGGAppSource source) {
        this.source = source;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
}
