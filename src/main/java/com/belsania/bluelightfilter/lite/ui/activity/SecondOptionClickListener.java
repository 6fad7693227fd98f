/*
 * Dialog option that calls the activity's default purchase flow and then dismisses the dialog
 * passed at construction, so each listener serves one dialog.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.app.AlertDialog;
import android.view.View;

class SecondOptionClickListener implements View.OnClickListener
{
    final private  FilterSettingLiteActivity activity;
    final private  AlertDialog dialog;

    SecondOptionClickListener(FilterSettingLiteActivity _activity, AlertDialog _dialog)
    {
        activity = _activity;
        dialog = _dialog;
    }

    @Override
    public void onClick(View v)
    {
        activity.startPurchaseDefault();
        dialog.dismiss();
    }
}
