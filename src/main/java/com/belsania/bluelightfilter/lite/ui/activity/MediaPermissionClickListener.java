/*
 * Click listener that keeps the MediaPermissionActivity it was built with and calls that
 * activity's hideBaseLayout on every click.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

class MediaPermissionClickListener implements View.OnClickListener {

    final MediaPermissionActivity activity;

    MediaPermissionClickListener(MediaPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.hideBaseLayout();
    }
}
