/*
 * Robolectric tests for the settings screen, its permission-gated switches, and the intruder
 * screen with its photo grid and viewer. The three parallel arrays describe each switch row: the
 * setting key, the view id and the default value. Permission flows run through answerRequest,
 * which finds AndPermission's PermissionActivity among the started intents and answers either the
 * camera request or the overlay settings page. nextStarted drains the started-activity queue until
 * it reaches the wanted class. Settings persist through AppSettings, and restart survival is
 * tested by clearing its static instance so values are read back from storage.
 */
package com.tormevo.applock;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevo.applock.activity.ChangePwdActivity;
import com.tormevo.applock.activity.IntruderActivity;
import com.tormevo.applock.activity.IntruderViewerActivity;
import com.tormevo.applock.activity.PermissionSettingTipsActivity;
import com.tormevo.applock.activity.SettingsActivity;
import com.tormevo.applock.bean.IntruderPhoto;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.view.SettingItemView;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsIntruderTest extends AppTestBase {

    /**
     * KEYS, ROWS and DEFAULTS are read at the same index and must stay the same length: index 1,
     * for example, is setting_turnon_screen_lock, shown by R.id.screenLockSettings, off by
     * default.
     */
    private static final String[] KEYS = {"setting_turnon_applock", "setting_turnon_screen_lock",
            "setting_turnon_fingerprint", "lock_instealthmode", "setting_turnon_randomkeyboard",
            "setting_turnon_remind_newapps", "setting_turnon_notification", "setting_turnon_weatherwidget"};
    private static final int[] ROWS = {R.id.appLockSettings, R.id.screenLockSettings, R.id.fingerprintSettings,
            R.id.visiblePatternSettings, R.id.randomKeyboardSettings, R.id.remindNewAppsSettings,
            R.id.notificationSettings, R.id.weatherWidgetSettings};
    private static final boolean[] DEFAULTS = {true, false, true, true, false, true, true, false};

    /** Every settings switch: default, flip, saved, kept after screen + app restart; lock_type swaps two rows. */
    @Test
    public void settingsSwitchesFlipAndSurviveRestart() {
        // With a PIN lock, the visible-pattern row is hidden and the random-keyboard row shown,
        // which assertRows checks after the loop.
        AppSettings.getInstance().putString("lock_type", "lock_pin");
        // Overlay access and an enrolled fingerprint are granted first, so the screen-lock,
        // weather and fingerprint switches flip at once instead of opening a permission page or
        // the setup dialog.
        overlay(true);
        fingerprint(true, true);
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        for (int i = 0; i < ROWS.length; i++) {
            SettingItemView row = c.get().findViewById(ROWS[i]);
            // The key is the assertion message, so a failure names the switch.
            assertEquals(KEYS[i], DEFAULTS[i], row.isChecked());
            row.performClick();
            idle();
            assertEquals(KEYS[i], !DEFAULTS[i], row.isChecked());
            // Reading with the default as fallback means an unwritten key would return the default
            // and fail, so this shows the flip was saved.
            assertEquals(KEYS[i], !DEFAULTS[i], flag(KEYS[i], DEFAULTS[i]));
        }
        assertRows(c.get(), View.GONE, View.VISIBLE);
        // lock_type is changed while the screen is open; after idle the two rows have swapped, so
        // the screen reacts to the stored value.
        AppSettings.getInstance().putString("lock_type", "lock_pattern");
        idle();
        assertRows(c.get(), View.VISIBLE, View.GONE);

        c.pause().stop().destroy();
        // Clearing the singleton makes the next getInstance load from storage, so the checks below
        // see what was persisted rather than a cached object.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        SettingsActivity again = start(SettingsActivity.class);
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(KEYS[i], !DEFAULTS[i], ((SettingItemView) again.findViewById(ROWS[i])).isChecked());
        }
        assertRows(again, View.VISIBLE, View.GONE);
    }

    /** Screen lock / weather without overlay access: AndPermission asks; denied = toast, no flip; granted = flip. */
    @Test
    public void overlaySwitchesAskForPermission() {
        overlay(false);
        SettingsActivity a = start(SettingsActivity.class);
        SettingItemView screenLock = a.findViewById(R.id.screenLockSettings);
        screenLock.performClick();
        // The overlay settings page is answered with access still denied.
        answerRequest(false, false);
        assertEquals(a.getString(R.string.toast_request_permissions), ShadowToast.getTextOfLatestToast());
        assertFalse(screenLock.isChecked());
        assertFalse(flag("setting_turnon_screen_lock", false));
        // A denial also leads to the permission tips screen; nextStarted skips any other intents
        // queued before it.
        nextStarted(PermissionSettingTipsActivity.class);

        SettingItemView weather = a.findViewById(R.id.weatherWidgetSettings);
        weather.performClick();
        // This time access is granted while the settings page is open, so the switch flips and the
        // value is saved.
        answerRequest(false, true);
        assertTrue(weather.isChecked());
        assertTrue(flag("setting_turnon_weatherwidget", false));
    }

    /** Fingerprint row only with hardware; without an enrolled print a tap offers the setup dialog. */
    @Test
    public void fingerprintRowNeedsHardwareAndOffersSetup() {
        fingerprint(false, false);
        SettingsActivity a = start(SettingsActivity.class);
        // Without fingerprint hardware the row is hidden entirely.
        assertEquals(View.GONE, a.findViewById(R.id.fingerprintSettings).getVisibility());

        fingerprint(true, false);
        a = start(SettingsActivity.class);
        View row = a.findViewById(R.id.fingerprintSettings);
        assertEquals(View.VISIBLE, row.getVisibility());
        // With hardware but no enrolled print, a tap opens the dialog with the set-up button and
        // leaves the setting off.
        row.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.setUpBt));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(flag("setting_turnon_fingerprint", false));
    }

    /** Change password -> mode dialog -> ChangePwdActivity type 0/1; intruder, rate and other apps start their intents. */
    @Test
    public void settingsRowsOpenTheirScreens() {
        SettingsActivity a = start(SettingsActivity.class);
        // The item index is the expected type_pwd extra: gesture gives 0 and digital gives 1.
        int[] items = {R.id.gestureModeItem, R.id.digitalModeItem};
        for (int type = 0; type < 2; type++) {
            a.findViewById(R.id.changePasswordSettings).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(items[type]).performClick();
            assertFalse(dialog.isShowing());
            // The default of -1 makes a missing extra fail instead of passing as 0.
            assertEquals(type, nextStarted(ChangePwdActivity.class).getIntExtra("type_pwd", -1));
        }
        a.findViewById(R.id.intruderSettings).performClick();
        nextStarted(IntruderActivity.class);
        a.findViewById(R.id.rateSettings).performClick();
        // Rating opens a market URI that carries this app's package name.
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.allAppsSettings).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/dev?id="));
    }

    /** Intruder switch asks for the camera and flips only when granted; the value is kept. */
    @Test
    public void intruderSwitchNeedsCamera() {
        IntruderActivity a = start(IntruderActivity.class);
        SettingItemView intruder = a.findViewById(R.id.intruderSettings);
        intruder.performClick();
        // The camera request is denied: a toast, the switch stays off and nothing is saved as on.
        answerRequest(true, false);
        assertEquals(a.getString(R.string.toast_request_permissions), ShadowToast.getTextOfLatestToast());
        assertFalse(intruder.isChecked());
        assertFalse(flag("setting_turnon_intruder", false));

        intruder.performClick();
        // Granted: the switch flips and true is stored.
        answerRequest(true, true);
        assertTrue(intruder.isChecked());
        assertTrue(flag("setting_turnon_intruder", false));

        // A fresh activity shows the stored value.
        a = start(IntruderActivity.class);
        intruder = a.findViewById(R.id.intruderSettings);
        assertTrue(intruder.isChecked());
        intruder.performClick(); // already granted: flips at once
        assertFalse(intruder.isChecked());
        // Reading with a default of true proves false was actually written.
        assertFalse(flag("setting_turnon_intruder", true));
    }

    /** Count picker saves 1, 2 or 3 and marks the saved one (3 by default). */
    @Test
    public void timesPickerSavesChoice() {
        IntruderActivity a = start(IntruderActivity.class);
        int[] items = {R.id.onceItem, R.id.twiceItem, R.id.thriceItem};
        // Three is the expected default marked in the dialog before anything has been saved.
        int saved = 3;
        for (int pick : new int[]{1, 2, 3}) {
            a.findViewById(R.id.settingTimes).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 3; i++) {
                // Only the item for the saved count is checked; in the second round saved is 1, so
                // only onceItem is.
                assertEquals(i + 1 == saved, ((SettingItemView) dialog.findViewById(items[i])).isChecked());
            }
            dialog.findViewById(items[pick - 1]).performClick();
            assertFalse(dialog.isShowing());
            // The stored count is read back with 0 as default, so a missing write fails the next
            // comparison.
            saved = AppSettings.getInstance().getInt("setting_intruder_error_times", 0);
            assertEquals(pick, saved);
        }
    }

    /** Grid lists files/.intruderPhoto (else the tip); viewer opens at the tap, moves out, deletes, closes after the last. */
    @Test
    public void photosGridAndViewer() throws Exception {
        IntruderActivity a = start(IntruderActivity.class);
        GridView grid = a.findViewById(R.id.intruderGridView);
        // With no photos the grid's empty view is visible and shows the empty-intruder tip.
        assertEquals(View.VISIBLE, grid.getEmptyView().getVisibility());
        assertEquals(a.getString(R.string.empty_intruder),
                ((TextView) grid.getEmptyView().findViewById(R.id.tipsTv)).getText().toString());

        File dir = new File(a.getFilesDir(), ".intruderPhoto");
        dir.mkdirs();
        // One-byte files are enough; the grid lists them by file and does not decode them.
        Files.write(new File(dir, "100.jpg").toPath(), new byte[]{1});
        Files.write(new File(dir, "200.jpg").toPath(), new byte[]{2});
        // A new activity is started so the grid loads the two files; the load completes later,
        // hence the wait.
        GridView photos = start(IntruderActivity.class).findViewById(R.id.intruderGridView);
        waitUntil(() -> photos.getCount() == 2);
        assertEquals(View.GONE, photos.getEmptyView().getVisibility());
        // Position 1 is tapped; the viewer must open at index 1 of the full list it receives.
        photos.performItemClick(null, 1, 0);
        Intent open = nextStarted(IntruderViewerActivity.class);
        assertEquals(1, open.getIntExtra("intruderPhotos_currentIndex", -1));
        ArrayList<IntruderPhoto> list = open.getParcelableArrayListExtra("intruderPhotos");
        // Files are identified through the list order in the intent, not by their names, since the
        // grid's order is not fixed here.
        File current = new File(list.get(1).getFilePath());
        File other = new File(list.get(0).getFilePath());

        IntruderViewerActivity viewer = Robolectric.buildActivity(IntruderViewerActivity.class, open).setup().get();
        viewer.findViewById(R.id.moveOutIv).performClick();
        // Moving out copies the photo into a folder under the public Pictures directory; byte
        // equality proves a full copy.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "UAppLock/" + current.getName());
        assertArrayEquals(Files.readAllBytes(current.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        viewer.findViewById(R.id.deleteIv).performClick();
        // Deleting removes only the current photo; the viewer stays open while one photo remains.
        assertFalse(current.exists());
        assertTrue(other.exists());
        assertFalse(viewer.isFinishing());
        viewer.findViewById(R.id.deleteIv).performClick();
        assertFalse(other.exists());
        // Deleting the last photo finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    private static <T extends Activity> T start(Class<T> activity) {
        // setup() takes the activity through create, start, resume and visible, so views and
        // listeners exist when this returns.
        return Robolectric.buildActivity(activity).setup().get();
    }

    private static boolean flag(String key, boolean def) {
        return AppSettings.getInstance().getBoolean(key, def);
    }

    private static void assertRows(Activity a, int pattern, int keyboard) {
        assertEquals(pattern, a.findViewById(R.id.visiblePatternSettings).getVisibility());
        assertEquals(keyboard, a.findViewById(R.id.randomKeyboardSettings).getVisibility());
    }

    /** Overlay access as the app (Settings.canDrawOverlays) and AndPermission (the app-op) read it. */
    private static void overlay(boolean granted) {
        grantOverlay(granted);
        // Both the overlay check the app makes and the app-op that AndPermission reads are set, so
        // the two never disagree; denial maps to MODE_ERRORED.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void fingerprint(boolean hardware, boolean enrolled) {
        ShadowFingerprintManager manager = Shadow.extract(app().getSystemService(FingerprintManager.class));
        manager.setIsHardwareDetected(hardware);
        manager.setHasEnrolledFingerprints(enrolled);
    }

    /** The host answers AndPermission's page: the overlay settings (camera == false) or the camera request. */
    private static void answerRequest(boolean camera, boolean grant) {
        // The intent AndPermission started is replayed so the page actually runs its request.
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class,
                nextStarted(PermissionActivity.class)).setup().get();
        if (camera) {
            // The page must have asked for the camera as its first requested permission.
            assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
            if (grant) {
                // The grant is recorded in the shadow before the callback, so permission checks
                // made after it agree with the result.
                shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
            }
            // Request code 1 is passed to the page's own callback with the chosen result.
            page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                    new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        } else {
            // For overlay access the page opens a settings screen for result; that intent is
            // returned with RESULT_CANCELED, and the answer is carried only by the overlay state
            // set just before.
            Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
            overlay(grant);
            shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null);
        }
        // 500 ms lets the callbacks AndPermission posts after the answer run before the caller
        // asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Intent nextStarted(Class<?> activity) {
        Intent intent;
        do {
            // Each call consumes one started intent; those without a component, or for another
            // class, are skipped.
            intent = shadowOf(app()).getNextStartedActivity();
            // Running out of intents fails with the missing class's name instead of a null
            // dereference.
            assertNotNull(activity.getSimpleName() + " not started", intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(activity.getName()));
        return intent;
    }
}
