/*
 * Spinner selection handler that passes the selected item's index straight to the activity's
 * onNotificationPositionChanged, with no mapping of its own. When the selection is cleared,
 * onNothingSelected does nothing, so the activity keeps the value it last received.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class FilterSettingNotificationPositionListener implements AdapterView.OnItemSelectedListener {
    final FilterSettingLiteActivity activity;

    FilterSettingNotificationPositionListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.activity.onNotificationPositionChanged(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
