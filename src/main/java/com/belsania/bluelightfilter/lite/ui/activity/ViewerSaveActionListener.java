/*
 * Click handler that calls the viewer's onClickSave on each click; the clicked view is ignored.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class ViewerSaveActionListener implements View.OnClickListener {
    final ViewerActivity activity;

    ViewerSaveActionListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onClickSave();
    }
}
