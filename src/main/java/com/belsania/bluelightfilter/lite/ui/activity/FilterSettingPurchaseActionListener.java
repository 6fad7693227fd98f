/*
 * Click handler that starts the activity's default purchase flow through startPurchaseDefault on
 * each click, ignoring which view was clicked.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class FilterSettingPurchaseActionListener implements View.OnClickListener {
    final FilterSettingLiteActivity activity;

    FilterSettingPurchaseActionListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startPurchaseDefault();
    }
}
