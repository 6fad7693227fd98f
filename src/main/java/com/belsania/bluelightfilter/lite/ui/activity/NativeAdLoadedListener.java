/*
 * Places each loaded unified native ad in the activity's native ad frame, inflating a fresh view
 * for every ad.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

class NativeAdLoadedListener implements com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
{
    final private  AppCompatActivity activity;

    NativeAdLoadedListener(AppCompatActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
    {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.framelayout_native_ad);
        // Inflated without a parent, so the XML root's layout parameters are dropped and the
        // frame's defaults apply on addView.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad_filter_settings, null);

        CommonUtils.populateNativeAdView(unifiedNativeAd, adView,true,true,true,false,true);

        // Clearing the frame first means a new ad replaces the previous one instead of being
        // stacked beside it.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }
}
