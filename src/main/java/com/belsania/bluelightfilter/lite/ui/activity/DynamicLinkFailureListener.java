/*
 * Logs a failed dynamic-link lookup together with its exception and does nothing else, so the
 * activity carries on as if no link had arrived.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.belsania.bluelightfilter.lite.AppLogger;

class DynamicLinkFailureListener implements OnFailureListener
{
    final private  FilterSettingLiteActivity activity;

    DynamicLinkFailureListener(FilterSettingLiteActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onFailure(Exception e)
    {
        AppLogger.log("FilterSettingLiteActivity", "getDynamicLink:onFailure " + e);
    }
}
