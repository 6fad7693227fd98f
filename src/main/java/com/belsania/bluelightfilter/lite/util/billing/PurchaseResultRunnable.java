/*
 * Captures the listener, result and possibly null purchase when BillingHelper posts it, and
 * forwards all three on the main looper. The listener is not checked when it is captured, so a
 * null listener only shows up when run executes.
 */
package com.belsania.bluelightfilter.lite.util.billing;

/**
 * Hands the store's answer to a purchase, and the purchase when the store made it, to its listener.
 */
class PurchaseResultRunnable implements Runnable
{
    final private  BillingHelper.OnPurchaseFinishedListener listener;
    final private  BillingResult result;
    final private  BillingPurchase purchase;

    PurchaseResultRunnable(BillingHelper.OnPurchaseFinishedListener _listener, BillingResult _result, BillingPurchase _purchase)
    {
        listener=_listener;
        result=_result;
        purchase=_purchase;
    }

    @Override
    public void run()
    {
        listener.onPurchaseFinished(result, purchase);
    }
}
