/*
 * onCreate wires every view to a small listener class, registers filterStatusReceiver for the
 * status, opacity and user broadcasts, and only then asks the service for its status. Replies land
 * in onFilterStatusChanged or onOpacityStatusChanged, which update the statics and call
 * refreshScreen; user edits change Apps.filterStatusSchedule in place and go out through
 * sendFilterToService. Ads, consent, dynamic links and billing also start from onCreate, with
 * rewarded and native ad results reported back through the listener methods here. onDestroy undoes
 * onCreate: queued runnables dropped, receiver unregistered, billing disposed.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.Apps;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.model.UserStatus;
import com.belsania.bluelightfilter.lite.service.FilterService;
import com.belsania.bluelightfilter.lite.ui.shortcut.ShortcutActivity;
import com.belsania.bluelightfilter.lite.util.CommonUtils;
import com.belsania.bluelightfilter.lite.util.billing.BillingHelper;
import com.belsania.bluelightfilter.lite.util.billing.BillingResult;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The main settings screen. It asks FilterService for its status, shows it, and sends every setting
 * back as the whole status. Filter and user state live in static fields on Apps, as on the other
 * screens; every setting returns early while Apps.filterStatusSchedule is null.
 */
public class FilterSettingLiteActivity extends AppCompatActivity implements
        BillingHelper.OnSetupFinishedListener, RewardedVideoAdListener {

    /**
     * Assigned in onCreate before anything else; refreshScreen shows nothing while it is null.
     * Being static, it outlives each instance of the screen.
     */
    static Apps app;
    /**
     * Set when a status request goes to the service, cleared by FilterStatusReceiver when the
     * status arrives.
     */
    static boolean filterCallbackSent = false;
    /**
     * Set once the share message of a dynamic link has been shown in this process.
     */
    static boolean shareMessageShown = false;
    // Product ids of the store; PurchaseFinishedListener tells the two kinds apart by them.
    static String[] purchaseIds = {"YOUR_PURCHASE_ID"};
    /**
     * startSubscriptionDefault indexes this with the saved subscription index, so that index must
     * stay below the length: with one entry, only 0 works; purchaseIds is indexed the same way by
     * startPurchaseDefault.
     */
    static String[] subscriptionIds = {"YOUR_SUBSCRIPTION_ID"};

    /**
     * Passed with the two billing flows and the app-settings screen; each result comes back to
     * onActivityResult with its code, so the three must differ.
     */
    private static final int REQUEST_SUBSCRIPTION = 10001;
    private static final int REQUEST_PURCHASE = 10002;
    private static final int REQUEST_APP_SETTINGS = 10003;

    SwitchCompat screenshotSwitch;
    ConsentForm consentForm;

    private TextView statusText;
    private Button filterOffButton;
    private Spinner bootModeSpinner;
    private Spinner opacityStepSpinner;
    private Spinner notificationSpinner;
    private Spinner notificationPositionSpinner;
    private BillingHelper billingHelper;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Made on the thread that creates the activity, the main one; onDestroy removes everything
     * still queued on it, so the startup and refresh runnables never run after the screen is gone.
     */
    private final Handler handler = new Handler();
    /**
     * One instance per activity, registered in onCreate for three actions and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver filterStatusReceiver = new FilterStatusReceiver(this);

    /**
     * Asks FilterService for its status; it answers with ACTION_FILTER_STATUS_CHANGE. The code
     * only tags the log line.
     */
    void refreshRequest(int code) {
        AppLogger.log("FilterSettingLiteActivity", "refreshRequest " + code);

        Intent serviceIntent = new Intent(this, FilterService.class);
        // The callback flag asks for the status broadcast; the license flag is false on every
        // request this screen makes.
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_CALLBACK", true);
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
        startService(serviceIntent);
        filterCallbackSent = true;
    }

    /**
     * Starts FilterService with the whole current status, as QuickSettingActivity does.
     */
    private void sendFilterToService(int caller) {
        // caller only tags the log: 1000 filter off, 1001 boot mode, 1002 opacity step, 1003
        // notification mode, 1004 notification position, 1005 screenshot.
        AppLogger.log("FilterSettingLiteActivity", "filterSet " + caller);

        Intent serviceIntent = new Intent(this, FilterService.class);
        // The whole schedule goes as JSON, so each change also resends every other field as it
        // stands in Apps.filterStatusSchedule.
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS", new Gson().toJson(Apps.filterStatusSchedule));
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_USER", CommonUtils.getFilterUser(this, -1));
        startService(serviceIntent);
    }

    /**
     * Replaces both statics wholesale, so local edits the service has not echoed yet are
     * overwritten. An absent extra makes Gson return null, and refreshScreen then shows nothing.
     */
    void onFilterStatusChanged(Intent intent) {
        AppLogger.log("FilterSettingLiteActivity", "onFilterStatusChanged");
        Apps.filterStatusSchedule = new Gson().fromJson(intent.getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS"), FilterStatusSchedule.class);
        Apps.userStatus = new Gson().fromJson(intent.getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS"), UserStatus.class);
        refreshScreen();
    }

    /**
     * The broadcast carries the same extras as a status change, so both statics are parsed again.
     */
    void onUserStatusChanged(Intent intent) {
        AppLogger.log("FilterSettingLiteActivity", "onUserStatusChanged");
        onFilterStatusChanged(intent);
    }

    /**
     * Only the opacity changes; a missing extra keeps the current value, and nothing happens
     * before a status has arrived.
     */
    void onOpacityStatusChanged(Intent intent) {
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        Apps.filterStatusSchedule.opacity = intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", Apps.filterStatusSchedule.opacity);
        refreshScreen();
    }

    /**
     * Redraws from the static state. It does nothing while finishing, or while app or either
     * status is null.
     */
    void refreshScreen() {
        AppLogger.log("FilterSettingLiteActivity", "refreshScreen - start");
        if (isFinishing() || app == null || Apps.filterStatusSchedule == null || Apps.userStatus == null) {
            AppLogger.log("FilterSettingLiteActivity", "refreshScreen - end - nothing to show");
            return;
        }
        final FilterStatusSchedule status = Apps.filterStatusSchedule;

        // The on text takes the opacity as its format argument; the off button shows only while
        // the filter is on.
        statusText.setText(status.isModeEnabled ? getString(R.string.setting_status_on, status.opacity) : getString(R.string.setting_status_off));
        filterOffButton.setVisibility(status.isModeEnabled ? View.VISIBLE : View.GONE);
        screenshotSwitch.setChecked(status.isScreenshot);

        // The boot mode comes from saved settings, not the status. Each setSelection here is
        // reported back through the spinner listeners, and the equality checks in setBootMode and
        // the other handlers stop those reports from sending the status again.
        bootModeSpinner.setSelection(CommonUtils.getFilterEnableState(this, 1));
        // Selects the position whose value equals opacity_step; if none matches, the spinner keeps
        // its old position. With values 5, 10 and 20 and a step of 10, position 1 would be chosen.
        final int[] steps = getResources().getIntArray(R.array.setting_opacity_step_values);
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] == status.opacity_step) {
                opacityStepSpinner.setSelection(i);
            }
        }
        // Both values are used as positions directly, so they must lie within each spinner's
        // entries.
        notificationSpinner.setSelection(status.notification);
        notificationPositionSpinner.setSelection(status.notification_position);

        // Level 0 is the free version: the upgrade offer and the ads.
        final int free = status.user == 0 ? View.VISIBLE : View.GONE;
        findViewById(R.id.linearlayout_upgrade).setVisibility(free);
        findViewById(R.id.linearlayout_ad).setVisibility(free);

        AppLogger.log("FilterSettingLiteActivity", "refreshScreen - end");
    }

    /**
     * Saves what the filter does at boot (EventReceiver.startOnBoot): 0 on, 1 as it was, 2 off.
     */
    void setBootMode(int position) {
        // Compared with the saved mode first, because the spinner reports onCreate's and
        // refreshScreen's selections too; without the check each of those would resend the status.
        if (CommonUtils.getFilterEnableState(this, 1) == position) {
            return;
        }
        // The mode is saved even before a status has arrived; the service only hears of it once
        // one has.
        CommonUtils.setFilterEnableState(this, position);
        if (Apps.filterStatusSchedule != null) {
            sendFilterToService(1001);
        }
    }

    void onOpacityStepChanged(int position) {
        // position indexes setting_opacity_step_values, so the spinner's entries must follow that
        // array's order. The lookup runs before the null check, so the position must be valid
        // either way.
        final int step = getResources().getIntArray(R.array.setting_opacity_step_values)[position];
        if (Apps.filterStatusSchedule == null || Apps.filterStatusSchedule.opacity_step == step) {
            return;
        }
        Apps.filterStatusSchedule.opacity_step = step;
        sendFilterToService(1002);
    }

    /**
     * 0 always, 1 while the filter is on, 2 while it is off.
     */
    void onNotificationStateChanged(int position) {
        // The position is stored unchanged as the value; an equal value, as refreshScreen's own
        // selection reports, sends nothing.
        if (Apps.filterStatusSchedule == null || Apps.filterStatusSchedule.notification == position) {
            return;
        }
        Apps.filterStatusSchedule.notification = position;
        sendFilterToService(1003);
    }

    /**
     * 0 top, 1 normal, 2 bottom.
     */
    void onNotificationPositionChanged(int position) {
        // Same equality check as the notification mode, for the same reason.
        if (Apps.filterStatusSchedule == null || Apps.filterStatusSchedule.notification_position == position) {
            return;
        }
        Apps.filterStatusSchedule.notification_position = position;
        sendFilterToService(1004);
    }

    /**
     * No equality check: the switch has a click listener, so only user clicks reach here and each
     * one sends the status.
     */
    void onScreenshotSwitchChanged(boolean checked) {
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        Apps.filterStatusSchedule.isScreenshot = checked;
        sendFilterToService(1005);
    }

    void turnFilterOff() {
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        AppLogger.log("FilterSettingLiteActivity", "onClickFilterOFF");
        Apps.filterStatusSchedule.isModeEnabled = false;
        sendFilterToService(1000);
        // Redrawn at once, so the text and the off button change before the service's reply
        // arrives.
        refreshScreen();
    }

    void showShortcutDialog() {
        // Fourteen presets, 30 to 95 percent in steps of 5, each with its own listener class;
        // closing and cancelling the dialog each go to their own listener too.
        final View view = getLayoutInflater().inflate(R.layout.dialog_shortcut, null);
        view.findViewById(R.id.button_shortcut_30).setOnClickListener(new OpacityPreset30Listener(this));
        view.findViewById(R.id.button_shortcut_35).setOnClickListener(new OpacityPreset35Listener(this));
        view.findViewById(R.id.button_shortcut_40).setOnClickListener(new OpacityPreset40Listener(this));
        view.findViewById(R.id.button_shortcut_45).setOnClickListener(new OpacityPreset45Listener(this));
        view.findViewById(R.id.button_shortcut_50).setOnClickListener(new OpacityPreset50Listener(this));
        view.findViewById(R.id.button_shortcut_55).setOnClickListener(new OpacityPreset55Listener(this));
        view.findViewById(R.id.button_shortcut_60).setOnClickListener(new OpacityPreset60Listener(this));
        view.findViewById(R.id.button_shortcut_65).setOnClickListener(new OpacityPreset65Listener(this));
        view.findViewById(R.id.button_shortcut_70).setOnClickListener(new OpacityPreset70Listener(this));
        view.findViewById(R.id.button_shortcut_75).setOnClickListener(new OpacityPreset75Listener(this));
        view.findViewById(R.id.button_shortcut_80).setOnClickListener(new OpacityPreset80Listener(this));
        view.findViewById(R.id.button_shortcut_85).setOnClickListener(new OpacityPreset85Listener(this));
        view.findViewById(R.id.button_shortcut_90).setOnClickListener(new OpacityPreset90Listener(this));
        view.findViewById(R.id.button_shortcut_95).setOnClickListener(new OpacityPreset95Listener(this));

        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_shortcut_title)
                .setView(view)
                .setNegativeButton(R.string.setting_label_close, new IgnoreClickListener(this))
                .setOnCancelListener(new IgnoreCancelDialogListener(this))
                .show();
    }

    /**
     * Asks the launcher to pin a shortcut that opens ShortcutActivity with the filter on at the
     * given opacity, the one Shortcut<percent>Activity builds.
     */
    void createPercentShortcut(int percent) {
        // percent is expected to be 30 to 95 in steps of 5: 65 gives (65 - 30) / 5 = 7,
        // shortcut_65, while a value of 100 or more runs past the end.
        final int[] labels = {R.string.shortcut_30, R.string.shortcut_35, R.string.shortcut_40, R.string.shortcut_45,
                R.string.shortcut_50, R.string.shortcut_55, R.string.shortcut_60, R.string.shortcut_65, R.string.shortcut_70,
                R.string.shortcut_75, R.string.shortcut_80, R.string.shortcut_85, R.string.shortcut_90, R.string.shortcut_95};
        final String label = getString(labels[(percent - 30) / 5]);

        Intent shortcutIntent = new Intent(getApplicationContext(), ShortcutActivity.class);
        // A pinned shortcut's intent needs an action.
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 1);
        shortcutIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", percent);

        // From Android O the launcher is asked through ShortcutManager; the id depends only on the
        // percent, so pinning the same percent again reuses that id. Older versions get the
        // launcher's install-shortcut broadcast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "filter_percent_" + percent)
                    .setShortLabel(label)
                    .setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher_on))
                    .setIntent(shortcutIntent)
                    .build();
            // No callback is passed, so whether the user accepted the pin is never known here.
            getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
        } else {
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher_on));
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            sendBroadcast(intent);
        }
    }

    void showPaidDialog() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_paid, null);
        // create() rather than show(), so each option listener can be handed the dialog before it
        // appears.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.setting_paid_title)
                .setView(view)
                .setOnCancelListener(new IgnoreCancelListener(this))
                .create();
        view.findViewById(R.id.button_paid_subscribe).setOnClickListener(new FirstOptionClickListener(this, dialog));
        view.findViewById(R.id.button_paid_purchase).setOnClickListener(new SecondOptionClickListener(this, dialog));
        view.findViewById(R.id.button_paid_reward).setOnClickListener(new ThirdOptionClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Subscribes to the product a campaign link chose (saveSubscriptionIndex), the first one by default.
     */
    void startSubscriptionDefault() {
        // The result comes back to onActivityResult with REQUEST_SUBSCRIPTION, which hands it to
        // billingHelper first.
        billingHelper.launchSubscriptionPurchaseFlow(this, subscriptionIds[CommonUtils.getSubscriptionIndex(this, 0)],
                REQUEST_SUBSCRIPTION, new PurchaseFinishedListener(this));
    }

    /**
     * Buys the product a campaign link chose (savePurchaseIndex), the first one by default.
     */
    void startPurchaseDefault() {
        billingHelper.launchPurchaseFlow(this, purchaseIds[CommonUtils.getPurchaseIndex(this, 0)],
                REQUEST_PURCHASE, new PurchaseFinishedListener(this));
    }

    /**
     * Read back by startSubscriptionDefault; savePurchaseIndex below feeds startPurchaseDefault
     * the same way.
     */
    void saveSubscriptionIndex(int index) {
        CommonUtils.setSubscriptionIndex(this, index);
    }

    void savePurchaseIndex(int index) {
        CommonUtils.setPurchaseIndex(this, index);
    }

    void markPromoShown() {
        CommonUtils.setPromoShown(this, true);
    }

    void startRewardedVideoAd() {
        // A new instance each time, with this activity as listener; onRewardedVideoAdLoaded shows
        // the ad as soon as it loads, so one call both loads and plays it.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID", CommonUtils.buildAdRequest(this));
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * The reward adds its amount of trial days to the service's balance.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        AppLogger.log("FilterSettingLiteActivity", "onRewarded " + rewardItem.getAmount());
        Intent serviceIntent = new Intent(this, FilterService.class);
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_BALANCE", rewardItem.getAmount());
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
        // The callback flag makes the service broadcast its status, so the new balance reaches the
        // screen through onFilterStatusChanged.
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_CALLBACK", true);
        startService(serviceIntent);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        AppLogger.log("FilterSettingLiteActivity", "onRewardedVideoAdFailedToLoad " + errorCode);
        CommonUtils.showToast(this, getString(R.string.setting_reward_unavailable), Toast.LENGTH_LONG);
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        AppLogger.log("FilterSettingLiteActivity", "billing : Setup finished : " + result);
    }

    /**
     * Runs once the ad consent is settled: level 0, or a status not known yet, loads the native ad.
     */
    void loadNativeAd() {
        AppLogger.log("FilterSettingLiteActivity", "loadNativeAd");
        if (isFinishing() || (Apps.filterStatusSchedule != null && Apps.filterStatusSchedule.user != 0)) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new NativeAdLoadedListener(this));
        // Video in the native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdStateListener(this, 0)).build();
        adLoader.loadAd(CommonUtils.buildAdRequest(this));
    }

    /**
     * No native ad: the in-house ad takes its place.
     */
    void onAdFailedToLoad(int errorCode, int index) {
        AppLogger.log("FilterSettingLiteActivity", "onAdFailedToLoad " + errorCode + " index " + index);
        findViewById(R.id.framelayout_native_ad).setVisibility(View.GONE);
        findViewById(R.id.framelayout_inhouse_ad).setVisibility(View.VISIBLE);
    }

    /**
     * The opposite swap to onAdFailedToLoad; received is only logged.
     */
    void onAdReceived(boolean received) {
        AppLogger.log("FilterSettingLiteActivity", "onAdReceived " + received);
        findViewById(R.id.framelayout_native_ad).setVisibility(View.VISIBLE);
        findViewById(R.id.framelayout_inhouse_ad).setVisibility(View.GONE);
    }

    /**
     * Logged only, as are the leave and present reports below.
     */
    void onAdDismissed() {
        AppLogger.log("FilterSettingLiteActivity", "onAdDismissed");
    }

    void onAdLeaveApplication() {
        AppLogger.log("FilterSettingLiteActivity", "onAdLeaveApplication");
    }

    void onAdPresent() {
        AppLogger.log("FilterSettingLiteActivity", "onAdPresent");
    }

    /**
     * The in-house ad opens the store page of the paid app.
     */
    void showInhouseAd() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.package_name_paid))));
    }

    ConsentForm buildConsentForm(Context context) {
        AppLogger.log("FilterSettingLiteActivity", "ConsentForm");
        // A malformed address leaves privacyUrl null, and the builder is given null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.filterapp.example/tos/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Offers both personalized and non-personalized ads; ConsentFormCallback receives the
        // form's events.
        return new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormCallback(this))
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
    }

    void restartActivity() {
        // The new screen starts before this one finishes; onDestroy then releases this one's
        // receiver, runnables and billing, and the new one requests the status afresh.
        startActivity(new Intent(this, FilterSettingLiteActivity.class));
        finish();
    }

    void onSdInstalledClicked() {
        // The result returns to onActivityResult with REQUEST_APP_SETTINGS.
        CommonUtils.openAppSettings(this, REQUEST_APP_SETTINGS);
    }

    /**
     * Installed on external storage the app gets no boot broadcast, so the filter can't start at
     * boot; the notice says so until its box is checked.
     */
    private void showSdInstalledNotice() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_sd_installed, null);
        // The checkbox and the settings button each have their own listener; whether the notice
        // appears at all is decided in onCreate by getShowAgainSetting.
        view.findViewById(R.id.checkbox_sd_dont_show).setOnClickListener(new CheckBoxToggleListener(this));
        view.findViewById(R.id.button_sd_settings).setOnClickListener(new FilterSettingSdInstalledListener(this));

        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.default_label_ok, new CloseDialogClickListener(this))
                .setOnCancelListener(new CloseDialogCancelListener(this))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.log("FilterSettingLiteActivity", "onActivityResult - " + requestCode);
        // billingHelper gets every result first; only those it doesn't handle reach the
        // superclass.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else, so refreshScreen's null check on app passes from here on.
        app = (Apps) getApplication();
        AppLogger.log("FilterSettingLiteActivity", "onCreate - start");
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_filter_setting);
        statusText = (TextView) findViewById(R.id.textview_filter_status);
        filterOffButton = (Button) findViewById(R.id.button_filter_off);
        filterOffButton.setOnClickListener(new FilterSettingFilterOffListener(this));
        screenshotSwitch = (SwitchCompat) findViewById(R.id.switch_screenshot);
        // A click listener rather than a checked-change one, so refreshScreen's setChecked doesn't
        // echo the status back to the service.
        screenshotSwitch.setOnClickListener(new FilterSettingSwitchListener(this));
        bootModeSpinner = (Spinner) findViewById(R.id.spinner_boot_mode);
        // Before the first layout reports a selection, so that it reports the saved mode.
        bootModeSpinner.setSelection(CommonUtils.getFilterEnableState(this, 1));
        bootModeSpinner.setOnItemSelectedListener(new FilterSettingBootModeSelectedListener(this));
        opacityStepSpinner = (Spinner) findViewById(R.id.spinner_opacity_step);
        opacityStepSpinner.setOnItemSelectedListener(new FilterSettingOpacityStepSelectedListener(this));
        notificationSpinner = (Spinner) findViewById(R.id.spinner_notification);
        notificationSpinner.setOnItemSelectedListener(new FilterSettingNotificationStateListener(this));
        notificationPositionSpinner = (Spinner) findViewById(R.id.spinner_notification_position);
        notificationPositionSpinner.setOnItemSelectedListener(new FilterSettingNotificationPositionListener(this));
        // The dialog is posted to run after the click has finished dispatching, not shown inside
        // it.
        findViewById(R.id.button_shortcut).setOnClickListener(v -> v.post(new FilterSettingShortcutDialogRunnable(this)));
        findViewById(R.id.textview_free_version).setOnClickListener(new FilterSettingPaidDialogAltListener(this));
        findViewById(R.id.button_upgrade).setOnClickListener(new FilterSettingPaidDialogListener(this));
        findViewById(R.id.button_subscribe).setOnClickListener(new FilterSettingFirstActionListener(this));
        findViewById(R.id.button_purchase).setOnClickListener(new FilterSettingPurchaseActionListener(this));
        findViewById(R.id.textview_remove_ads).setOnClickListener(new FilterSettingSecondActionListener(this));
        findViewById(R.id.framelayout_inhouse_ad).setOnClickListener(new FilterSettingInhouseAdListener(this));

        // EventReceiver acts on boot and screen events once the app has been opened.
        CommonUtils.setStartupState(this, 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_STATUS_CHANGE");
        filter.addAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY_CHANGE");
        filter.addAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_USER_STATUS_CHANGE");
        // Registered before refreshRequest, so the reply to that request can't arrive before
        // anyone listens.
        registerReceiver(filterStatusReceiver, filter);

        refreshRequest(0);
        // Posted, so it runs after onCreate returns and every view above is set up.
        handler.post(new FilterSettingStartupRunnable(this));

        // Ads are initialized before consent is asked; loadNativeAd runs once consent is settled.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        final String[] publisherIds = {"YOUR_PUBLISHER_ID"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoListener(this, this, consentInformation));

        // Reads a dynamic link from the launching intent; the listeners are tied to this activity
        // and dropped when it stops.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new DynamicLinkSuccessListener(this))
                .addOnFailureListener(this, new DynamicLinkFailureListener(this));

        // Created within onCreate, so onActivityResult, which uses it, always finds it;
        // onSetupFinished reports the setup.
        billingHelper = new BillingHelper(this);
        billingHelper.startSetup(this);

        // handleNoLicense and EventReceiver open the screen with the paid offer.
        if (getIntent().getBooleanExtra("FilterSettingLiteActivity.INTENT_EXTRA_PROMO", false)) {
            showPaidDialog();
        }

        // Shown only when installed on external storage and the user hasn't turned the notice off.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0
                && CommonUtils.getShowAgainSetting(this, true)) {
            showSdInstalledNotice();
        }

        AppLogger.log("FilterSettingLiteActivity", "onCreate - end");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.log("FilterSettingLiteActivity", "onResume");
        // Runs half a second after every resume, the first one included; onDestroy removes it if
        // still pending.
        handler.postDelayed(new FilterSettingRefreshDelayRunnable(this), 500);
    }

    @Override
    public void onDestroy() {
        AppLogger.log("FilterSettingLiteActivity", "onDestroy");
        // Pending runnables go first, so none runs against a screen being torn down; then the
        // receiver registered in onCreate and the billing helper are released.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(filterStatusReceiver);
        billingHelper.dispose();
        super.onDestroy();
    }
}
