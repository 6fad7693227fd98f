/*
 * Robolectric tests of ViewerActivity as it opens after a capture: a filtered screenshot placed in
 * the static fields of Apps is shown unfiltered, saving asks for storage permission through a
 * rationale dialog, and saving, sharing and removing switch the action buttons. Refusals lead
 * either to a snackbar whose action asks again, or to the app's settings screen, whose return
 * saves. The helpers open, answer and idle drive the activity, and every UI action is followed by
 * idle(0) so posted main-looper work has run before the asserts. setUp rewrites the shared static
 * state before each test so every test starts unpaid, unsaved and without permission.
 */
package com.belsania.bluelightfilter.lite.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsania.bluelightfilter.lite.Apps;
import com.belsania.bluelightfilter.lite.R;
import com.belsania.bluelightfilter.lite.dialog.SimpleDialogFragment;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;
import com.belsania.bluelightfilter.lite.util.ScreenshotUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {
    /**
     * Used both to deny or grant through the shadow and as the permissions passed to
     * onRequestPermissionsResult, so the two always name the same permission.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private String path;
    private ViewerActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the tasks' background step runs at once, their results through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A one-colour 4x4 image of rgb(200, 100, 50). Apps.screenshotBitmap gets its filtered
        // copy, so the viewer must undo the filter to show the original colour again.
        final Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.rgb(200, 100, 50));
        Apps.filterColor = 0x80FF8000;
        Apps.screenshotBitmap = ScreenshotUtils.applyFilter(app, screen, Apps.filterColor);
        Apps.filterStatusSchedule = new FilterStatusSchedule(app);
        // User 0 is the unpaid case, which shows the in-house ad; the tests that set 1 expect both
        // ad areas gone.
        Apps.filterStatusSchedule.user = 0;
        // The flag is static, so it is cleared here to keep one test's pending request from
        // reaching the next.
        ViewerActivity.pendingPermissionRequest = false;
        path = ScreenshotUtils.getScreenshotDirectory() + "Screenshot_test.png";
        // as on a device, the public folders sit under the external storage root (FileProvider's root)
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Each test starts without write permission, so saving must go through the rationale
        // dialog.
        shadowOf(app).denyPermissions(STORAGE);
    }

    /** Opened as ProjectorService opens it after a capture. */
    private ViewerActivity open(boolean saved) {
        // The extras and flags a fresh capture carries; saved tells the viewer whether the file is
        // already on disk.
        final Intent intent = new Intent(app, ViewerActivity.class).putExtra("ViewerActivity.EXTRA_NEW_SCREENSHOT", true)
                .putExtra("ViewerActivity.SCREENSHOT_SAVED", saved).putExtra("ProjectorService.EXTRA_FILE_PATH", path)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setup() runs the activity through create, start, resume and becoming visible.
        activity = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    /**
     * Advances the paused main looper's clock by ms and runs whatever falls due; 0 runs only the
     * work already posted.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Unsaved expects INVISIBLE, VISIBLE, GONE for share, save and remove; saved expects VISIBLE,
     * GONE, VISIBLE.
     */
    private void assertButtons(int share, int save, int remove) {
        assertEquals(share, visibility(R.id.imagebutton_share));
        assertEquals(save, visibility(R.id.imagebutton_save));
        assertEquals(remove, visibility(R.id.imagebutton_remove));
    }

    /**
     * Reads the newest broadcast the app sent, giving 0 when it lacks the extra; it throws if
     * nothing was sent. The tests expect 2 while the permission prompt or settings screen is
     * pending, and 1 once it has been answered.
     */
    private int lastEnableTemp() {
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_ENABLE", 0);
    }

    /**
     * Fails with an exception unless a dialog fragment tagged "default" is showing, and checks
     * that its message is the storage rationale.
     */
    private AlertDialog rationale() {
        final DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("default");
        final AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals(app.getString(R.string.no_storage_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /**
     * Pressing the positive button must make the activity request the permission with code 125.
     */
    private void askStorage() {
        rationale().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(125, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(2, lastEnableTemp());
    }

    /**
     * Plays the system's answer for request 125; the caller grants the permission in the shadow
     * first when the answer is GRANTED.
     */
    private void answer(int result) {
        activity.onRequestPermissionsResult(125, STORAGE, new int[]{result});
        idle(0);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The snackbar is found by its text anywhere under the window's decor view.
     */
    private boolean snackbarShown() {
        return shows(activity.getWindow().getDecorView(), app.getString(R.string.no_storage_permission));
    }

    @Test
    public void viewerTakesFilterOutSavesSharesRemoves() {
        open(false);
        final ImageView photo = activity.findViewById(R.id.photoview_screenshot);
        // The first pixel of the displayed bitmap must be back at rgb(200, 100, 50) within 1 per
        // channel, since undoing the filter rounds.
        final int shown = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0);
        assertEquals(200, Color.red(shown), 1);
        assertEquals(100, Color.green(shown), 1);
        assertEquals(50, Color.blue(shown), 1);
        // Showing the screenshot also resets the filter colour to 0.
        assertEquals(0, Apps.filterColor);
        assertButtons(View.INVISIBLE, View.VISIBLE, View.GONE);

        askStorage();
        // The grant is set in the shadow before the result arrives, because the activity can check
        // the permission again.
        shadowOf(app).grantPermissions(STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, lastEnableTemp());
        // Saving writes the file and hands its path to the media scanner.
        assertTrue(new File(path).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertButtons(View.VISIBLE, View.GONE, View.VISIBLE);

        // Earlier starts are cleared so the next started activity is the one the share button
        // opens. It carries the SEND intent in EXTRA_INTENT.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.imagebutton_share).performClick();
        final Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri ends with the file name; it relies on the external storage root set in
        // setUp.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Screenshot_test.png"));

        // Robolectric's media store refuses a path its scanner never entered: a plain one records the delete
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 1; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        activity.findViewById(R.id.imagebutton_remove).performClick();
        assertFalse(new File(path).exists());
        // The first delete statement carries the file path as its first selection argument.
        assertEquals(path, shadowOf(app.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs()[0]);
        assertButtons(View.INVISIBLE, View.VISIBLE, View.GONE);

        // Each tap on the photo toggles the action bar between GONE and VISIBLE.
        photo.performClick();
        assertEquals(View.GONE, visibility(R.id.linearlayout_action));
        photo.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.linearlayout_action));

        // With user 0 the AdMob area stays hidden and the in-house ad shows its text.
        assertEquals(View.GONE, visibility(R.id.relativelayout_admob));
        assertEquals(View.VISIBLE, visibility(R.id.framelayout_inhouse_ad));
        TextView inhouseAd = (TextView) ((ViewGroup) activity.findViewById(R.id.framelayout_inhouse_ad)).getChildAt(0);
        assertEquals(app.getString(R.string.setting_inhouse_ad), inhouseAd.getText().toString());
    }

    @Test
    public void refusedShowsSnackbarWhoseActionAsksAgain() {
        open(false);
        // Cancelling the rationale instead of accepting it must leave the snackbar on screen.
        rationale().cancel();
        idle(0);
        assertTrue(snackbarShown());

        // The snackbar's action requests the permission again; the request shows up as an activity
        // started for result with code 125.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(125, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // 500 ms lets the dismissed snackbar leave the view tree.
        idle(500);
        assertFalse(snackbarShown());
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(1, lastEnableTemp());
        // Unlike the refusal after the rationale dialog, this refusal opens no settings screen;
        // the snackbar returns and nothing is saved.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(snackbarShown());
        assertFalse(new File(path).exists());
    }

    @Test
    public void refusedBeforeTheStatusLoadedShowsSnackbar() {
        // With no filter status loaded, the refusal must still reach the snackbar.
        Apps.filterStatusSchedule = null;
        open(false);
        rationale().cancel();
        idle(0);
        assertTrue(snackbarShown());
    }

    @Test
    public void dialogWithItsOwnViewIsShownAgainAfterRotation() {
        // A paid user on an already saved screenshot, so no rationale dialog or ads get in the way
        // of the dialog under test.
        Apps.filterStatusSchedule.user = 1;
        final ActivityController<ViewerActivity> controller = Robolectric.buildActivity(ViewerActivity.class,
                new Intent(app, ViewerActivity.class).putExtra("ViewerActivity.SCREENSHOT_SAVED", true)).setup();
        new SimpleDialogFragment.Builder(controller.get()).setView(new TextView(controller.get())).setMessage("m").show();
        idle(0);
        // recreate() runs a rotation-like teardown and rebuild; the fragment restored under
        // "default" must show its dialog again.
        activity = controller.recreate().get();
        idle(0);
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("default")).getDialog().isShowing());
    }

    @Test
    public void refusedForGoodOpensSettingsAndReturnSaves() {
        open(false);
        askStorage();
        answer(PackageManager.PERMISSION_DENIED);
        final ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // A refusal right after the rationale sends the user to the app details settings with
        // request code 1325, and no snackbar is shown.
        assertEquals(1325, settings.requestCode);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(2, lastEnableTemp());
        assertFalse(snackbarShown());

        shadowOf(app).grantPermissions(STORAGE);
        // The result code is RESULT_CANCELED, yet the file is saved. So on return the activity
        // decides from the permission itself, which was granted just before, and not from the
        // result code.
        shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        idle(0);
        assertEquals(1, lastEnableTemp());
        assertTrue(new File(path).exists());
        assertButtons(View.VISIBLE, View.GONE, View.VISIBLE);
    }

    @Test
    public void savedScreenshotForPaidUserShowsAtOnceWithoutAds() {
        Apps.filterStatusSchedule.user = 1;
        final Bitmap saved = Apps.screenshotBitmap;
        open(true);
        // The very same bitmap instance is shown, so a saved screenshot is not filtered again or
        // copied.
        assertSame(saved, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photoview_screenshot)).getDrawable()).getBitmap());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("default"));
        assertButtons(View.VISIBLE, View.GONE, View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.relativelayout_admob));
        assertEquals(View.GONE, visibility(R.id.framelayout_inhouse_ad));
    }
}
