/*
 * Robolectric tests, with real native graphics, of the screenshot and settings helpers. Applying a
 * filter and removing it again brings every pixel back within 2 per channel, and saveBitmap
 * creates the screenshot folder and writes a PNG. The CommonUtils getters return the caller's
 * default until a setter has stored a value, and then return that value. setUp builds one small
 * bitmap that the tests share.
 */
package com.belsania.bluelightfilter.lite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.belsania.bluelightfilter.lite.Apps;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    private Apps app;
    private Bitmap bitmap;

    @Before
    public void setUp() {
        // The cast requires the test application to be Apps, whose instance method
        // removeFilterFromScreenshot is called below.
        app = (Apps) RuntimeEnvironment.getApplication();
        // Six pixels in a 3x2 grid, including black, white and pure red, so the filter round trip
        // is checked at the channel limits.
        int[] pixels = {Color.BLACK, Color.WHITE, Color.rgb(200, 30, 90), Color.rgb(12, 250, 128),
                Color.rgb(77, 77, 77), Color.rgb(255, 0, 0)};
        bitmap = Bitmap.createBitmap(pixels, 3, 2, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void filterAppliedToScreenshotIsRemovedWithinRounding() {
        int color = Color.argb(180, 255, 120, 0);
        // A filter colour of 0 returns the input bitmap itself, not a copy.
        assertSame(bitmap, ScreenshotUtils.applyFilter(app, bitmap, 0));

        Apps.screenshotBitmap = ScreenshotUtils.applyFilter(app, bitmap, color);
        Apps.filterColor = color;
        // The filter is blended over the pixel by its alpha: black becomes 255*180/255 = 180 red,
        // 120*180/255 = 84.7, rounded to 85 green, and 0 blue.
        assertEquals(Color.rgb(180, 85, 0), Apps.screenshotBitmap.getPixel(0, 0));

        app.removeFilterFromScreenshot(app);

        assertEquals(0, Apps.filterColor);
        // The inverse is computed in whole numbers, so each channel may be off by up to 2.
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                int expected = bitmap.getPixel(x, y);
                int actual = Apps.screenshotBitmap.getPixel(x, y);
                assertEquals(Color.red(expected), Color.red(actual), 2);
                assertEquals(Color.green(expected), Color.green(actual), 2);
                assertEquals(Color.blue(expected), Color.blue(actual), 2);
            }
        }
    }

    @Test
    public void saveBitmapWritesPngIntoNewScreenshotFolder() throws Exception {
        String path = ScreenshotUtils.getScreenshotDirectory() + ScreenshotUtils.createFileName();
        // The folder must not exist yet, so the test proves that saveBitmap creates it.
        assertFalse(new File(path).getParentFile().exists());

        ScreenshotUtils.saveBitmap(bitmap, path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which is enough to read the MIME type and the 3x2 size.
        options.inJustDecodeBounds = true;
        byte[] png = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.decodeByteArray(png, 0, png.length, options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(3, options.outWidth);
        assertEquals(2, options.outHeight);
    }

    @Test
    public void settingsKeepTheirValuesUnderOwnKeysWithCallersDefaults() {
        Context c = app;
        // Nothing has been stored yet, so every getter returns the default passed in.
        assertEquals(1, CommonUtils.getStartupState(c, 1));
        assertEquals(1, CommonUtils.getFilterEnableState(c, 1));
        assertTrue(CommonUtils.getShowAgainSetting(c, true));
        assertEquals(-1, CommonUtils.getSubscriptionIndex(c, -1));
        assertEquals(-1, CommonUtils.getPurchaseIndex(c, -1));
        assertTrue(CommonUtils.isQuickSettingTutorialPending(c, true));
        assertTrue(CommonUtils.isMediaGuideEnabled(c, true));
        assertEquals(0, CommonUtils.getAdmobCount(c, 0));
        assertEquals(-1, CommonUtils.getFilterUser(c, -1));
        // getPromoStatus takes no default; with nothing stored, its first AdMob id is
        // "ADMOB_ID_ERROR".
        assertEquals("ADMOB_ID_ERROR", CommonUtils.getPromoStatus(c).admob_ids[0]);
        assertTrue(CommonUtils.isFilterRunning(c, true));

        CommonUtils.setStartupState(c, 0);
        CommonUtils.setFilterEnableState(c, 2);
        CommonUtils.saveShowAgainSetting(c, false);
        CommonUtils.setSubscriptionIndex(c, 3);
        CommonUtils.setPurchaseIndex(c, 4);
        CommonUtils.setQuickSettingTutorialPending(c, false);
        CommonUtils.setMediaGuideEnabled(c, false);
        CommonUtils.setAdmobCount(c, 5);
        CommonUtils.saveUser(c, 8);
        // The sleep state and promo flag are written too, so the reads below show they did not
        // overwrite the other keys.
        CommonUtils.setSleepState(c, true);
        CommonUtils.setPromoShown(c, true);

        assertEquals(0, CommonUtils.getStartupState(c, 1));
        assertEquals(2, CommonUtils.getFilterEnableState(c, 1));
        assertFalse(CommonUtils.getShowAgainSetting(c, true));
        assertEquals(3, CommonUtils.getSubscriptionIndex(c, -1));
        assertEquals(4, CommonUtils.getPurchaseIndex(c, -1));
        assertFalse(CommonUtils.isQuickSettingTutorialPending(c, true));
        assertFalse(CommonUtils.isMediaGuideEnabled(c, true));
        assertEquals(5, CommonUtils.getAdmobCount(c, 0));
        assertEquals(8, CommonUtils.getFilterUser(c, -1));

        FilterStatusSchedule status = new FilterStatusSchedule(c);
        status.isEnabledTemp = false;
        // isFilterRunning reads the status saved as Gson JSON under this file and key; with
        // isEnabledTemp false it gives false despite the default of true. commit() writes at once,
        // so the read that follows sees it.
        c.getSharedPreferences("BLUELIGHT_FILTER_FILTER_SERVICE", Context.MODE_PRIVATE).edit()
                .putString("SHARED_PREFERENCE_FILTER_STATUS", new Gson().toJson(status)).commit();
        assertFalse(CommonUtils.isFilterRunning(c, true));
    }
}
