/*
 * Click handler that calls the activity's showPaidDialog on every click, whichever view was
 * clicked, and holds only the activity reference.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class FilterSettingPaidDialogListener implements View.OnClickListener {
    final FilterSettingLiteActivity activity;

    FilterSettingPaidDialogListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showPaidDialog();
    }
}
