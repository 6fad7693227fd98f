/*
 * Robolectric tests for the screenshot flow. A start of ProjectorService opens
 * MediaPermissionActivity, which asks for capture consent, and its answer comes back as a second
 * service start that carries the projection data. The FilterService binder registered in setUp
 * supplies the filter colour and status JSON that a capture copies into Apps, and CapturingService
 * supplies the frame. The helpers must run in order: askCapture stores the consent request in
 * request, the test answers it with receiveResult, and captured runs the resulting start and
 * returns whatever activity it opened. The last enable-temp broadcast is 2 while the prompt is up
 * and 1 once the filter is turned back on.
 */
package com.belsania.bluelightfilter.lite.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.belsania.bluelightfilter.lite.Apps;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.ui.activity.MediaPermissionActivity;
import com.belsania.bluelightfilter.lite.ui.activity.ViewerActivity;
import com.belsania.bluelightfilter.lite.util.CommonUtils;
import com.belsania.bluelightfilter.lite.util.ScreenshotUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProjectorServiceTest {
    /**
     * Colour the fake binder reports by default. The capture test checks that it reaches
     * Apps.filterColor unchanged.
     */
    static final int COLOR = 0x80FF8000;
    /**
     * Static because Robolectric, not the test, creates CapturingService, so shared state is the
     * only way to hand it a frame. setUp refills it before each test, and setting it to null
     * selects the no-frame path in getBitmap.
     */
    static Bitmap frame;
    private Application app;
    /**
     * Read by the binder at call time rather than copied in setUp, so a test can change it after
     * setup; the filter-off test sets it to 0.
     */
    private int binderColor;
    /**
     * Set by askCapture to the consent intent that the activity started for a result.
     * receiveResult must be given this same intent to route the answer back.
     */
    private Intent request;

    /** Robolectric's ImageReader gives an image without planes: the frame stands in for getBitmap's result. */
    public static class CapturingService extends ProjectorService {
        @Override
        Bitmap getBitmap() {
            // With no frame the service stops itself here, so the isStoppedBySelf assertion in
            // captured holds on the no-frame path too.
            if (frame == null) stopSelf();
            return frame;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the platform requires a projection callback only from targetSdk 34; the app targets 28
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        // A small opaque bitmap gives the save and viewer paths real pixels to work on. The tests
        // compare it by identity with assertSame, not by content.
        frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 100, 50));
        // Apps fields are static and outlive a test, so this is cleared; assertNull checks then
        // prove the current test stored nothing.
        Apps.screenshotBitmap = null;
        binderColor = COLOR;
        // Any bindService to FilterService gets this in-process binder. Its status JSON carries
        // user 0, which the first test expects to find in Apps.filterStatusSchedule after a
        // capture.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FilterService.class),
                new IFilterService.BinderBase() {
                    public int getFilterColor() { return binderColor; }
                    public String getFilterStatusJson() { return "{\"isEnabled\":true,\"user\":0}"; }
                    public String getCurrentStatusJson() { return null; }
                });
    }

    @After
    public void tearDown() {
        // Compatibility overrides are process-wide, so they are dropped after every test.
        Compatibility.clearOverrides();
    }

    /** The system's answer to the capture request: the projection token in the data. */
    private static Intent projectionData() {
        // The binder is the token the platform unwraps. attachInterface makes a local lookup
        // return the proxy, so no real IPC is needed.
        final Binder binder = new Binder();
        // The dynamic proxy answers asBinder with the binder and void methods with null. Any other
        // method gets the default of its return type, read from a fresh one-element array: 0 for
        // int, false for boolean, null for objects.
        final IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, m, args) -> m.getName().equals("asBinder") ? binder : m.getReturnType() == void.class
                        ? null : Array.get(Array.newInstance(m.getReturnType(), 1), 0));
        binder.attachInterface(projection, IMediaProjection.class.getName());
        final Bundle extras = new Bundle();
        // The extra key under which the system's result intent carries the projection binder.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /**
     * Checks only the newest broadcast. It fails when that broadcast has another action, and
     * throws when nothing has been broadcast yet (index -1). A missing extra reads as 0.
     */
    private int lastEnableTemp() {
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        final Intent last = sent.get(sent.size() - 1);
        assertEquals("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_TEMP", last.getAction());
        return last.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 0);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock and runs posted work that falls due. The tests use 500
        // ms so that delayed broadcasts from the prompt and the service get sent.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** From the notification's start to the capture prompt. */
    private MediaPermissionActivity askCapture(ServiceController<? extends ProjectorService> service) {
        // The first command uses the controller's own intent, which has no result extras, so the
        // service treats it as a new request and opens the prompt activity.
        service.create().startCommand(0, 1);
        final Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPermissionActivity.class.getName(), permission.getComponent().getClassName());
        // setup() runs create, start and resume. With the guide enabled the activity shows its
        // layout and waits for the open button.
        final MediaPermissionActivity activity = Robolectric.buildActivity(MediaPermissionActivity.class, permission).setup().get();
        activity.findViewById(R.id.textview_open).performClick();
        final ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // 2015 is simply the request code the activity is expected to use; the answer is matched
        // through the stored intent.
        assertEquals(2015, asked.requestCode);
        request = asked.intent;
        idle(500);
        // Enable-temp 2 is sent while the consent prompt is up.
        assertEquals(2, lastEnableTemp());
        return activity;
    }

    private Intent captured(ServiceController<CapturingService> service, Intent start) {
        // Earlier activity starts are cleared, so the returned intent is only what this capture
        // opened. Null means nothing opened, either because the file was saved or because there
        // was no frame.
        shadowOf(app).clearNextStartedActivities();
        // startId 2 marks this as a later command on the same service. In both the capture and
        // no-frame cases, the service is then expected to stop itself.
        service.withIntent(start).startCommand(0, 2);
        idle(500);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent resultStart() {
        // Builds the start that MediaPermissionActivity sends after consent. Tests that do not
        // need the prompt can go straight to the capture.
        return new Intent(app, ProjectorService.class).putExtra("ProjectorService.EXTRA_RESULT_CODE", Activity.RESULT_OK)
                .putExtra("ProjectorService.EXTRA_INTENT_DATA", projectionData());
    }

    @Test
    public void captureWithFilterOnOpensViewer() {
        final ServiceController<CapturingService> service = Robolectric.buildService(CapturingService.class,
                new Intent(app, ProjectorService.class));
        final MediaPermissionActivity activity = askCapture(service);

        // On RESULT_OK the activity starts the service again with the result code and a parcelable
        // copy of the data, sends enable-temp 1, and finishes.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, projectionData());
        final Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Activity.RESULT_OK, start.getIntExtra("ProjectorService.EXTRA_RESULT_CODE", 0));
        assertNotNull(start.getParcelableExtra("ProjectorService.EXTRA_INTENT_DATA"));
        assertEquals(1, lastEnableTemp());
        assertTrue(activity.isFinishing());

        // With the filter on, the capture opens ViewerActivity on a path in the screenshot
        // directory instead of posting a notification.
        final Intent viewer = captured(service, start);
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("ProjectorService.EXTRA_FILE_PATH").startsWith(ScreenshotUtils.getScreenshotDirectory()));
        assertSame(frame, Apps.screenshotBitmap);
        // The filter colour and status are fetched from the bound binder during the capture and
        // stored in Apps alongside the bitmap.
        assertEquals(COLOR, Apps.filterColor);
        assertEquals(0, Apps.filterStatusSchedule.user);
    }

    @Test
    public void refusedCaptureTurnsFilterBackOnAndCapturesNothing() {
        // The plain service is enough here because no capture is expected to run.
        final MediaPermissionActivity activity = askCapture(Robolectric.buildService(ProjectorService.class,
                new Intent(app, ProjectorService.class)));
        // Clears services started so far, so the assertNull below sees only a start caused by the
        // refusal.
        shadowOf(app).clearStartedServices();

        // A cancelled result with null data must show the toast, restore the filter (1), start no
        // service and finish.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.no_media_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lastEnableTemp());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.isFinishing());
        assertNull(Apps.screenshotBitmap);
    }

    @Test
    public void guideOffAsksAtOnceAndPromptLeftOpenBringsGuideBack() {
        // With the guide turned off, the activity asks for capture as soon as it is set up and
        // never inflates the guide layout.
        CommonUtils.setMediaGuideEnabled(app, false);
        final MediaPermissionActivity activity = Robolectric.buildActivity(MediaPermissionActivity.class).setup().get();
        assertEquals(2015, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(activity.findViewById(R.id.layout_base));
        idle(500);
        assertEquals(2, lastEnableTemp());
        // After the prompt is left open, the guide setting reads as enabled again.
        assertTrue(CommonUtils.isMediaGuideEnabled(app, false));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noFrameYetCapturesNothing() {
        // getBitmap returns null and stops the service, so no activity opens and
        // Apps.screenshotBitmap stays null.
        frame = null;
        assertNull(captured(Robolectric.buildService(CapturingService.class).create(), resultStart()));
        assertNull(Apps.screenshotBitmap);
    }

    @Test
    public void filterOffWithStorageSavesElseViewerTakesIt() {
        // Writes the saved filter status directly under the key the service reads, marking the
        // filter as off.
        app.getSharedPreferences("BLUELIGHT_FILTER_FILTER_SERVICE", Context.MODE_PRIVATE).edit()
                .putString("SHARED_PREFERENCE_FILTER_STATUS", "{\"isEnabled\":false}").commit();
        binderColor = 0;

        // Without write permission the capture cannot be stored, and the viewer opens instead.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent viewer = captured(Robolectric.buildService(CapturingService.class).create(), resultStart());
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted and the filter off, the capture is written to a PNG file and no
        // activity opens. A notification reports the file instead.
        assertNull(captured(Robolectric.buildService(CapturingService.class).create(), resultStart()));
        final Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(43544);
        assertEquals(app.getString(R.string.took_screenshot), shadowOf(notification).getContentTitle());
        // The notification's PendingIntent keeps the viewer intent, which carries the saved flag
        // and the file path.
        final Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("ViewerActivity.SCREENSHOT_SAVED", false));
        final String path = open.getStringExtra("ProjectorService.EXTRA_FILE_PATH");
        assertTrue(path.startsWith(ScreenshotUtils.getScreenshotDirectory()) && path.endsWith(".png"));
        // The file really exists on Robolectric's file system, so the save happened rather than
        // only being announced.
        assertTrue(new File(path).exists());
        assertSame(frame, Apps.screenshotBitmap);
        assertEquals(0, Apps.filterColor);
    }
}
