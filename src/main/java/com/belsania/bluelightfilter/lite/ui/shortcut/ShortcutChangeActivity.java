/*
 * Returns a shortcut as the activity result, with no UI shown. Tapping it starts ShortcutActivity
 * with enable value 3 and no opacity extra, so FilterService then receives 3 and the opacity
 * default -1. The icon and the on/off label come from the app's resources.
 */
package com.belsania.bluelightfilter.lite.ui.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.R;

public class ShortcutChangeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.log("ShortcutChangeActivity", "onCreate");
		Intent shortcutIntent = new Intent(getApplicationContext(), ShortcutActivity.class);
		// Unlike the percentage shortcuts, no opacity extra is added here.
		shortcutIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 3);
		Intent presentIntent = new Intent();
		presentIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		presentIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher_lite));
		presentIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.default_label_on_off));
		setResult(RESULT_OK, presentIntent);
		finish();
	}
}
