/*
 * Handles any dialog button click by doing nothing, so the click has no effect beyond what the
 * dialog itself does.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener
{
    final private  FilterSettingLiteActivity activity;

    IgnoreClickListener(FilterSettingLiteActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
