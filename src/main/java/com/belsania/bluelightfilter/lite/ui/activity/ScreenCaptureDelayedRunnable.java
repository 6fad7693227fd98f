/*
 * Runnable that calls sendTempEnableBroadcast(false) on the media permission activity it was built
 * with; the delay before it runs is set by whoever posts it.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

/**
 * Turns the filter off for the moment, since the system's capture prompt refuses taps while an
 * overlay covers it. The capture result turns it back on.
 */
class ScreenCaptureDelayedRunnable implements Runnable {
    final MediaPermissionActivity activity;

    ScreenCaptureDelayedRunnable(MediaPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.sendTempEnableBroadcast(false);
    }
}
