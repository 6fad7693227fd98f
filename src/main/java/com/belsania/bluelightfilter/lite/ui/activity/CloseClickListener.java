/*
 * Holds the QuickSettingActivity it was built with and calls its closeActivity on every click,
 * whichever view was clicked.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

/**
 * Closes the quick-settings panel.
 */
class CloseClickListener implements View.OnClickListener
{
    final private  QuickSettingActivity activity;

    CloseClickListener(QuickSettingActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.closeActivity();
    }
}
