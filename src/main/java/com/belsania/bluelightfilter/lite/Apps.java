/*
 * Screens and services read and write these public statics directly; instance is set in onCreate,
 * which runs before the app's activities, services and receivers are created.
 * removeFilterFromScreenshot reads screenshotBitmap and filterColor, writes an unfiltered copy
 * back and always zeroes filterColor, so a repeated call leaves the bitmap as it is.
 */
package com.belsania.bluelightfilter.lite;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.model.UserStatus;

/**
 * The application. Holds the state the screens and services share: the filter status and user
 * status last received, and the screenshot being shown with the filter colour it was taken under.
 */
public class Apps extends Application {

    private static final String TAG = "Apps";

    public static Apps instance;
    public static FilterStatusSchedule filterStatusSchedule;
    public static UserStatus userStatus;
    public static Bitmap screenshotBitmap;
    /**
     * ARGB colour of the overlay over screenshotBitmap, 0 once it has been taken out.
     */
    public static int filterColor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The capture shows the overlay blended over the screen, out = a * c + (1 - a) * s per channel;
     * solves that for s in every pixel and replaces screenshotBitmap with the result.
     */
    public void removeFilterFromScreenshot(Context context) {
        AppLogger.log(TAG, "removeFilterFromScreenshot - filterColor = " + filterColor);
        final Bitmap bitmap = screenshotBitmap;
        final int color = filterColor;
        if (bitmap != null && color != 0) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // With overlay alpha 128 and red 255, a = 128 / 255 ≈ 0.502 and r ≈ 128; a captured
            // red of 200 becomes (200 - 128) / 0.498 ≈ 144.6, rounded to 145.
            final float a = Color.alpha(color) / 255f;
            final float r = a * Color.red(color);
            final float g = a * Color.green(color);
            final float b = a * Color.blue(color);
            for (int i = 0; i < pixels.length; i++) {
                final int p = pixels[i];
                pixels[i] = Color.argb(Color.alpha(p),
                        unblend(Color.red(p), r, a),
                        unblend(Color.green(p), g, a),
                        unblend(Color.blue(p), b, a));
            }
            // Pixel alpha stays as captured; the result is a new ARGB_8888 bitmap.
            screenshotBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
        filterColor = 0;
    }

    /**
     * Clamped to 0..255: a captured 100 under that overlay gives (100 - 128) / 0.498 ≈ -56, stored
     * as 0.
     */
    private static int unblend(int out, float overlay, float alpha) {
        final int s = Math.round((out - overlay) / (1f - alpha));
        return Math.max(0, Math.min(255, s));
    }
}
