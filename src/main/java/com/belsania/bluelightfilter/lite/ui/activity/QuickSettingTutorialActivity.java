/*
 * Tutorial shown before quick settings while the tutorial is pending; it displays a notification
 * preview and highlights its controls before reopening QuickSettingActivity. onCreate inflates a
 * white or black preview depending on API level and posts ShowcaseStartRunnable after 1000 ms.
 * showShowcase builds one step per control and attaches LastShowcaseListener to the final step.
 * setTutorialShownAndDelay clears the pending flag and posts OpenQuickSettingRunnable 500 ms
 * later. openQuickSetting hands the original status JSON extras back to QuickSettingActivity and
 * finishes.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

import j.a.a.a.j_2;
import j.a.a.a.r;
import j.a.a.a.n.a_2;

public class QuickSettingTutorialActivity extends AppCompatActivity {

    /**
     * Clears the pending flag before reopening quick settings. QuickSettingActivity.onCreate
     * checks isQuickSettingTutorialPending and would send the user back here while it still
     * reported pending.
     */
    void setTutorialShownAndDelay() {
        CommonUtils.setQuickSettingTutorialPending(this, false);

        final Handler handler = new Handler();
        handler.postDelayed(new OpenQuickSettingRunnable(this), 500);
    }

    /**
     * Passes the status extras on as the original JSON strings, so QuickSettingActivity parses
     * exactly what it was first launched with.
     */
    void openQuickSetting() {
        Intent intent = new Intent(this, QuickSettingActivity.class);
        intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS", getIntent().getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS"));
        intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS", getIntent().getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS"));
        startActivity(intent);
        finish();
    }

    /**
     * May run after the activity has begun finishing, in which case it does nothing.
     */
    void showShowcase() {
        if (isFinishing())
            return;
        r showcaseConfig = new r();

        j_2 showcaseSequence = new j_2(this, "SHOWCASE_ID_QUICK_SETTING_ACTIVITY");
        showcaseSequence.a(showcaseConfig);

        // Steps target, in order, the quick setting text, the default-on filter button, the
        // screenshot button and the settings button. Each uses the "next" label except the last,
        // which uses "OK".
        a_2 stepBuilder = new a_2(this);
        stepBuilder.a(findViewById(R.id.notification_quick_setting_text));
        stepBuilder.a(R.string.notification_open_quick_setting);
        stepBuilder.b(R.string.default_label_next);
        stepBuilder.a(true);
        showcaseSequence.a(stepBuilder.a());

        stepBuilder = new a_2(this);
        stepBuilder.a(findViewById(R.id.notification_button_filter_default_on));
        stepBuilder.a(R.string.shortcut_change);
        stepBuilder.b(R.string.default_label_next);
        stepBuilder.a(true);
        showcaseSequence.a(stepBuilder.a());

        // The screenshot step exists only on API 21 and above; on older versions its button is
        // hidden in the preview instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stepBuilder = new a_2(this);
            stepBuilder.a(findViewById(R.id.notification_button_screenshot_default));
            stepBuilder.a(R.string.screenshot_title);
            stepBuilder.b(R.string.default_label_next);
            stepBuilder.a(true);
            showcaseSequence.a(stepBuilder.a());
        } else {
            findViewById(R.id.notification_button_screenshot_default).setVisibility(View.GONE);
        }

        stepBuilder = new a_2(this);
        stepBuilder.a(findViewById(R.id.notification_button_setting_default));
        stepBuilder.a(R.string.default_label_settings);
        stepBuilder.b(R.string.default_label_ok);
        stepBuilder.a(true);
        // Only the final step carries LastShowcaseListener, which gets this activity.
        stepBuilder.a(new LastShowcaseListener(this));
        showcaseSequence.a(stepBuilder.a());

        showcaseSequence.b();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            AppLogger.log("QuickSettingTutorialActivity", "AsyncTask : " + ignore);
        }

        AppLogger.log("QuickSettingTutorialActivity", "onCreate - start");
        super.onCreate(savedInstanceState);

        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);


        // Must come before the setContentView below, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.activity_quick_setting_tutorial);
        try {
            // getSupportActionBar can return null, and the resulting exception is logged and
            // ignored.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ignored) {
            AppLogger.log("QuickSettingTutorialActivity", "catc : getSupportActionBar().setDisplayShowTitleEnabled :  " + ignored);
        }

        final LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_notification_tutorial);
        // API 21 and above use the white preview layout; older versions use the black one.
        final View notificationView = getLayoutInflater().inflate((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.custom_notification_preview_white_quick_setting_no_padding : R.layout.custom_notification_preview_black_quick_setting_no_padding, null);
        layout.addView(notificationView);
        // The walkthrough is delayed 1000 ms through ShowcaseStartRunnable, posted on the freshly
        // added preview view.
        notificationView.postDelayed(new ShowcaseStartRunnable(this), 1000);

        AppLogger.log("QuickSettingTutorialActivity", "onCreate - end");
    }

    @Override
    public void onDestroy() {
        AppLogger.log("QuickSettingTutorialActivity", "onDestroy - start");
        AppLogger.log("QuickSettingTutorialActivity", "onDestroy - end");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLogger.log("QuickSettingTutorialActivity", "onPause - start");
        AppLogger.log("QuickSettingTutorialActivity", "onPause - end");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.log("QuickSettingTutorialActivity", "onResume - start");
        AppLogger.log("QuickSettingTutorialActivity", "onResume - end");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.log("QuickSettingTutorialActivity", "onStart - start");
        AppLogger.log("QuickSettingTutorialActivity", "onStart - end");
    }

    @Override
    public void onStop() {
        AppLogger.log("QuickSettingTutorialActivity", "onStop - start");
        AppLogger.log("QuickSettingTutorialActivity", "onStop - end");
        super.onStop();
    }
}
