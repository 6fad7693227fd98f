/*
 * Holds the QuickSettingActivity passed in and calls its turnFilterOn on each click; the clicked
 * view is ignored, so one instance could serve several buttons.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

/**
 * Turns the filter on from the quick-settings panel.
 */
class FilterOnButtonClickListener implements View.OnClickListener
{
    final private  QuickSettingActivity activity;

    FilterOnButtonClickListener(QuickSettingActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.turnFilterOn();
    }
}
