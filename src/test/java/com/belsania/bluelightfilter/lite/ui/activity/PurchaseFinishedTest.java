package com.belsania.bluelightfilter.lite.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belsania.bluelightfilter.lite.service.FilterService;
import com.belsania.bluelightfilter.lite.util.CommonUtils;
import com.belsania.bluelightfilter.lite.util.billing.BillingHelper;
import com.belsania.bluelightfilter.lite.util.billing.BillingPurchase;
import com.belsania.bluelightfilter.lite.util.billing.BillingResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFinishedTest {

    private static final String USER = "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_USER";

    private FilterSettingLiteActivity activity;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FilterSettingLiteActivity.class).get();
        shadowApp = shadowOf(activity.getApplication());
    }

    @Test
    public void purchaseThroughTheStoreEndsFailedAndChangesNothing() {
        BillingHelper helper = new BillingHelper(activity);
        BillingResult[] setup = new BillingResult[1];
        helper.startSetup(result -> setup[0] = result);
        assertTrue(setup[0].isFailure());

        BillingResult[] ended = new BillingResult[1];
        PurchaseFinishedListener listener = new PurchaseFinishedListener(activity);
        helper.launchPurchaseFlow(activity, FilterSettingLiteActivity.purchaseIds[0], 1, (result, purchase) -> {
            ended[0] = result;
            listener.onPurchaseFinished(result, purchase);
        });
        helper.launchSubscriptionPurchaseFlow(activity, FilterSettingLiteActivity.subscriptionIds[0], 2, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ended[0].isFailure());
        assertEquals(-1, CommonUtils.getFilterUser(activity, -1));
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void successfulPurchaseSavesLevelAndTellsFilterService() {
        PurchaseFinishedListener listener = new PurchaseFinishedListener(activity);
        String[][] ids = {FilterSettingLiteActivity.purchaseIds, FilterSettingLiteActivity.subscriptionIds};
        int[] levels = {8, 7};
        for (int i = 0; i < 2; i++) {
            listener.onPurchaseFinished(new BillingResult(0, "OK"), new BillingPurchase(ids[i][0]));

            assertEquals(levels[i], CommonUtils.getFilterUser(activity, -1));
            Intent started = shadowApp.getNextStartedService();
            assertEquals(FilterService.class.getName(), started.getComponent().getClassName());
            assertEquals(levels[i], started.getIntExtra(USER, -1));
        }
    }
}
