/*
 * Runnable that either asks the settings activity to refresh or redraws its screen, depending on
 * which shared objects exist yet, and does nothing once the activity is finishing.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import com.belsania.bluelightfilter.lite.Apps;

class FilterSettingStartupRunnable implements Runnable {
    final FilterSettingLiteActivity activity;

    FilterSettingStartupRunnable(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.isFinishing()) {
            // The activity's app is checked before Apps.instance, so if both are null
            // refreshRequest gets 2, not 1; the screen is redrawn only when both exist.
            if (FilterSettingLiteActivity.app == null) {
                this.activity.refreshRequest(2);
            } else if (Apps.instance == null) {
                this.activity.refreshRequest(1);
            } else {
                this.activity.refreshScreen();
            }
        }
    }
}
