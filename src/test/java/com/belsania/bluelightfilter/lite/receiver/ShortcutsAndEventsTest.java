/*
 * Checks how outside entry points reach FilterService: shortcut creator activities, the
 * app-shortcut activity, and system broadcasts handled by EventReceiver and by the receiver the
 * manifest declares for package replacement. Each test drives a real component and then reads,
 * from the shadow application, the service intents or broadcasts it produced, comparing the extras
 * that carry filter settings. setUp uses reflection to reset static state that could otherwise
 * carry over between tests in one JVM: three boolean flags of EventReceiver and FilterService's
 * cached user status. It also grants the overlay permission.
 */
package com.belsania.bluelightfilter.lite.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.belsania.bluelightfilter.lite.service.FilterService;
import com.belsania.bluelightfilter.lite.ui.activity.FilterSettingLiteActivity;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsAndEventsTest {
    /**
     * Every extra key is this prefix plus a name. Across these tests FILTER_ENABLE arrives as 1, 2
     * or 3, and -1 as a default marks a missing extra.
     */
    private static final String EXTRA = "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_";
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // setBoolean with a null target works only because these fields are static; a renamed
        // field makes getDeclaredField throw in every test.
        for (String name : new String[] {"ready", "redrawPending", "registered"}) {
            Field field = EventReceiver.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        Field userStatus = FilterService.class.getDeclaredField("userStatus");
        userStatus.setAccessible(true);
        userStatus.set(null, null);
        // Without this, FilterService opens PermissionActivity and stops, as FilterServiceTest
        // shows, which would hide the intents checked here.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Requires exactly one manifest match, so an intent that resolves to no activity or to several
     * fails here instead of launching an arbitrary class.
     */
    private Class<? extends Activity> resolve(Intent intent) throws Exception {
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        return Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
    }

    /**
     * Plays both sides of an ACTION_CREATE_SHORTCUT request. It builds the creator activity,
     * requires RESULT_OK and a shortcut name, launches the returned shortcut intent, and returns
     * the next started service, which must be FilterService.
     */
    private Intent openShortcut(String activityName) throws Exception {
        Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(app, activityName);
        Activity creator = Robolectric.buildActivity(resolve(request), request).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
        Intent shortcut = shadowOf(creator).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertNotNull(shadowOf(creator).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Robolectric.buildActivity(resolve(shortcut), shortcut).create();
        Intent service = shadowApp.getNextStartedService();
        assertEquals(FilterService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void createShortcutsCarryTheirSettingsToTheService() throws Exception {
        Intent on50 = openShortcut("com.belsania.bluelightfilter.lite.ui.shortcut.Shortcut50Activity");
        assertEquals(1, on50.getIntExtra(EXTRA + "FILTER_ENABLE", 0));
        assertEquals(50, on50.getIntExtra(EXTRA + "FILTER_OPACITY", 0));
        // Each openShortcut call takes its own entry from the started-service queue, so the off
        // and change checks read their own intents rather than the 50 shortcut's.
        Intent off = openShortcut("com.belsania.bluelightfilter.lite.ui.shortcut.ShortcutOFFActivity");
        assertEquals(2, off.getIntExtra(EXTRA + "FILTER_ENABLE", 0));
        assertEquals(-1, off.getIntExtra(EXTRA + "FILTER_OPACITY", 0));
        Intent change = openShortcut("com.belsania.bluelightfilter.lite.ui.shortcut.ShortcutChangeActivity");
        assertEquals(3, change.getIntExtra(EXTRA + "FILTER_ENABLE", 0));
        assertEquals(-1, change.getIntExtra(EXTRA + "FILTER_OPACITY", 0));
    }

    @Test
    public void appShortcutStartsFilterAndLevelZeroOpensPromo() throws Exception {
        // a first start of the service settles the free level (0)
        Robolectric.buildService(FilterService.class, new Intent(app, FilterService.class)).create().startCommand(0, 1);
        Intent view = new Intent(Intent.ACTION_VIEW).setClassName(app,
                "com.belsania.bluelightfilter.lite.ui.appshortcut.APPShortcutActivity30");
        Robolectric.buildActivity(resolve(view), view).create();
        Intent service = shadowApp.getNextStartedService();
        assertEquals(1, service.getIntExtra(EXTRA + "FILTER_ENABLE", 0));
        assertEquals(30, service.getIntExtra(EXTRA + "FILTER_OPACITY", 0));

        // Running the service on the intent the app shortcut produced, at the level the first
        // start settled, makes it open FilterSettingLiteActivity with the promo extra set.
        Robolectric.buildService(FilterService.class, service).create().startCommand(0, 2);
        Intent promo = shadowApp.getNextStartedActivity();
        assertEquals(FilterSettingLiteActivity.class.getName(), promo.getComponent().getClassName());
        assertTrue(promo.getBooleanExtra("FilterSettingLiteActivity.INTENT_EXTRA_PROMO", false));
    }

    /**
     * Stores the boot mode and sends BOOT_COMPLETED to the app's own receivers. It then drains the
     * looper so posted work runs, and empties the started-service queue, returning only the last
     * intent. It returns null when nothing was started, which makes the caller's assertion throw.
     */
    private Intent bootService(int bootMode) {
        CommonUtils.setFilterEnableState(app, bootMode);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        for (Intent started; (started = shadowApp.getNextStartedService()) != null; ) {
            last = started;
        }
        return last;
    }

    @Test
    public void bootStartsFilterAsBootModeSaysOnceAppWasOpened() {
        // before the app is opened, boot is ignored (only the first-broadcast screen-on runs)
        assertFalse(bootService(0).hasExtra(EXTRA + "FILTER_ENABLE"));

        // After the startup state is set to 0, boot mode 0 yields FILTER_ENABLE 1, mode 1 starts
        // the service without that extra, and mode 2 yields 2.
        CommonUtils.setStartupState(app, 0);
        assertEquals(1, bootService(0).getIntExtra(EXTRA + "FILTER_ENABLE", 0));
        assertFalse(bootService(1).hasExtra(EXTRA + "FILTER_ENABLE"));
        Intent off = bootService(2);
        assertEquals(2, off.getIntExtra(EXTRA + "FILTER_ENABLE", 0));
        // The default of true means a missing LICENSE extra fails the check, just as an explicit
        // true would.
        assertFalse(off.getBooleanExtra(EXTRA + "LICENSE", true));
    }

    /**
     * Matches on the action's suffix only. It scans every broadcast recorded so far and returns
     * the latest match, or null if there is none.
     */
    private Intent lastTempEnable() {
        Intent last = null;
        for (Intent sent : shadowApp.getBroadcastIntents()) {
            if (sent.getAction().endsWith("ACTION_FILTER_ENABLE_TEMP")) {
                last = sent;
            }
        }
        return last;
    }

    @Test
    public void screenEventsSleepAndWakeTheFilter() {
        CommonUtils.setStartupState(app, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lastTempEnable().getIntExtra(EXTRA + "FILTER_ENABLE", 0));
        // Clearing both queues lets the screen-off checks see only what screen off caused;
        // otherwise lastTempEnable would still find the user-present broadcast.
        shadowApp.clearStartedServices();
        shadowApp.clearBroadcastIntents();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen off sends FILTER_SLEEP 0 and no temporary enable. Screen on then sends
        // FILTER_SLEEP 1 and a temporary enable of 1, the same as user present.
        assertEquals(0, shadowApp.getNextStartedService().getIntExtra(EXTRA + "FILTER_SLEEP", -1));
        assertNull(lastTempEnable());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowApp.getNextStartedService().getIntExtra(EXTRA + "FILTER_SLEEP", -1));
        assertEquals(1, lastTempEnable().getIntExtra(EXTRA + "FILTER_ENABLE", 0));
    }

    @Test
    public void redrawIsAskedOnlyOnceAfterUserSwitch() {
        CommonUtils.setStartupState(app, 0);
        // Calling onReceive directly keeps the sequence synchronous. The second screen-on must not
        // ask for a redraw again, so something from the first call has to persist between the
        // calls.
        EventReceiver receiver = new EventReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_USER_BACKGROUND));
        // Dropping what the user-background event started leaves the first screen-on's intent at
        // the head of the queue.
        shadowApp.clearStartedServices();
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        Intent first = shadowApp.getNextStartedService();
        assertEquals(3, first.getIntExtra(EXTRA + "FILTER_REDRAW", 0));
        assertTrue(first.getBooleanExtra(EXTRA + "CALLBACK", false));
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(shadowApp.getNextStartedService().hasExtra(EXTRA + "FILTER_REDRAW"));
    }

    @Test
    public void packageReplacedRestartsServiceWithoutLicenceCheck() throws Exception {
        CommonUtils.setStartupState(app, 0);
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        // Uses whichever receiver class the manifest declares for PACKAGE_REPLACED on the app's
        // own package URI, instantiated through its no-argument constructor.
        ResolveInfo declared = app.getPackageManager().queryBroadcastReceivers(replaced, 0).get(0);
        ((BroadcastReceiver) Class.forName(declared.activityInfo.name).getConstructor().newInstance()).onReceive(app, replaced);
        Intent last = null;
        for (Intent started; (started = shadowApp.getNextStartedService()) != null; ) {
            last = started;
        }
        // The restart must carry LICENSE false and no FILTER_SLEEP extra; the default of true
        // makes a missing LICENSE fail.
        assertFalse(last.getBooleanExtra(EXTRA + "LICENSE", true));
        assertFalse(last.hasExtra(EXTRA + "FILTER_SLEEP"));
    }
}
