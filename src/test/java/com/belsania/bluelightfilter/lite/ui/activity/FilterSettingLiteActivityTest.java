/*
 * Robolectric tests for the main settings screen, each driven against a real FilterService. The
 * screen starts the service; runService feeds every started intent to a new FilterService, which
 * saves its status in shared preferences and broadcasts it back; the screen then redraws from that
 * broadcast. saved() reads the stored status to show that a control reached the service. Static
 * state in Apps, the activity's shareMessageShown flag and BillingStore.purchaseResponse outlive a
 * test, so setUp and tearDown reset them.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.belsania.bluelightfilter.lite.Apps;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.service.FilterService;
import com.belsania.bluelightfilter.lite.ui.shortcut.ShortcutActivity;
import com.belsania.bluelightfilter.lite.util.CommonUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterSettingLiteActivityTest {
    /**
     * Common prefix of the service's action and extra names.
     */
    private static final String S = "com.belsania.bluelightfilter.lite.serviceFilter.Service.";
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // With overlay drawing allowed, FilterService runs normally instead of detouring to
        // PermissionActivity.
        ShadowSettings.setCanDrawOverlays(true);
        Apps.filterStatusSchedule = null;
        Apps.userStatus = null;
        // This flag is static and lasts for the whole process, so without a reset a share message
        // shown in one test would be suppressed in the next.
        FilterSettingLiteActivity.shareMessageShown = false;
    }

    @After
    public void tearDown() {
        // Puts back the unavailable response, which the tests without a store answer rely on to
        // take the unpaid path.
        BillingStore.purchaseResponse = BillingStore.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the launcher activity with the given intent's extras and data. */
    private FilterSettingLiteActivity open(Intent from) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves whichever activity the manifest marks as the launcher, then builds it by class
        // name. The cast at the end fails if that class is not a FilterSettingLiteActivity.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The caller's data and extras are copied onto the launcher intent, so links and promo
        // flags reach the screen as if it were launched from outside.
        launcher.setClassName(app, info.activityInfo.name).setData(from.getData()).putExtras(from);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Runs the work the screen posted during setup, such as its first service start and any
        // dialogs.
        idle();
        return (FilterSettingLiteActivity) activity;
    }

    /** Runs FilterService on each intent the screen started (it saves and broadcasts its status); returns them. */
    private List<Intent> runService() {
        List<Intent> started = new ArrayList<>();
        // Drains the started-service queue until it is empty, including starts queued while
        // earlier ones ran. Each is run in a new FilterService, so state carries over only through
        // preferences, broadcasts and statics.
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; started.add(intent)) {
            assertEquals(FilterService.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildService(FilterService.class, intent).create().startCommand(0, 1);
            idle();
        }
        return started;
    }

    private FilterStatusSchedule saved() {
        // Returns null when nothing has been saved yet, because Gson turns a null string into
        // null; callers then fail on field access.
        return new Gson().fromJson(app.getSharedPreferences("BLUELIGHT_FILTER_FILTER_SERVICE", 0)
                .getString("SHARED_PREFERENCE_FILTER_STATUS", null), FilterStatusSchedule.class);
    }

    private static void broadcastUser(Activity activity, int user) {
        // The JSON round trip copies Apps.filterStatusSchedule, so changing user does not alter
        // the live object. It needs runService to have filled that field first.
        FilterStatusSchedule status = new Gson().fromJson(new Gson().toJson(Apps.filterStatusSchedule), FilterStatusSchedule.class);
        status.user = user;
        // Mimics the service's user-status broadcast, so the screen reacts as if the service had
        // reported a new paid level.
        activity.sendBroadcast(new Intent(S + "ACTION_USER_STATUS_CHANGE")
                .putExtra(S + "INTENT_EXTRA_FILTER_STATUS", new Gson().toJson(status))
                .putExtra(S + "INTENT_EXTRA_USER_STATUS", new Gson().toJson(Apps.userStatus)));
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensStartsFilterServiceAndShowsTheStatusItBroadcasts() throws Exception {
        FilterSettingLiteActivity activity = open(new Intent());
        // The first start the screen sent asks for a callback and carries the license flag as
        // false.
        Intent request = runService().get(0);

        assertTrue(request.getBooleanExtra(S + "INTENT_EXTRA_CALLBACK", false));
        assertFalse(request.getBooleanExtra(S + "INTENT_EXTRA_LICENSE", true));
        // 30% is the default status the service broadcast back; the label, the off button, the
        // switch and the spinner are all drawn from it.
        assertEquals("Filter on, 30%", text(activity, R.id.textview_filter_status));
        assertTrue(shown(activity, R.id.button_filter_off));
        assertTrue(activity.screenshotSwitch.isChecked());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_opacity_step)).getSelectedItemPosition());
        assertTrue(shown(activity, R.id.linearlayout_upgrade));
        assertEquals(0, CommonUtils.getStartupState(app, 1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void opacityBroadcastAndPaidLevelRedrawTheScreen() throws Exception {
        FilterSettingLiteActivity activity = open(new Intent());
        runService();
        // An opacity broadcast alone updates the label, without another service round trip.
        activity.sendBroadcast(new Intent(S + "ACTION_FILTER_OPACITY_CHANGE").putExtra(S + "INTENT_EXTRA_FILTER_OPACITY", 55));
        idle();
        assertEquals("Filter on, 55%", text(activity, R.id.textview_filter_status));

        // User 7, a paid level, hides both the upgrade row and the ad row.
        broadcastUser(activity, 7);
        assertFalse(shown(activity, R.id.linearlayout_upgrade));
        assertFalse(shown(activity, R.id.linearlayout_ad));
    }

    @Test
    public void eachSettingReachesTheServicesSavedStatus() throws Exception {
        FilterSettingLiteActivity activity = open(new Intent());
        runService();

        ((Spinner) activity.findViewById(R.id.spinner_opacity_step)).setSelection(0);
        idle();
        runService();
        assertEquals(5, saved().opacity_step);
        ((Spinner) activity.findViewById(R.id.spinner_notification)).setSelection(2);
        idle();
        runService();
        assertEquals(2, saved().notification);
        ((Spinner) activity.findViewById(R.id.spinner_notification_position)).setSelection(2);
        idle();
        runService();
        assertEquals(2, saved().notification_position);
        // The switch starts checked, so one click turns screenshots off; the click's start is sent
        // without a looper idle.
        activity.screenshotSwitch.performClick();
        runService();
        assertFalse(saved().isScreenshot);
        ((Spinner) activity.findViewById(R.id.spinner_boot_mode)).setSelection(2);
        idle();
        // The boot mode is stored locally through CommonUtils when selected, before any service
        // run.
        assertEquals(2, CommonUtils.getFilterEnableState(app, 1));
        runService();
        // Turning the filter off both saves isModeEnabled false and, through the broadcast,
        // redraws the screen as off.
        activity.findViewById(R.id.button_filter_off).performClick();
        runService();
        assertFalse(saved().isModeEnabled);
        assertEquals("Filter off", text(activity, R.id.textview_filter_status));
        assertFalse(shown(activity, R.id.button_filter_off));
    }

    @Test
    public void shortcutDialogPinsAShortcutCarryingThePreset() throws Exception {
        FilterSettingLiteActivity activity = open(new Intent());
        activity.findViewById(R.id.button_shortcut).performClick();
        idle();
        // The 65 button pins one shortcut whose label and ShortcutActivity intent carry enable 1
        // and opacity 65.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_shortcut_65).performClick();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Filter 65%", pinned.get(0).getShortLabel().toString());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(ShortcutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(S + "INTENT_EXTRA_FILTER_ENABLE", 0));
        assertEquals(65, intent.getIntExtra(S + "INTENT_EXTRA_FILTER_OPACITY", 0));
    }

    @Test
    public void promoStartShowsThePaidDialogAndAStandInPurchaseLeavesTheLevelUnpaid() throws Exception {
        // The promo extra makes the screen open the paid dialog once the first status arrives.
        FilterSettingLiteActivity activity = open(new Intent().putExtra("FilterSettingLiteActivity.INTENT_EXTRA_PROMO", true));
        runService();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_paid_subscribe).performClick();
        // With the default unavailable store response, the purchase stores no level (-1), sends
        // none, and the status stays at user 0.
        activity.findViewById(R.id.button_purchase).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(-1, CommonUtils.getFilterUser(app, -1));
        for (Intent started : runService()) {
            assertEquals(-1, started.getIntExtra(S + "INTENT_EXTRA_FILTER_USER", -1));
        }
        assertEquals(0, Apps.filterStatusSchedule.user);
        assertTrue(shown(activity, R.id.linearlayout_upgrade));
    }

    @Test
    public void storeOkOnBuyAndSubscribeSavesThePaidLevelAndTellsFilterService() throws Exception {
        FilterSettingLiteActivity activity = open(new Intent());
        runService();
        BillingStore.purchaseResponse = BillingStore.BILLING_RESPONSE_RESULT_OK;
        // Each button paired with the level a successful store answer must produce: purchase gives
        // 8, subscribe gives 7.
        int[][] buttonLevels = {{R.id.button_purchase, 8}, {R.id.button_subscribe, 7}};
        for (int[] buttonLevel : buttonLevels) {
            activity.findViewById(buttonLevel[0]).performClick();
            idle();

            // The level is stored, sent in the next service start, and broadcast back into Apps.
            // The later subscribe overwrites the earlier 8 with 7.
            assertEquals(buttonLevel[1], CommonUtils.getFilterUser(app, -1));
            assertEquals(buttonLevel[1], runService().get(0).getIntExtra(S + "INTENT_EXTRA_FILTER_USER", -1));
            assertEquals(buttonLevel[1], Apps.filterStatusSchedule.user);
        }
    }

    @Test
    public void rewardedVideoStandInTellsTheUserAndAddsNoDays() throws Exception {
        FilterSettingLiteActivity activity = open(new Intent());
        runService();
        activity.findViewById(R.id.button_upgrade).performClick();
        // The reward button only shows the unavailable toast, and no later start carries a balance
        // extra.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_paid_reward).performClick();
        idle();

        assertEquals(app.getString(R.string.setting_reward_unavailable), ShadowToast.getTextOfLatestToast());
        for (Intent started : runService()) {
            assertFalse(started.hasExtra(S + "INTENT_EXTRA_FILTER_BALANCE"));
        }
    }

    @Test
    public void freeUserSeesTheInhouseAdAfterTheAdStandInFails() throws Exception {
        FilterSettingLiteActivity activity = open(new Intent());
        runService();

        // For a free user whose native ad fails to load, the in-house ad frame is shown in its
        // place.
        assertTrue(shown(activity, R.id.linearlayout_ad));
        assertTrue(shown(activity, R.id.framelayout_inhouse_ad));
        assertFalse(shown(activity, R.id.framelayout_native_ad));
        // The in-house ad opens the store page of the paid package.
        activity.findViewById(R.id.framelayout_inhouse_ad).performClick();
        Intent store = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getString(R.string.package_name_paid), store.getDataString());
    }

    @Test
    public void shareLinkShowsItsMessageOncePerProcess() throws Exception {
        // The message query parameter is URL-decoded into the dialog text, so %20 becomes a space.
        Intent link = new Intent().setData(Uri.parse("https://filterapp.example/l?type=share_twitter&message=Try%20this%20filter"));
        open(link);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Try this filter", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.dismiss();
        // shareMessageShown stays set, so the second open shows no new dialog and the latest one
        // is the dismissed one.
        open(link);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sdCardNoticeShowsUntilItsBoxIsChecked() throws Exception {
        // Marking the app as installed on external storage makes the screen show the SD card
        // notice on open.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        open(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_sd_settings).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowApp.getNextStartedActivity().getAction());
        // Ticking the box and confirming stores show-again as false, so the next open shows no
        // notice.
        dialog.findViewById(R.id.checkbox_sd_dont_show).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(CommonUtils.getShowAgainSetting(app, true));

        open(new Intent());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
