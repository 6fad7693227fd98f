/*
 * Click listener that ignores which view was clicked and always calls decreaseOpacity on the
 * quick-settings activity it was built with.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

/**
 * Lowers the opacity one step from the quick-settings panel.
 */
class OpacityDownClickListener implements View.OnClickListener
{
    final private  QuickSettingActivity activity;

    OpacityDownClickListener(QuickSettingActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.decreaseOpacity();
    }
}
