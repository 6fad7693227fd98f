/*
 * Subclass of b whose override of a forwards to setTutorialShownAndDelay on the tutorial activity
 * given at construction.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import j.a.a.a.n.b;

/**
 * Dismissing the tutorial's last showcase step marks the tutorial shown and reopens the panel.
 */
class LastShowcaseListener extends b
{
    final private  QuickSettingTutorialActivity activity;

    LastShowcaseListener(QuickSettingTutorialActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void a()
    {
        activity.setTutorialShownAndDelay();
    }
}
