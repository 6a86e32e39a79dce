/*
 * Copies the price of one SKU from the IabHelper class, the Play Billing library or the Samsung
 * IAP classes into one set of fields through the private constructor. The price strings are kept
 * as the store formats them, and the amount is kept in micros.
 */
package com.syvitia.sdk.payment.bean;

import com.android.trivialdrives.util.SkuDetails;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

/**
 * The price a store reports for one SKU.
 */
public class IGGPaymentClientSkuDetails {
    private String sku;
    private String price;
    private String priceCurrencyCode;
    private String originalPrice;
    private long priceAmountMicros;

    public IGGPaymentClientSkuDetails(SkuDetails details) {
        // This form passes getPrice as the original price too, so both price fields hold the same
        // text.
        this(details.getSku(), details.getPrice(), details.getPriceCurrencyCode(), details.getPrice(),
                details.getPriceAmountMicros());
    }

    public IGGPaymentClientSkuDetails(com.android.billingclient.api.SkuDetails details) {
        // Only this form takes a separate original price from the store.
        this(details.getSku(), details.getPrice(), details.getPriceCurrencyCode(), details.getOriginalPrice(),
                details.getPriceAmountMicros());
    }

    public IGGPaymentClientSkuDetails(ProductVo details) {
        // The Samsung price is scaled to micros and rounded, so 4.99 becomes 4990000 and not
        // 4989999. The price string also serves as the original price.
        this(details.getItemId(), details.getItemPriceString(), details.getCurrencyCode(),
                details.getItemPriceString(), Math.round(details.getItemPrice() * 1000000));
    }

    private IGGPaymentClientSkuDetails(String sku, String price, String priceCurrencyCode, String originalPrice,
                                       long priceAmountMicros) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.originalPrice = originalPrice;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
