/*
 * Click handler that calls the activity's createPercentShortcut with the fixed value 85; each
 * sibling class passes its own value.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class OpacityPreset85Listener implements View.OnClickListener {
    final FilterSettingLiteActivity activity;

    OpacityPreset85Listener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.createPercentShortcut(85);
    }
}
