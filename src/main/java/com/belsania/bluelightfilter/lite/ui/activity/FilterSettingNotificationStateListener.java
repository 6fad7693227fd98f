/*
 * Spinner selection handler that passes the selected item's index unchanged to the activity's
 * onNotificationStateChanged. Clearing the selection calls nothing, so the activity keeps the
 * state it last received.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class FilterSettingNotificationStateListener implements AdapterView.OnItemSelectedListener {
    final FilterSettingLiteActivity activity;

    FilterSettingNotificationStateListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.activity.onNotificationStateChanged(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
