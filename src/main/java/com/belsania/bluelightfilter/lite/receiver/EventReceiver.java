/*
 * Turns system broadcasts into commands for FilterService. Boot, screen on and off, user present,
 * user switch and package replacement each become a service-start intent carrying extras for
 * sleep, enable, redraw and license. Screen-on and user-present also broadcast a temporary-enable
 * action. The first broadcast in a process registers this receiver's forwarder for screen on and
 * off on the application context, because those actions reach only runtime-registered receivers.
 * Those events then come back through onReceive. Static flags keep the registration and readiness
 * state across receiver instances, including the subclass.
 */
package com.belsania.bluelightfilter.lite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.service.FilterService;
import com.belsania.bluelightfilter.lite.ui.activity.FilterSettingLiteActivity;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

public class EventReceiver extends BroadcastReceiver {
	
	/**
	 * Static and set only once per process, as soon as CommonUtils.getStartupState returns 0;
	 * until then every action is ignored.
	 */
	private static boolean ready = false;
	/**
	 * Set by user foreground or background switches; the next onScreenOn consumes it and clears
	 * it.
	 */
	private static boolean redrawPending = false;

	/**
	 * Static so that the separate instances the system creates per broadcast register the
	 * forwarder only once per process.
	 */
	static boolean registered = false;

	/**
	 * Forwards to this instance, so runtime screen events use the same handling as manifest
	 * broadcasts.
	 */
	private final BroadcastReceiver screenReceiver = new ForwardingReceiver(this);

