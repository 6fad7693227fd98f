/*
 * Click handler that calls the settings activity's showInhouseAd on every click; the clicked view
 * is ignored and no other state is kept.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class FilterSettingInhouseAdListener implements View.OnClickListener {
    final FilterSettingLiteActivity activity;

    FilterSettingInhouseAdListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showInhouseAd();
    }
}
