/*
 * Spinner listener for the filter settings screen that forwards each selection to the activity it
 * was built with; it reads only the position, not the view or id.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * The spinner position goes unchanged to onOpacityStepChanged, so reordering the items changes the
 * step each one picks.
 */
class FilterSettingOpacityStepSelectedListener implements AdapterView.OnItemSelectedListener {
    final FilterSettingLiteActivity activity;

    FilterSettingOpacityStepSelectedListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Android also reports the spinner's first selection after layout, so onOpacityStepChanged
        // can be called with the step already shown.
        this.activity.onOpacityStepChanged(position);
    }

    /**
     * An empty selection leaves the step as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
