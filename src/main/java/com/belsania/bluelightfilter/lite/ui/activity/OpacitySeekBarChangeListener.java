/*
 * A drag reaches the activity as three kinds of call in order: start tracking with the progress at
 * touch, each user-made change, then stop tracking with the final progress.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.widget.SeekBar;

/**
 * Passes the panel's opacity drags to the activity. Progress set in code is not passed on.
 */
class OpacitySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
    final private  QuickSettingActivity activity;

    OpacitySeekBarChangeListener(QuickSettingActivity _activity)
    {
        activity=_activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            activity.onSeekBarOpacityChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Progress is read from the bar itself, so the start value is whatever the bar showed when
        // the touch began.
        activity.onSeekBarOpacityStartTracking(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        activity.onSeekBarOpacityStopTracking(seekBar.getProgress());
    }
}
