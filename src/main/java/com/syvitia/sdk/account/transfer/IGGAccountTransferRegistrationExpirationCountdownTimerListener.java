package com.syvitia.sdk.account.transfer;

/** Told each second how many seconds the transfer registration has left, and when it expires. */
public interface IGGAccountTransferRegistrationExpirationCountdownTimerListener {
    void expired();

    /**
     * Gets the seconds left, once each second, until expired is called.
     */
    void tick(int secondsLeft);
}
