/*
 * Tests the quick-setting panel opened from the notification, its first-run tutorial, and the
 * quick settings tile. notificationIntent serialises the shared status and a new UserStatus into
 * the extras the panel reads. Each panel change starts FilterService, and serviceSaved runs that
 * start and reads the status it stored. Because status is reserialised on every call, editing it
 * in a test changes every intent built afterwards. setUp clears the tutorial flag, so the panel
 * opens directly unless a test sets it again.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.model.UserStatus;
import com.belsania.bluelightfilter.lite.service.FilterService;
import com.belsania.bluelightfilter.lite.service.QuickSettingTileService;
import com.belsania.bluelightfilter.lite.util.CommonUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingActivityTest {
    /**
     * Common prefix of the service's action and extra names.
     */
    private static final String X = "com.belsania.bluelightfilter.lite.serviceFilter.Service.";
    private Application app;
    private FilterStatusSchedule status;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        CommonUtils.setQuickSettingTutorialPending(app, false);
        // Starts from the schedule's defaults, set to 40% opacity, so the panel's first label
        // reads "40%".
        status = new FilterStatusSchedule(app);
        status.opacity = 40;
    }

    // As FilterService builds it for the notification's PendingIntent.
    private Intent notificationIntent() {
        return new Intent(app, QuickSettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .putExtra(X + "INTENT_EXTRA_FILTER_STATUS", new Gson().toJson(status))
                .putExtra(X + "INTENT_EXTRA_USER_STATUS", new Gson().toJson(new UserStatus()));
    }

    private ActivityController<QuickSettingActivity> open() {
        return Robolectric.buildActivity(QuickSettingActivity.class, notificationIntent()).setup();
    }

    private static String text(QuickSettingActivity a) {
        return ((TextView) a.findViewById(R.id.textveiw_filter_opacity)).getText().toString();
    }

    private static boolean shown(QuickSettingActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // Runs the FilterService start the panel asked for and reads the status it saved.
    private FilterStatusSchedule serviceSaved() {
        // Consumes exactly one started service and fails if there is none. Each panel action must
        // be followed by one call so the queue stays in step.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(FilterService.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(FilterService.class, sent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        String json = app.getSharedPreferences("BLUELIGHT_FILTER_FILTER_SERVICE", Context.MODE_PRIVATE)
                .getString("SHARED_PREFERENCE_FILTER_STATUS", null);
        return new Gson().fromJson(json, FilterStatusSchedule.class);
    }

    @Test
    public void panelShowsAndSendsEachChangeToTheService() {
        QuickSettingActivity a = open().get();
        // The filter state shows as which button of each on/off pair is visible: here it is on.
        assertTrue(shown(a, R.id.button_filter_on_enable));
        assertTrue(shown(a, R.id.button_filter_off_disable));
        assertFalse(shown(a, R.id.button_filter_off_enable));
        assertEquals("40%", text(a));
        assertEquals(40, ((SeekBar) a.findViewById(R.id.seekbar_filter_setting)).getProgress());

        a.findViewById(R.id.button_filter_off_disable).performClick();
        assertTrue(shown(a, R.id.button_filter_off_enable));
        assertFalse(serviceSaved().isModeEnabled);
        a.findViewById(R.id.button_filter_on_disable).performClick();
        assertTrue(serviceSaved().isModeEnabled);
        // A press of up moves 40 to 50, and down moves it back to 40. Each change is saved by the
        // service.
        a.findViewById(R.id.imagebutton_filter_up).performClick();
        assertEquals("50%", text(a));
        assertEquals(50, serviceSaved().opacity);
        a.findViewById(R.id.imagebutton_filter_down).performClick();
        assertEquals(40, serviceSaved().opacity);

        SeekBar bar = a.findViewById(R.id.seekbar_filter_setting);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Starting a drag also sends a start, which serviceSaved consumes so the next read sees
        // the drag's final value.
        drag.onStartTrackingTouch(bar);
        serviceSaved();
        // While dragging, the label follows the progress at once; the opacity reaches the service
        // only when the touch stops.
        drag.onProgressChanged(bar, 70, true);
        assertEquals("70%", text(a));
        drag.onStopTrackingTouch(bar);
        assertEquals(70, serviceSaved().opacity);

        status.isModeEnabled = false;
        status.opacity = 20;
        // A status-change broadcast carrying the edited status redraws the panel as off at 20%.
        app.sendBroadcast(new Intent(X + "ACTION_FILTER_STATUS_CHANGE")
                .putExtras(notificationIntent()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20%", text(a));
        assertTrue(shown(a, R.id.button_filter_off_enable));

        a.findViewById(R.id.button_settings).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(FilterSettingLiteActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(a.isFinishing());

        QuickSettingActivity b = open().get();
        b.findViewById(R.id.textview_close).performClick();
        assertTrue(b.isFinishing());

        // Without status extras the panel finishes at once and opens the main settings screen
        // instead.
        QuickSettingActivity c = Robolectric.buildActivity(QuickSettingActivity.class,
                new Intent(app, QuickSettingActivity.class)).setup().get();
        assertTrue(c.isFinishing());
        assertEquals(FilterSettingLiteActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstOpeningShowsTheTutorialThenThePanel() {
        // With the tutorial pending, the panel finishes and opens the tutorial, passing its extras
        // along.
        CommonUtils.setQuickSettingTutorialPending(app, true);
        Intent in = notificationIntent();
        assertTrue(Robolectric.buildActivity(QuickSettingActivity.class, in).setup().get().isFinishing());
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickSettingTutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        QuickSettingTutorialActivity t = Robolectric.buildActivity(QuickSettingTutorialActivity.class, tutorial)
                .setup().get();
        assertNotNull(t.findViewById(R.id.notification_button_setting_default));
        // After 1000 ms the tutorial shows a dialog; confirming it four times clears the pending
        // flag.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        for (int step = 0; step < 4; step++) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(CommonUtils.isQuickSettingTutorialPending(app, true));
        // 500 ms later the tutorial reopens the panel with the original status and user extras,
        // and finishes.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickSettingActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals(in.getStringExtra(X + "INTENT_EXTRA_FILTER_STATUS"), panel.getStringExtra(X + "INTENT_EXTRA_FILTER_STATUS"));
        assertEquals(in.getStringExtra(X + "INTENT_EXTRA_USER_STATUS"), panel.getStringExtra(X + "INTENT_EXTRA_USER_STATUS"));
        assertTrue(t.isFinishing());

        QuickSettingActivity a = Robolectric.buildActivity(QuickSettingActivity.class, panel).setup().get();
        assertFalse(a.isFinishing());
        assertEquals("40%", text(a));
    }

    @Test
    public void tileShowsAndTogglesTheSavedStatus() {
        // The tile reads the status saved in preferences, not the notification intent, so it is
        // written there first.
        status.user = 0;
        app.getSharedPreferences("BLUELIGHT_FILTER_FILTER_SERVICE", Context.MODE_PRIVATE).edit()
                .putString("SHARED_PREFERENCE_FILTER_STATUS", new Gson().toJson(status)).commit();
        QuickSettingTileService tile = Robolectric.buildService(QuickSettingTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        // A click flips the tile to inactive and sends a disabled status with a callback request.
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        Intent sent = shadowOf(app).getNextStartedService();
        assertFalse(new Gson().fromJson(sent.getStringExtra(X + "INTENT_EXTRA_FILTER_STATUS"),
                FilterStatusSchedule.class).isModeEnabled);
        assertTrue(sent.getBooleanExtra(X + "INTENT_EXTRA_CALLBACK", false));

        // Running that start, for this user-0 status, makes FilterService open the settings screen
        // with the promo flag.
        Robolectric.buildService(FilterService.class, sent).create().startCommand(0, 1);
        Intent promo = shadowOf(app).getNextStartedActivity();
        assertEquals(FilterSettingLiteActivity.class.getName(), promo.getComponent().getClassName());
        assertTrue(promo.getBooleanExtra("FilterSettingLiteActivity.INTENT_EXTRA_PROMO", false));
    }

    @Test
    public void upAndDownStopAtTheirEnds() {
        // Traced ends: 92 rises to the 95 cap and stays there, 95 falls to 90, 7 falls to 0 and
        // stays there, and 0 rises to 10.
        status.opacity = 92;
        QuickSettingActivity a = open().get();
        a.increaseOpacity();
        assertEquals("95%", text(a));
        a.increaseOpacity();
        assertEquals("95%", text(a));
        a.decreaseOpacity();
        assertEquals("90%", text(a));

        status.opacity = 7;
        a = open().get();
        a.decreaseOpacity();
        assertEquals("0%", text(a));
        a.decreaseOpacity();
        assertEquals("0%", text(a));
        a.increaseOpacity();
        assertEquals("10%", text(a));
    }

    @Test
    public void failedAdLeavesTheFrameEmptyAndHidden() {
        // With user 0 and an ad that fails to load, the native ad frame keeps no children and is
        // hidden.
        status.user = 0;
        QuickSettingActivity a = open().get();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout frame = a.findViewById(R.id.framelayout_native_ad);
        assertEquals(0, frame.getChildCount());
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void statusBroadcastIgnoredWhilePaused() {
        ActivityController<QuickSettingActivity> panel = open();
        // While paused the panel does not apply status broadcasts; after resume, the same
        // broadcast redraws it.
        panel.pause();
        status.opacity = 20;
        app.sendBroadcast(new Intent(X + "ACTION_FILTER_STATUS_CHANGE").putExtras(notificationIntent()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", text(panel.get()));
        panel.resume();
        app.sendBroadcast(new Intent(X + "ACTION_FILTER_STATUS_CHANGE").putExtras(notificationIntent()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20%", text(panel.get()));
    }
}
