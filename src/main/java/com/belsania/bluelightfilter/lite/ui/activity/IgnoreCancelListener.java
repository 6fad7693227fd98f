/*
 * Handles a dialog cancel by doing nothing, whereas CloseDialogCancelListener refreshes the
 * screen.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.DialogInterface;

class IgnoreCancelListener implements DialogInterface.OnCancelListener
{
    final private  FilterSettingLiteActivity activity;

    IgnoreCancelListener(FilterSettingLiteActivity _activity)
    {
        activity =_activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
    }
}
