/*
 * Wired to the settings screen's off button in onCreate; turnFilterOff there does nothing until a
 * status has arrived, so clicks before then are dropped.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

/**
 * Click handler that turns the filter off through the activity.
 */
class FilterSettingFilterOffListener implements View.OnClickListener
{
    final private FilterSettingLiteActivity activity;

    FilterSettingFilterOffListener(FilterSettingLiteActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.turnFilterOff();
    }
}
