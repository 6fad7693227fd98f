/*
 * Click handler that hands each click to the activity's onSdInstalledClicked, which decides what
 * happens next; the clicked view is ignored.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class FilterSettingSdInstalledListener implements View.OnClickListener {
    final FilterSettingLiteActivity activity;

    FilterSettingSdInstalledListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onSdInstalledClicked();
    }
}
