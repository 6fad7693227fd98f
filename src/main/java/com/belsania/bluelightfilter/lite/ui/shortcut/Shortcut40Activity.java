/*
 * Answers a shortcut-creation request by returning an intent through setResult. That intent
 * carries a launch intent for ShortcutActivity with enable 1 and opacity 40, along with the
 * launcher icon and a shortcut name. Nothing is started here; the extras only take effect when the
 * created shortcut is launched later.
 */
package com.belsania.bluelightfilter.lite.ui.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.R;

public class Shortcut40Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.log("ShortcutONActivity", "onCreate");

        Intent shortcutIntent = new Intent(getApplicationContext(), ShortcutActivity.class);
        shortcutIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 1);
        shortcutIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY", 40);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher_on));
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_40));
        // The result has to be set before finish() so that the requesting caller receives it.
        setResult(RESULT_OK, intent);


        finish();
    }
}
