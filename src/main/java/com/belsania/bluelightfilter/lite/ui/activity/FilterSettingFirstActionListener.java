/*
 * Click handler that sends every click to the settings activity's startSubscriptionDefault,
 * whichever view was clicked, and keeps no state but the activity.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class FilterSettingFirstActionListener implements View.OnClickListener {
    final FilterSettingLiteActivity activity;

    FilterSettingFirstActionListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startSubscriptionDefault();
    }
}
