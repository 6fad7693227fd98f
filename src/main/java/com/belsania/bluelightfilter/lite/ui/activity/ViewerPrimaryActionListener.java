/*
 * Click handler that hands each click to the viewer's onClickNavigationIcon, ignoring which view
 * was clicked.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class ViewerPrimaryActionListener implements View.OnClickListener {
    final ViewerActivity activity;

    ViewerPrimaryActionListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onClickNavigationIcon();
    }
}
