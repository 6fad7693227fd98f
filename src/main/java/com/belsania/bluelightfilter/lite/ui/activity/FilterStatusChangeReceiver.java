/*
 * Receiver bound to one quick-settings activity; it passes each broadcast's whole intent to
 * onFilterChanged, which must read whatever status it needs from the extras.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the filter service's status-change broadcasts to the quick-settings panel.
 */
class FilterStatusChangeReceiver extends BroadcastReceiver
{
    final private  QuickSettingActivity activity;

    FilterStatusChangeReceiver(QuickSettingActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        activity.onFilterChanged(intent);
    }
}
