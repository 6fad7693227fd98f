/*
 * Click handler that calls the viewer's onClickRemove on each click; the clicked view is ignored.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class ViewerRemoveActionListener implements View.OnClickListener {
    final ViewerActivity activity;

    ViewerRemoveActionListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onClickRemove();
    }
}
