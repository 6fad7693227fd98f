/*
 * Runnable that calls the activity's showShortcutDialog when run, so the dialog can be posted to
 * run later instead of shown at once.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

class FilterSettingShortcutDialogRunnable implements Runnable {
    final FilterSettingLiteActivity activity;

    FilterSettingShortcutDialogRunnable(FilterSettingLiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.showShortcutDialog();
    }
}
