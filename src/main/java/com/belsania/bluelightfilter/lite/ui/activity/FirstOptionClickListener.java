/*
 * Dialog option that starts the default subscription flow and then dismisses the dialog it was
 * built with, which is fixed at construction.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.app.AlertDialog;
import android.view.View;

class FirstOptionClickListener implements View.OnClickListener
{
    final private  FilterSettingLiteActivity activity;
    final private  AlertDialog dialog;

    FirstOptionClickListener(FilterSettingLiteActivity _activity, AlertDialog _dialog)
    {
        activity = _activity;
        dialog = _dialog;
    }

    @Override
    public void onClick(View v)
    {
        activity.startSubscriptionDefault();
        dialog.dismiss();
    }
}
