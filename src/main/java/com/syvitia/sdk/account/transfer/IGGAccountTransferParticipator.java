/*
 * Captures the current IGG id and access key once, at construction, from the default compat proxy.
 * The getters return those captured values, so a participator keeps them even if the proxy would
 * later report different ones.
 */
package com.syvitia.sdk.account.transfer;

/**
 * <p>
 * IGGAccountTransferParticipator
 * </p>
 * <p>
 * 账号转移参与人
 * </p>
 */
public class IGGAccountTransferParticipator {

    private IGGAccountTransferCompatProxy compatProxy = new IGGAccountTransferAgentCompaDefaultProxy();

    private String iggId;

    private String accessKey;

    public IGGAccountTransferParticipator() {
        super();
        this.iggId = compatProxy.getIGGId();
        this.accessKey = compatProxy.getAccessKey();
    }

    public String getIGGId() {
        return iggId;
    }

    public String getAccessKey() {
        return accessKey;
    }

}
