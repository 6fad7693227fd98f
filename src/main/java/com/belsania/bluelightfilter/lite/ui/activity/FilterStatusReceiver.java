/*
 * Receives the filter service's broadcasts and forwards filter, opacity and user status changes to
 * FilterSettingLiteActivity, and it drops every broadcast once the activity is finishing.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsania.bluelightfilter.lite.AppLogger;

class FilterStatusReceiver extends BroadcastReceiver
{
    final private  FilterSettingLiteActivity activity;

    FilterStatusReceiver(FilterSettingLiteActivity _activity)
    {activity=_activity;}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppLogger.log("FilterSettingLiteActivity", "onReceive");
        // No handler runs on an activity that is finishing.
        if (activity.isFinishing())
        {
            return;
        }

        String action = intent.getAction();

        // A null action, or any action outside the three cases, is ignored.
        if (action != null)
        {
            switch (action)
            {
                case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_STATUS_CHANGE":

                    // The static flag is cleared before the handler runs, so any check of it
                    // inside onFilterStatusChanged sees false.
                    FilterSettingLiteActivity.filterCallbackSent = false;

                    activity.onFilterStatusChanged(intent);
                    break;

                case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY_CHANGE":

                    // Opacity and user changes leave the flag untouched.
                    activity.onOpacityStatusChanged(intent);
                    break;

                case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_USER_STATUS_CHANGE":

                    activity.onUserStatusChanged(intent);
                    break;
            }
        }
    }

}
