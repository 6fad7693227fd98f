/*
 * Exercises FilterService end to end under Robolectric. A test starts the service with an intent
 * or sends it broadcasts, then inspects the overlay views in the window manager, the status JSON
 * saved in its preferences, its foreground notification, started activities and its own
 * broadcasts. The helpers do the plumbing: start builds a service and drains the main looper,
 * saved and savedUser parse the stored JSON with Gson, overlayColor requires exactly one overlay,
 * and send broadcasts an action with LICENSE false. Expected overlay colours come from the
 * service's computeColor, so the tests pin which opacity and colour index reach the overlay rather
 * than the colour formula.
 */
package com.belsania.bluelightfilter.lite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.model.UserStatus;
import com.belsania.bluelightfilter.lite.ui.activity.FilterSettingLiteActivity;
import com.belsania.bluelightfilter.lite.ui.activity.PermissionActivity;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FilterServiceTest {
    /**
     * The prefix of every action and extra name; each name is S plus a suffix such as
     * ACTION_FILTER_COLOR.
     */
    private static final String S = "com.belsania.bluelightfilter.lite.serviceFilter.Service.";
    private Application app;
    private SharedPreferences prefs;
    private int colorInit;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The service's own preferences file. Tests read and seed the filter status and user
        // status JSON there, and within one test it persists across start calls.
        prefs = app.getSharedPreferences("BLUELIGHT_FILTER_FILTER_SERVICE", 0);
        // The colour index used when none was chosen, read from resources so the test follows the
        // app's setting.
        colorInit = app.getResources().getInteger(R.integer.filter_color_init);
        ShadowSettings.setCanDrawOverlays(true);
        // userStatus is static, so a value loaded in one test could otherwise be reused by the
        // next instead of being reloaded from preferences.
        FilterService.userStatus = null;
    }

    /**
     * Each call builds a new service instance on the given intent with start id 1. Draining the
     * looper lets posted work, such as removing a replaced overlay, finish before any assertion.
     */
    private FilterService start(Intent intent) {
        FilterService service = Robolectric.buildService(FilterService.class,
                intent.setClass(app, FilterService.class)).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> overlays() {
        // The shadow window manager lists every view added and not yet removed, which is how
        // overlay count and identity are checked.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private int overlayColor() {
        assertEquals(1, overlays().size());
        // The colour is read from a ColorDrawable background, so an overlay painted any other way
        // fails the cast.
        return ((ColorDrawable) overlays().get(0).getBackground()).getColor();
    }

    private FilterStatusSchedule saved() {
        return new Gson().fromJson(prefs.getString("SHARED_PREFERENCE_FILTER_STATUS", null), FilterStatusSchedule.class);
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Keeps the last match, since the service may send the same action several times.
            // assertNotNull takes the action as its message, so a failure names the missing
            // broadcast.
            if ((S + action).equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    private Intent unlicensed(String extra, int value) {
        // LICENSE false marks requests the level-0 check lets through. Without it, the same
        // requests open the promo instead, as unlicensedRequestsAtLevel0OpenThePromo shows.
        return new Intent().putExtra(S + "INTENT_EXTRA_LICENSE", false).putExtra(S + extra, value);
    }

    private void send(String action, String extra, int value) {
        app.sendBroadcast(unlicensed(extra, value).setAction(S + action));
        idle();
    }

    @Test
    public void startWithoutExtrasShowsDefaultFilterAndNotification() {
        FilterService service = start(new Intent());
        assertEquals(30, saved().opacity);
        assertEquals(colorInit, saved().colorIdx);
        assertEquals(service.computeColor(30, colorInit), overlayColor());
        Notification note = shadowOf(service).getLastForegroundNotification();
        assertEquals("NOTIFICATION_CHANNEL_NAME_FILTER_VISIBLE", note.getChannelId());
        // contentView is a RemoteViews; applying it inflates the layout so that the on and off
        // frames can be checked for visibility.
        View content = note.contentView.apply(app, null);
        assertEquals(View.VISIBLE, content.findViewById(R.id.framelayout_notification_filter_default_on).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.framelayout_notification_filter_default_off).getVisibility());
        assertNotNull(content.findViewById(R.id.notification_button_screenshot_default));
        assertNotNull(content.findViewById(R.id.notification_button_setting_default));
        assertEquals(2, note.actions.length);
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void startWithoutPermissionAsksForItAndStops() {
        // Without overlay permission, no overlay may appear: the service opens PermissionActivity
        // and stops itself.
        ShadowSettings.setCanDrawOverlays(false);
        FilterService service = start(new Intent());
        assertEquals(PermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void startWithStatusJsonReplacesStatusAndCallsBack() {
        FilterService service = start(new Intent());
        FilterStatusSchedule status = new FilterStatusSchedule(app);
        status.colorIdx = 3;
        status.opacity = 50;
        // Enable 0 with a status JSON replaces the whole status, so colour 3 and opacity 50 come
        // from the JSON. CALLBACK true makes the service broadcast STATUS_CHANGE carrying both the
        // status and the user status.
        service.onStartCommand(unlicensed("INTENT_EXTRA_FILTER_ENABLE", 0)
                .putExtra(S + "INTENT_EXTRA_FILTER_STATUS", new Gson().toJson(status))
                .putExtra(S + "INTENT_EXTRA_CALLBACK", true), 0, 2);
        // onStartCommand was called directly, so posted work runs only after this drain.
        idle();
        assertEquals(3, saved().colorIdx);
        assertEquals(service.computeColor(50, 3), overlayColor());
        Intent change = lastBroadcast("ACTION_FILTER_STATUS_CHANGE");
        assertEquals(50, new Gson().fromJson(change.getStringExtra(S + "INTENT_EXTRA_FILTER_STATUS"), FilterStatusSchedule.class).opacity);
        assertNotNull(change.getStringExtra(S + "INTENT_EXTRA_USER_STATUS"));
    }

    @Test
    public void broadcastsChangeOverlayAndSavedStatus() {
        FilterService service = start(new Intent());
        send("ACTION_FILTER_COLOR", "INTENT_EXTRA_FILTER_COLOR", 2);
        assertEquals(2, saved().colorIdx);
        assertEquals(service.computeColor(30, 2), overlayColor());
        send("ACTION_FILTER_OPACITY", "INTENT_EXTRA_FILTER_OPACITY", 55);
        // Opacity steps round to the step before moving: 55 up by 10 gives 60, not 65, and 60 down
        // by 10 gives 50.
        send("ACTION_FILTER_OPACITY_UP", "INTENT_EXTRA_FILTER_OPACITY", 10);
        assertEquals(60, saved().opacity);
        send("ACTION_FILTER_OPACITY_DOWN", "INTENT_EXTRA_FILTER_OPACITY", 10);
        assertEquals(50, saved().opacity);
        assertEquals(service.computeColor(50, 2), overlayColor());
        // From here the overlay shows 70 while the saved status keeps 50, so the RGB check and the
        // screen-on repaint both use the displayed 70.
        send("ACTION_FILTER_OPACITY_ONLY", "INTENT_EXTRA_FILTER_OPACITY", 70);
        assertEquals(service.computeColor(70, 2), overlayColor());
        assertEquals(50, saved().opacity);
        send("ACTION_FILTER_RGB_CHECK", "INTENT_EXTRA_FILTER_OPACITY", 0);
        Intent rgb = lastBroadcast("ACTION_FILTER_RGB_CHECK_RESULTS");
        assertEquals(service.computeColor(70, 2), rgb.getIntExtra(S + "INTENT_EXTRA_FILTER_COLOR_RESULTS", 0));
        assertEquals(320, rgb.getIntExtra(S + "INTENT_EXTRA_FILTER_WIDTH_RESULTS", 0));
        assertEquals(470, rgb.getIntExtra(S + "INTENT_EXTRA_FILTER_HEIGHT_RESULTS", 0));
        // Blanking the overlay shows that SCREEN_ON repaints it with the current colour, rather
        // than merely leaving the old paint in place.
        overlays().get(0).setBackgroundColor(0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(service.computeColor(70, 2), overlayColor());
        // ENABLE_TEMP 2 removes the overlay and clears isEnabledTemp, and ENABLE 2 clears
        // isModeEnabled. ENABLE_CLOSE 1 then restores both and a single overlay in the displayed
        // colour.
        send("ACTION_FILTER_ENABLE_TEMP", "INTENT_EXTRA_FILTER_ENABLE", 2);
        assertTrue(overlays().isEmpty());
        assertFalse(saved().isEnabledTemp);
        send("ACTION_FILTER_ENABLE_TEMP", "INTENT_EXTRA_FILTER_ENABLE", 1);
        assertEquals(service.computeColor(70, 2), overlayColor());
        send("ACTION_FILTER_ENABLE", "INTENT_EXTRA_FILTER_ENABLE", 2);
        assertTrue(overlays().isEmpty());
        assertFalse(saved().isModeEnabled);
        send("ACTION_FILTER_ENABLE_CLOSE", "INTENT_EXTRA_FILTER_ENABLE", 1);
        assertEquals(service.computeColor(70, 2), overlayColor());
        assertTrue(saved().isModeEnabled);
    }

    @Test
    public void redrawMode3FadesInASecondOverlay() {
        FilterService service = start(new Intent());
        View first = overlays().get(0);
        // Redraw mode 3 with colour 5 adds the new overlay before the old one goes, so two exist
        // until the looper drains. After that only the new one remains, still at opacity 30.
        service.onStartCommand(unlicensed("INTENT_EXTRA_FILTER_REDRAW", 3).putExtra(S + "INTENT_EXTRA_FILTER_COLOR", 5), 0, 2);
        assertEquals(2, overlays().size());
        idle();
        assertEquals(service.computeColor(30, 5), overlayColor());
        // Identity, not colour, proves the remaining overlay is the new view rather than the old
        // one repainted.
        assertFalse(first == overlays().get(0));
        // Later changes must reach the replacement overlay, which is the one overlayColor now
        // reads.
        send("ACTION_FILTER_OPACITY", "INTENT_EXTRA_FILTER_OPACITY", 60);
        assertEquals(service.computeColor(60, 5), overlayColor());
    }

    private UserStatus savedUser() {
        return new Gson().fromJson(prefs.getString("SHARED_PREFERENCE_USER_STATUS", null), UserStatus.class);
    }

    /**
     * Sets the spent date to today plus spentDays and the previous date to today plus
     * previousDays, using one Calendar moved by the difference between them. For example, (2, 0)
     * puts spent two days ahead and previous at today. Clearing userStatus forces the service to
     * reload this JSON.
     */
    private void saveUserDates(int spentDays, int previousDays) {
        UserStatus user = new UserStatus();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, spentDays);
        user.year_spent = day.get(Calendar.YEAR);
        user.month_spent = day.get(Calendar.MONTH);
        user.day_spent = day.get(Calendar.DAY_OF_MONTH);
        day.add(Calendar.DAY_OF_MONTH, previousDays - spentDays);
        user.year_previous = day.get(Calendar.YEAR);
        user.month_previous = day.get(Calendar.MONTH);
        user.day_previous = day.get(Calendar.DAY_OF_MONTH);
        prefs.edit().putString("SHARED_PREFERENCE_USER_STATUS", new Gson().toJson(user)).commit();
        FilterService.userStatus = null;
    }

    @Test
    public void licenceLevelsFollowTrialDatesAndPurchases() {
        start(new Intent());
        assertEquals(0, saved().user);
        // At level 0, BALANCE 3 gives level 2, moves the spent date four days ahead, zeroes the
        // balance and broadcasts USER_STATUS_CHANGE.
        start(unlicensed("INTENT_EXTRA_FILTER_BALANCE", 3));
        assertEquals(2, saved().user);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 4);
        assertEquals(end.get(Calendar.DAY_OF_MONTH), savedUser().day_spent);
        assertEquals(0, savedUser().balance);
        assertNotNull(lastBroadcast("ACTION_USER_STATUS_CHANGE"));
        // Spent in two days with previous today keeps level 2. Spent yesterday with previous two
        // days ago gives 0, and so does spent in five days with previous tomorrow.
        saveUserDates(2, 0);
        start(new Intent());
        assertEquals(2, saved().user);
        saveUserDates(-1, -2);
        start(new Intent());
        assertEquals(0, saved().user);
        saveUserDates(5, 1);
        start(new Intent());
        assertEquals(0, saved().user);
        // Installing a package named package_name_paid gives level 1. USER 8 then sets the level
        // to 8, and it stays 8 after that package is removed.
        PackageInfo paid = new PackageInfo();
        paid.packageName = app.getString(R.string.package_name_paid);
        shadowOf(app.getPackageManager()).installPackage(paid);
        start(new Intent());
        assertEquals(1, saved().user);
        start(unlicensed("INTENT_EXTRA_FILTER_USER", 8));
        shadowOf(app.getPackageManager()).deletePackage(paid.packageName);
        start(new Intent());
        assertEquals(8, saved().user);
    }

    @Test
    public void brightLightLowersHighOpacityTo80() {
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensorManager).addSensor(light);
        FilterService service = start(unlicensed("INTENT_EXTRA_FILTER_OPACITY", 90));
        // A light reading of 5 leaves opacity 90. A reading of 50 lowers the shown opacity to 80
        // and broadcasts a status carrying 80; distinct timestamps keep the two events apart.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {5}).setTimestamp(1).build());
        assertEquals(service.computeColor(90, colorInit), overlayColor());
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {50}).setTimestamp(2).build());
        assertEquals(service.computeColor(80, colorInit), overlayColor());
        Intent change = lastBroadcast("ACTION_FILTER_STATUS_CHANGE");
        assertEquals(80, new Gson().fromJson(change.getStringExtra(S + "INTENT_EXTRA_FILTER_STATUS"), FilterStatusSchedule.class).opacity);
    }

    @Test
    public void binderAnswersTheRunningStatus() {
        FilterService service = start(new Intent());
        ComponentName name = new ComponentName(app, FilterService.class);
        // bindService for FilterService is answered with this running instance's binder, so after
        // the drain ProjectorService's connection holds the live service in
        // projector.filterService.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
        ProjectorService projector = Robolectric.buildService(ProjectorService.class).create().get();
        projector.bindService(new Intent(projector, FilterService.class), new FilterServiceConnection(projector), Context.BIND_AUTO_CREATE);
        idle();
        assertEquals(service.computeColor(30, colorInit), projector.filterService.getFilterColor());
        assertEquals(30, new Gson().fromJson(projector.filterService.getFilterStatusJson(), FilterStatusSchedule.class).opacity);
        // The binder reflects later changes: after the filter is turned off it reports colour 0
        // and isModeEnabled false.
        send("ACTION_FILTER_ENABLE", "INTENT_EXTRA_FILTER_ENABLE", 2);
        assertEquals(0, projector.filterService.getFilterColor());
        assertFalse(new Gson().fromJson(projector.filterService.getFilterStatusJson(), FilterStatusSchedule.class).isModeEnabled);
    }

    @Test
    public void opacityStepsRoundAndStopAtBothEnds() {
        start(unlicensed("INTENT_EXTRA_FILTER_OPACITY", 33));
        // Steps round to the step before moving. 33 up by 10 gives 40 and 33 down gives 30. 90 up
        // stops at 95, and 8 down stops at 0, which also turns the mode off and removes the
        // overlay.
        send("ACTION_FILTER_OPACITY_UP", "INTENT_EXTRA_FILTER_OPACITY", 10);
        assertEquals(40, saved().opacity);
        send("ACTION_FILTER_OPACITY", "INTENT_EXTRA_FILTER_OPACITY", 33);
        send("ACTION_FILTER_OPACITY_DOWN", "INTENT_EXTRA_FILTER_OPACITY", 10);
        assertEquals(30, saved().opacity);
        send("ACTION_FILTER_OPACITY", "INTENT_EXTRA_FILTER_OPACITY", 90);
        send("ACTION_FILTER_OPACITY_UP", "INTENT_EXTRA_FILTER_OPACITY", 10);
        assertEquals(95, saved().opacity);
        send("ACTION_FILTER_OPACITY", "INTENT_EXTRA_FILTER_OPACITY", 8);
        send("ACTION_FILTER_OPACITY_DOWN", "INTENT_EXTRA_FILTER_OPACITY", 10);
        assertEquals(0, saved().opacity);
        assertFalse(saved().isModeEnabled);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void mode3TogglesTheFilter() {
        FilterService service = start(new Intent());
        // Mode 3 toggles the filter. From on it turns the filter off while the service stays for
        // the off notification; after a temporary off, mode 3 turns it on again, restoring
        // isEnabledTemp and the overlay.
        send("ACTION_FILTER_ENABLE_CLOSE", "INTENT_EXTRA_FILTER_ENABLE", 3);
        assertTrue(overlays().isEmpty());
        assertFalse(saved().isModeEnabled);
        View content = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals(View.VISIBLE, content.findViewById(R.id.framelayout_notification_filter_default_off).getVisibility());
        assertFalse(shadowOf(service).isStoppedBySelf());
        send("ACTION_FILTER_ENABLE_TEMP", "INTENT_EXTRA_FILTER_ENABLE", 2);
        service.onStartCommand(unlicensed("INTENT_EXTRA_FILTER_ENABLE", 3), 0, 2);
        idle();
        assertTrue(saved().isEnabledTemp);
        assertEquals(service.computeColor(30, colorInit), overlayColor());
    }

    @Test
    public void offKeepsTheServiceForTheOffNotificationUnlessItsChannelIsOff() {
        FilterService service = start(unlicensed("INTENT_EXTRA_FILTER_ENABLE", 2));
        assertTrue(overlays().isEmpty());
        assertEquals("NOTIFICATION_CHANNEL_NAME_FILTER_GONE", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // With the off channel's importance set to none, the next off request makes the service
        // stop itself instead of staying for that notification.
        app.getSystemService(NotificationManager.class).getNotificationChannel("NOTIFICATION_CHANNEL_NAME_FILTER_GONE")
                .setImportance(NotificationManager.IMPORTANCE_NONE);
        service.onStartCommand(unlicensed("INTENT_EXTRA_FILTER_ENABLE", 2), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unlicensedRequestsAtLevel0OpenThePromo() {
        FilterService service = start(new Intent());
        // Without LICENSE false at level 0, both a colour broadcast and an opacity start intent
        // open the promo and leave the saved colour and opacity unchanged.
        app.sendBroadcast(new Intent(S + "ACTION_FILTER_COLOR").putExtra(S + "INTENT_EXTRA_FILTER_COLOR", 4));
        idle();
        assertPromo();
        assertEquals(colorInit, saved().colorIdx);
        service.onStartCommand(new Intent().putExtra(S + "INTENT_EXTRA_FILTER_OPACITY", 70), 0, 2);
        assertPromo();
        assertEquals(30, saved().opacity);
    }

    private void assertPromo() {
        // getNextStartedActivity removes what it returns, so each assertPromo call needs its own
        // promo launch.
        Intent promo = shadowOf(app).getNextStartedActivity();
        assertEquals(FilterSettingLiteActivity.class.getName(), promo.getComponent().getClassName());
        assertTrue(promo.getBooleanExtra("FilterSettingLiteActivity.INTENT_EXTRA_PROMO", false));
    }

    @Test
    public void reloadKeepsTheUsersChoicesAndFillsOldStatuses() {
        FilterStatusSchedule status = new FilterStatusSchedule(app);
        status.notification_position = 2;
        status.isScreenshot = false;
        status.showTempNotification = false;
        prefs.edit().putString("SHARED_PREFERENCE_FILTER_STATUS", new Gson().toJson(status)).commit();
        start(new Intent());
        assertEquals(2, saved().notification_position);
        assertFalse(saved().isScreenshot);
        assertFalse(saved().showTempNotification);
        // A partial status keeps the two fields it names, while the missing isScreenshot and
        // showTempNotification end up true in the saved status. A full saved status, by contrast,
        // keeps the user's false values.
        prefs.edit().putString("SHARED_PREFERENCE_FILTER_STATUS", "{\"notification_position\":1,\"opacity\":40}").commit();
        start(new Intent());
        assertEquals(1, saved().notification_position);
        assertEquals(40, saved().opacity);
        assertTrue(saved().isScreenshot);
        assertTrue(saved().showTempNotification);
    }
}