	private void startOnBoot(Context context) {
		Intent patchIntent = new Intent(context, FilterService.class);

		// Mapping: state 0 sends enable 1, state 2 sends enable 2, and any other value, such as
		// the default 1, sends no enable extra at all.
		int enabled_state = CommonUtils.getFilterEnableState(context, 1);
		if (enabled_state == 0) {
			patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
					1);
		} else if (enabled_state == 2) {
			patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
					2);
		}

		patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_SLEEP",
				1);

		patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
		
		// From API 26 (O), a service started from the background must be started with
		// startForegroundService; older versions use startService.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			context.startService(patchIntent);
		} else {
			context.startForegroundService(patchIntent);
		}
	}

	/**
	 * Starts the service with only the license extra, so the service is not given any filter
	 * change.
	 */
	private void startServiceForLicense(Context context, boolean isPackageReplaced) {
		Intent patchIntent = new Intent(context, FilterService.class);

		patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			context.startService(patchIntent);
		} else {
			context.startForegroundService(patchIntent);
		}
	}
	
	private void showPromoActivity(Context context){
		Intent load_intent = new Intent(context, FilterSettingLiteActivity.class);
		load_intent.putExtra("FilterSettingLiteActivity.INTENT_EXTRA_PROMO", true);
		// Starting an activity from a non-activity context such as a receiver requires
		// FLAG_ACTIVITY_NEW_TASK.
		load_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    	context.startActivity(load_intent);
	}
	
	private void onScreenOff(Context context) {
		// The sleep state is saved before the service is told to sleep (extra 0).
		CommonUtils.setSleepState(context, true);
		// Send config service
		Intent patchIntent = new Intent(context, FilterService.class);
		patchIntent
				.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_SLEEP",
						0);

		patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			context.startService(patchIntent);
		} else {
			context.startForegroundService(patchIntent);
		}
	}
	
	private void onScreenOn(Context context) {
		AppLogger.log("EventReceiver", "onScreenON - " + redrawPending);
		Intent patchIntent = new Intent(context, FilterService.class);
		// Only the first screen-on after a user switch adds redraw 3 and the callback flag; the
		// flag is cleared at once, so later screen-ons skip them.
		if (redrawPending) {
			redrawPending = false;
			
			patchIntent
				.putExtra(
					"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_REDRAW",
					3);
			patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_CALLBACK", true);
		}
		
		patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_NIGHT_MODE_CHECK", true);
		
		patchIntent
			.putExtra(
				"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_SLEEP",
				1);
		patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			context.startService(patchIntent);
		} else {
			context.startForegroundService(patchIntent);
		}
		
		// Sent as an implicit broadcast to whatever listens for this action, on top of the direct
		// service start above.
		Intent enableIntent = new Intent();
		enableIntent.setAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_TEMP");
		enableIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
				1);

		enableIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
        context.sendBroadcast(enableIntent);
        // On API 23 (M) and lower the same request is also broadcast under a second action, as in
        // onUserPresent.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
        	Intent enableIntent_legacy = new Intent();
	        enableIntent_legacy.setAction("com.belsania.privacy.filter.FilterService.ACTION_FILTER_ENABLE_TEMP");
	        enableIntent_legacy.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 1);
			enableIntent_legacy.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
	        context.sendBroadcast(enableIntent_legacy);
        }
	}
	
	
	
	private void onUserPresent(Context context) {
		AppLogger.log("EventReceiver", "onUserPresent");
		Intent patchIntent = new Intent(context, FilterService.class);
		patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_SLEEP", 1);
		patchIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			context.startService(patchIntent);
		} else {
			context.startForegroundService(patchIntent);
		}
		
		Intent enableIntent = new Intent();
		enableIntent.setAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_TEMP");
		enableIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 1);

		enableIntent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
        context.sendBroadcast(enableIntent);
        // Same second broadcast as in onScreenOn, sent only on API 23 and lower.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
        	Intent enableIntent_legacy = new Intent();
            enableIntent_legacy.setAction("com.belsania.privacy.filter.FilterService.ACTION_FILTER_ENABLE_TEMP");
            enableIntent_legacy.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 1);
			enableIntent_legacy.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
            context.sendBroadcast(enableIntent_legacy);
        }
	}

	/**
	 * Package-private entry point that lets ForwardingReceiver reuse onReceive.
	 */
	void dispatchReceive(Context context, Intent intent) {
		onReceive(context, intent);
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		
		AppLogger.log("EventReceiver", "ACTION : " + action);
		AppLogger.logEvent(context, action);
		
		// This runs before the ready check, so the first broadcast always registers the forwarder
		// and triggers onScreenOn, even while not ready.
		if (!registered){
			registered = true;
			context.getApplicationContext().registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
			context.getApplicationContext().registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			onScreenOn(context);
		}
		
		// Once ready becomes true, the startup state is not read again for the rest of the
		// process.
		if (!ready && CommonUtils.getStartupState(context, 1) == 0) {
			ready = true;
		}
		
		if (!ready) {
			return;
		}
		
		// Actions that match none of these branches are only logged.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			AppLogger.log("EventReceiver", "ACTION_BOOT_COMPLETED");
			startOnBoot(context);
			
		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
			AppLogger.log("EventReceiver", "ACTION_SCREEN_ON");
			onScreenOn(context);
		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			AppLogger.log("EventReceiver", "ACTION_USER_PRESENT");
			onUserPresent(context);
			
		} else if (action.equals(Intent.ACTION_USER_FOREGROUND)) {
			AppLogger.log("EventReceiver", "ACTION_USER_FOREGROUND");
			// The flag is set before onScreenOn is called, so this call already sends the redraw
			// request.
			redrawPending = true;
			onScreenOn(context);
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			AppLogger.log("EventReceiver", "ACTION_SCREEN_OFF");
			onScreenOff(context);
		} else if (action.equals(Intent.ACTION_USER_BACKGROUND)) {
			AppLogger.log("EventReceiver", "ACTION_SCREEN_OFF");
			// The flag is set here so the redraw happens at the next screen-on.
			redrawPending = true;
			onScreenOff(context);
		}  else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			AppLogger.log("EventReceiver","ACTION_PACKAGE_REPLACED");
			// The data string has the form "package:<name>", so this is true only when the
			// replaced package is this app.
			boolean isSamePkg = intent.getDataString().equals("package:" + context.getPackageName());
			startServiceForLicense(context, isSamePkg);
		} else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			AppLogger.log("EventReceiver","ACTION_MY_PACKAGE_REPLACED");
			startServiceForLicense(context, false);
		} else if (action.equals("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_NO_LICENSE")) {
			showPromoActivity(context);
			// Shows the promo screen and does not start the service.
			return;
		} 
	}
	
}
