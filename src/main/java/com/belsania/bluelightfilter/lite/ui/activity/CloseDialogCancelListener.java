/*
 * Refreshes the activity's screen when a dialog is cancelled, for example by back or an outside
 * touch, so a cancel ends like a button close.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.DialogInterface;

class CloseDialogCancelListener implements DialogInterface.OnCancelListener
{
    final private  FilterSettingLiteActivity activity;

    CloseDialogCancelListener(FilterSettingLiteActivity _activity){activity=_activity;}

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.refreshScreen();
    }
}
