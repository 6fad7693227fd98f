/*
 * Click handler that calls the activity's createPercentShortcut with the fixed value 70; each
 * sibling class passes its own value.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class OpacityPreset70Listener implements View.OnClickListener {
    final FilterSettingLiteActivity activity;

    OpacityPreset70Listener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.createPercentShortcut(70);
    }
}
