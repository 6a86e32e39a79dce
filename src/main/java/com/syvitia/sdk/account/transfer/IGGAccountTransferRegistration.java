package com.syvitia.sdk.account.transfer;

import java.util.Date;

/**
 * <p>
 * IGGAccountTransferRegistration
 * </p>
 */
public class IGGAccountTransferRegistration {

    private IGGAccountTransferRegistrationExpirationCountdownTimer countdownTimer;

    private String transferToken;

    private Date expiredAt;

    private IGGAccountTransferRegistrationProfile accountProfile;

    /**
     * Instantiate.
     * 
     * @param transferToken
     *            Transfer token.
     * @param expiredAt
     *            The expiration of transfer.
     * @param accountProfile
     */
    public IGGAccountTransferRegistration(String transferToken,
            Date expiredAt,
            IGGAccountTransferRegistrationProfile accountProfile) {
        this.transferToken = transferToken;
        this.expiredAt = expiredAt;
        this.accountProfile = accountProfile;
    }

    /**
     * Get readable transfer token string, format is XXXX XXXX XXXX. eg:
     * 1234 5678 9012
     * 
     * @return The formated transfer token string.
     */
    public String readableTransferToken() {

        // Assumes the token is at least 12 characters; a shorter non-null token, such as the empty
        // token on failure, throws StringIndexOutOfBoundsException.
        if (this.transferToken != null) {
            String t0 = this.transferToken.substring(0, 4);
            String t1 = this.transferToken.substring(4, 8);
            String t2 = this.transferToken.substring(8, 12);
            return t0 + " " + t1 + " " + t2;
        }
        return null;
    }
    
    /**
     * Get transfer profile of this registration.
     * 
     * @return {@link IGGAccountTransferRegistrationProfile}
     */
    public IGGAccountTransferRegistrationProfile accountProfile() {
        return this.accountProfile;
    }
    
    /**
     * Get countdown timer of this registration.
     * 
     * @return {@link IGGAccountTransferRegistrationExpirationCountdownTimer}
     */
    public IGGAccountTransferRegistrationExpirationCountdownTimer getCountdownTimer() {
        // Each call builds a new timer and replaces the last one, so stop() only cancels the
        // latest timer.
        this.countdownTimer = new IGGAccountTransferRegistrationExpirationCountdownTimer(this.expiredAt);
        return this.countdownTimer;
    }

    /**
     * Get transfer token.
     * 
     * @return The transfer token of this registration.
     */
    public String getTransferToken(){
        return this.transferToken;
    }
    
    /**
     * Stop countdown timer.
     */
    public void stop(){
        if (this.countdownTimer != null) {
            this.countdownTimer.stop();
        }
    }

}
