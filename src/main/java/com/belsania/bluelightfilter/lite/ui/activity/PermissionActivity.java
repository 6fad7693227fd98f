/*
 * Sends the user to the system overlay-permission page for this package and, when that page
 * returns, checks the permission again instead of reading the result code.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.service.FilterService;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

/**
 * FilterService opens this when it may not draw overlays. It asks for the permission; granted, the
 * service is started again, refused, the user is told so. Either way it closes.
 */
public class PermissionActivity extends AppCompatActivity {

    /**
     * Request code for the overlay settings page; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 5469;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("PermissionActivity", "onCreate");

        // Recreated while the settings are open, it waits for their result instead of asking again.
        if (savedInstanceState == null) {
            // The package: URI opens this app's own entry rather than the list of all apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log("PermissionActivity", "onActivityResult - " + requestCode);

        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // Below API 23 the default false is returned, so the user gets the refusal toast
            // there.
            if (CommonUtils.canDrawOverlays(this, false)) {
                Intent serviceIntent = new Intent(this, FilterService.class);
                // Restarts FilterService with the license extra set to false.
                serviceIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
                startService(serviceIntent);
            } else {
                CommonUtils.showToast(this, getString(R.string.setting_overlay_denied), Toast.LENGTH_LONG);
            }
            // Only results for this request code reach finish, so any other result leaves the
            // activity open.
            finish();
        }
    }
}
