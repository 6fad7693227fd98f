/*
 * Relays ad events from the Google Mobile Ads SDK to FilterSettingLiteActivity, and the stored
 * index travels only with load failures, so the activity can tell which request failed.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import com.google.android.gms.ads.AdListener;

class AdStateListener extends AdListener
{
    final private  FilterSettingLiteActivity activity;
    /**
     * Fixed at construction and passed to onAdFailedToLoad only.
     */
    final private  int index;

    AdStateListener(FilterSettingLiteActivity _activity,int _index)
    {
        activity=_activity;
        index=_index;
    }

    @Override
    public void onAdClosed()
    {
        activity.onAdDismissed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        activity.onAdFailedToLoad(errorCode,index);
    }

    @Override
    public void onAdLeftApplication()
    {
        activity.onAdLeaveApplication();
    }

    @Override
    public void onAdLoaded()
    {
        // A successful load always reports true.
        activity.onAdReceived(true);
    }

    @Override
    public void onAdOpened()
    {
        activity.onAdPresent();
    }
}
