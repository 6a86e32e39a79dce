package com.syvitia.sdk.payment.bean;

/**
 * A compliance purchase cap: single and monthly amounts (0 blocks every purchase, -1 means no
 * limit) and the text to show.
 */
public class IGGPurchaseRestriction {
    /**
     * Unset fields read as 0, which by the rule above blocks every purchase.
     */
    private double single;
    private double monthly;
    private String tips;

    public double getSingle() {
        return single;
    }

    public void setSingle(double single) {
        this.single = single;
    }

    public double getMonthly() {
        return monthly;
    }

    public void setMonthly(double monthly) {
        this.monthly = monthly;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
