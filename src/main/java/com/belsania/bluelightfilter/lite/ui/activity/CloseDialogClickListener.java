/*
 * Refreshes the activity's screen whichever dialog button is clicked, since which is never read,
 * and CloseDialogCancelListener does the same on cancel.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.DialogInterface;

class CloseDialogClickListener implements DialogInterface.OnClickListener
{
    final private FilterSettingLiteActivity activity;
    CloseDialogClickListener(FilterSettingLiteActivity _activity){activity=_activity;}

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.refreshScreen();
    }
}
