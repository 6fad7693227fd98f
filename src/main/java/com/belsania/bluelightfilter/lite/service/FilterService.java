/*
 * Runs a screen-tint service that draws a coloured overlay window over the display, keeps its
 * settings as JSON in a private preference file, and holds an ongoing foreground notification with
 * quick controls. Commands arrive as start intents in onStartCommand, or through package-private
 * methods such as setOpacity, setFilterMode and refreshFilter, which the receiver and binder can
 * reach because both are built around this service. Those methods call ensureStatusLoaded, change
 * filterStatus, then applyFilter. Both applyFilter and onStartCommand pass through
 * updateSensorListener, which derives isEnabled, then save state, draw or remove the overlay and
 * refresh the notification. Static fields hold the window manager, the transition flags and
 * userStatus, so these outlive one service instance within the process.
 */
package com.belsania.bluelightfilter.lite.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.model.UserStatus;
import com.belsania.bluelightfilter.lite.receiver.EventReceiver;
import com.belsania.bluelightfilter.lite.service.IFilterService.BinderBase;
import com.belsania.bluelightfilter.lite.ui.activity.FilterSettingLiteActivity;
import com.belsania.bluelightfilter.lite.ui.activity.PermissionActivity;
import com.belsania.bluelightfilter.lite.ui.activity.QuickSettingActivity;
import com.belsania.bluelightfilter.lite.util.CommonUtils;

import java.util.Calendar;

public class FilterService extends Service implements SensorEventListener {
	/**
	 * Current filter settings. Null until onStartCommand or ensureStatusLoaded fills it, and every
	 * public entry point relies on one of those having run first.
	 */
	FilterStatusSchedule filterStatus;
	/**
	 * Static, so it is shared by every instance in the process and loaded only once while
	 * non-null. The trial-date logic in onStartCommand reads and rewrites its spent, previous and
	 * balance fields.
	 */
	static UserStatus userStatus;
	private SensorManager sensorManager;
	private Sensor lightSensor;

	private final String userStatusKey = "SHARED_PREFERENCE_USER_STATUS";
	private final String visibleChannelKey = "NOTIFICATION_CHANNEL_NAME_FILTER_VISIBLE";
	private final String goneChannelKey = "NOTIFICATION_CHANNEL_NAME_FILTER_GONE";

	/**
	 * -1 means not yet checked. updateSensorListener sets 1 when it registers the light sensor and
	 * 0 when no sensor could be obtained. ensureSensorState fills in -1 from the device check.
	 */
	private int sensorState = -1;

	/**
	 * The window currently tinting the screen, or null when no overlay is attached. During a
	 * transition it still holds the old colour while transitionView fades in.
	 */
	private View overlayView = null;
	private static WindowManager windowManager;
	/**
	 * True from the moment a second overlay is added in showOverlay until finishTransition or
	 * removeOverlays. While it is set, showOverlay ignores colour updates.
	 */
	private static boolean transitioning;
	/**
	 * Set by finishTransition once the old overlay has left the window manager. revertTransition
	 * reads it to decide whether a view swap is still needed.
	 */
	private static boolean overlayRemoved;

	private View transitionView = null;
	/**
	 * Colour that transitionView takes when finishTransition runs. showOverlay stores it at the
	 * start of a redraw-mode-3 transition.
	 */
	private static int transitionColor;
	/**
	 * Static copy of the redraw extra from the last start intent. onStartCommand forces it to 3
	 * when the navigation-bar setting changed.
	 */
	private static int redrawMode;

	IntentFilter screenFilter;
	EventReceiver eventReceiver;

	/**
	 * One receiver instance serves every ACTION_FILTER_* action and ACTION_SCREEN_ON. It is
	 * registered once per action in onCreate and unregistered once in onDestroy.
	 */
	private BroadcastReceiver actionReceiver = new FilterActionReceiver(
			FilterService.this);

	private final BinderBase binder = new FilterBinder(
			FilterService.this);

	/**
	 * Maps a 0-95 opacity to an ARGB tint. Each channel has a start value (s) at 0, a mid value
	 * (m) at 80 and an end value (e) at 95, with straight-line interpolation inside each segment.
	 * For the default palette at opacity 40 the factor is 0.5: r=200+0.5*(10-200)=105, g=95, b=30,
	 * a=0+0.5*180=90.
	 */
	int computeColor(int opacity, int colorIdx) {
		int r, g, b, a;
		float rs, gs, bs, as;
		float rm, gm, bm, am;
		float re, ge, be, ae;

		// normal
		rs = 200;
		// These defaults are the palette for colorIdx 0 and for any index the switch does not
		// list.
		rm = 10;
		re = 0;
		gs = 180;
		gm = 10;
		ge = 0;
		bs = 60;
		bm = 0;
		be = 0;
		as = 0;
		am = 180;
		ae = 240;

		switch (colorIdx) {
		// The default label does nothing, so indices 0 and above 6 keep the palette set above.
		default:
			break;
		case 1:
			// yellow, orange
			rs = 180;
			rm = 90;
			re = 30;
			gs = 180;
			gm = 90;
			ge = 30;
			bs = 0;
			bm = 0;
			be = 0;
			break;
		case 2:
			// orange
			rs = 180;
			rm = 90;
			re = 30;
			gs = 120;
			gm = 60;
			ge = 20;
			bs = 60;
			bm = 0;
			be = 0;
			break;
		case 3:
			rs = 120;
			rm = 60;
			re = 30;
			gs = 0;
			gm = 0;
			ge = 0;
			bs = 0;
			bm = 0;
			be = 0;
			break;
		case 4:
			rs = 50;
			rm = 0;
			re = 0;
			gs = 50;
			gm = 0;
			ge = 0;
			bs = 0;
			bm = 0;
			be = 0;
			as = 0;
			// Only this palette changes the alpha curve; every other index keeps the alpha ramp of
			// 0 to 180 to 240.
			am = 200;
			ae = 240;
			break;
		case 5:
			rs = 0;
			rm = 0;
			re = 0;
			gs = 120;
			gm = 60;
			ge = 30;
			bs = 0;
			bm = 0;
			be = 0;
			break;
		case 6:
			rs = 180;
			rm = 90;
			re = 30;
			gs = 90;
			gm = 45;
			ge = 15;
			bs = 0;
			bm = 0;
			be = 0;
			break;
		}
		// Opacity is clamped to 0..95, so the upper segment's factor (opacity-80)/15.0 never
		// passes 1.0.
		if (opacity < 0) {
			opacity = 0;
		} else if (opacity > 95) {
			opacity = 95;
		}
		// Above 80 the colour moves from mid toward end. At opacity 88 the factor is 8/15≈0.533,
		// giving alpha 180+0.533*60≈212 for the default palette, and at 95 alpha reaches 240 with
		// red at 0.
		if (opacity > 80) {
			r = (int) (rm + ((opacity - 80) / 15.0) * (re - rm));
			g = (int) (gm + ((opacity - 80) / 15.0) * (ge - gm));
			b = (int) (bm + ((opacity - 80) / 15.0) * (be - bm));
			a = (int) (am + ((opacity - 80) / 15.0) * (ae - am));
		} else {
			// At or below 80 the colour moves from start toward mid. At opacity 80 this yields
			// exactly the mid values, so the two segments meet without a jump. The int casts
			// truncate fractions.
			r = (int) (rs + (opacity / 80.0) * (rm - rs));
			g = (int) (gs + (opacity / 80.0) * (gm - gs));
			b = (int) (bs + (opacity / 80.0) * (bm - bs));
			a = (int) (as + (opacity / 80.0) * (am - as));
		}
		return Color.argb(a, r, g, b);
	}

