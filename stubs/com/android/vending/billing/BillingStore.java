// Stand-in for the store's billing service (the in-app billing service of the store app).
// It answers as a device without billing: setup and every purchase get
// BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, so nothing here can report a purchase.
package com.android.vending.billing;

public class BillingStore {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public int isBillingSupported(String packageName, String itemType) {
        return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    public int purchase(String packageName, String sku, String itemType) {
        return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }
}
