/*
 * Click listener that ignores which view was clicked and always calls increaseOpacity on the
 * quick-settings activity it was built with.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

/**
 * Raises the opacity one step from the quick-settings panel.
 */
class OpacityUpClickListener implements View.OnClickListener
{
    final private  QuickSettingActivity activity;

    OpacityUpClickListener(QuickSettingActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.increaseOpacity();
    }
}