	/**
	 * Parses the saved status JSON, then fills in defaults for keys that saved text does not
	 * contain, so Gson's zero or false values do not override them. Any exception during parsing
	 * or patching falls back to a freshly constructed FilterStatusSchedule, and that includes the
	 * empty string returned when nothing was saved yet.
	 */
	private FilterStatusSchedule loadFilterStatus(Context context) {
		FilterStatusSchedule newFilterStatus;
		String json = getPrefString(context,
				"SHARED_PREFERENCE_FILTER_STATUS");
		try {
			newFilterStatus = new Gson().fromJson(json,
					FilterStatusSchedule.class);

			// The checks search the raw JSON text for the quoted key name, so a key that is
			// present with any value keeps that value.
			if (!json.contains("\"notification_position\"")) {
				newFilterStatus.notification_position = 0;
			}
			if (!json.contains("\"isScreenshot\"")) {
				newFilterStatus.isScreenshot = true;
			}
			if (!json.contains("\"showTempNotification\"")) {
				newFilterStatus.showTempNotification = true;
			}

			if (!json.contains("\"isNavigationBar\"")) {
				newFilterStatus.isNavigationBar = CommonUtils.hasNavigationBar(this);
				// broadcastFilterStatus serialises the field filterStatus, not newFilterStatus. At
				// this point that field still holds whatever was there before the load, or null.
				broadcastFilterStatus();

			}

		} catch (Exception e) {
			newFilterStatus = new FilterStatusSchedule(this);
		}
		return newFilterStatus;
	}

