/*
 * Click handler that opens the paid dialog through the activity's showPaidDialog on every click.
 * It makes the same call as FilterSettingPaidDialogListener.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class FilterSettingPaidDialogAltListener implements View.OnClickListener {
    final FilterSettingLiteActivity activity;

    FilterSettingPaidDialogAltListener(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showPaidDialog();
    }
}
