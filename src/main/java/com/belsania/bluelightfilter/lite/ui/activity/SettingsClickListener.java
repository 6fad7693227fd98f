/*
 * Click listener that ignores which view was clicked and always calls openFilterSettings on the
 * quick-settings activity it was built with.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

/**
 * Opens the filter settings screen from the quick-settings panel.
 */
class SettingsClickListener implements View.OnClickListener
{
    final private  QuickSettingActivity activity;

    SettingsClickListener(QuickSettingActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.openFilterSettings();
    }
}
