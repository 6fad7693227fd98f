/*
 * Wraps a BillingStore and reports billing outcomes to listeners. startSetup creates the store and
 * reports whether in-app billing is supported for the app's package. Both purchase entry points
 * pass through launchFlow, which asks that same store for the item. The store field is the only
 * shared state: it is null before startSetup and again after dispose, and a purchase launched then
 * is answered with the billing-unavailable code without touching a store. Setup answers
 * synchronously on the caller's thread, while purchases answer later through a
 * PurchaseResultRunnable posted to the main looper.
 */
package com.belsania.bluelightfilter.lite.util.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.belsania.bluelightfilter.lite.AppLogger;

/**
 * The app's purchase helper: sets up billing with the store, starts purchases and subscriptions
 * there, and reports how each ended to its listener.
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    private final Context context;
    private BillingStore store;

    public BillingHelper(Context context) {
        // Keeps the application context so the helper never holds on to an activity; only the
        // package name is read from it.
        this.context = context.getApplicationContext();
    }

    public void startSetup(OnSetupFinishedListener listener) {
        store = new BillingStore();
        // Only in-app support is checked here; a later subscription launch still goes to the store
        // with its own item type, whatever this answer was.
        int response = store.isBillingSupported(context.getPackageName(), ITEM_TYPE_INAPP);
        listener.onSetupFinished(new BillingResult(response,
                response == BillingStore.BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        launchFlow(sku, ITEM_TYPE_INAPP, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        launchFlow(sku, ITEM_TYPE_SUBS, requestCode, listener);
    }

    /**
     * Asks the store for the purchase; the store's answer reaches the listener on the main looper.
     */
    private void launchFlow(String sku, String itemType, int requestCode, OnPurchaseFinishedListener listener) {
        AppLogger.log(TAG, "launchPurchaseFlow " + sku + " " + itemType + " request " + requestCode);
        int response = store == null ? BillingStore.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                : store.purchase(context.getPackageName(), sku, itemType);
        boolean bought = response == BillingStore.BILLING_RESPONSE_RESULT_OK;
        // The result is posted even when called on the main thread, so the listener runs after
        // launchFlow has returned. A purchase object is passed only for the OK response; any other
        // code sends null.
        new Handler(Looper.getMainLooper()).post(new PurchaseResultRunnable(listener,
                new BillingResult(response, "Purchase of " + sku + (bought ? ": purchased." : ": billing unavailable.")),
                bought ? new BillingPurchase(sku) : null));
    }

    /**
     * Takes the result of the store's purchase screen. The store answers every purchase in
     * launchFlow and opens no screen, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        store = null;
    }
}
