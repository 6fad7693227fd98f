/*
 * Shows a captured screenshot in a zoomable view and lets the user save, share or delete it, while
 * banner ads are shown below it. onCreate reads the saved flag and file path from the intent, sets
 * the buttons to match, and then either displays Apps.screenshotBitmap or starts a filter-removal
 * task. onRemoveFilterFinished then chains straight into startSaveScreenshot, which needs storage
 * permission. If permission is missing, a rationale dialog, the system prompt or the app settings
 * screen is used, and the filter is turned off while they are open. State is shared through static
 * fields: the views, the progress dialog, the file path and the permission flags, plus the static
 * screenshot bitmap and schedule on Apps. Ads start from onResume through showAdMobIfNeeded and
 * the consent check, and a failed size falls back to the next one.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.belsania.bluelightfilter.lite.Apps;
import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.dialog.SimpleDialogFragment;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.model.PromoStatus;
import com.belsania.bluelightfilter.lite.ui.activity.viewerfilter.ViewerFilterRemoveTask;
import com.belsania.bluelightfilter.lite.ui.activity.viewerfilter.ViewerSaveScreenshotTask;
import com.belsania.bluelightfilter.lite.util.CommonUtils;
import com.belsania.bluelightfilter.lite.util.ScreenshotUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implements DialogCallback so that results from the SimpleDialogFragment opened in
 * showPermissionRationale arrive in onDialogButtonClick and onDialogCancel.
 */
