/*
 * Runs when a created shortcut is tapped. It turns the extras on its launch intent into a start
 * request for FilterService, then closes at once. A nonzero FilterEnable extra wins and is sent
 * alone as the enable value. Otherwise the long enable and opacity keys are copied across,
 * defaulting to 0 and -1 when absent.
 */
package com.belsania.bluelightfilter.lite.ui.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.service.FilterService;

public class ShortcutActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("ShortcutActivity", "onCreate");
        // Any exception inside this block is swallowed, and finish() still runs after it.
        try {
            Intent intent = this.getIntent();

            // Intents built by Shortcut50Activity and its siblings carry only the long keys, so
            // for them this reads 0 and control takes the else branch.
            int extra = intent.getIntExtra("FilterEnable", 0);
            if (extra != 0) {
                Intent svc = new Intent(this, FilterService.class);
                svc.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", extra);
                this.startService(svc);
            } else {
                Intent svc = new Intent(this, FilterService.class);
                svc.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 0));
                // A missing opacity defaults to -1. For example, ShortcutChangeActivity's intent
                // has enable 3 and no opacity, so the service receives 3 and -1.
                svc.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", -1));
                this.startService(svc);
            }
            AppLogger.log("ShortcutActivity", "Filter OK");
        } catch (Exception ignore) {
        }
        // Reached in every case, so this activity never stays on screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
