// Stand-in for the store's billing service (the in-app billing service of the store app).
// It answers as a device without billing: setup and every purchase get
// BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, so the app stays unpaid. Only a test's own call
// may set purchaseResponse, the answer its purchases get; nothing in src/main writes it.
package com.android.vending.billing;

public class BillingStore {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public static int purchaseResponse = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;

    public int isBillingSupported(String packageName, String itemType) {
        return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    public int purchase(String packageName, String sku, String itemType) {
        return purchaseResponse;
    }
}
