/*
 * Holds a snapshot of the screen's width, height and density in pixels and dpi, read from the
 * system display metrics. The constructor then adds the navigation bar height to the longer side,
 * so width and height hold the adjusted size and not the raw metrics.
 */
package com.belsania.bluelightfilter.lite.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

public class DisplayStatus implements Cloneable {

    private static final String DBG_LOG_TAG = "DisplayStatus";

    public int width;
    public int height;
    public int density;

    /**
     * This initializer runs before the constructor body, so the metrics are already set when the
     * constructor reads them.
     */
    public DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    public DisplayStatus(Context context) {
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        density = displayMetrics.densityDpi;

        int navigation_bar_height = CommonUtils.getNavigationBarHeight(context);
        int status_bar_height = CommonUtils.getStatusBarHeight(context);

        AppLogger.log(DBG_LOG_TAG, "DisplayMetrics density=" + density +
                " width=" + width +
                " height=" + height +
                " navigation_bar_size=" + navigation_bar_height +
                " status_bar_size=" + status_bar_height
        );

        /* Add the navigation bar size to the longer side */
        if (width > height) {
            // Landscape example: 1920x1080 with a 126 px bar gives width 2046.
            width = width + navigation_bar_height;
        } else {
            // Portrait, or a square screen: 1080x1920 with a 126 px bar gives height 2046.
            height = height + navigation_bar_height;
        }

        AppLogger.log(DBG_LOG_TAG, "DisplayMetrics " + density +" " + width + " " + height);
    }

    @Override
    public DisplayStatus clone() {
        try {
            // Shallow copy: the clone shares the same DisplayMetrics object as the original.
            return (DisplayStatus) super.clone();
        } catch (Exception e) {
            throw new AssertionError();
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
