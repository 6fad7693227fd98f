/*
 * Dialog option that calls the activity's startRewardedVideoAd and then dismisses the dialog
 * passed at construction, so the ad is requested before the dialog closes.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.app.AlertDialog;
import android.view.View;

class ThirdOptionClickListener implements View.OnClickListener
{
    final private  FilterSettingLiteActivity activity;
    final private  AlertDialog dialog;

    ThirdOptionClickListener(FilterSettingLiteActivity _activity, AlertDialog _dialog)
    {
        activity = _activity;
        dialog = _dialog;
    }

    @Override
    public void onClick(View v)
    {
        activity.startRewardedVideoAd();
        dialog.dismiss();
    }
}
