/*
 * Starts FilterService with the enable extra set to 3 and the opacity extra set to -1, then closes
 * at once without showing any layout. The extras are put under their full string keys, so those
 * keys must match the ones the service reads. How these two values are handled is decided by the
 * service, not here.
 */
package com.belsania.bluelightfilter.lite.ui.appshortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.service.FilterService;

public class APPShortcutActivityChange extends Activity {

    // OVERRIDE LIFE CYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.log("APPShortcutActivityChange","onCreate");


        // Just do it
        try {
            Intent intent = new Intent(this, FilterService.class);
            intent.putExtra(
                    "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
                    3
            );
            intent.putExtra(
                    "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY",
                    -1
            );

            // If building or starting the service throws, the exception is logged and finish()
            // below still runs.
            startService(intent);

            AppLogger.log("APPShortcutActivityChange","Filter OK");
        } catch (Exception e) {
            AppLogger.log("APPShortcutActivityChange","try catch " + e);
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