	/**
	 * Reads from the same private preference file that putPref writes. A missing key returns the
	 * empty string.
	 */
	private String getPrefString(Context context, String key) {
		String prefKey = "BLUELIGHT_FILTER_FILTER_SERVICE";
		SharedPreferences preferences = getSharedPreferences(prefKey,
				Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	private void saveFilterStatus(Context context,
			FilterStatusSchedule filterStatus) {
		putPref(context, "SHARED_PREFERENCE_FILTER_STATUS", new Gson().toJson(filterStatus));
	}

	private void saveUserStatus(Context context,
			UserStatus userStatus) {
		putPref(context, userStatusKey, new Gson().toJson(userStatus));
	}

	/**
	 * All state lives as JSON strings in this one preference file. apply() writes asynchronously,
	 * so a read that follows right after sees the in-memory value.
	 */
	private void putPref(Context context, String key, String data) {
		String prefKey = "BLUELIGHT_FILTER_FILTER_SERVICE";
		SharedPreferences preferences = getSharedPreferences(prefKey,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = preferences.edit();
		prefsPrivateEditor.putString(key, data);
		prefsPrivateEditor.apply();
	}

	/**
	 * Derives isEnabled from isModeEnabled. Because applyFilter and onStartCommand both call this
	 * before deciding on the overlay, isEnabled is current only after this method has run. The
	 * light sensor is wanted only above opacity 80, when onLightSensor may lower it.
	 */
	private void updateSensorListener(Intent intent) {
		filterStatus.isEnabled = filterStatus.isModeEnabled;
		// The sensor is armed only when three conditions all hold: the filter is on, opacity is
		// above 80 and the sleep flag is clear. Any other state unregisters it.
		if (filterStatus.isEnabled && filterStatus.opacity > 80
				&& !filterStatus.isSleep) {
			// Register a SensorEventListener
			if (sensorManager == null) {
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				if (sensorManager != null) {
					lightSensor = sensorManager
							.getDefaultSensor(Sensor.TYPE_LIGHT);
				}
			}
			if (lightSensor != null && sensorManager != null) {
				// registerListener runs on every qualifying call, even while the sensor is already
				// registered.
				sensorState = 1;
				sensorManager.registerListener(this, lightSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				sensorState = 0;
			}
		} else {
			if (sensorManager != null) {
				try {
					// Unregister the SensorEventListener
					sensorManager.unregisterListener(this);
					// Nulling both references makes the next registration fetch the manager and
					// sensor again.
					sensorManager = null;
					lightSensor = null;
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Channels are created before anything can call startForeground, because on O and later
		// the notification builder needs the channel ID.
		createNotificationChannels();
		// Each action needs its own registration here. An action left out of this list never
		// reaches actionReceiver.
		registerReceiver(
				actionReceiver,
				new IntentFilter(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_STATUS"));
		registerReceiver(
				actionReceiver,
				new IntentFilter(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE"));
		registerReceiver(
				actionReceiver,
				new IntentFilter(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_CLOSE"));
		registerReceiver(
				actionReceiver,
				new IntentFilter(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_TEMP"));
		registerReceiver(
				actionReceiver,
				new IntentFilter(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_COLOR"));
		registerReceiver(
				actionReceiver,
				new IntentFilter(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY"));
		registerReceiver(
				actionReceiver,
				new IntentFilter(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY_UP"));
		registerReceiver(
				actionReceiver,
				new IntentFilter(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY_DOWN"));
		registerReceiver(
				actionReceiver,
				new IntentFilter(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_OPACITY_ONLY"));
		registerReceiver(
				actionReceiver,
				new IntentFilter(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_RGB_CHECK"));
		registerReceiver(actionReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_ON));
		// eventReceiver listens for screen-on and, from Jelly Bean MR1, user-foreground. The
		// priority of 999 sets its order among ordered-broadcast receivers.
		eventReceiver = new EventReceiver();
		screenFilter = new IntentFilter();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			screenFilter.addAction(Intent.ACTION_USER_FOREGROUND);
		}
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.setPriority(999);
		registerReceiver(eventReceiver, screenFilter);
	}

	/**
	 * Lowers a filter above 80 to 80 once ambient light passes 10 lux. For example, at opacity 90
	 * and 25 lux it drops to 80, and after that updateSensorListener would no longer keep the
	 * sensor, because opacity is no longer above 80. This path does not save the change.
	 */
	void onLightSensor(float lux) {
		if (lux > 10 && filterStatus.opacity > 80) {
			setOverlayOpacity(80);
			updateNotification();
			broadcastFilterStatus();
		}
	}

	/**
	 * Changes only the in-memory opacity and the overlay colour. Nothing is saved, broadcast or
	 * shown in the notification. Exceptions, such as a null overlayView, are swallowed.
	 */
	void setOverlayOpacity(int opacity) {
		filterStatus.opacity = opacity;
		try {
			int color = computeColor(filterStatus.opacity,
					filterStatus.colorIdx);
			if (filterStatus != null) {
				overlayView.setBackgroundColor(color);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * A colorIdx of -1 means no change. When isLicenseCheckNeeded is true and user is 0, the
	 * request is diverted to handleNoLicense.
	 */
	void setColorIndex(int colorIdx, boolean isLicenseCheckNeeded) {
		ensureStatusLoaded();
		if (isLicenseCheckNeeded && filterStatus.user == 0) {
			// no license
			handleNoLicense();
		} else {
			if (colorIdx != -1) {
				filterStatus.colorIdx = colorIdx;
				applyFilter();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
	}

	/**
	 * Bound clients receive the same FilterBinder for the whole life of the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Receivers are unregistered in the same pairing as onCreate. The overlays are then removed so
	 * no window outlives the service.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(actionReceiver);
		unregisterReceiver(eventReceiver);
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		removeOverlays();
		super.onDestroy();

	}

	/**
	 * Light sensor events carry the illuminance in lux in values[0]. Any exception is swallowed,
	 * so a bad event leaves the state unchanged.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			// The light sensor returns a single value.
			if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
				onLightSensor(event.values[0]);
			}
		} catch (Exception E) {
		}
	}

	/**
	 * Mode 1 turns the filter on, 2 turns it off and 3 toggles it. Any other mode changes nothing,
	 * yet the status bar still collapses when asked, even if the license check failed.
	 */
	void setFilterMode(int mode, boolean isLicenseCheckNeeded,
			boolean closeStatusBar) {
		ensureStatusLoaded();
		if (isLicenseCheckNeeded && filterStatus.user == 0) {
			// no license
			handleNoLicense();
		} else {

			if (mode == 3
					|| mode == 2
					|| mode == 1) {
				if (mode == 3) {
					filterStatus.isModeEnabled = !filterStatus.isModeEnabled;
				} else if (mode == 2) {
					filterStatus.isModeEnabled = false;
				} else if (mode == 1) {
					filterStatus.isModeEnabled = true;
				}
				applyFilter();
			}
		}
		if (closeStatusBar) {
			CommonUtils.collapseStatusBar(FilterService.this);
		}
	}

	/**
	 * Fills the sensor state only when it is still unknown. A value that updateSensorListener
	 * already set is never overwritten here.
	 */
	void ensureSensorState() {
		if (sensorState == -1) {
			sensorState = (CommonUtils.hasLightSensor(this) ? 1 : 0);
		}
	}

	/**
	 * Matches setOverlayOpacity: it only sets the in-memory opacity and the overlay colour, and
	 * neither saves nor notifies.
	 */
	void setOverlayOpacityPreview(int opacity) {
		filterStatus.opacity = opacity;
		try {
			int color = computeColor(filterStatus.opacity,
					filterStatus.colorIdx);
			if (filterStatus != null) {
				overlayView.setBackgroundColor(color);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only modes 1 and 2 act, setting the temporary flag true or false. The overlay is shown only
	 * when both isEnabled and isEnabledTemp are true.
	 */
	void setTemporaryEnabled(int mode, boolean isLicenseCheckNeeded) {
		ensureStatusLoaded();
		if (isLicenseCheckNeeded && filterStatus.user == 0) {
			// no license
			handleNoLicense();
		} else {
			if (mode == 2) {
				filterStatus.isEnabledTemp = false;
				applyFilter();
			} else if (mode == 1) {
				filterStatus.isEnabledTemp = true;
				applyFilter();
			}
		}
	}

	/**
	 * Central commit step: derive isEnabled and the sensor, save, draw or remove the overlay,
	 * refresh or stop, then broadcast. Saving comes before showing, so persisted state matches
	 * what is drawn even if showOverlay throws afterwards.
	 */
	void applyFilter() {
		if (filterStatus != null) {
			updateSensorListener(null);
			saveFilterStatus(FilterService.this, filterStatus);
			if (filterStatus.isEnabled && filterStatus.isEnabledTemp) {
				// Redraw mode 0 recolours the existing overlay in place with no fade transition.
				showOverlay(0);
				updateNotification();

			} else {
				removeOverlays();
				// Notification values 0 and 2 keep the notification while the filter is off. Any
				// other value stops the service; on O and later the notification is refreshed
				// first.
				if (filterStatus.notification == 0
						|| filterStatus.notification == 2) {
					updateNotification();
				} else {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						updateNotification();
					}
					stopSelf();
				}
			}
			// stopSelf does not end the service at once, so this broadcast still goes out after
			// stopSelf has been called.
			broadcastFilterStatus();
		}
	}

	/**
	 * -1 means no change. Any other value of 0 or below turns the filter off but keeps the stored
	 * opacity, so re-enabling restores it. A positive value turns the filter on and stores that
	 * opacity unclamped; computeColor clamps it only when drawing.
	 */
	void setOpacity(int opacity, boolean isLicenseCheckNeeded) {
		ensureStatusLoaded();
		if (isLicenseCheckNeeded && filterStatus.user == 0) {
			// no license
			handleNoLicense();
		} else {
			if (opacity != -1) {
				if (opacity > 0) {
					if (!filterStatus.isModeEnabled) {
						filterStatus.isModeEnabled = true;
					}
					filterStatus.opacity = opacity;
				} else {
					filterStatus.isModeEnabled = false;
				}
				applyFilter();
			}
		}
	}

	/**
	 * Replies on the RGB_CHECK_RESULTS action with the tint colour, which is 0 when the filter is
	 * off. Overlay width and height are added only while an overlay view exists, so receivers must
	 * allow for those extras being absent.
	 */
	void sendColorCheckResults() {
		ensureStatusLoaded();
		Intent intentBroadcast = new Intent();
		intentBroadcast
				.setAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_RGB_CHECK_RESULTS");
		int color = (filterStatus.isEnabled ? computeColor(
				filterStatus.opacity, filterStatus.colorIdx) : 0);
		intentBroadcast
				.putExtra(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_COLOR_RESULTS",
						color);
		// Overlay size is capped at the display size. The navigation-bar overlay built in
		// showOverlay is larger than the screen, so without the cap the reported size could exceed
		// the display.
		if (overlayView != null) {

			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();
			int screenWidth, screenHeight, tempHeight, tempWidth;
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			tempHeight = overlayView.getHeight();
			tempWidth = overlayView.getWidth();
			if (tempWidth > screenWidth) {
				tempWidth = screenWidth;
			}
			if (tempHeight > screenHeight) {
				tempHeight = screenHeight;
			}
			intentBroadcast
					.putExtra(
							"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_HEIGHT_RESULTS",
							tempHeight);
			intentBroadcast
					.putExtra(
							"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_WIDTH_RESULTS",
							tempWidth);

		}
		sendBroadcast(intentBroadcast);
	}

	void decreaseOpacity(int increments, boolean isLicenseCheckNeeded) {
		ensureStatusLoaded();
		if (isLicenseCheckNeeded && filterStatus.user == 0) {
			// no license
			handleNoLicense();
		} else {
			// Acts only while the mode is on. increments must be positive, because it is used as a
			// divisor.
			if (increments != -1 && filterStatus.isModeEnabled) {
				// Rounds down to the multiple of increments strictly below the current value. With
				// increments 10: 50 becomes 40, 45 becomes 40, and 5 becomes 0, because 4/10 is 0
				// in integer division.
				int newOpacity = (((filterStatus.opacity - 1) / increments) * increments);
				if (newOpacity > 0) {
					filterStatus.opacity = newOpacity;
				} else {
					filterStatus.opacity = 0;
				}
				// Reaching zero turns the mode off, so a decrease can end with the filter
				// disabled.
				if (filterStatus.opacity == 0) {
					filterStatus.isModeEnabled = false;
				}
				applyFilter();
			}
		}
	}

	/**
	 * Reloads state only if nothing is loaded, then re-applies it as it stands.
	 */
	void refreshFilter() {
		ensureStatusLoaded();
		applyFilter();
	}

	void increaseOpacity(int increments, boolean isLicenseCheckNeeded) {
		ensureStatusLoaded();
		if (isLicenseCheckNeeded && filterStatus.user == 0) {
			// no license
			handleNoLicense();
		} else {
			if (increments != -1) {
				// Unlike decreaseOpacity, this checks the derived isEnabled, which reflects the
				// last updateSensorListener run rather than isModeEnabled directly.
				if (filterStatus.isEnabled) {
					// Rounds up to the next multiple of increments above the current value, capped
					// at 95. With increments 10: 45 becomes 50, 50 becomes 60, and 90 becomes 100,
					// which is capped to 95.
					int newOpacity = (((filterStatus.opacity + increments) / increments) * increments);
					if (newOpacity < 95) {
						filterStatus.opacity = newOpacity;
					} else {
						filterStatus.opacity = 95;
					}
					if (filterStatus.opacity == 0) {
						filterStatus.isModeEnabled = false;
					}
				} else {
					// From off, the filter turns on at exactly one step. For example, increments
					// 10 gives opacity 10.
					filterStatus.isModeEnabled = true;
					filterStatus.opacity = increments;
				}
				applyFilter();
			}
		}
	}

	/**
	 * Handles every start intent. Status comes from the intent's JSON extra or from preferences,
	 * then the intent's overrides and the trial-date calculation are applied. The sensor is
	 * updated and both statuses are saved. Finally the method chooses between showing the overlay,
	 * removing it, stopping, or asking for overlay permission.
	 */
	@Override
	public int onStartCommand(Intent intent2, int flags, int startId) {
		super.onStartCommand(intent2, flags, startId);
		// Channels are ensured again here because updateNotification on O and later deletes and
		// recreates one, and a start can arrive without onCreate running again.
		createNotificationChannels();
		boolean isLicenseCheckNeeded = false;
		boolean isCallback = false;
		String statusJson = null;
		FilterStatusSchedule previousFilterStatus = null;
		boolean isNavBar = false;

		if (intent2 != null) {
			boolean isCloseStatusBar = intent2
					.getBooleanExtra(
							"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_CLOSE_STATUSBAR",
				false);
			if (isCloseStatusBar) {
				CommonUtils.collapseStatusBar(FilterService.this);
			}
			statusJson = intent2
					.getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS");
		}
		// Without a status extra, saved state replaces whatever was in memory. A status extra
		// instead replaces filterStatus wholesale, keeping a clone of the old one to compare.
		if (statusJson == null) {
			filterStatus = loadFilterStatus(FilterService.this);
			if (filterStatus == null) {
				filterStatus = new FilterStatusSchedule(this);
			}
		} else {
			if (filterStatus != null) {
				previousFilterStatus = filterStatus.clone();
			}
			filterStatus = new Gson().fromJson(statusJson,
					FilterStatusSchedule.class);

			// If the navigation-bar setting differs between the old and new status, the overlay
			// geometry changes, and redrawMode is later forced to 3 so a second overlay with the
			// new layout is faded in.
			isNavBar = previousFilterStatus != null
					&& previousFilterStatus.isNavigationBar != filterStatus.isNavigationBar;
		}

		if (userStatus == null) {
			userStatus = loadUserStatus(FilterService.this);

			if (userStatus == null) {
				userStatus = new UserStatus();
			}
		}
		// The user value from before the intent overrides and the trial logic. The value after
		// both is compared with it to decide whether to broadcast a user status change.
		int previousUser = filterStatus.user;

		if (intent2 != null) {
			// The license check defaults to true here. The notification buttons send false, so
			// their toggles work even when user is 0.
			isLicenseCheckNeeded = intent2
					.getBooleanExtra(
							"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE",
				true);

			if (isLicenseCheckNeeded && filterStatus.user == 0) {
				// no license
				handleNoLicense();
			} else {
				// enable
				int mode = intent2
						.getIntExtra(
								"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
								0);
				// Turning on through mode 1, or through a toggle that ends up on, also sets the
				// temporary flag, so the overlay actually appears.
				if (mode == 1) {
					filterStatus.isModeEnabled = true;
					filterStatus.isEnabledTemp = true;
				} else if (mode == 2) {
					filterStatus.isModeEnabled = false;
				} else if (mode == 3) {
					filterStatus.isModeEnabled = !filterStatus.isModeEnabled;
					if (filterStatus.isModeEnabled) {
						filterStatus.isEnabledTemp = true;
					}
				}
				// opacity
				int opacity = intent2
						.getIntExtra(
								"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_OPACITY",
								-1);
				// Opacity and colour use -1 as 'leave unchanged'. The opacity is stored unclamped.
				if (opacity != -1) {
					filterStatus.opacity = opacity;
				}
				// color
				int colorIdx = intent2.getIntExtra(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_COLOR", -1);
				if (colorIdx != -1) {
					filterStatus.colorIdx = colorIdx;
				}
				// callback
				isCallback = intent2
						.getBooleanExtra(
								"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_CALLBACK",
					false);
				// user status
				int user = intent2.getIntExtra(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_USER", -1);
				if (user != -1) {
					filterStatus.user = user;
				}

				int isSleep = intent2
						.getIntExtra(
								"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_SLEEP",
				-1);
				// The sleep extra is inverted: 0 sets isSleep and 1 clears it. Any other value
				// leaves it unchanged.
				if (isSleep == 0) {
					filterStatus.isSleep = true;
				} else if (isSleep == 1) {
					filterStatus.isSleep = false;
				}

				// Days from the balance extra are added to userStatus.balance here, and the trial
				// block below consumes them.
				int balance = intent2
						.getIntExtra(
								"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_BALANCE",
				0);
				if (userStatus != null) {
					userStatus.balance += balance;
				}

				if (isNavBar) {
					redrawMode = 3;
				} else {
					redrawMode = intent2
							.getIntExtra(
									"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_REDRAW",
								0);
				}

				// A saved navigation-bar preference is dropped when the device reports no
				// navigation bar.
				if (filterStatus.isNavigationBar) {
					if (!CommonUtils.hasNavigationBar(FilterService.this)) {
						filterStatus.isNavigationBar = false;
					}
				}
			}
		}
		int tempUser = filterStatus.user;
		// User values 3, 7 and 8 skip the date logic entirely and keep their value. All other
		// values are re-derived on every start.
		if ((tempUser != 3
				&& tempUser != 7 && tempUser != 8)) {
			boolean isBalanceEndSet = false;
			boolean isNewUser = false;
			if (intent2 != null) {
				try {
					isNewUser = intent2
							.getBooleanExtra(
									"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_LVL",
								false);
				} catch (Exception ex) {
				}
			}
			// The literal "null" stands for an absent or unreadable store-package extra. Later
			// tests compare against that text.
			String storePackageName;
			if (intent2 != null) {
				try {
					storePackageName = intent2
							.getStringExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_APK");
					if (storePackageName == null) {
						storePackageName = "null";
					}
				} catch (Exception ex) {
					storePackageName = "null";
				}
			} else {
				storePackageName = "null";
			}
			// If the package named by R.string.package_name_paid is installed and the intent does
			// not flag a new user, user becomes 1 regardless of the dates.
			if (CommonUtils.isPackageInstalled(this, getString(R.string.package_name_paid))
					&& (isNewUser == false)) {
				filterStatus.user = 1;
				isBalanceEndSet = false;
			} else {
				// The date logic runs when the store package is not installed, unless the extra
				// was absent and the user is already 6. Otherwise the user becomes 6.
				if (!CommonUtils.isPackageInstalled(this, storePackageName)
						&& (!storePackageName.equals("null") || filterStatus.user != 6)) {
					// end is rebuilt from the saved spent date and lastTime from the saved
					// previous date. Both keep now's time of day, because only their year, month
					// and day are overwritten. The months are zero-based Calendar.MONTH values, as
					// saved below.
					Calendar now = Calendar.getInstance();
					Calendar end = (Calendar) now.clone();
					end.set(Calendar.YEAR, userStatus.year_spent);
					end.set(Calendar.MONTH,
							userStatus.month_spent);
					end.set(Calendar.DAY_OF_MONTH,
							userStatus.day_spent);

					// max backdate is now

					Calendar lastTime = (Calendar) now.clone();
					lastTime.set(Calendar.YEAR,
							userStatus.year_previous);
					lastTime.set(Calendar.MONTH,
							userStatus.month_previous);
					lastTime.set(Calendar.DAY_OF_MONTH,
							userStatus.day_previous);
					// An expired end date is moved up to now, so old days are never counted.
					if (end.before(now)) {
						end = (Calendar) now.clone();
					}
					// If the clock now reads earlier than the last recorded run, the remaining
					// days are discarded by resetting end to now.
					if (now.before(lastTime)) {
						end = (Calendar) now.clone();
					}
					// Balance days are added to a future end date as they are. From an end equal
					// to now, a positive balance adds one extra day: balance 3 gives now+4 days.
					if (now.before(end)) {
						end.add(Calendar.DAY_OF_MONTH,
								userStatus.balance);
					} else if (userStatus.balance > 0) {
						end.add(Calendar.DAY_OF_MONTH,
								userStatus.balance + 1);
					}
					// max end now + 30

					Calendar maxEnd = Calendar.getInstance();
					// The end date is capped at 30 days from this call. For example, 25 days left
					// plus a balance of 10 gives 35 days, which is capped to 30.
					maxEnd.add(Calendar.DAY_OF_MONTH, 30);
					if (maxEnd.before(end)) {
						end = maxEnd;
					}

					// The user becomes 2 while the end date is still ahead, otherwise 0. User 0
					// triggers handleNoLicense wherever a license check is requested.
					if (now.before(end)) {
						filterStatus.user = 2;
					} else {
						filterStatus.user = 0;
					}

					// The computed end is saved as the new spent date, and today as the previous
					// date for the next clock-back check.
					userStatus.year_spent = end.get(Calendar.YEAR);
					userStatus.month_spent = end
							.get(Calendar.MONTH);
					userStatus.day_spent = end
							.get(Calendar.DAY_OF_MONTH);

					userStatus.year_previous = now.get(Calendar.YEAR);
					userStatus.month_previous = now
							.get(Calendar.MONTH);
					userStatus.day_previous = now
							.get(Calendar.DAY_OF_MONTH);

					// The balance is consumed only when it was positive. Setting the flag forces a
					// user status broadcast even if the user value did not change.
					if (userStatus.balance > 0) {
						isBalanceEndSet = true;
						userStatus.balance = 0;
					}

				} else {
					filterStatus.user = 6;

				}
			}

			if (isBalanceEndSet
					|| previousUser != filterStatus.user) {
				broadcastUserStatus();

			}

		}

		// updateSensorListener must run before the overlay decision below, because it derives the
		// isEnabled flag tested there.
		updateSensorListener(intent2);

		// Both statuses are saved before any stopSelf, so a stopped service still leaves current
		// state in preferences.
		saveFilterStatus(FilterService.this, filterStatus);
		saveUserStatus(FilterService.this, userStatus);

		if (isCallback) {
			broadcastFilterStatus();
		}
		// Without overlay permission the overlay cannot be drawn. The service then opens
		// PermissionActivity and stops.
		boolean canDrawOverlays = CommonUtils.canDrawOverlays(this,
				false);
		if (canDrawOverlays) {
			// Shows or recolours the overlay using redrawMode from the intent, or 3 after a
			// navigation-bar change.
			if (filterStatus.isEnabled && filterStatus.isEnabledTemp) {
				showOverlay(redrawMode);
			} else {
				removeOverlays();
				// On O and later the notification is refreshed while the filter is off. The
				// service stays running (START_STICKY) only if the gone channel is enabled;
				// otherwise it stops.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					updateNotification();
					if(!isGoneChannelEnabled()){
						stopSelf();
						return START_NOT_STICKY;
					} else {
						return START_STICKY;
					}
					
				}
				else if (filterStatus.notification != 0
						&& filterStatus.notification != 2) {
					// Before O, an off filter with a notification setting other than 0 or 2 stops
					// the service. Values 0 and 2 fall through to keep the notification shown.
					stopSelf();
					return START_NOT_STICKY;
				}
			}
			// Reached when the filter is on, or when it is off before O with notification 0 or 2.
			// START_STICKY asks the system to restart the service if it is killed.
			updateNotification();
			return START_STICKY;
		} else {
			// On O and later the notification is posted even on this path before stopping.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				updateNotification();
			}
			Intent intent = new Intent(this, PermissionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			stopSelf();
			return START_NOT_STICKY;
		}
	}

	/**
	 * Looks up by channel ID whether the user has the channel for the filter-off state enabled.
	 */
	private boolean isGoneChannelEnabled() {
		return CommonUtils.isNotificationChannelEnabled(this, goneChannelKey);
	}
	
	private boolean isVisibleChannelEnabled() {
		return CommonUtils.isNotificationChannelEnabled(this, visibleChannelKey);
	}

	/**
	 * Creates only the channels that are missing, so repeated calls are harmless.
	 * updateNotification depends on this to restore the channel it deletes.
	 */
	final void createNotificationChannels() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			if (!CommonUtils.isNotificationChannelCreated(this, visibleChannelKey)) {
				CommonUtils.createNotificationChannel(this, visibleChannelKey,
						getString(R.string.notification_setting_title_on),
						NotificationManager.IMPORTANCE_LOW);
			}
			if (!CommonUtils.isNotificationChannelCreated(this, goneChannelKey)) {
				CommonUtils.createNotificationChannel(this, goneChannelKey,
						getString(R.string.notification_setting_title_off),
						NotificationManager.IMPORTANCE_LOW);
			}
		}
	}

	/**
	 * On O and later this opens the settings activity in a new task with the promo extra. Earlier
	 * versions send the NO_LICENSE broadcast instead.
	 */
	private void handleNoLicense() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			Intent intent = new Intent(this, FilterSettingLiteActivity.class);
			intent.putExtra(
					"FilterSettingLiteActivity.INTENT_EXTRA_PROMO",
					true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intentBroadcast = new Intent();
			intentBroadcast
					.setAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_NO_LICENSE");
			sendBroadcast(intentBroadcast);
		}
	}

	/**
	 * Completes a fade: transitionView takes the new colour and the old overlay turns transparent
	 * and is removed. The two runnables are then posted to run on each view's next message-queue
	 * pass. If removal throws, revertTransition runs.
	 */
	final void finishTransition() {
		if (transitionView != null) {
			transitionView.setBackgroundColor(transitionColor);
			transitionView.refreshDrawableState();
		}
		if (overlayView != null) {
			overlayView.setBackgroundColor(Color.TRANSPARENT);
			overlayView.refreshDrawableState();
		}
		// The removal path needs both views. With only transitionView present, that view simply
		// becomes overlayView.
		if (overlayView != null && transitionView != null) {
			try {
				windowManager.removeView(overlayView);
				overlayRemoved = true;
				transitionView.postDelayed(new TransitionEndRunnable(this), 0);
				overlayView.postDelayed(new OverlayRestoreRunnable(this), 0);
			} catch (Exception ex) {
				overlayRemoved = false;
				revertTransition();
			}
		} else if (transitionView != null) {
			overlayView = transitionView;
		}
		// transitioning is cleared in every branch, so showOverlay accepts colour changes again.
		transitioning = false;
	}

	/**
	 * If the old overlay was already removed, only the flag is cleared. Otherwise transitionView
	 * takes over as overlayView and its own reference is dropped.
	 */
	final void revertTransition() {
		if (overlayRemoved) {
			overlayRemoved = false;
		} else if (transitionView != null) {
			overlayView = transitionView;
			transitionView = null;
		}
	}

	/**
	 * Each view is made transparent and then removed. Its field is nulled even if removeView
	 * throws, so a later showOverlay always starts by adding a fresh view.
	 */
	private void removeOverlays() {

		if (overlayView != null) {
			try {
				overlayView.setBackgroundColor(Color.TRANSPARENT);
				windowManager.removeView(overlayView);
				overlayView = null;
			} catch (Exception e) {
				overlayView = null;
			}
		}
		if (transitionView != null) {
			try {
				transitionView.setBackgroundColor(Color.TRANSPARENT);
				windowManager.removeView(transitionView);
				transitionView = null;
			} catch (Exception e) {
				transitionView = null;
			}
		}
		transitioning = false;
	}

	/**
	 * Builds the window parameters for the current navigation-bar setting and SDK version. It then
	 * either adds the first overlay, recolours the existing one, or starts a fade to a second
	 * overlay when redrawMode is 3.
	 */
	private void showOverlay(int redrawMode) {

		boolean canDrawOverlays = CommonUtils.canDrawOverlays(this,
				false);
		if (!canDrawOverlays) {
			return;
		}

		WindowManager.LayoutParams params;
		if (filterStatus.isNavigationBar) {
			// Before Lollipop, the overlay spans the width and its height is the long screen side
			// plus the status and navigation bar heights. The y offset is half their difference.
			// Example: 1920 long side, 63 status, 126 navigation gives height 2109 and
			// y=(63-126)/2=-31.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
						.getDefaultDisplay();
				int height = display.getHeight();
				int width = display.getWidth();
				int topbar = CommonUtils.getStatusBarHeight(this);
				int navbar = CommonUtils.getNavigationBarHeight(this);
				if (width > height) {
					width = width + topbar + navbar;
				} else {
					width = height + topbar + navbar;
				}
				params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT, width, 0,
						(topbar - navbar) / 2,
						WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
						(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR),
						PixelFormat.TRANSPARENT);

			} else {
				// From Lollipop, the overlay is a square 800 px larger than the long side plus
				// both bars, centred by a negative offset. With the numbers above, the side is
				// 2909 and both x and y are -31-400=-431. A square longer than both screen sides
				// covers portrait and landscape alike.
				int fixedValue = 800;
				Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
						.getDefaultDisplay();
				int height = display.getHeight();
				int width = display.getWidth();
				int topbar = CommonUtils.getStatusBarHeight(this);
				int navbar = CommonUtils.getNavigationBarHeight(this);
				if (width > height) {
					width = width + topbar + navbar + fixedValue;
				} else {
					width = height + topbar + navbar + fixedValue;
				}
				// O and later use TYPE_APPLICATION_OVERLAY, the overlay window type available to
				// apps there. NOT_FOCUSABLE and NOT_TOUCHABLE let input pass through to the apps
				// underneath.
				params = new WindowManager.LayoutParams(
						width,
						width,
						(topbar - navbar) / 2 - (fixedValue / 2),
						(topbar - navbar) / 2 - (fixedValue / 2),
						Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
								: WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR),
						PixelFormat.TRANSPARENT);
			}
		} else {
			// Without the navigation-bar option, the overlay fills the parent window in both
			// directions, laid out in screen coordinates.
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
							: WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR),
					PixelFormat.TRANSPARENT);
		}
		int normalOpacity = computeColor(filterStatus.opacity,
				filterStatus.colorIdx);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The window manager reference is static and fetched once, then reused by removeOverlays
		// and finishTransition.
		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		}
		// The params built above apply only when a view is added. An existing overlay keeps its
		// original geometry unless a transition adds a new view.
		if (overlayView == null) {
			overlayView = layoutInflater.inflate(R.layout.overlay, null);
			overlayView.setBackgroundColor(normalOpacity);
			windowManager.addView(overlayView, params);
		} else {
			// While a transition runs, any further colour change is dropped rather than queued.
			if (!transitioning) {
				// redraw mode 3: fade in a second overlay with the new color
				if (redrawMode == 3) {
					transitioning = true;
					transitionView = layoutInflater.inflate(R.layout.overlay,
							null);
					transitionColor = normalOpacity;
					// The new view starts transparent and carries the target colour in
					// transitionColor until finishTransition applies it.
					transitionView.setBackgroundColor(Color.TRANSPARENT);
					windowManager.addView(transitionView, params);
					transitionView.postDelayed(new TransitionStartRunnable(this), 0);
				} else {
					overlayView.setBackgroundColor(normalOpacity);
				}
			}
		}
	}

	/**
	 * Builds and posts the ongoing foreground notification through one of three layouts, chosen by
	 * SDK: before N, N to before O, and O and later. The same notification ID is used each time,
	 * so every call replaces the previous notification.
	 */
	private void updateNotification() {
		// Makes sure sensorState is known before the notification is built.
		ensureSensorState();

		// notification settings
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {

			// Example title: opacity 40 while on gives the title string followed by " 40%". When
			// off, or at opacity 0, it reads " 0%".
			String titleText = (filterStatus.isEnabled && filterStatus.opacity > 0) ? getString(R.string.notification_title)
					+ " " + filterStatus.opacity + "%"
					: getString(R.string.notification_title) + " 0%";
			String subText = getString(R.string.notification_open_quick_setting);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this);
			int smallIcon = R.drawable.ic_notification;

			// set priority
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// Priority rule, repeated in each branch: when on, notification 0 or 1 shows the
				// notification at a priority set by notification_position (0 max, 2 min, otherwise
				// default). When off, 0 or 2 does the same. Any other value gets minimum priority.
				// For example, on with notification 2 gives PRIORITY_MIN.
				if (filterStatus.isEnabled) {
					// on
					if (filterStatus.notification == 0 || filterStatus.notification == 1) {
						if (filterStatus.notification_position == 0) {
							builder.setPriority(NotificationCompat.PRIORITY_MAX);
						} else if (filterStatus.notification_position == 2) {
							builder.setPriority(NotificationCompat.PRIORITY_MIN);
						} else {
							builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
						}
					} else {
						builder.setPriority(NotificationCompat.PRIORITY_MIN);
						// Only below Jelly Bean MR2 is the small icon cleared for the
						// minimum-priority case.
						smallIcon = 0;
					}
				} else {
					// off
					if (filterStatus.notification == 0 || filterStatus.notification == 2) {
						if (filterStatus.notification_position == 0) {
							builder.setPriority(NotificationCompat.PRIORITY_MAX);
						} else if (filterStatus.notification_position == 2) {
							builder.setPriority(NotificationCompat.PRIORITY_MIN);
						} else {
							builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
						}
					} else {
						builder.setPriority(NotificationCompat.PRIORITY_MIN);
						smallIcon = 0;
					}
				}
			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					// From Lollipop, the sleep flag overrides the table and forces minimum
					// priority.
					if (!filterStatus.isSleep) {
						if (filterStatus.isEnabled) {
							// on
							if (filterStatus.notification == 0 || filterStatus.notification == 1) {
								if (filterStatus.notification_position == 0) {
									builder.setPriority(NotificationCompat.PRIORITY_MAX);
								} else if (filterStatus.notification_position == 2) {
									builder.setPriority(NotificationCompat.PRIORITY_MIN);
								} else {
									builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
								}
							} else {
								builder.setPriority(NotificationCompat.PRIORITY_MIN);
							}
						} else {
							// off
							if (filterStatus.notification == 0 || filterStatus.notification == 2) {
								if (filterStatus.notification_position == 0) {
									builder.setPriority(NotificationCompat.PRIORITY_MAX);
								} else if (filterStatus.notification_position == 2) {
									builder.setPriority(NotificationCompat.PRIORITY_MIN);
								} else {
									builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
								}
							} else {
								builder.setPriority(NotificationCompat.PRIORITY_MIN);
							}
						}
					} else {
						builder.setPriority(NotificationCompat.PRIORITY_MIN);
					}
					builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
				} else {
					if (filterStatus.isEnabled) {
						// on
						if (filterStatus.notification == 0 || filterStatus.notification == 1) {
							if (filterStatus.notification_position == 0) {
								builder.setPriority(NotificationCompat.PRIORITY_MAX);
							} else if (filterStatus.notification_position == 2) {
								builder.setPriority(NotificationCompat.PRIORITY_MIN);
							} else {
								builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
							}
						} else {
							builder.setPriority(NotificationCompat.PRIORITY_MIN);
						}
					} else {
						// off
						if (filterStatus.notification == 0 || filterStatus.notification == 2) {
							if (filterStatus.notification_position == 0) {
								builder.setPriority(NotificationCompat.PRIORITY_MAX);
							} else if (filterStatus.notification_position == 2) {
								builder.setPriority(NotificationCompat.PRIORITY_MIN);
							} else {
								builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
							}
						} else {
							builder.setPriority(NotificationCompat.PRIORITY_MIN);
						}
					}
				}
			}
			// set icon
			builder.setSmallIcon(smallIcon);
			builder.setWhen(0);
			// set visibility
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
			}

			// Both statuses are serialised when the notification is built, so the
			// QuickSettingActivity intents carry the state as of this call. Every call refreshes
			// those extras.
			String filterJson = new Gson().toJson(filterStatus);
			String userJson = new Gson().toJson(userStatus);
			builder.setTicker(getString(filterStatus.isEnabled ? R.string.notification_enabled
					: R.string.notification_disabled));
			int customView;
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				customView = R.layout.custom_notification_black_quick_setting;
			} else {
				customView = R.layout.custom_notification_white_quick_setting;
			}
			// Before Lollipop the black quick-setting layout is used, otherwise the white one.
			RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
					customView);

			remoteViews
					.setViewVisibility(
							R.id.notification_button_filter_default_on,
							(filterStatus.isModeEnabled ? View.VISIBLE
									: View.GONE));
			remoteViews
					.setViewVisibility(
							R.id.notification_button_filter_default_off,
							(filterStatus.isModeEnabled ? View.GONE
									: View.VISIBLE));
			// Only the visible on or off button gets the toggle intent. Mode 3 toggles, and the
			// license flag false skips the user-0 check. The action is one of those registered in
			// onCreate.
			remoteViews
					.setOnClickPendingIntent(
							(filterStatus.isModeEnabled ? R.id.notification_button_filter_default_on
									: R.id.notification_button_filter_default_off),
							PendingIntent.getBroadcast(
									this,
									247398,
									new Intent(
											"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_CLOSE")
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
													3)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE",
													false),
									PendingIntent.FLAG_UPDATE_CURRENT));
			// The three QuickSettingActivity intents are otherwise identical, so distinct request
			// codes keep them separate PendingIntents. FLAG_UPDATE_CURRENT replaces their extras
			// with this call's JSON.
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_quick_setting_title,
							PendingIntent
									.getActivity(
											this,
											247399,
											new Intent(this,
													QuickSettingActivity.class)
											.setFlags(
													Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
											filterJson)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
											userJson),
					PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_quick_setting_text,
							PendingIntent
									.getActivity(
											this,
											247400,
											new Intent(this,
													QuickSettingActivity.class)
											.setFlags(
													Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
											filterJson)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
											userJson),
					PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_quick_setting_background,
							PendingIntent
									.getActivity(
											this,
											247401,
											new Intent(this,
													QuickSettingActivity.class)
											.setFlags(
													Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
											filterJson)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
													userJson),
											PendingIntent.FLAG_UPDATE_CURRENT));
			// The screenshot button is shown only when the isScreenshot setting is on and the SDK
			// is Lollipop or later.
			remoteViews
					.setViewVisibility(
							R.id.notification_button_screenshot_default,
							((filterStatus.isScreenshot && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
									? View.VISIBLE : View.GONE));

			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_button_setting_default,
							PendingIntent
									.getActivity(
											this,
											247402,
											new Intent(this,
													FilterSettingLiteActivity.class)
															.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS),
											PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_button_screenshot_default,
							PendingIntent.getService(this,
									247403,
									new Intent(this, ProjectorService.class),
									PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews.setTextViewText(R.id.notification_quick_setting_title,
					titleText);
			remoteViews.setTextViewText(R.id.notification_quick_setting_text,
					subText);

			// set custom view
			builder.setContent(remoteViews);

			// NO_CLEAR and ONGOING keep the notification from being swiped away. startForeground
			// then posts it under the shared ID.
			Notification note = builder.getNotification();
			note.flags |= Notification.FLAG_NO_CLEAR;
			note.flags |= Notification.FLAG_ONGOING_EVENT;

			startForeground(43214242, note);

		} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

			Notification.Builder builder;
			// This branch uses the platform Notification.Builder with a decorated custom view.
			// Request codes start at 147398, so they do not collide with the 247398 range used by
			// the other branches.
			createNotificationChannels();
			String titleText = (filterStatus.isEnabled && filterStatus.opacity > 0) ? getString(R.string.default_label_on)
					+ " : " + filterStatus.opacity + "%"
					: getString(R.string.default_label_off2);
			String subText = getString(R.string.notification_open_quick_setting);

			builder = new Notification.Builder(this);
			// Same priority rule as the pre-N branch. Sleep forces minimum priority.
			if (!filterStatus.isSleep) {
				if (filterStatus.isEnabled) {
					// on
					if (filterStatus.notification == 0 || filterStatus.notification == 1) {
						if (filterStatus.notification_position == 0) {
							builder.setPriority(Notification.PRIORITY_MAX);
						} else if (filterStatus.notification_position == 2) {
							builder.setPriority(Notification.PRIORITY_MIN);
						} else {
							builder.setPriority(Notification.PRIORITY_DEFAULT);
						}
					} else {
						builder.setPriority(Notification.PRIORITY_MIN);
					}
				} else {
					// off
					if (filterStatus.notification == 0 || filterStatus.notification == 2) {
						if (filterStatus.notification_position == 0) {
							builder.setPriority(Notification.PRIORITY_MAX);
						} else if (filterStatus.notification_position == 2) {
							builder.setPriority(Notification.PRIORITY_MIN);
						} else {
							builder.setPriority(Notification.PRIORITY_DEFAULT);
						}
					} else {
						builder.setPriority(Notification.PRIORITY_MIN);
					}
				}
			} else {
				builder.setPriority(Notification.PRIORITY_MIN);
			}
			builder.setVisibility(Notification.VISIBILITY_SECRET);
			// set icon
			builder.setSmallIcon(R.drawable.ic_notification);

			builder.setWhen(0);
			// set visibility
			builder.setVisibility(Notification.VISIBILITY_SECRET);

			String filterJson = new Gson().toJson(filterStatus);
			String userJson = new Gson().toJson(userStatus);
			RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
					R.layout.custom_notification_white_quick_setting);

			// This layout toggles the frame layouts for visibility, but attaches click intents to
			// the buttons inside them.
			remoteViews
					.setViewVisibility(
							R.id.framelayout_notification_filter_default_on,
							(filterStatus.isModeEnabled ? View.VISIBLE
									: View.GONE));
			remoteViews
					.setViewVisibility(
							R.id.framelayout_notification_filter_default_off,
							(filterStatus.isModeEnabled ? View.GONE
									: View.VISIBLE));
			remoteViews
					.setOnClickPendingIntent(
							(filterStatus.isModeEnabled ? R.id.notification_button_filter_default_on
									: R.id.notification_button_filter_default_off),
							PendingIntent.getBroadcast(
									this,
									147398,
									new Intent(
											"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_CLOSE")
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
													3)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE",
													false),
									PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_quick_setting_title,
							PendingIntent
									.getActivity(
											this,
											147399,
											new Intent(this,
													QuickSettingActivity.class)
											.setFlags(
													Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
											filterJson)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
											userJson),
					PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_quick_setting_text,
							PendingIntent
									.getActivity(
											this,
											147400,
											new Intent(this,
													QuickSettingActivity.class)
											.setFlags(
													Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
											filterJson)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
											userJson),
					PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_quick_setting_background,
							PendingIntent
									.getActivity(
											this,
											147401,
											new Intent(this,
													QuickSettingActivity.class)
											.setFlags(
													Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
											filterJson)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
													userJson),
											PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setViewVisibility(
							R.id.framelayout_notification_screenshot_default,
							(filterStatus.isScreenshot ? View.VISIBLE
									: View.GONE));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_button_setting_default,
							PendingIntent
									.getActivity(
											this,
											147402,
											new Intent(this,
													FilterSettingLiteActivity.class)
															.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS),
											PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_button_screenshot_default,
							PendingIntent.getService(this,
									147403,
									new Intent(this, ProjectorService.class),
									PendingIntent.FLAG_UPDATE_CURRENT));

			remoteViews.setTextViewText(R.id.notification_quick_setting_title,
					titleText);
			remoteViews.setTextViewText(R.id.notification_quick_setting_text,
					subText);

			// set custom view
			builder.setCustomContentView(remoteViews);
			builder.setColor(0x388E3C);
			builder.setStyle(new Notification.DecoratedCustomViewStyle());
			// Besides the custom view, two actions are added: an on/off toggle identical to the
			// button intent, and a screenshot action that starts ProjectorService.
			builder.addAction(new Notification.Action(R.drawable.ic_power_settings_new_white_24dp, getString(R.string.default_label_on_off),
					PendingIntent.getBroadcast(
							this,
							147404,
							new Intent(
									"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_CLOSE")
									.putExtra(
											"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
											3)
									.putExtra(
											"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE",
											false),
							PendingIntent.FLAG_UPDATE_CURRENT)));
			builder.addAction(new Notification.Action(R.drawable.ic_crop_free_white_24dp, getString(R.string.take_screenshot),
					PendingIntent.getService(this,
							147405,
							new Intent(this, ProjectorService.class),
							PendingIntent.FLAG_UPDATE_CURRENT)));

			Notification note = builder.getNotification();
			note.flags |= Notification.FLAG_NO_CLEAR;
			note.flags |= Notification.FLAG_ONGOING_EVENT;

			startForeground(43214242, note);
		} else {
			// 8 +
			createNotificationChannels();
			// On O and later, priority comes from the channel, so the channel choice below
			// replaces the priority table.
			String titleText = (filterStatus.isEnabled && filterStatus.opacity > 0) ? getString(R.string.default_label_on)
					+ " : " + filterStatus.opacity + "%"
					: getString(R.string.default_label_off2);
			String subText = getString(R.string.notification_open_quick_setting);
			String channelName = "";
			// The visible channel is used while the mode is on, or when the user has disabled both
			// channels. Otherwise the gone channel is used.
			if (filterStatus.isModeEnabled
					|| !(isGoneChannelEnabled() || isVisibleChannelEnabled())) {
				channelName = visibleChannelKey;
			} else {
				channelName = goneChannelKey;
			}
			Notification.Builder builder = new Notification.Builder(this,
					channelName);
			builder.setSmallIcon(R.drawable.ic_notification);
			// On O and later this priority setting has no effect on display, which the channel's
			// importance governs.
			builder.setPriority(Notification.PRIORITY_MAX);
			builder.setWhen(0);
			builder.setVisibility(Notification.VISIBILITY_SECRET);

			// This branch reuses the 247398-range request codes of the pre-N branch. They never
			// collide, because only one branch runs on a given SDK.
			String filterJson = new Gson().toJson(filterStatus);
			String userJson = new Gson().toJson(userStatus);
			RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
					R.layout.custom_notification_white_quick_setting);
			remoteViews
					.setViewVisibility(
							R.id.framelayout_notification_filter_default_on,
							(filterStatus.isModeEnabled ? View.VISIBLE
									: View.GONE));
			remoteViews
					.setViewVisibility(
							R.id.framelayout_notification_filter_default_off,
							(filterStatus.isModeEnabled ? View.GONE
									: View.VISIBLE));
			remoteViews
					.setOnClickPendingIntent(
							(filterStatus.isModeEnabled ? R.id.notification_button_filter_default_on
									: R.id.notification_button_filter_default_off),
							PendingIntent.getBroadcast(
									this,
									247398,
									new Intent(
											"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_CLOSE")
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
													3)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE",
													false),
									PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_quick_setting_title,
							PendingIntent
									.getActivity(
											this,
											247399,
											new Intent(this,
													QuickSettingActivity.class)
											.setFlags(
													Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
											filterJson)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
											userJson),
					PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_quick_setting_text,
							PendingIntent
									.getActivity(
											this,
											247400,
											new Intent(this,
													QuickSettingActivity.class)
											.setFlags(
													Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
											filterJson)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
											userJson),
					PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_quick_setting_background,
							PendingIntent
									.getActivity(
											this,
											247401,
											new Intent(this,
													QuickSettingActivity.class)
											.setFlags(
													Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
											filterJson)
											.putExtra(
													"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
													userJson),
											PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setViewVisibility(
							R.id.framelayout_notification_screenshot_default,
							(filterStatus.isScreenshot ? View.VISIBLE
									: View.GONE));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_button_setting_default,
							PendingIntent
									.getActivity(
											this,
											247402,
											new Intent(this,
													FilterSettingLiteActivity.class)
															.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS),
											PendingIntent.FLAG_UPDATE_CURRENT));
			remoteViews
					.setOnClickPendingIntent(
							R.id.notification_button_screenshot_default,
							PendingIntent.getService(this,
									247403,
									new Intent(this, ProjectorService.class),
									PendingIntent.FLAG_UPDATE_CURRENT));

			remoteViews.setTextViewText(R.id.notification_quick_setting_title,
					titleText);
			remoteViews.setTextViewText(R.id.notification_quick_setting_text,
					subText);

			builder.setCustomContentView(remoteViews);
			builder.setColor(0x388E3C);
			builder.addAction(new Notification.Action(R.drawable.ic_power_settings_new_white_24dp, getString(R.string.default_label_on_off),
					PendingIntent.getBroadcast(
							this,
							247404,
							new Intent(
									"com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_CLOSE")
									.putExtra(
											"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
											3)
									.putExtra(
											"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE",
											false),
							PendingIntent.FLAG_UPDATE_CURRENT)));
			builder.addAction(new Notification.Action(R.drawable.ic_crop_free_white_24dp, getString(R.string.take_screenshot),
					PendingIntent.getService(this,
							247405,
							new Intent(this, ProjectorService.class),
							PendingIntent.FLAG_UPDATE_CURRENT)));
			builder.setStyle(new Notification.DecoratedCustomViewStyle());
			Notification note = builder.getNotification();
			note.flags |= Notification.FLAG_NO_CLEAR;
			note.flags |= Notification.FLAG_ONGOING_EVENT;
			// The notification must be posted on a channel that exists. The channel not chosen is
			// deleted only after this call.
			startForeground(43214242, note);
			// drop the channel that is not in use
			CommonUtils.deleteNotificationChannel(this, visibleChannelKey.equals(channelName) ? goneChannelKey : visibleChannelKey);
			
			// Recreates whichever channel was just deleted, if CommonUtils reports it missing, so
			// the next switch between on and off finds both channels available.
			createNotificationChannels();
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Sends STATUS_CHANGE carrying both statuses as JSON. A null status serialises through Gson as
	 * whatever it produces for null.
	 */
	private void broadcastFilterStatus() {
		Intent intentBroadcast = new Intent();
		intentBroadcast
				.setAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_STATUS_CHANGE");

		intentBroadcast
				.putExtra(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
						new Gson().toJson(filterStatus));
		intentBroadcast
				.putExtra(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
						new Gson().toJson(userStatus));
		sendBroadcast(intentBroadcast);
	}

	/**
	 * Sends the same two extras as broadcastFilterStatus under USER_STATUS_CHANGE. onStartCommand
	 * calls it only when the user value changed or a balance was consumed.
	 */
	private void broadcastUserStatus() {
		Intent intentBroadcast = new Intent();
		intentBroadcast
				.setAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_USER_STATUS_CHANGE");

		intentBroadcast
				.putExtra(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS",
						new Gson().toJson(filterStatus));
		intentBroadcast
				.putExtra(
						"com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_USER_STATUS",
						new Gson().toJson(userStatus));
		sendBroadcast(intentBroadcast);
	}

	/**
	 * Loads both statuses lazily. Entry points that can run before onStartCommand call this first.
	 * userStatus is static, so it is reloaded only if still null in this process.
	 */
	void ensureStatusLoaded() {
		if (filterStatus == null) {
			filterStatus = loadFilterStatus(FilterService.this);
			if (filterStatus == null) {
				filterStatus = new FilterStatusSchedule(this);
			}
		}
		if (userStatus == null) {
			userStatus = loadUserStatus(FilterService.this);

			if (userStatus == null) {
				userStatus = new UserStatus();
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Parses the saved user status. A parse exception yields a new UserStatus, and callers also
	 * replace a null result, such as one from an empty saved value, with a new instance.
	 */
	private UserStatus loadUserStatus(Context context) {
		UserStatus newUserStatus;
		String json = getPrefString(context,
				userStatusKey);
		try {
			newUserStatus = new Gson().fromJson(json,
					UserStatus.class);
		} catch (Exception e) {
			newUserStatus = new UserStatus();
		}
		return newUserStatus;
	}
}
