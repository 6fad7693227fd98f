/*
 * Starts FilterService with the enable extra set to 1 and the opacity extra set to 80, then closes
 * at once without showing any layout. The extras are put under their full string keys, so those
 * keys must match the ones the service reads.
 */
package com.belsania.bluelightfilter.lite.ui.appshortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.service.FilterService;

public class APPShortcutActivity80 extends Activity {

    // OVERRIDE LIFE CYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.log("APPShortcutActivity80","onCreate");


        // Just do it
        try {
            Intent intent = new Intent(this, FilterService.class);
            intent.putExtra(
                    "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
                    1
            );
            intent.putExtra(
                    "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY",
                    80
            );

            // Any exception from building or starting the service is caught, and finish() below
            // still runs.
            startService(intent);

            AppLogger.log("APPShortcutActivity80","Filter OK");
        } catch (Exception e) {
        }

        // Finish
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only calls through to super, since onCreate has already called finish().
     */
    @Override
    protected void onResume() {
        super.onResume();


    }
}
