/*
 * Returns a shortcut as the activity result without showing anything. Tapping it starts
 * ShortcutActivity with enable value 2 and no opacity, and ShortcutActivity then passes 2 and
 * opacity -1 on to FilterService.
 */
package com.belsania.bluelightfilter.lite.ui.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.R;

public class ShortcutOFFActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("ShortcutOFFActivity", "onCreate");
        Intent shortcutIntent = new Intent(getApplicationContext(), ShortcutActivity.class);
        shortcutIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 2);
        Intent presentIntent = new Intent();
        presentIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // This icon and label differ from those of the percentage shortcuts, which use
        // ic_launcher_on.
        presentIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher_lite_off));
        presentIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.default_label_off2));
        setResult(RESULT_OK, presentIntent);
        finish();
    }
}
