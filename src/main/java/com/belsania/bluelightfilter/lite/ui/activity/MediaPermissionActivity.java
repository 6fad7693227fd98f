/*
 * Gets MediaProjection screen-capture permission and passes the granted result to
 * ProjectorService. On Lollipop or later it first shows a guide layout if the media guide is
 * enabled, and requests permission only after the user moves on; otherwise it requests at once.
 * Static flags record whether a request is pending and whether the guide was shown, and
 * sendTempEnableBroadcast uses them to choose which filter-enable value, 1 or 2, to broadcast.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.service.ProjectorService;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

public class MediaPermissionActivity extends AppCompatActivity
{
	/**
	 * These are static, so their values outlive each instance of the activity and are shared by
	 * all of them.
	 */
	private static boolean contentViewShown;
	private static boolean projectionRequested;
	/**
	 * Defaults to 1, is replaced from the launching intent in onCreate, and is forwarded to
	 * ProjectorService when permission is granted.
	 */
	private static int afterScreenshotAction = 1;

	@Override
	public void onBackPressed()
	{
		AppLogger.log("MediaPermissionActivity", "onBackPressed - start");

		// Without the guide's layout (guide off, or no MediaProjection) back just closes.
		if (findViewById(R.id.layout_base) != null)
			hideBaseLayout();
		else
			super.onBackPressed();

		AppLogger.log("MediaPermissionActivity", "onBackPressed - end");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppLogger.log("MediaPermissionActivity","onCreate");

		super.onCreate(null);

		// suppress firebase messages
		FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);

		// Below Lollipop only a toast is shown: no request is made, and contentViewShown keeps its
		// last value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    	{
			// Request permission.
			if (!CommonUtils.isMediaGuideEnabled(this, true))
			{
				requestScreenCapture();

				contentViewShown = false;
			}
			else
			{
				setContentView(R.layout.activity_media_permission);

				findViewById(R.id.textview_open).setOnClickListener(new MediaPermissionClickListener(this));

				contentViewShown = true;
			}
    	}
    	else
		{
			CommonUtils.showToast(this,getString(R.string.no_media_permission),Toast.LENGTH_LONG);
		}

		Intent intent = getIntent();

		if (intent != null)
			afterScreenshotAction = intent.getIntExtra( "ProjectorService.EXTRA_AFTER_TAKE_SCREENSHOT", 1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		AppLogger.log("MediaPermissionActivity","onResume");
	}

	@Override
	public void onDestroy()
	{
		AppLogger.log("MediaPermissionActivity", "onDestroy - start");

		// Passing true always broadcasts 1, whatever the flags hold.
		sendTempEnableBroadcast(true);

		AppLogger.log("MediaPermissionActivity", "onDestroy - end");

		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void requestScreenCapture()
    {
        // Start activity
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent = manager.createScreenCaptureIntent();
        // 2015 is the request code that onActivityResult matches, so changing one means changing
        // the other.
        startActivityForResult(intent, 2015);

		// Set after the intent starts, marking a request as pending until onActivityResult clears
		// it.
		projectionRequested = true;

		// Posts ScreenCaptureDelayedRunnable for this activity to run 500 ms later on the current
		// thread's looper.
		new Handler().postDelayed(new ScreenCaptureDelayedRunnable(this), 500);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppLogger.log("MediaPermissionActivity", "onActivityResult");

		if (requestCode == 2015)
		{
			// Cleared first, so any later sendTempEnableBroadcast(false) sends 1 and leaves the
			// guide setting alone.
			projectionRequested = false;

			sendTempEnableBroadcast(true);

			// A refused or cancelled request only shows a toast, and in both cases the activity
			// finishes below.
			if (resultCode != RESULT_OK)
			{
				CommonUtils.showToast(MediaPermissionActivity.this, getString(R.string.no_media_permission), Toast.LENGTH_LONG);
			}
			else
			{
				Intent intent = new Intent(this, ProjectorService.class);

				// Passes the grant as a result code plus a data intent, together with the stored
				// screenshot action.
				intent.putExtra("ProjectorService.EXTRA_RESULT_CODE", resultCode);
				intent.putExtra("ProjectorService.EXTRA_INTENT_DATA", data);
				intent.putExtra("ProjectorService.EXTRA_AFTER_TAKE_SCREENSHOT", afterScreenshotAction);
				startService(intent);
			}
			finish();
		}
	}

	void hideBaseLayout()
	{
		// Turns the guide off before requesting, so a later onCreate that reads this setting takes
		// the direct request path.
		CommonUtils.setMediaGuideEnabled(this,false);

		requestScreenCapture();

		findViewById(R.id.layout_base).setVisibility(View.GONE);
	}

	/**
	 * Example: capturingDone false, request pending and no guide shown re-enables the guide and
	 * sends 2. With no request pending, 1 is always sent. ScreenCaptureDelayedRunnable passes false.
	 */
	void sendTempEnableBroadcast(boolean capturingDone)
	{
		boolean enabled = capturingDone;

		if (!enabled && projectionRequested && !contentViewShown)
		{
			CommonUtils.setMediaGuideEnabled(this, true);
		}

		if (!projectionRequested)
			enabled = true;

		Intent intent = new Intent();
		intent.setAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_TEMP");
		// The service receives 1 when enabled and 2 otherwise, and the license extra is always
		// false here.
		intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", enabled ? 1 : 2);
		intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
		sendBroadcast(intent);
	}
}
