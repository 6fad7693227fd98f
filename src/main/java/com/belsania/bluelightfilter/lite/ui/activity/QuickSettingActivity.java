/*
 * Dialog-style quick settings screen that turns the filter on or off and steps or drags its
 * opacity. Each change is written into the static Apps.filterStatusSchedule and pushed to
 * FilterService. onCreate parses the status JSON from the launching intent. While the tutorial is
 * pending it hands off to QuickSettingTutorialActivity; otherwise it binds the views, wires the
 * listener objects and registers a receiver for status-change broadcasts. Each user action runs in
 * the same order: change the shared status, call applyFilter, then refreshScreen. Every handler
 * returns early while apps or the filter status is null.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.Gson;
import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.Apps;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.model.UserStatus;
import com.belsania.bluelightfilter.lite.service.FilterService;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

public class QuickSettingActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares it; onCreate sets it from getApplication(), and the
     * handlers use it only as a null guard.
     */
    private static Apps apps;
    /**
     * These are two pairs of on/off buttons, and refreshScreen shows one button from each pair
     * depending on isModeEnabled.
     */
    private Button filterOnEnabledButton;
    private Button filterOffEnabledButton;
    private Button filterOnDisabledButton;
    private Button filterOffDisabledButton;
    private TextView opacityText;
    private SeekBar opacitySeekBar;
    private ImageButton opacityUpButton;
    private ImageButton opacityDownButton;
    private TextView closeText;
    private Button settingsButton;

    /**
     * Each instance keeps its own. onPause and onStop set it, and onCreate and onResume clear it.
     * While it is true, status-change broadcasts are ignored.
     */
    private boolean paused;

    /**
     * Replaces the shared filter and user status with the JSON extras of a status-change
     * broadcast, sends the filter status back to FilterService, then redraws. Gson turns a missing
     * extra into null. In that case the service intent carries no filter status and the redraw is
     * skipped.
     */
    void onFilterChanged(Intent intent) {
        AppLogger.log("QuickSettingActivity", "onFilterChanged");
        if (!paused) {
            Apps.filterStatusSchedule = new Gson().fromJson(intent.getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS"), FilterStatusSchedule.class);
            Apps.userStatus = new Gson().fromJson(intent.getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS"), UserStatus.class);

            sendFilterToService(Apps.filterStatusSchedule, false, false, 0, 1);

            if (apps != null && Apps.filterStatusSchedule != null) {
                refreshScreen();
            }
        }
    }

    /**
     * Starts FilterService with the status as JSON plus license, balance and user extras. caller
     * only appears in the log line: 1 from onFilterChanged and 1000 from applyFilter. A null
     * status leaves the status extra out rather than sending null.
     */
    private void sendFilterToService(FilterStatusSchedule filterStatus, boolean licenseOk, boolean isTrial, int balance, int caller) {
        AppLogger.log("QuickSettingActivity", "filterSet " + caller);

        Intent serviceIntent = new Intent(this, FilterService.class);
        if (filterStatus != null) {
            serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS", new Gson().toJson(filterStatus));
        }
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_BALANCE", balance);
        serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_USER", CommonUtils.getFilterUser(this, -1));

        startService(serviceIntent);
    }

    final void closeActivity() {
        finish();
    }

    /**
     * Snaps opacity down to the previous multiple of opacity_step, which must be nonzero because
     * it is a divisor. With step 5, 37 becomes 36/5*5 = 35 and 35 becomes 34/5*5 = 30. From 0,
     * Java's truncating division gives -1/5 = 0, and the clamp keeps the value at 0.
     */
    final void decreaseOpacity() {
        if (apps == null) {
            return;
        }
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        AppLogger.log("QuickSettingActivity", "onClickFilterDown");
        final int step = Apps.filterStatusSchedule.opacity_step;
        Apps.filterStatusSchedule.opacity = (Apps.filterStatusSchedule.opacity - 1) / step * step;
        if (Apps.filterStatusSchedule.opacity <= 0)
            Apps.filterStatusSchedule.opacity = 0;

        applyFilter();
        refreshScreen();
    }

    /**
     * Only isModeEnabled changes; opacity and the rest of the shared status reach the service
     * unchanged. turnFilterOn below works the same way.
     */
    final void turnFilterOff() {
        if (apps == null) {
            return;
        }
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        AppLogger.log("QuickSettingActivity", "onClickFilterOFF");
        Apps.filterStatusSchedule.isModeEnabled = false;

        applyFilter();
        refreshScreen();
    }

    final void turnFilterOn() {
        if (apps == null) {
            return;
        }
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        AppLogger.log("QuickSettingActivity", "onClickFilterON");
        Apps.filterStatusSchedule.isModeEnabled = true;

        applyFilter();
        refreshScreen();
    }

    /**
     * Snaps opacity up to the next multiple of opacity_step and caps it at 95, the seek bar's
     * maximum. With step 5, 37 becomes 42/5*5 = 40, 40 becomes 45, and 93 becomes 98/5*5 = 95.
     * With step 10, 90 would reach 100 and is clamped to 95.
     */
    final void increaseOpacity() {
        if (apps == null) {
            return;
        }
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        AppLogger.log("QuickSettingActivity", "onClickFilterUp");

        final int step = Apps.filterStatusSchedule.opacity_step;
        final int value = (Apps.filterStatusSchedule.opacity + step) / step * step;
        if (value >= 95) {
            Apps.filterStatusSchedule.opacity = 95;
        } else {
            Apps.filterStatusSchedule.opacity = value;
        }
        applyFilter();
        refreshScreen();
    }

    final void openFilterSettings() {
        // Open the filter settings screen in a fresh task
        Intent mainIntent = new Intent(this, FilterSettingLiteActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; the pair empties the target task so
        // the settings screen starts as its root.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Redraws the controls from the shared status. It returns early while finishing, or when apps,
     * the filter status or the user status is null. The user status is only checked here, never
     * read.
     */
    private void refreshScreen() {
        AppLogger.log("QuickSettingActivity", "refreshScreen - start");
        if (isFinishing()) {
            // Never refresh anything if we are just about to die..
            AppLogger.log("QuickSettingActivity", "refreshScreen - end - Activity is finishing");
            return;
        }

        if (apps == null) {
            AppLogger.log("QuickSettingActivity", "refreshScreen - end - mApps==null");
            return;
        }

        if (Apps.filterStatusSchedule == null) {
            AppLogger.log("QuickSettingActivity", "refreshScreen - end - Apps.mFilterStatusSchedule ==null");
            return;
        }

        if (Apps.userStatus == null) {
            AppLogger.log("QuickSettingActivity", "refreshScreen - end - Apps.mUserStatus==null");
            return;
        }

        // Filter on/off
        filterOnEnabledButton.setVisibility(Apps.filterStatusSchedule.isModeEnabled ? View.VISIBLE : View.GONE);
        // When enabled, the on-enabled and off-disabled buttons are visible; when disabled, the
        // on-disabled and off-enabled buttons are. The visible disabled variant is therefore the
        // choice that changes the state.
        filterOnDisabledButton.setVisibility(Apps.filterStatusSchedule.isModeEnabled ? View.GONE : View.VISIBLE);
        filterOffEnabledButton.setVisibility(Apps.filterStatusSchedule.isModeEnabled ? View.GONE : View.VISIBLE);
        filterOffDisabledButton.setVisibility(Apps.filterStatusSchedule.isModeEnabled ? View.VISIBLE : View.GONE);

        // Filter opacity
        updateOpacityText();
        // The range 0..95 matches the cap used in increaseOpacity.
        opacitySeekBar.setMax(95);

        AppLogger.log("QuickSettingActivity", "refreshScreen - end");
    }

    /**
     * Each listener object gets this activity. Only the disabled on/off variants are hooked,
     * because those are the buttons refreshScreen shows as the state-changing choice.
     */
    private void setClickListeners() {
        filterOnDisabledButton.setOnClickListener(new FilterOnButtonClickListener(this));
        filterOffDisabledButton.setOnClickListener(new FilterOffButtonClickListener(this));
        opacitySeekBar.setOnSeekBarChangeListener(new OpacitySeekBarChangeListener(this));
        opacityUpButton.setOnClickListener(new OpacityUpClickListener(this));
        opacityDownButton.setOnClickListener(new OpacityDownClickListener(this));
        closeText.setOnClickListener(new CloseClickListener(this));
        settingsButton.setOnClickListener(new SettingsClickListener(this));
    }

    /**
     * Requests a native ad only when the status user field is 0. It needs a non-null
     * Apps.filterStatusSchedule, which onCreate guarantees before calling. The ad frame is emptied
     * and filled with a placeholder layout first. The loader is then built with this activity's
     * loaded and ad listeners, and with video set to start muted.
     */
    private void loadNativeAd() {

        if (Apps.filterStatusSchedule.user == 0)  {
            FrameLayout adLayout = (FrameLayout) findViewById(R.id.framelayout_native_ad);
            View customNativeLayout = getLayoutInflater().inflate(R.layout.native_ad_quick_settings_dummy, null);
            adLayout.removeAllViews();

            // Add the View to the native ad Layout
            adLayout.addView(customNativeLayout);

            AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
            builder.forUnifiedNativeAd(new NativeAdLoadedListener(this));
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new NativeAdListener(this)).build();
            adLoader.loadAd(CommonUtils.buildAdRequest(this));

        }


    }

    /**
     * Shows opacity as a percentage, so 40 becomes "40%". The seek bar moves only when its
     * progress differs from the stored value, as after the up or down buttons.
     */
    void updateOpacityText() {
        if (apps == null) {
            return;
        }
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        final String display = Apps.filterStatusSchedule.opacity + "%";
        opacityText.setText(display);
        if (Apps.filterStatusSchedule.opacity != opacitySeekBar.getProgress()) {
            opacitySeekBar.setProgress(Apps.filterStatusSchedule.opacity);
        }
    }

    /**
     * Stores the dragged value and updates only the text, not the full screen. The complete status
     * reaches FilterService through applyFilter when tracking starts and stops.
     */
    public void onSeekBarOpacityChanged(int opacity) {
        if (apps == null) {
            return;
        }
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        AppLogger.log("QuickSettingActivity", "onSeekBarOpacityChanged - " + opacity);

        Apps.filterStatusSchedule.opacity = opacity;

        // Tell the service to change only the opacity while dragging
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY_ONLY");
        broadCastIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", Apps.filterStatusSchedule.opacity);
        broadCastIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
        sendBroadcast(broadCastIntent);

        updateOpacityText();
    }

    /**
     * Pushes the whole shared status to FilterService with balance 0 and log caller 1000.
     */
    void applyFilter() {
        sendFilterToService(Apps.filterStatusSchedule, false, false, 0, 1000);
    }

    /**
     * Start and stop of tracking both push the full status and redraw, around the broadcast-only
     * updates sent during the drag.
     */
    public void onSeekBarOpacityStartTracking(int opacity) {
        if (apps == null) {
            return;
        }
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        AppLogger.log("QuickSettingActivity", "onSeekBarOpacityStartTracking - " + opacity);
        Apps.filterStatusSchedule.opacity = opacity;
        applyFilter();
        refreshScreen();
    }

    public void onSeekBarOpacityStopTracking(int opacity) {
        if (apps == null) {
            return;
        }
        if (Apps.filterStatusSchedule == null) {
            return;
        }
        AppLogger.log("QuickSettingActivity", "onSeekBarOpacityStopTracking - " + opacity);
        Apps.filterStatusSchedule.opacity = opacity;
        applyFilter();
        refreshScreen();
    }

    /**
     * Created with each instance, but registered in onCreate only on the branch that shows the
     * screen.
     */
    private BroadcastReceiver filterStatusReceiver = new FilterStatusChangeReceiver(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.log("QuickSettingActivity", "onActivityResult - start");
        // Every request code goes to the superclass.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        AppLogger.log("QuickSettingActivity", "onActivityResult - end");
    }

    @Override
    public void onBackPressed() {
        AppLogger.log("QuickSettingActivity", "onBackPressed - start");
        super.onBackPressed();
        AppLogger.log("QuickSettingActivity", "onBackPressed - end");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.log("QuickSettingActivity", "onConfigurationChanged - start");
        AppLogger.log("QuickSettingActivity", "onConfigurationChanged - end");
    }

    /**
     * Picks one of three outcomes from the launching intent: the tutorial, this screen, or the
     * full settings screen when no filter status arrived.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forces the AsyncTask class to load and run its static initialisation here on the main
        // thread; a failure is only logged.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            AppLogger.log("QuickSettingActivity", "AsyncTask : " + ignore);
        }

        apps = (Apps) getApplication();
        AppLogger.log("QuickSettingActivity", "onCreate - start");
        super.onCreate(savedInstanceState);

        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);

        // Gson yields null for an absent extra. If the tutorial is not pending, that sends control
        // to the branch that opens FilterSettingLiteActivity.
        Apps.filterStatusSchedule = new Gson().fromJson(getIntent().getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS"), FilterStatusSchedule.class);
        Apps.userStatus = new Gson().fromJson(getIntent().getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS"), UserStatus.class);

        // While the tutorial is pending, the raw JSON strings are passed on unchanged and this
        // instance finishes. QuickSettingTutorialActivity.openQuickSetting later sends the same
        // extras back here.
        if (CommonUtils.isQuickSettingTutorialPending(this, true)) {
            Intent tutorialIntent = new Intent(this, QuickSettingTutorialActivity.class);
            tutorialIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS", getIntent().getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS"));
            tutorialIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS", getIntent().getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS"));
            startActivity(tutorialIntent);
            finish();
        } else {


        if (Apps.filterStatusSchedule != null) {
            setContentView(R.layout.activity_quick_setting);
            setFinishOnTouchOutside(true);

            filterOnEnabledButton = (Button) findViewById(R.id.button_filter_on_enable);
            filterOffEnabledButton = (Button) findViewById(R.id.button_filter_off_enable);
            this.filterOnDisabledButton = (Button) findViewById(R.id.button_filter_on_disable);
            filterOffDisabledButton = (Button) findViewById(R.id.button_filter_off_disable);
            View colorSelector = findViewById(R.id.linearlayout_color_selector);
            // The color selector row in this layout is always hidden on this screen.
            colorSelector.setVisibility(View.GONE);
            this.opacityText = (TextView) findViewById(R.id.textveiw_filter_opacity);
            this.opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_filter_setting);
            this.opacityUpButton = (ImageButton) findViewById(R.id.imagebutton_filter_up);
            this.opacityDownButton = (ImageButton) findViewById(R.id.imagebutton_filter_down);
            this.closeText = (TextView) findViewById(R.id.textview_close);
            settingsButton = (Button) findViewById(R.id.button_settings);

            // Listeners go on before the first refreshScreen. The receiver is registered last,
            // once the views exist, so onFilterChanged can redraw them.
            setClickListeners();
            refreshScreen();

            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
            loadNativeAd();

            registerReceiver(filterStatusReceiver, new IntentFilter("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_STATUS_CHANGE"));
        } else {

            //Something went wrong, close quick setting..
            Intent mainIntent = new Intent(this, FilterSettingLiteActivity.class);
            // Unlike openFilterSettings, no task flags are set here, so settings opens on top of
            // the current task.
            startActivity(mainIntent);
            finish();
        }

    }

        // Runs on all three branches, including the two that have already called finish().
        paused = false;

        AppLogger.log("QuickSettingActivity", "onCreate - end");
    }

    @Override
    public void onDestroy() {
        AppLogger.log("QuickSettingActivity", "onDestroy - start");

        // Guarded because the receiver is registered only on the normal branch. Unregistering a
        // receiver that was never registered throws IllegalArgumentException, which is caught and
        // logged here.
        try {
            unregisterReceiver(filterStatusReceiver);
        } catch (Exception ignored) {
            AppLogger.log("QuickSettingActivity", "unregisterReceiver : " + ignored);
        }

        AppLogger.log("QuickSettingActivity", "onDestroy - end");

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLogger.log("QuickSettingActivity", "onLowMemory - start");
        AppLogger.log("QuickSettingActivity", "onLowMemory - end");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLogger.log("QuickSettingActivity", "onNewIntent - start");
        AppLogger.log("QuickSettingActivity", "onNewIntent - end");
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        AppLogger.log("QuickSettingActivity", "onPause - start");
        paused = true;
        AppLogger.log("QuickSettingActivity", "onPause - end");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLogger.log("QuickSettingActivity", "onResume - start");
        paused = false;

        AppLogger.log("QuickSettingActivity", "onResume - end");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger.log("QuickSettingActivity", "onSaveInstanceState - start");
        AppLogger.log("QuickSettingActivity", "onSaveInstanceState - end");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.log("QuickSettingActivity", "onStart - start");
        AppLogger.log("QuickSettingActivity", "onStart - end");
    }

    @Override
    public void onStop() {
        AppLogger.log("QuickSettingActivity", "onStop - start");
        paused = true;
        AppLogger.log("QuickSettingActivity", "onStop - end");
        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        AppLogger.log("QuickSettingActivity", "onUserLeaveHint - start");
        // Leaving the screen, for example by pressing Home, ends it instead of keeping it stopped
        // in the background.
        finish();
        AppLogger.log("QuickSettingActivity", "onUserLeaveHint - end");
        super.onUserLeaveHint();
    }
}
