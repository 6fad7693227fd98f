/*
 * Runnable that asks the filter settings activity for a refresh each time it runs; any delay comes
 * from whoever posts it.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

class FilterSettingRefreshDelayRunnable implements Runnable {
    final FilterSettingLiteActivity activity;

    FilterSettingRefreshDelayRunnable(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Sends refresh request 10000, a different code from the startup requests 1 and 2.
        this.activity.refreshRequest(10000);
    }
}
