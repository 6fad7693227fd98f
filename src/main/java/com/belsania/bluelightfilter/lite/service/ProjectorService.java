/*
 * Takes a single screenshot through MediaProjection. The frame is either handed to ViewerActivity
 * unchanged or saved with the filter color applied, followed by a notification. onStartCommand
 * calls startProjection, which gets the projection (or opens MediaPermissionActivity when the
 * result code is not RESULT_OK) and then binds FilterService. onFilterServiceConnected reads the
 * filter status and color and calls startTakeScreenshot. That creates an ImageReader and a
 * mirroring VirtualDisplay and schedules CaptureScreenTask 500 ms later. captureScreen then reads
 * one frame via getBitmap and posts PostCaptureTask. Filter state, display size and the last
 * bitmap are static and are copied into Apps for ViewerActivity.
 */
package com.belsania.bluelightfilter.lite.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.gson.Gson;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.Apps;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.model.DisplayStatus;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.ui.activity.MediaPermissionActivity;
import com.belsania.bluelightfilter.lite.ui.activity.ViewerActivity;
import com.belsania.bluelightfilter.lite.util.CommonUtils;
import com.belsania.bluelightfilter.lite.util.ScreenshotUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ProjectorService extends Service {

    private static final String TAG = "ProjectorService";

    static {
        // Runs once when the class is initialized. If the library is missing, an
        // UnsatisfiedLinkError is thrown before any service method runs.
        System.loadLibrary("native-lib");
    }

    Apps app;
    IFilterService filterService;
    private Intent projectionData;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private MediaProjectionManager projectionManager;
    /**
     * Any value other than Activity.RESULT_OK, including this initial one, sends the user to
     * MediaPermissionActivity instead of starting capture.
     */
    private int resultCode = 500;
    private ServiceConnection filterConnection = new FilterServiceConnection(this);
    /**
     * Forwarded to MediaPermissionActivity as EXTRA_AFTER_TAKE_SCREENSHOT; this class never
     * changes it.
     */
    private static int afterScreenshotMode = 1;
    /**
     * Set by startTakeScreenshot and read by getBitmap for the frame size. Being static, it
     * outlives any single service instance.
     */
    private static DisplayStatus displayStatus = null;
    private static int filterColor;
    private static FilterStatusSchedule filterSchedule;

    private static Bitmap lastBitmap;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startProjection(Intent intent) {
        CommonUtils.initialize(this);

        // An existing projection is reused, so only the binding and capture steps repeat on a
        // later start.
        if (mediaProjection == null) {
            if (intent != null) {
                // With a null intent, the resultCode kept from earlier decides the branch below.
                resultCode = intent.getIntExtra("ProjectorService.EXTRA_RESULT_CODE", 500);
            }
            AppLogger.log(TAG, "onStartCommand - mResultCode:" + resultCode);
            // Returns without binding. Capture proceeds only once the service is started again
            // with RESULT_OK and the projection data.
            if (resultCode != Activity.RESULT_OK) {
                Intent intentMediaPermissionActivity = new Intent(this, MediaPermissionActivity.class);
                intentMediaPermissionActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentMediaPermissionActivity.putExtra("ProjectorService.EXTRA_AFTER_TAKE_SCREENSHOT", afterScreenshotMode);
                startActivity(intentMediaPermissionActivity);
                AppLogger.log(TAG, "onStartCommand - end - intentMediaPermissionActivity");
                return;
            }
            AppLogger.log(TAG, "onStartCommand - getMediaProjection");
            projectionData = intent.getParcelableExtra("ProjectorService.EXTRA_INTENT_DATA");
            projectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = projectionManager.getMediaProjection(resultCode, projectionData);
            AppLogger.log(TAG, "onStartCommand - mMediaProjection:" + mediaProjection);
        }
        // Reached for both a new and a reused projection; the capture continues from
        // onFilterServiceConnected.
        bindFilterService();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showScreenshotNotification(Bitmap bitmap, String filePath) {
        AppLogger.log(TAG, "showNotificationAfterScreenshot - start");

        NotificationCompat.Builder builderNotify = null;

        CommonUtils.initialize(this);
        // From Android O a notification channel is required, so one is created before the builder
        // that references it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CommonUtils.createNotificationChannel(this, "NOTIFICATION_CHANNEL_NAME",
                    getString(R.string.screenshot), NotificationManager.IMPORTANCE_HIGH);
            builderNotify = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_NAME");
        }
        else {
            builderNotify = new NotificationCompat.Builder(this);
        }

        // Tapping the notification opens ViewerActivity on the saved file path in a cleared task.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that uses the same
        // request code.
        builderNotify.setContentTitle(getText(R.string.took_screenshot))
                .setContentText(getText(R.string.open_took_screenshot))
                .setSmallIcon(R.drawable.ic_crop_original_white_36dp)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setContentIntent(PendingIntent.getActivity(this, 4731,
                        new Intent(this, ViewerActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .putExtra("ProjectorService.EXTRA_FILE_PATH", filePath)
                                .putExtra("ViewerActivity.SCREENSHOT_SAVED", true),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // The style attaches itself to builderNotify, so building the builder afterwards includes
        // the large picture.
        NotificationCompat.BigPictureStyle bigpicturestyle =
                new NotificationCompat.BigPictureStyle(builderNotify);

        // The fixed notification id used below means each new screenshot notification replaces the
        // previous one.
        bigpicturestyle.bigPicture(bitmap)
                .setBigContentTitle(getText(R.string.took_screenshot))
                .setSummaryText(getText(R.string.open_took_screenshot));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .notify(43544, builderNotify.build());

        AppLogger.log(TAG, "showNotificationAfterScreenshot - end");
    }

    /**
     * Invoked through CaptureScreenTask after the display has been mirroring for 500 ms. If the
     * reader or display is already gone, the service stops without capturing.
     */
    final void captureScreen() {
        String filePath = null;
        AppLogger.log(TAG, "captureScreen");

        CommonUtils.initialize(this);

        if((this.virtualDisplay == null) || (this.imageReader == null)) {
            stopSelf();
            return;
        }

        AppLogger.log(TAG, "captureScreen - filterColor = " + filterColor);
        // Static, and also stored in Apps, so the frame stays reachable after this service stops.
        lastBitmap = getBitmap();
        if (lastBitmap == null) {
            // no frame yet: getBitmap has stopped the service
            return;
        }

        // Released once a frame is in hand, so the mirror stops feeding the reader.
        if (this.virtualDisplay != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.virtualDisplay.release();
            }
            this.virtualDisplay = null;
        }

        filePath = ScreenshotUtils.getScreenshotDirectory() + ScreenshotUtils.createFileName();

        // When CommonUtils.isFilterRunning(this, true) is true, or storage permission is missing,
        // the unmodified frame and the filter color go to ViewerActivity without saving. Otherwise
        // the color is blended in here, the file is saved and announced, and a notification is
        // posted.
        if (CommonUtils.isFilterRunning(this, true) || !CommonUtils.hasStoragePermission(this)) {
            Apps.screenshotBitmap = lastBitmap;
            Apps.filterColor = filterColor;
            Apps.filterStatusSchedule = filterSchedule;
            AppLogger.log(TAG, "captureScreen - Apps.mFilterStatusSchedule = " + Apps.filterStatusSchedule);
            Intent intent = new Intent(this, ViewerActivity.class);
            intent.putExtra("ViewerActivity.EXTRA_NEW_SCREENSHOT", true);
            intent.putExtra("ProjectorService.EXTRA_FILE_PATH", filePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Apps.screenshotBitmap = ScreenshotUtils.applyFilter(this, lastBitmap,filterColor);
            // Set to 0 because the filter color is already part of screenshotBitmap.
            Apps.filterColor = 0;
            Apps.filterStatusSchedule = filterSchedule;

            showScreenshotNotification(Apps.screenshotBitmap, filePath);
            ScreenshotUtils.saveBitmap(Apps.screenshotBitmap, filePath);

            ScreenshotUtils.notifyFileSaved(this, filePath);
        }
        // Even with zero delay, PostCaptureTask runs only after captureScreen returns, on the
        // current thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(new PostCaptureTask(this), 0L);
    }

    /**
     * Closes the reader, stops the projection and releases the display, each only from Lollipop
     * on. It then clears all four fields so a later start builds them anew.
     */
    private void destroyMediaProjection() {
        AppLogger.log(TAG, "destroyMediaProjection");
        if (this.imageReader != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.imageReader.close();
            }

        }
        if (this.mediaProjection != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.mediaProjection.stop();
            }
        }
        if (this.virtualDisplay != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.virtualDisplay.release();
            }

        }

        mediaProjection = null;
        imageReader = null;
        virtualDisplay = null;
        projectionManager = null;
    }

    /**
     * With a binder already held, the status is read immediately. Otherwise binding is requested
     * with BIND_AUTO_CREATE, which creates FilterService if needed; a failure is only logged.
     */
    private void bindFilterService() {
        if (filterService == null) {
            try {
                Intent intent = new Intent(this, FilterService.class);
                bindService(intent, filterConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                AppLogger.log(TAG, "bindService : " + e);
            }
        } else {
            onFilterServiceConnected();
        }
    }

    /**
     * If getFilterStatusJson returns null, Gson yields a null filterSchedule and the first field
     * log throws. The catch logs it, so no screenshot is started.
     */
    final void onFilterServiceConnected() {
        AppLogger.log(TAG, "onFilterServiceConnected");
        try {
            String filterJson = filterService.getFilterStatusJson();
            filterSchedule = new Gson().fromJson(filterJson, FilterStatusSchedule.class);

            // Returns 0 unless the filter is enabled and temporarily enabled, following
            // FilterBinder.getFilterColor.
            filterColor = filterService.getFilterColor();
            AppLogger.log(TAG, "onFilterServiceConnected isEnabled           - " + filterSchedule.isEnabled);
            AppLogger.log(TAG, "onFilterServiceConnected isEnabledTemp       - " + filterSchedule.isEnabledTemp);
            AppLogger.log(TAG, "onFilterServiceConnected isNavigationBar     - " + filterSchedule.isNavigationBar);
            AppLogger.log(TAG, "onFilterServiceConnected isNightModeEnabled  - " + filterSchedule.isNightModeEnabled);
            AppLogger.log(TAG, "onFilterServiceConnected isSleep             - " + filterSchedule.isSleep);
            AppLogger.log(TAG, "onFilterServiceConnected opacity             - " + filterSchedule.opacity);
            AppLogger.log(TAG, "onFilterServiceConnected colorIdx            - " + filterSchedule.colorIdx);
            AppLogger.log(TAG, "onFilterServiceConnected notification        - " + filterSchedule.notification);
            AppLogger.log(TAG, "onFilterServiceConnected installer           - " + filterSchedule.installer);
            AppLogger.log(TAG, "onFilterServiceConnected user                - " + filterSchedule.user);
            AppLogger.log(TAG, "onFilterServiceConnected filterColor         - " + filterColor);

            startTakeScreenshot();
        } catch (Exception e) {
            AppLogger.log(TAG, "onFilterServiceConnected : " + e);
        }
    }

    private void startTakeScreenshot() {
        AppLogger.log(TAG, "startTakeScreenshot");

        CommonUtils.initialize(this);

        if (mediaProjection == null) {
            AppLogger.log(TAG, "mMediaProjection == null");
            stopSelf();
            return;
        }
        // Already set up, so a repeated bind or start does not create a second reader or display.
        if ((imageReader != null) && (virtualDisplay != null)) {
            AppLogger.log(TAG, "( mImageReader != null ) && ( mVirtualDisplay != null )");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            displayStatus = new DisplayStatus(this);
            try {
                // The reader holds at most two RGBA_8888 frames at full display size, and its
                // surface is the target the virtual display mirrors into.
                imageReader = ImageReader.newInstance(displayStatus.width,
                        displayStatus.height, PixelFormat.RGBA_8888, 2);
                virtualDisplay = mediaProjection.createVirtualDisplay(
                        "ScreenCapture",
                        displayStatus.width, displayStatus.height,
                        displayStatus.density,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        imageReader.getSurface(),
                        null, null);

                // The 500 ms delay gives the virtual display time to render a frame before
                // CaptureScreenTask reads the reader.
                Handler handler = new Handler();
                handler.postDelayed(new CaptureScreenTask(this), 500L);
            } catch (SecurityException e) {
                CommonUtils.showToast(this, getString(R.string.no_media_permission), Toast.LENGTH_LONG);
                AppLogger.log(TAG, "catch(SecurityException e) : " + e);
            } catch (Exception e) {
                AppLogger.log(TAG, "catch(Exception e) : " + e);
            }
        }
    }

    @Override
    public void onCreate() {
        AppLogger.log(TAG, "onCreate");
        super.onCreate();

        app = (Apps) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.log(TAG, "onStartCommand - start");

        startProjection(intent);
        AppLogger.log(TAG, "onStartCommand - end");
        // START_NOT_STICKY: the system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLogger.log(TAG, "onDestroy - start");
        // Projection resources are released before FilterService is unbound.
        destroyMediaProjection();
        if (filterService != null) {
            unbindService(filterConnection);
        }
        AppLogger.log(TAG, "onDestroy - end");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.log(TAG, "onUnbind");

        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.log(TAG, "onBind");
        // Returns null, so clients cannot bind; the service is driven only through startService.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLogger.log(TAG, "onTaskRemoved - start");

        AppLogger.log(TAG, "onTaskRemoved - end");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Needs imageReader and displayStatus set up by startTakeScreenshot, and is called from
     * captureScreen.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    Bitmap getBitmap() {
        AppLogger.log(TAG, "getBitmap");

        // acquireNextImage yields null when no frame has arrived yet; the service then stops
        // itself and captureScreen returns early.
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            stopSelf();
            return null;
        }
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows may be padded beyond the visible width
        int w = (displayStatus.width + (rowStride - pixelStride * displayStatus.width) / pixelStride);
        int h = displayStatus.height;
        Rect rect = image.getCropRect();
        Bitmap bitmap;

        // The whole padded buffer is copied into this bitmap; the crop below cuts it back to the
        // image's crop rect, dropping the padding columns.
        bitmap = Bitmap.createBitmap(displayStatus.displayMetrics, w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        ((Buffer) buffer).clear();

        bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());

        // Release the captured image
        image.close();

        return bitmap;

    }
}//end of service