public class ViewerActivity extends AppCompatActivity implements
        SimpleDialogFragment.DialogCallback {

    /**
     * Static view references assigned in onCreate; they outlive the instance, so a later onCreate
     * simply overwrites them.
     */
    private static ImageButton shareButton, saveButton, removeButton;
    private static PhotoView photoView;
    /**
     * The single spinner dialog; each place that shows a new one cancels the previous one first.
     */
    private static ProgressDialog progressDialog;
    /**
     * Copied from the intent extra; true means the file already exists, so the bitmap is shown
     * directly and share and remove are offered instead of save.
     */
    private static boolean screenshotSaved;
    /**
     * True while a permission prompt or the settings screen covers the activity; onPause and
     * onUserLeaveHint check it so the activity is not finished then, and onStart clears it.
     */
    private static boolean isRequestingPermission;
    /**
     * Target of save, share and delete; read from the intent extra, so it may be null.
     */
    private static String filePath;
    // Apps
    private Apps app = null;
    private boolean busy = false;
    // Views
    private static Toolbar toolbar;

    private AdView adView;
    /**
     * Set in requestStoragePermission before the prompt; a denial that arrives while it is still
     * true is handled as a permanent denial and opens app settings.
     */
    static boolean pendingPermissionRequest;
    /**
     * Set by onResume and consumed by showAdMobIfNeeded, so ad setup runs at most once per resume.
     */
    private static boolean resumed;
    ConsentForm consentForm;
    /**
     * Created at the end of onCreate; onAdReceived uses it. Ads only start from onResume, which
     * runs after onCreate, so it is set by then.
     */
    private FirebaseAnalytics analytics;

    /**
     * Reached from the save button, from onRemoveFilterFinished and after permission is granted;
     * without permission it shows the rationale dialog (code 4081) instead of saving.
     */
    private void startSaveScreenshot() {
        if (CommonUtils.hasStoragePermission(this)) {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Saving...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                progressDialog = null;
            }
            executeSaveTask();
        } else {
            showPermissionRationale();
        }
    }

    private void executeLoadTask() {
        new ViewerFilterRemoveTask(this).execute();
    }

    private void executeSaveTask() {
        new ViewerSaveScreenshotTask(this).execute();
    }

    /**
     * For a saved screenshot, shows the bitmap at once; otherwise shows a spinner and starts the
     * filter-removal task, whose finishing step also saves.
     */
    private void showNewScreenshot() {
        AppLogger.log("ViewerActivity", "startShowNewScreenshot - start");

        if (screenshotSaved) {
            photoView.setImageBitmap(Apps.screenshotBitmap);
        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                progressDialog = null;
            }
            executeLoadTask();
        }
        AppLogger.log("ViewerActivity", "startShowNewScreenshot - end");
    }

    /**
     * Builds a consent form that offers both personalized and non-personalized ads; if the URL
     * cannot be built, privacyUrl stays null and is passed to the builder as is.
     */
    ConsentForm createConsentForm(Context context) {
        AppLogger.log("ViewerActivity", "ConsentForm");
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.filterapp.example/tos/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ViewerConsentFormListener(this))
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
    }

    /**
     * Relies on setSupportActionBar having run in onCreate, so getSupportActionBar is not null
     * here; switches the toolbar background and shows or hides the action row together with the up
     * button.
     */
    private void setActionBarVisible(boolean visible) {
        getSupportActionBar().setHomeButtonEnabled(visible);
        getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
        if (toolbar != null) {
            toolbar.setBackgroundResource(visible ? R.drawable.shape_toolbar_transparent_on : R.drawable.shape_toolbar_transparent_off);
        }
        findViewById(R.id.linearlayout_action).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the action row's visibility as the current state; INVISIBLE counts as hidden, so a tap
     * then shows the bar.
     */
    final void toggleActionBar() {
        setActionBarVisible(findViewById(R.id.linearlayout_action).getVisibility() !=
                View.VISIBLE);
    }

    /**
     * REMOVE BUTTON
     */
    final void onClickRemove() {
        AppLogger.log("ViewerActivity", "onClickImageButtonRemove - start");
        deleteScreenshot();
        AppLogger.log("ViewerActivity", "onClickImageButtonRemove - end");
    }

    /**
     * SAVE BUTTON
     */
    final void onClickSave() {
        AppLogger.log("ViewerActivity", "onClickImageButtonSave - start");
        startSaveScreenshot();
        AppLogger.log("ViewerActivity", "onClickImageButtonSave - end");
    }

    /**
     * SHARE BUTTON
     */
    final void onClickShare() {
        AppLogger.log("ViewerActivity", "onClickImageButtonShare - start");
        // With no file path there is nothing to share, so the tap does nothing.
        if (filePath != null) {
            ArrayList<String> filePathList = new ArrayList<String>();
            filePathList.add(filePath);
            ScreenshotUtils.shareScreenshots(this, filePathList);
        }
        AppLogger.log("ViewerActivity", "onClickImageButtonShare - end");
    }

    /**
     * When navigation_bar_icon is clicked...
     */
    final void onClickNavigationIcon() {
        AppLogger.log("ViewerActivity", "onClickNavigationBarIcon - start");
        // back to previous activity...
        onBackPressed();
        AppLogger.log("ViewerActivity", "onClickNavigationBarIcon - end");
    }

    /**
     * NEW_TASK with CLEAR_TASK replaces the task with the settings screen; finish closes this
     * viewer as well.
     */
    final void openFilterSettings() {
        final Intent intent = new Intent(this, FilterSettingLiteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    void initAds() {
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
    }

    /**
     * adSizeNum picks the size: 0 smart banner, 1 banner, 2 fluid; any other value leaves the size
     * unset. The ad unit is rotated by a stored counter.
     */
    void showAdMob(int adSizeNum) {
        AppLogger.log("ViewerActivity", "showAdMob - adSizeNum = " + adSizeNum);

        final PromoStatus status = CommonUtils.getPromoStatus(this);
        // Replaces the error marker with the default unit id by writing into the status array
        // itself.
        if (status.admob_ids[0].equals("ADMOB_ID_ERROR")) {
            status.admob_ids[0] = "YOUR_ADMOB_AD_UNIT_ID";
        }
        final int count = CommonUtils.getAdmobCount(this, 0);
        // Picks the unit by counter modulo id count; with 3 ids and a count of 4 the index is 1.
        // Only the first, size 0 attempt stores count + 1, so that attempt moves the rotation on.
        final String id = status.admob_ids[count % status.admob_ids.length];

        AppLogger.log("ViewerActivity", "admobStart id=" + id);
        // An id of "ERROR" skips the whole ad setup and leaves the container as it was.
        if (!id.equals("ERROR")) {
            if (adSizeNum == 0) {
                CommonUtils.setAdmobCount(this, count + 1);
            }

            findViewById(R.id.relativelayout_admob).setVisibility(View.VISIBLE);
            // The old view is destroyed before it is replaced, so a fallback attempt does not keep
            // the previous ad alive.
            if (adView != null) {
                adView.destroy();
            }

            adView = new AdView(this);
            adView.setAdUnitId(id);

            switch (adSizeNum) {
                case 1:
                    adView.setAdSize(AdSize.BANNER);
                    AppLogger.log("ViewerActivity", "Admob - AdSize - BANNER");
                    break;
                case 2:
                    adView.setAdSize(AdSize.FLUID);
                    AppLogger.log("ViewerActivity", "Admob - AdSize - FLUID");
                    break;
                case 0:
                    adView.setAdSize(AdSize.SMART_BANNER);
                    AppLogger.log("ViewerActivity", "Admob - AdSize - SMART_BANNER");
                    break;
            }

            // The listener is given adSizeNum so that the failure callback knows which size to
            // fall back from.
            adView.setAdListener(new ViewerAdListener(this, adSizeNum));
            final RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.relativelayout_admob);
            adLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps exactly one ad view in the container.
            adLayout.removeAllViews();
            adLayout.addView(adView);

            // Start loading the ad.
            if (adView != null) {
                adView.loadAd(CommonUtils.buildAdRequest(this));
                adView.bringToFront();

                AppLogger.log("ViewerActivity", "admobStart - adRequest");
            }
        }
    }

    /**
     * Ads are hidden unless the schedule's user is 0; an exception, such as a null schedule,
     * counts as "show ads". Fallback goes size 0 to 1, 1 to 2, and 2 to the in-house ad.
     */
    public void onAdFailedToReceive(int errorCode, int adSizeNum) {
        AppLogger.log("ViewerActivity", "Admob - onFailedToReceiveAd " + errorCode);
        boolean showAds = false;
        try {
            showAds = Apps.filterStatusSchedule.user == 0;
        } catch (Exception e) {
            AppLogger.log("ViewerActivity", "onFailedToReceiveAd : " + e);
            showAds = true;
        }
        if (!showAds) {
            findViewById(R.id.relativelayout_admob).setVisibility(View.GONE);
            findViewById(R.id.framelayout_inhouse_ad).setVisibility(View.GONE);

            return;
        }

        // Fall back to a smaller ad size, then to the in-house ad
        switch (adSizeNum) {
            case 1:
                showAdMob(2);
                break;
            case 0:
                showAdMob(1);
                break;
            // Size 2, the last size, ends in the in-house ad; any other size would also land here.
            default:
                findViewById(R.id.relativelayout_admob).setVisibility(View.GONE);
                findViewById(R.id.framelayout_inhouse_ad).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, int resultCode, Bundle extras) {
        AppLogger.log("ViewerActivity", "onDialogFragmentHelperSucceeded - start");
        AppLogger.log("ViewerActivity", "onDialogFragmentHelperSucceeded - requestCode:" +
                requestCode + ", resultCode:" + resultCode);
        // 4081 is the request code of the rationale dialog; positive asks for the permission,
        // negative shows the snackbar, and other buttons are ignored.
        switch (requestCode) {
            case 4081:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    onDialogPositiveClicked();
                } else if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
                    onDialogNegativeClicked();
                }
                break;
            default:
                AppLogger.log("ViewerActivity", "onDialogFragmentHelperCancelled - No Request Code");
                break;
        }
        AppLogger.log("ViewerActivity", "onDialogFragmentHelperSucceeded - end");
    }

    @Override
    public void onDialogCancel(int requestCode, Bundle extras) {
        AppLogger.log("ViewerActivity", "onDialogFragmentHelperCancelled - start");
        AppLogger.log("ViewerActivity", "onDialogFragmentHelperCancelled - requestCode:" +
                requestCode);
        // Cancelling the rationale dialog is handled like its negative button.
        switch (requestCode) {
            case 4081:
                onDialogNegativeClicked();
                break;
            default:
                AppLogger.log("ViewerActivity", "onDialogFragmentHelperCancelled - No Request Code");
                break;
        }
        AppLogger.log("ViewerActivity", "onDialogFragmentHelperCancelled - end");
    }

    /**
     * The consent status is looked up with this activity; applicationContext is only passed on to
     * the update listener.
     */
    void showConsent(final Context applicationContext) {
        AppLogger.log("ViewerActivity", "showConsent");
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        final String[] publisherIds = {"YOUR_PUBLISHER_ID"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ViewerConsentUpdateListener(this, applicationContext, consentInformation));
    }

    void retryStoragePermission() {
        requestStoragePermission();
    }

    /**
     * A smart banner keeps the AdMob container; any other received ad hides it and shows the
     * in-house frame instead. Each receipt logs a "receive_ad" event keyed by the ad unit id with
     * value 1.
     */
    public void onAdReceived(boolean isSmart) {
        AppLogger.log("ViewerActivity", "Admob - onReceiveAd");
        boolean showAds = false;
        try {
            showAds = Apps.filterStatusSchedule.user == 0;
        } catch (Exception e) {
            AppLogger.log("ViewerActivity", "onReceiveAd : " + e);
            showAds = true;
        }
        if (!showAds) {
            findViewById(R.id.relativelayout_admob).setVisibility(View.GONE);
            findViewById(R.id.framelayout_inhouse_ad).setVisibility(View.GONE);
        } else {
            findViewById(R.id.relativelayout_admob).setVisibility(isSmart ? View.VISIBLE : View.GONE);
            findViewById(R.id.framelayout_inhouse_ad).setVisibility(isSmart ? View.GONE : View.VISIBLE);
        }

        // Count
        if (adView != null) {
            final Bundle params = new Bundle();
            params.putInt(adView.getAdUnitId(), 1);
            analytics.logEvent("receive_ad", params);
        }
    }

    void onDialogNegativeClicked() {
        showStorageSnackbar();
    }

    /**
     * Temporarily turns the filter on or off.
     */
    void sendFilterEnableBroadcast(final boolean needToStart) {
        final Intent intent = new Intent();
        intent.setAction("com.belsania.bluelightfilter.lite.serviceFilter.Service.ACTION_FILTER_ENABLE_TEMP");
        intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE",
                (needToStart) ? 1 : 2);
        intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_LICENSE", false);
        sendBroadcast(intent);
    }

    void onDialogPositiveClicked() {
        requestStoragePermission();
    }

    public void onAdDismissScreen() {
        AppLogger.log("ViewerActivity", "Admob - onDismissScreen");
    }

    public void onAdLeaveApplication() {
        AppLogger.log("ViewerActivity", "Admob - onLeaveApplication");
    }

    public void onAdPresentScreen() {
        AppLogger.log("ViewerActivity", "Admob - onPresentScreen");
    }

    void onPermissionDenied() {
        showStorageSnackbar();
    }

    /**
     * Storage permission was denied without a prompt.
     */
    void onStoragePermissionDeniedPermanently() {
        AppLogger.log("ViewerActivity", "onRequestPermissionNGImmediately");
        sendFilterEnableBroadcast(false);
        isRequestingPermission = true;
        // Display app info UI to grant it in Settings
        CommonUtils.openAppSettings(this, 1325);
    }

    void onStoragePermissionGranted() {
        startSaveScreenshot();
    }

    /**
     * The dialog's positive button leads to requestStoragePermission; negative or cancel leads to
     * the snackbar.
     */
    void showPermissionRationale() {
        final SimpleDialogFragment.Builder dialogBuilder =
                new SimpleDialogFragment.Builder(this);
        dialogBuilder.setMessage(getString(R.string
                .no_storage_permission));
        dialogBuilder.setRequestCode(4081);
        dialogBuilder.setPositiveLabel(getString(R.string.default_label_settings));
        dialogBuilder.show();
    }

    /**
     * The flags are set before the prompt so that an onPause during it does not finish the
     * activity; the filter is re-enabled in onRequestPermissionsResult, and a runnable is posted
     * 500 ms later.
     */
    void requestStoragePermission() {
        isRequestingPermission = true;
        pendingPermissionRequest = true;

        CommonUtils.requestStoragePermission(this, 125);

        sendFilterEnableBroadcast(false);

        final Handler handler = new Handler();
        handler.postDelayed(new ViewerPermissionResetRunnable(this), 500);
    }

    /**
     * Logged as the doInBackground half of the removal; it uses app, which onCreate assigns before
     * any task can start.
     */
    public void removeFilterInBackground() {
        AppLogger.log("ViewerActivity", "removeFilter_doInBackground - start Apps.filterColor = " + Apps.filterColor);

        app.removeFilterFromScreenshot(this);

        AppLogger.log("ViewerActivity", "removeFilter_doInBackground - end");
    }

    /**
     * Shows the processed bitmap, dismisses the spinner and then saves at once. It is also reused
     * after returning from app settings, which tries the save again.
     */
    public void onRemoveFilterFinished() {
        AppLogger.log("ViewerActivity", "removeFilter_onPostExecute - start");

        photoView.setImageBitmap(Apps.screenshotBitmap);
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
        startSaveScreenshot();

        AppLogger.log("ViewerActivity", "removeFilter_onPostExecute - end");
    }

    /**
     * Removes the media store entry, then deletes the file, and resets the buttons to the unsaved
     * state; filePath is kept, so save can write the bitmap back to the same path.
     */
    void deleteScreenshot() {
        ScreenshotUtils.removeFromMediaStore(this, filePath);
        ScreenshotUtils.deleteFile(filePath);
        shareButton.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log("ViewerActivity", "onActivityResult - start");

        // Code 97 needs no action here.
        switch (requestCode) {
            case 97:
                break;
            case 1325:
                // Runs whatever the settings result was; onRemoveFilterFinished redisplays the
                // image and tries the save again, and that save checks permission again.
                sendFilterEnableBroadcast(true);
                isRequestingPermission = false;
                onRemoveFilterFinished();
                break;
        }

        AppLogger.log("ViewerActivity", "onActivityResult - end");
    }

    @Override
    public void onBackPressed() {
        AppLogger.log("ViewerActivity", "onBackPressed - start");
        // The spinner is cancelled before leaving so that it is not left over this screen.
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
        AppLogger.log("ViewerActivity", "onBackPressed - end");
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.log("ViewerActivity", "onConfigurationChanged - start");

        AppLogger.log("ViewerActivity", "onConfigurationChanged - end");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the AsyncTask class on this thread before any task is started; a failure is only
        // logged.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            AppLogger.log("ViewerActivity", "AsyncTask : " + ignore);
        }
        app = (Apps) getApplication();
        AppLogger.log("ViewerActivity", "onCreate - start");
        super.onCreate(savedInstanceState);
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);

        // Must come before setContentView, which is why it precedes the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_viewer);

        // Get views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ViewerPrimaryActionListener(this));
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            AppLogger.log("ViewerActivity", "catc : getSupportActionBar().setDisplayShowTitleEnabled :  " + e);
        }

        shareButton = (ImageButton) findViewById(R.id.imagebutton_share);
        shareButton.setOnClickListener(new ViewerShareActionListener(this));
        saveButton = (ImageButton) findViewById(R.id.imagebutton_save);
        saveButton.setOnClickListener(new ViewerSaveActionListener(this));
        removeButton = (ImageButton) findViewById(R.id.imagebutton_remove);
        removeButton.setOnClickListener(new ViewerRemoveActionListener(this));

        photoView = (PhotoView) findViewById(R.id.photoview_screenshot);
        // Zoom ranges from 1x, the fitted size, up to 5x; a tap toggles the action bar.
        photoView.setMaximumScale(5.0f);
        photoView.setMinimumScale(1.0f);
        photoView.setOnClickListener(new ViewerToggleActionBarListener(this));

        // Read the extras passed by the caller
        final Intent intent = getIntent();
        screenshotSaved = intent.getBooleanExtra("ViewerActivity.SCREENSHOT_SAVED", false);
        filePath = intent.getStringExtra("ProjectorService.EXTRA_FILE_PATH");

        AppLogger.log("ViewerActivity", "onCreate - Apps.mFilterStatusSchedule = " + Apps.filterStatusSchedule);
        AppLogger.log("ViewerActivity", "onCreate - mFilePath = " + filePath);

        // Saved: share and remove are shown. Unsaved: only save is shown, and share is INVISIBLE
        // so that it keeps its place in the row.
        if (screenshotSaved) {
            shareButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);
        }

        // Showing the screenshot comes first, so the load task starts before ad init and analytics
        // setup.
        showNewScreenshot();
        initAds();
        analytics = FirebaseAnalytics.getInstance(this);

        AppLogger.log("ViewerActivity", "onCreate - end");
    }

    @Override
    public void onDestroy() {
        AppLogger.log("ViewerActivity", "onDestroy - start");
        // Releases the last ad view created by showAdMob.
        if (adView != null) {
            adView.destroy();
        }
        AppLogger.log("ViewerActivity", "onDestroy - end");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLogger.log("ViewerActivity", "onLowMemory - start");

        AppLogger.log("ViewerActivity", "onLowMemory - end");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLogger.log("ViewerActivity", "onNewIntent - start");
        AppLogger.log("ViewerActivity", "onNewIntent - end");
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        AppLogger.log("ViewerActivity", "onPause - start");
        // Finish except called this methods by self
        if (getIntent().getFlags() != 0 && !isFinishing() && !isRequestingPermission) {
            finish();
            AppLogger.log("ViewerActivity", "onPause - finish");
        }
        AppLogger.log("ViewerActivity", "onPause - end");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLogger.log("ViewerActivity", "onRequestPermissionsResult - start");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 125 matches requestStoragePermission. The filter is re-enabled before the results are
        // checked. Only WRITE_EXTERNAL_STORAGE is acted on, so empty result arrays do nothing
        // more.
        switch (requestCode) {
            case 125:
                sendFilterEnableBroadcast(true);
                for (int i = 0; i < permissions.length; i++) {
                    final String permission = permissions[i];
                    final int result = grantResults[i];

                    switch (permission) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (result == PackageManager.PERMISSION_GRANTED) {
                                onStoragePermissionGranted();
                            } else if (pendingPermissionRequest) {
                                onStoragePermissionDeniedPermanently();
                            } else {
                                onPermissionDenied();
                            }
                            break;
                    }
                }
                break;
        }

        AppLogger.log("ViewerActivity", "onRequestPermissionsResult - end");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.log("ViewerActivity", "onResume - start");
        // The action bar is shown again on each resume, even if it was hidden by a tap.
        setActionBarVisible(true);
        resumed = true;
        showAdMobIfNeeded();
        AppLogger.log("ViewerActivity", "onResume - end");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        AppLogger.log("ViewerActivity", "onSaveInstanceState - start");
        AppLogger.log("ViewerActivity", "onSaveInstanceState - end");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.log("ViewerActivity", "onStart - start");
        // Clearing the flag here re-arms the auto-finish in onPause and onUserLeaveHint once the
        // permission UI is gone.
        isRequestingPermission = false;
        AppLogger.log("ViewerActivity", "onStart - end");
    }

    @Override
    public void onStop() {
        AppLogger.log("ViewerActivity", "onStop - start");

        AppLogger.log("ViewerActivity", "onStop - end");
        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        AppLogger.log("ViewerActivity", "onUserLeaveHint - start");
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }

        // Finish except called this methods by self
        if (getIntent().getFlags() != 0 && !isFinishing() && !isRequestingPermission) {
            finish();
            AppLogger.log("ViewerActivity", "onUserLeaveHint - finish");
        }
        AppLogger.log("ViewerActivity", "onUserLeaveHint - end");
        super.onUserLeaveHint();
    }

    /**
     * Logged as the doInBackground half of the save; it writes Apps.screenshotBitmap to filePath
     * and then scans that file so the media store lists it.
     */
    public void saveScreenshotInBackground() {
        AppLogger.log("ViewerActivity", "saveScreenshot_doInBackground - start");

        ScreenshotUtils.saveBitmap(Apps.screenshotBitmap, filePath);
        ScreenshotUtils.scanFile(this, filePath);
        AppLogger.log("ViewerActivity", "saveScreenshot_doInBackground - end");
    }

    /**
     * Switches the buttons to the saved state and dismisses the spinner.
     */
    public void onSaveScreenshotFinished() {
        AppLogger.log("ViewerActivity", "saveScreenshot_onPostExecute - start");
        shareButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        removeButton.setVisibility(View.VISIBLE);
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }

        AppLogger.log("ViewerActivity", "saveScreenshot_onPostExecute - end");
    }

    /**
     * Entry point of the ad fallback chain, which starts at size 0, the smart banner.
     */
    void showSmartBannerAd() {
        showAdMob(0);
    }

    /**
     * Raises the snackbar above the navigation bar, 40 dp, and the banner height when ads show.
     * For example, a 126 px bar, 40 dp converting to 120 px and a 150 px admob_height turn a 0
     * bottom margin into 396. The right margin is set to leftMargin.
     */
    void showStorageSnackbar() {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.flamelayout_photoview),
                getString(R.string.no_storage_permission), Snackbar.LENGTH_LONG);
        snackbar.setAction(getString(R.string.default_label_settings),
                new ViewerSnackbarActionListener(this));
        final View snackbarView = snackbar.getView();
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView
                .getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.leftMargin, params
                .bottomMargin + CommonUtils.getNavigationBarHeight(this) + (int) CommonUtils.dpToPx(this,
                40.0f) + (Apps.filterStatusSchedule != null && Apps.filterStatusSchedule.user == 0 ? getResources().getDimensionPixelSize(R
                .dimen.admob_height) : 0));
        snackbarView.setLayoutParams(params);
        snackbar.show();
    }

    /**
     * Returns early while finishing, when not just resumed, or when no schedule is loaded; a null
     * schedule returns before clearing resumed, so a later call in the same resume can still go
     * on.
     */
    void showAdMobIfNeeded() {
        AppLogger.log("ViewerActivity", "admobStart");
        if (isFinishing()) {
            return;
        }
        if (!resumed) {
            return;
        }

        final FilterStatusSchedule schedule = Apps.filterStatusSchedule;
        if (schedule == null) {
            return;
        }

        resumed = false;
        // A nonzero user hides both ad areas; user 0 starts the consent check instead.
        if (schedule.user != 0) {
            findViewById(R.id.relativelayout_admob).setVisibility(View.GONE);
            findViewById(R.id.framelayout_inhouse_ad).setVisibility(View.GONE);
        } else {
            showConsent(this);
        }
    }
}
