/*
 * Ad event listener that sends each ad lifecycle callback on to the matching ViewerActivity
 * method, adding nothing but the attempt number.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import com.google.android.gms.ads.AdListener;

class ViewerAdListener extends AdListener {
    final ViewerActivity activity;
    /**
     * Fixed when the listener is built; a new listener is needed for each new attempt number.
     */
    final int attempt;

    ViewerAdListener(ViewerActivity activity, int attempt) {
        this.activity = activity;
        this.attempt = attempt;
    }

    @Override
    public void onAdLoaded() {
        this.activity.onAdReceived(true);
    }

    @Override
    public void onAdClosed() {
        this.activity.onAdDismissScreen();
    }

    @Override
    public void onAdOpened() {
        this.activity.onAdPresentScreen();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Only the failure callback passes the attempt number back, so the activity can tell which
        // attempt failed.
        this.activity.onAdFailedToReceive(errorCode, this.attempt);
    }

    @Override
    public void onAdLeftApplication() {
        this.activity.onAdLeaveApplication();
    }
}
