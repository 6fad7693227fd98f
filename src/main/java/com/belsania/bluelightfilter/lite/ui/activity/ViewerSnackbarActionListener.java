/*
 * Click handler for the snackbar action. It logs the click and then asks the viewer to retry the
 * storage permission through retryStoragePermission.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.view.View;

import com.belsania.bluelightfilter.lite.AppLogger;

class ViewerSnackbarActionListener implements View.OnClickListener {
    final ViewerActivity activity;

    ViewerSnackbarActionListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppLogger.log("ViewerActivity", "Snackbar - OnClickListener");
        this.activity.retryStoragePermission();
    }
}
