/*
 * Holds what came back from sending a phone verification code: the countdown in seconds before a
 * new code may be sent, an IP string and the running count of codes sent, all set once in the
 * constructor with no setters.
 */
package com.syvitia.sdk.account.verificationcode.bean;

public class IGGMobilePhoneNumberVerficationCodeResult {
    private int countdown;
    private String ip;
    private int sentCount;

    public IGGMobilePhoneNumberVerficationCodeResult(int countdown, String ip, int sentCount) {
        this.countdown = countdown;
        this.ip = ip;
        this.sentCount = sentCount;
    }

    /**
     * @return 新的验证码重新发送的倒数计秒
     */
    public int getCountdown() {
        return countdown;
    }

    public String getIp() {
        return ip;
    }

    /**
     * @return 当前账号、IP 累计发送验证码的次数
     */
    public int getSentCount() {
        return sentCount;
    }

}
