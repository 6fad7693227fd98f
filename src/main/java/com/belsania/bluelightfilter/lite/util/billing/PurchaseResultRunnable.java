package com.belsania.bluelightfilter.lite.util.billing;

/**
 * Hands the store's answer to a purchase to its listener.
 */
class PurchaseResultRunnable implements Runnable
{
    final private  BillingHelper.OnPurchaseFinishedListener listener;
    final private  BillingResult result;

    PurchaseResultRunnable(BillingHelper.OnPurchaseFinishedListener _listener, BillingResult _result)
    {
        listener=_listener;
        result=_result;
    }

    @Override
    public void run()
    {
        listener.onPurchaseFinished(result, null);
    }
}
