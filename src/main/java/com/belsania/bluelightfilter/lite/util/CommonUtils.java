/*
 * Static helpers for the screens and services: typed wrappers around one private preferences file,
 * a reader of the filter service's saved status, framework resource and service lookups,
 * permission and settings shortcuts, notification channels, native ad binding and a share dialog.
 * Every preference accessor calls initialize first, so none relies on an earlier call at startup.
 * Setters write with apply, which changes the in-memory values at once and reaches disk later.
 */
package com.belsania.bluelightfilter.lite.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.model.PromoStatus;

/**
 * Helpers shared by the screens and services. The settings live in one SharedPreferences file,
 * one key each; every getter takes the value to return when none is saved.
 */
public class CommonUtils {

    /**
     * Name of the preferences file; changing it leaves every value saved under the old name
     * unread.
     */
    private static final String PREFERENCES = "BLUELIGHT_FILTER_COMMON_UTILS";

    /**
     * Cached handle, reassigned by every accessor through initialize; it is null until the first
     * call.
     */
    private static SharedPreferences preferences;

    /**
     * Opens the settings file that the helpers below share.
     */
    public static void initialize(Context context) {
        // Uses the application context so the cached handle never keeps an activity alive;
        // repeated calls are cheap because the framework returns the same instance for the same
        // file name.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new editor; each setter chains one put and apply, so every setter is a separate
     * asynchronous write.
     */
    private static SharedPreferences.Editor edit(Context context) {
        initialize(context);
        return preferences.edit();
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type, so
     * each key must always be written with one type.
     */
    private static int getInt(Context context, String key, int defaultValue) {
        initialize(context);
        return preferences.getInt(key, defaultValue);
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Same rule as getInt: a key written as an int or string makes this throw.
        initialize(context);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * The int values of the startup state are defined by the callers; this class only stores them.
     */
    public static int getStartupState(Context context, int defaultValue) {
        return getInt(context, "SHARED_PREFERENCE_STARTUP_STATE", defaultValue);
    }

    public static void setStartupState(Context context, int value) {
        edit(context).putInt("SHARED_PREFERENCE_STARTUP_STATE", value).apply();
    }

    /**
     * Shares its key with setFilterEnableState; the meaning of each int is left to the callers.
     */
    public static int getFilterEnableState(Context context, int defaultValue) {
        return getInt(context, "SHARED_PREFERENCE_FILTER_ENABLE_STATE", defaultValue);
    }

    public static void setFilterEnableState(Context context, int value) {
        edit(context).putInt("SHARED_PREFERENCE_FILTER_ENABLE_STATE", value).apply();
    }

    /**
     * The caller's default decides the answer until saveShowAgainSetting writes a value.
     */
    public static boolean getShowAgainSetting(Context context, boolean defaultValue) {
        return getBoolean(context, "SHARED_PREFERENCE_SHOW_AGAIN", defaultValue);
    }

    public static void saveShowAgainSetting(Context context, boolean value) {
        edit(context).putBoolean("SHARED_PREFERENCE_SHOW_AGAIN", value).apply();
    }

    /**
     * Index kept by the callers; nothing here checks its range.
     */
    public static int getSubscriptionIndex(Context context, int defaultValue) {
        return getInt(context, "SHARED_PREFERENCE_SUBSCRIPTION_INDEX", defaultValue);
    }

    public static void setSubscriptionIndex(Context context, int value) {
        edit(context).putInt("SHARED_PREFERENCE_SUBSCRIPTION_INDEX", value).apply();
    }

    public static int getPurchaseIndex(Context context, int defaultValue) {
        return getInt(context, "SHARED_PREFERENCE_PURCHASE_INDEX", defaultValue);
    }

    public static void setPurchaseIndex(Context context, int value) {
        edit(context).putInt("SHARED_PREFERENCE_PURCHASE_INDEX", value).apply();
    }

    public static void setPromoShown(Context context, boolean value) {
        edit(context).putBoolean("SHARED_PREFERENCE_PROMO_SHOWN", value).apply();
    }

    /**
     * Read and write share the key SHARED_PREFERENCE_QUICK_SETTING_TUTORIAL, so the caller's
     * default decides the first answer after install.
     */
    public static boolean isQuickSettingTutorialPending(Context context, boolean defaultValue) {
        return getBoolean(context, "SHARED_PREFERENCE_QUICK_SETTING_TUTORIAL", defaultValue);
    }

    public static void setQuickSettingTutorialPending(Context context, boolean value) {
        edit(context).putBoolean("SHARED_PREFERENCE_QUICK_SETTING_TUTORIAL", value).apply();
    }

    public static boolean isMediaGuideEnabled(Context context, boolean defaultValue) {
        return getBoolean(context, "SHARED_PREFERENCE_MEDIA_GUIDE", defaultValue);
    }

    public static void setMediaGuideEnabled(Context context, boolean value) {
        edit(context).putBoolean("SHARED_PREFERENCE_MEDIA_GUIDE", value).apply();
    }

    /**
     * Callers read, change and write this counter back themselves; the class keeps no counting
     * logic.
     */
    public static int getAdmobCount(Context context, int defaultValue) {
        return getInt(context, "SHARED_PREFERENCE_ADMOB_COUNT", defaultValue);
    }

    public static void setAdmobCount(Context context, int value) {
        edit(context).putInt("SHARED_PREFERENCE_ADMOB_COUNT", value).apply();
    }

    public static int getFilterUser(Context context, int defaultValue) {
        return getInt(context, "SHARED_PREFERENCE_FILTER_USER", defaultValue);
    }

    /**
     * Writes the same key that getFilterUser reads.
     */
    public static void saveUser(Context context, int user) {
        edit(context).putInt("SHARED_PREFERENCE_FILTER_USER", user).apply();
    }

    public static void setSleepState(Context context, boolean value) {
        edit(context).putBoolean("SHARED_PREFERENCE_SLEEP_STATE", value).apply();
    }

    public static PromoStatus getPromoStatus(Context context) {
        initialize(context);
        // Nothing saved parses to null, which is replaced below, so callers never receive null;
        // malformed JSON makes Gson throw JsonSyntaxException instead.
        PromoStatus status = new Gson().fromJson(preferences.getString("SHARED_PREFERENCE_PROMO_STATUS", ""),
                PromoStatus.class);
        return status != null ? status : new PromoStatus();
    }

    /**
     * Whether the filter status FilterService saved has its overlay on, so that a screen capture
     * holds the overlay colour.
     */
    public static boolean isFilterRunning(Context context, boolean defaultValue) {
        // Opens FilterService's own preferences file rather than the shared handle, so the file
        // and key names here must match the ones that service writes.
        String json = context.getSharedPreferences("BLUELIGHT_FILTER_FILTER_SERVICE", Context.MODE_PRIVATE)
                .getString("SHARED_PREFERENCE_FILTER_STATUS", "");
        // Parsed on every call, so the answer follows the most recent saved status.
        FilterStatusSchedule status = new Gson().fromJson(json, FilterStatusSchedule.class);
        if (status == null) {
            return defaultValue;
        }
        // Both flags must hold; for example isEnabled true with isEnabledTemp false returns false.
        return status.isEnabled && status.isEnabledTemp;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Looked up by name in the framework's resources; an id of 0 means the flag does not
        // exist, which counts as no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * Shared by both bar-height helpers; a dimension the framework lacks yields 0 rather than an
     * exception.
     */
    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static float dpToPx(Context context, float dp) {
        // Scales by display density and returns the unrounded float; for example 16dp at density
        // 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean hasLightSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service and a missing light sensor both count as no sensor.
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }

    /**
     * Settings.canDrawOverlays from API 23; below it, the value given.
     */
    public static boolean canDrawOverlays(Context context, boolean defaultValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return defaultValue;
    }

    public static boolean hasStoragePermission(Context context) {
        // Checks only WRITE_EXTERNAL_STORAGE.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        // The answer arrives in the activity's onRequestPermissionsResult with the same request
        // code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetch the basic package info, since only presence matters; any exception
            // other than NameNotFoundException propagates.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's details screen in the system settings, for a result with the given code.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        // fromParts builds a package: URI, so the details page of this app opens rather than the
        // app list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void collapseStatusBar(Context context) {
        // Broadcasts the framework intent that closes the expanded status bar and other system
        // dialogs.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static boolean isNotificationChannelCreated(Context context, String channelId) {
        // NotificationChannel APIs exist only from API 26, so callers must check the SDK level
        // before using this and the three channel helpers below.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.getNotificationChannel(channelId) != null;
    }

    public static boolean isNotificationChannelEnabled(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        // A channel the user blocked has importance NONE and counts as disabled, as does a channel
        // that does not exist.
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public static void createNotificationChannel(Context context, String channelId, String name, int importance) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists does not replace the importance the
        // user has set.
        manager.createNotificationChannel(new NotificationChannel(channelId, name, importance));
    }

    public static void deleteNotificationChannel(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.deleteNotificationChannel(channelId);
    }

    public static AdRequest buildAdRequest(Context context) {
        // A plain request with no extra targeting or test-device options.
        return new AdRequest.Builder().build();
    }

    /**
     * Registers the asset views of native_ad_filter_settings on adView, fills the ones the flags
     * name from the ad, and hands the ad to the view.
     */
    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, boolean headline,
                                            boolean body, boolean callToAction, boolean icon, boolean advertiser) {
        // All five asset views are registered whatever the flags say, so the layout must contain
        // every one of these ids; the flags only choose which views get filled.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        if (headline) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (body) {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (callToAction) {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // An ad without an icon leaves the icon view as the layout had it.
        if (icon && nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        if (advertiser) {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }
        // Called last, after the asset views are registered and filled, so the ad is bound to the
        // finished view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Shows the message with a button that shares it as text.
     */
    public static void showShareMessage(Activity activity, String message) {
        // The share button starts a text share of the same message; the OK button has a null
        // listener, so it only dismisses.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.default_label_share, new ShareMessageClickListener(activity, message))
                .setNegativeButton(R.string.default_label_ok, null)
                .show();
    }
}
