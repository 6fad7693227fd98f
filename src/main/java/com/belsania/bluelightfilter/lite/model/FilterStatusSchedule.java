/*
 * Holds the filter's mutable settings, such as enable flags, opacity, color index and notification
 * options. The constructor saves the context in a static field and then calls FilterStatusInit,
 * which resets every field to its default. FilterStatusInit can be called again later to restore
 * those defaults.
 */
package com.belsania.bluelightfilter.lite.model;

import android.content.Context;

import com.google.gson.Gson;

import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

public class FilterStatusSchedule implements Cloneable {

    /**
     * Static, so all instances share it; each new instance overwrites it, and FilterStatusInit on
     * any instance uses the most recent one.
     */
    static Context mContext;

    public boolean      isEnabled = true;
    public boolean      isEnabledTemp = true;
    public boolean      isNavigationBar = false;
    public boolean      isNightModeEnabled = false;
    public boolean      isSleep  = false;
    public boolean      isModeEnabled = true;
    public boolean      isScreenshot = true;
    public boolean      showTempNotification = true;

    public int          opacity = 30;
    public int          colorIdx;
    public int          notification = 0;
    public int          installer = 1;
    public int          user = 1;

    public int          opacity_step = 10;
    public int 			notification_position = 0;

    public FilterStatusSchedule(Context context) {
        mContext = context;
        FilterStatusInit();
    }

    /**
     * Sets the same values as the field initializers, except where a value comes from the context.
     * The constructor runs this after those initializers, so these values are the ones that take
     * effect.
     */
    public void FilterStatusInit() {
        isEnabled = true;
        isEnabledTemp = true;
        // Depends on the device, so it is read through the stored context rather than fixed.
        isNavigationBar = CommonUtils.hasNavigationBar(mContext);
        isNightModeEnabled = false;
        isSleep = false;
        isModeEnabled = true;
        isScreenshot = true;
        showTempNotification = true;

        opacity = 30;
        colorIdx = mContext.getResources().getInteger(R.integer.filter_color_init);
        notification = 0;
        installer = 1;
        user = 1;

        opacity_step = 10;
        notification_position = 0;
    }

    @Override
    public FilterStatusSchedule clone() {
        try {
            // All instance fields are primitives, so a shallow clone is an independent copy; the
            // static context is not copied.
            return (FilterStatusSchedule) super.clone();
        } catch (Exception e) {
            throw new AssertionError();
        }
    }

    @Override
    public String toString() {
        // Gson leaves out static fields by default, so the context does not appear in the JSON.
        return new Gson().toJson(this);
    }

}
