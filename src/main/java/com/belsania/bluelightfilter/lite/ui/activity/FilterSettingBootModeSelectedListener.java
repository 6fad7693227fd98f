/*
 * Forwards each spinner selection to FilterSettingLiteActivity.setBootMode; since a spinner also
 * reports selections made in code, setBootMode's own check that the saved mode differs is what
 * keeps those reports from resending the status.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * The spinner position goes unchanged to setBootMode, so reordering the items changes which mode
 * each one sets.
 */
class FilterSettingBootModeSelectedListener implements AdapterView.OnItemSelectedListener {
    final FilterSettingLiteActivity activity;

    FilterSettingBootModeSelectedListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.activity.setBootMode(position);
    }

    /**
     * An empty selection leaves the boot mode as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
