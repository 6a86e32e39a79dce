package com.syvitia.sdk.payment.configure;

/**
 * Payment settings shared by every IGGPayment.
 */
public class IGGPaymentConfigure {
    private static IGGPaymentConfigure instance;
    /** Whether loaded items get the store's local prices. */
    private boolean getThirdPlatormPrice = false;

    private IGGPaymentConfigure() {
    }

    /**
     * Synchronized so that two threads asking at once still get the same single instance.
     */
    public synchronized static IGGPaymentConfigure sharedInstance() {
        if (instance == null) {
            instance = new IGGPaymentConfigure();
        }
        return instance;
    }

    public boolean isGetThirdPlatormPrice() {
        return getThirdPlatormPrice;
    }

    /**
     * This changes the setting for every IGGPayment, since all of them share this one instance.
     */
    public void setGetThirdPlatormPrice(boolean getThirdPlatormPrice) {
        this.getThirdPlatormPrice = getThirdPlatormPrice;
    }
}
