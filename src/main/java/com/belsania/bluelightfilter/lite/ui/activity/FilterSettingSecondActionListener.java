/*
 * Click handler that calls the activity's startSubscriptionDefault on each click. It makes the
 * same call as FilterSettingFirstActionListener.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class FilterSettingSecondActionListener implements View.OnClickListener {
    final FilterSettingLiteActivity activity;

    FilterSettingSecondActionListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startSubscriptionDefault();
    }
}
