package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

/**
 * Click handler that turns the filter off through the activity.
 */
class ActionClickListener implements View.OnClickListener
{
    final private FilterSettingLiteActivity activity;

    ActionClickListener(FilterSettingLiteActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.turnFilterOff();
    }
}
