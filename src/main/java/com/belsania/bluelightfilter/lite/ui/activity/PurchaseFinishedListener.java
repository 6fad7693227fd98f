/*
 * Handles the billing result of a purchase flow. A failed result stops here. On success the SKU is
 * checked against the activity's purchase IDs, which set the user level to 8, and against its
 * subscription IDs, which set 7. A matched level is stored in memory and in saved settings, then
 * sent to FilterService in a start intent.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.Intent;
import android.os.Build;

import com.belsania.bluelightfilter.lite.Apps;
import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.service.FilterService;
import com.belsania.bluelightfilter.lite.util.CommonUtils;
import com.belsania.bluelightfilter.lite.util.billing.BillingHelper;
import com.belsania.bluelightfilter.lite.util.billing.BillingPurchase;
import com.belsania.bluelightfilter.lite.util.billing.BillingResult;

class PurchaseFinishedListener implements BillingHelper.OnPurchaseFinishedListener
{
    final private  FilterSettingLiteActivity activity;

    PurchaseFinishedListener(FilterSettingLiteActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, BillingPurchase purchase)
    {
        AppLogger.log("FilterSettingLiteActivity", "billing : Purchase finished : " + result + ", purchase: " + purchase);

        // A failure returns before purchase is read, so purchase is used only on success.
        if (result.isFailure())
        {
            return;
        }
        else
        {
            AppLogger.log("FilterSettingLiteActivity", "billing : Purchase successful.");

            boolean isSameType = false;

            for (String el : FilterSettingLiteActivity.purchaseIds)
            {
                // Accumulates with OR across all IDs, and once the value is true, || skips further
                // equals calls. Example: IDs {"a","b"} with SKU "b" give false, then true.
                isSameType = isSameType || purchase.getSku().equals(el);
            }
            if (isSameType)
            {
                AppLogger.log("FilterSettingLiteActivity", "billing : Purchase is premium upgrade. Congratulating user.");

                AppLogger.logForContext(activity, "billing : Purchase is premium upgrade. Congratulating user.");

                // The in-memory value changes only when both statics exist, while saveUser below
                // runs either way.
                if (FilterSettingLiteActivity.app != null && Apps.filterStatusSchedule != null)
                    Apps.filterStatusSchedule.user = 8;

                CommonUtils.saveUser(activity, 8);
				
				// update service
                Intent intent = new Intent(activity, FilterService.class);

                intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
                intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_USER", 8);

                // On Android O and later startForegroundService is used, and the started service
                // must then call startForeground within the system's time limit.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {
                    activity.startService(intent);
                }
                else
                {
                    activity.startForegroundService(intent);

                }
            }

            // Reset so the subscription check starts fresh. The two checks are independent, so a
            // SKU in both lists ends with 7 saved last.
            isSameType = false;

            for (String el : FilterSettingLiteActivity.subscriptionIds)
            {
                isSameType = isSameType || purchase.getSku().equals(el);
            }
            if (isSameType)
            {
                AppLogger.log("FilterSettingLiteActivity", "billing - Purchase is new subscribing. Congratulating.");

                if (FilterSettingLiteActivity.app != null && Apps.filterStatusSchedule != null)
                    Apps.filterStatusSchedule.user = 7;

                CommonUtils.saveUser(activity, 7);

                // update service
                Intent intent = new Intent(activity, FilterService.class);

                intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
                intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_USER", 7);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {
                    activity.startService(intent);
                }
                else
                {
                    activity.startForegroundService(intent);
                }
            }
        }

    }
}
