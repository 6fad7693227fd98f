/*
 * Click handler that calls the viewer's onClickShare on each click; the clicked view is ignored.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class ViewerShareActionListener implements View.OnClickListener {
    final ViewerActivity activity;

    ViewerShareActionListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onClickShare();
    }
}
