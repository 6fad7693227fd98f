/*
 * Runnable that calls openQuickSetting on the tutorial activity it was built with; the delay
 * before it runs is set by whoever posts it.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

/**
 * Reopens the quick-settings panel once the tutorial is done.
 */
class OpenQuickSettingRunnable implements Runnable
{
    final private  QuickSettingTutorialActivity activity;

    OpenQuickSettingRunnable(QuickSettingTutorialActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void run()
    {
        activity.openQuickSetting();
    }
}
