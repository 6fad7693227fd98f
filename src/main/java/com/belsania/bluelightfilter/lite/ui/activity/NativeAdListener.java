/*
 * Ad listener bound to one quick-settings activity; only the load-failure callback is overridden,
 * so every other ad event keeps AdListener's behaviour.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.belsania.bluelightfilter.lite.R;

/**
 * The panel's native-ad listener: a failed load leaves the ad frame empty and hidden.
 */
class NativeAdListener extends AdListener
{
    final private  QuickSettingActivity activity;

    NativeAdListener(QuickSettingActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // The frame is looked up on each failure, so the activity's layout must contain
        // framelayout_native_ad.
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.framelayout_native_ad);
        frameLayout.removeAllViews();
        // GONE rather than INVISIBLE, so the empty frame takes no layout space.
        frameLayout.setVisibility(View.GONE);
    }
}
