/*
 * Runnable that resets ViewerActivity's permission-request state; because the flag is static,
 * running it affects every ViewerActivity instance, not only the one passed in.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

class ViewerPermissionResetRunnable implements Runnable {
    final ViewerActivity activity;

    ViewerPermissionResetRunnable(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Clears the shared static pendingPermissionRequest flag when this runs.
        ViewerActivity.pendingPermissionRequest = false;
    }
}
