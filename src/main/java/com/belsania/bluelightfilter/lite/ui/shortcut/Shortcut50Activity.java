/*
 * Hands back a ready-made shortcut as the activity result, without showing any screen. The
 * shortcut's intent starts ShortcutActivity with enable value 1 and opacity 50. It goes out
 * together with an icon and a label under the standard shortcut extra keys, and finish() closes
 * the activity.
 */
package com.belsania.bluelightfilter.lite.ui.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.R;

public class Shortcut50Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("ShortcutONActivity", "onCreate");
        Intent shortcutIntent = new Intent(getApplicationContext(), ShortcutActivity.class);
        // ShortcutActivity reads these long keys only in its fallback branch, and copies both
        // values unchanged into its FilterService request.
        shortcutIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 1);
        shortcutIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", 50);
        Intent presentIntent = new Intent();
        presentIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        presentIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher_on));
        presentIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.shortcut_50));
        // -1 is the value of RESULT_OK; finish() right after delivers the result to the caller.
        setResult(-1, presentIntent);
        finish();
    }
}
