/*
 * Click handler for the screenshot switch that passes the switch's checked state to the activity's
 * onScreenshotSwitchChanged.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class FilterSettingSwitchListener implements View.OnClickListener {
    final FilterSettingLiteActivity activity;

    FilterSettingSwitchListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The state is read when the click arrives; a CompoundButton toggles itself before its
        // click listener runs, so this is the state after the toggle.
        this.activity.onScreenshotSwitchChanged(this.activity.screenshotSwitch.isChecked());
    }
}
