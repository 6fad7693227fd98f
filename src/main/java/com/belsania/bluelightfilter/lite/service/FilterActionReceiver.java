/*
 * Dispatches broadcast intents to the FilterService it was built with. Each recognized action
 * reads one int extra and, for most actions, the INTENT_EXTRA_LICENSE boolean (default true), then
 * forwards them to a single service method. The service status is loaded first, so every handler
 * runs against loaded state. Screen-on is the one action not forwarded directly: it posts a
 * FilterRefreshTask to the main looper.
 */
package com.belsania.bluelightfilter.lite.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belsania.bluelightfilter.lite.R;

class FilterActionReceiver extends BroadcastReceiver {
    /**
     * Target of every dispatch; assigned once in the constructor and never replaced.
     */
    final FilterService service;

    FilterActionReceiver(FilterService filterService) {
        service = filterService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the null-action check, so even an intent without an action triggers the
        // status load.
        service.ensureStatusLoaded();
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        String packageName = context.getPackageName();
        boolean isValidApp = false;

        // Gate: the receiver continues only if this app's own package name equals one of the
        // entries in R.array.array_broadcast_allow. An empty array rejects every intent.
        String[] stringList = service.getResources().getStringArray(R.array.array_broadcast_allow);
        for (String str : stringList) {
            if (str.equals(packageName)) {
                isValidApp = true;
                break;
            }
        }
        if (isValidApp == false) {
            return;
        }

        String extraLogital;
        // Stays true for the actions that never read the extra. An intent that lacks the extra
        // also yields true.
        boolean defaultLogital = true;
        switch (action){
            case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE":
                extraLogital = "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE";

                // A missing extra gives 0 for the enable actions. The color and opacity actions
                // below default to -1 instead, so the service sees a different value for an absent
                // extra.
                int fe = intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 0);

                defaultLogital = intent.getBooleanExtra(extraLogital, true);

                // The final false is what separates this action from ENABLE_CLOSE, which passes
                // true to the same method.
                service.setFilterMode(fe, defaultLogital, false);
                break;

            case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_CLOSE":
                extraLogital = "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE";

                int fc = intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 0);

                defaultLogital = intent.getBooleanExtra(extraLogital, true);

                service.setFilterMode(fc, defaultLogital, true);
                break;

            case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_TEMP":
                extraLogital = "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE";

                int ft = intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 0);

                defaultLogital = intent.getBooleanExtra(extraLogital, true);

                service.setTemporaryEnabled(ft, defaultLogital);
                break;

            case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_COLOR":
                extraLogital = "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE";

                int fl = intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_COLOR", -1);

                defaultLogital = intent.getBooleanExtra(extraLogital, true);

                service.setColorIndex(fl, defaultLogital);
                break;

            case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY":
                extraLogital = "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE";

                int fo = intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", -1);

                defaultLogital = intent.getBooleanExtra(extraLogital, true);

                service.setOpacity(fo, defaultLogital);
                break;

            // Unlike the other opacity actions, no license extra is read, and only the overlay
            // preview is changed.
            case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY_ONLY":
                int foo = intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", -1);

                service.setOverlayOpacityPreview(foo);
                break;

            case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY_UP":
                extraLogital = "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE";

                int fou = intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", -1);
                defaultLogital = intent.getBooleanExtra(extraLogital, true);

                service.increaseOpacity(fou, defaultLogital);
                break;

            case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY_DOWN":
                extraLogital = "com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE";

                int fod = intent.getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", -1);

                defaultLogital = intent.getBooleanExtra(extraLogital, true);

                service.decreaseOpacity(fod, defaultLogital);
                break;

            case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_RGB_CHECK":
                service.sendColorCheckResults();

                break;

            case Intent.ACTION_SCREEN_ON:
                // Posting to the main looper makes refreshFilter run on the main thread after
                // onReceive returns, rather than inside the receiver call.
                new Handler(Looper.getMainLooper()).post(new FilterRefreshTask(service));
                break;

            // Recognized, but does nothing beyond the status load done at the top.
            case "com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_STATUS":
                break;

            default:
                break;
        }
    }
}
