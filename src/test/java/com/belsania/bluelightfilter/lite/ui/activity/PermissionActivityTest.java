/*
 * Tests the overlay-permission path. When overlays cannot be drawn, a FilterService start opens
 * PermissionActivity, which sends the user to the system overlay settings for this package. setUp
 * drives that chain and stores the outstanding request. Each test answers it: a grant starts
 * FilterService again with the same license flag, a refusal shows a toast. Either way the activity
 * closes.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.service.FilterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * Sent as false on the first start and expected to come back unchanged on the retry.
     */
    private static final String LICENSE = "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE";
    private Application app;
    private ShadowApplication shadowApp;
    private PermissionActivity activity;
    private ShadowActivity.IntentForResult request;

    /** FilterService, unable to draw overlays, opens PermissionActivity, which asks for the permission. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Disallowing overlays is what makes FilterService open PermissionActivity instead of
        // drawing its filter.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildService(FilterService.class, new Intent(app, FilterService.class).putExtra(LICENSE, false))
                .create().startCommand(0, 1);
        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), opened.getComponent().getClassName());
        // Drains the services started during setup, so the tests' getNextStartedService sees only
        // starts caused by the result.
        while (shadowApp.getNextStartedService() != null) {
        }
        activity = Robolectric.buildActivity(PermissionActivity.class, opened).setup().get();
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The request targets this package's own overlay permission page.
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
    }

    @Test
    public void grantedStartsFilterServiceAgainAndCloses() {
        // Overlays are allowed before the result arrives, as the system would leave them after the
        // user grants them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);

        Intent service = shadowApp.getNextStartedService();
        assertEquals(FilterService.class.getName(), service.getComponent().getClassName());
        assertFalse(service.getBooleanExtra(LICENSE, true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedTellsTheUserAndCloses() {
        // Without a grant, the result produces the denial toast, starts no service, and finishes
        // the activity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertEquals(app.getString(R.string.setting_overlay_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedService());
        assertTrue(activity.isFinishing());
    }
}
