/*
 * Static file helpers for screenshots: a fixed folder under the public Pictures directory,
 * timestamped PNG names, a blend of the overlay colour, writing the PNG, media scanning, removing
 * a file and its MediaStore row, and sharing through a FileProvider. Paths are plain absolute
 * strings, made by joining getScreenshotDirectory and createFileName.
 */
package com.belsania.bluelightfilter.lite.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Screenshot files: where they go, how they are named, written, scanned, removed and shared.
 */
public class ScreenshotUtils {

    private static final String TAG = "ScreenshotUtils";

    public static String getScreenshotDirectory() {
        // Ends with a separator, so a name from createFileName can be appended directly.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "Screenshots" + File.separator;
    }

    public static String createFileName() {
        // The timestamp has one-second resolution, so two saves in the same second get the same
        // name and the later file replaces the earlier.
        return "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".png";
    }

    /**
     * Blends the ARGB colour over every pixel as the overlay does on screen,
     * out = a * c + (1 - a) * s per channel. Colour 0 leaves the bitmap as it is.
     */
    public static Bitmap applyFilter(Context context, Bitmap bitmap, int color) {
        if (bitmap == null || color == 0) {
            return bitmap;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        // Copies every pixel into one array, using width * height * 4 bytes; for example 1080 x
        // 1920 needs about 8.3 MB.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // For example alpha 128 gives a ≈ 0.502, so colour red 200 over pixel red 100 becomes
        // round(0.502 * 200 + 0.498 * 100) = 150.
        final float a = Color.alpha(color) / 255f;
        for (int i = 0; i < pixels.length; i++) {
            final int p = pixels[i];
            // Each pixel keeps its own alpha; only the red, green and blue channels are blended.
            pixels[i] = Color.argb(Color.alpha(p),
                    Math.round(a * Color.red(color) + (1f - a) * Color.red(p)),
                    Math.round(a * Color.green(color) + (1f - a) * Color.green(p)),
                    Math.round(a * Color.blue(color) + (1f - a) * Color.blue(p)));
        }
        // Returns a new bitmap, leaving the input unchanged and still owned by the caller.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes the bitmap as a PNG, creating its folder first.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        final File file = new File(path);
        // If the folder cannot be made, opening the stream below fails and the error is only
        // logged.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Errors are logged, not thrown, so callers cannot tell that a save failed.
            AppLogger.log(TAG, "saveBitmap : " + e);
        }
    }

    public static void notifyFileSaved(Context context, String path) {
        scanFile(context, path);
    }

    public static void scanFile(Context context, String path) {
        // With a null callback the scan runs asynchronously and nothing waits for it to finish.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/png"}, null);
    }

    public static void removeFromMediaStore(Context context, String path) {
        // Matches MediaStore rows by the file path stored in the DATA column.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }

    public static void deleteFile(String path) {
        // The result of delete is ignored, so a missing file passes without notice.
        new File(path).delete();
    }

    /**
     * Sends the screenshot as a content URI of the app's FileProvider, through the system chooser.
     */
    public static void shareScreenshots(Context context, ArrayList<String> paths) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, "com.belsania.bluelightfilter.lite.fileprovider", new File(paths.get(0))));
        intent.setType("image/png");
        // Lets the receiving app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.default_label_share)));
    }
}
