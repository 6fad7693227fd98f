/*
 * Runnable that calls showShowcase on the tutorial activity it was built with, whenever it is
 * posted.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

/**
 * Starts the tutorial's showcase steps.
 */
class ShowcaseStartRunnable implements Runnable
{
    final private  QuickSettingTutorialActivity activity;

    ShowcaseStartRunnable(QuickSettingTutorialActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void run()
    {
        activity.showShowcase();
    }
}
