package com.syvitia.sdk.account.transfer;

/** Supplies the IGG ID and access key of the player taking part in a transfer. */
public interface IGGAccountTransferCompatProxy {
    /**
     * The IGG ID of the player taking part, paired with that player's access key.
     */
    String getIGGId();

    String getAccessKey();
}
