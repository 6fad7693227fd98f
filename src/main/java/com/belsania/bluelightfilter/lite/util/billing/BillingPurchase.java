/*
 * Value object holding one SKU; BillingHelper creates one only when the store answers a purchase
 * with OK.
 */
package com.belsania.bluelightfilter.lite.util.billing;

/**
 * A purchase the store reports, by its SKU.
 */
public class BillingPurchase {

    private final String sku;

    public BillingPurchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "BillingPurchase(sku: " + sku + ")";
    }
}
