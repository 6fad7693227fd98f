/*
 * Click handler that calls the viewer's toggleActionBar on each click, so repeated clicks switch
 * the action bar back and forth.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class ViewerToggleActionBarListener implements View.OnClickListener {
    final ViewerActivity activity;

    ViewerToggleActionBarListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.toggleActionBar();
    }
}
