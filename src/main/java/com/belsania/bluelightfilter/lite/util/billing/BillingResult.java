/*
 * Pairs a store response code with a readable message. Success means exactly the store's OK code,
 * so every other code counts as failure; toString shows both for logging.
 */
package com.belsania.bluelightfilter.lite.util.billing;

import com.android.vending.billing.BillingStore;

/**
 * The store's answer to a billing request: its response code and a message.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingStore.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
