/*
 * Robolectric tests of setting a lock, the lock screen over locked apps and the new-app guide.
 * Most tests write the lock into AppSettings with setLock, create LockAppService and open
 * AppLockActivity. The screen opens either directly or from the intent started after foreground
 * adds a MOVE_TO_FOREGROUND usage event and runs 600 ms of looper time. Input is simulated:
 * typePin clicks pad buttons by the first character of their key, and draw sends a touch path over
 * pattern cells. Results are read from finishing state, started intents, toasts, stored settings,
 * lock rows and files written by a shadowed camera.
 */
package com.tormevo.applock;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevo.applock.activity.AppLockActivity;
import com.tormevo.applock.activity.ChangePwdActivity;
import com.tormevo.applock.activity.LockInstallGuideActivity;
import com.tormevo.applock.activity.MainActivity;
import com.tormevo.applock.activity.SettingsActivity;
import com.tormevo.applock.bean.AppBean;
import com.tormevo.applock.bean.LockApp;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.service.LockAppService;
import com.tormevo.applock.view.PinEnterView;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Setting the lock, the lock screen over locked apps, and the new-app guide. */
@Config(qualifiers = "w360dp-h640dp")
public class LockingTest extends AppTestBase {
    private static final String BANK = "com.example.bank";
    private static final String NOTES = "com.example.notes";
    /**
     * Keys are in the order 0 to 9, Clear, Delete, and randomKeyboard relies on this order when it
     * reads the pad back.
     */
    private static final int[] KEYS = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
            R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9, R.id.pin_unlock_clear,
            R.id.pin_unlock_delete};

    /** Stands in for the device's front camera: the picture is a real small JPEG. */
    @Implements(Camera.class)
    public static class FrontCamera extends ShadowCamera {
        /**
         * Robolectric fills this with the Camera the shadow belongs to, which is then passed back
         * to the JPEG callback.
         */
        @RealObject
        private Camera real;

        /**
         * Ignores the shutter and raw callbacks and answers at once on the calling thread with a
         * 16x12 bitmap compressed to JPEG at quality 90.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    private static AppSettings settings() {
        return AppSettings.getInstance();
    }

    private static void settle() {
        // Advances the main looper by 600 ms, so work posted with a delay in that window runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static Intent nextStarted() {
        // Takes and removes the next started intent from the shared record, so a null means
        // nothing more was started.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void setLock(String type, String pin, String pattern) {
        // Writes the lock straight into AppSettings instead of going through ChangePwdActivity,
        // and also installs Bank, the package lockScreen names.
        settings().putBoolean("lock_is_set", true);
        settings().putString("lock_type", type);
        settings().putString("lock_pwd_pin", pin);
        settings().putString("lock_pwd_pattern", pattern);
        installLauncherApp(BANK, "Bank");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible, and idle then runs
        // what those steps queued.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    private static AppLockActivity lockScreen() {
        return start(AppLockActivity.class, new Intent(app(), AppLockActivity.class).putExtra("lockPackageName", BANK));
    }

    /** Clicks the pad buttons whose keys start with the given characters: digits, C(lear), D(elete). */
    private static void typePin(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            for (int id : KEYS) {
                PinEnterView b = a.findViewById(id);
                // Matching by key instead of button id keeps typing right when the random keyboard
                // puts digits on other buttons. Every button is checked for each character.
                if (b.getKey().charAt(0) == c) {
                    b.performClick();
                }
            }
        }
    }

    /** Drags over the centres of the cells (row * 3 + column) of the largest centred square. */
    static void draw(View v, int... cells) {
        // For a 300x400 view the grid is 300, offset (0,50). Cell 5 (row 1, column 2) gives x = 0
        // + 100*2.5 = 250 and y = 50 + 100*1.5 = 200.
        float grid = Math.min(v.getWidth(), v.getHeight());
        assertTrue(grid > 0);
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = (v.getWidth() - grid) / 2 + grid / 3 * (cells[i] % 3 + 0.5f);
            y = (v.getHeight() - grid) / 2 + grid / 3 * (cells[i] / 3 + 0.5f);
            // The first cell is sent as ACTION_DOWN and the rest as ACTION_MOVE, and the UP event
            // repeats the last point.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void foreground(String pkg) {
        UsageStatsManager usm = app().getSystemService(UsageStatsManager.class);
        // The event is stamped one millisecond before now, so it is never in the future.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        settle();
    }

    /** Set a PIN, then a pattern: short patterns are refused, a differing second entry starts over. */
    @Test
    public void setPinThenPattern() {
        Intent intent = new Intent(app(), ChangePwdActivity.class);
        ChangePwdActivity a = start(ChangePwdActivity.class, intent.putExtra("type_pwd", 1));
        // The differing second entry 5678 starts over, so the last 1234 is only a new first entry
        // and nothing is saved until the next matching 1234.
        for (String pin : new String[]{"1234", "5678", "1234"}) {
            typePin(a, pin);
            settle();
        }
        assertFalse("saved after one entry", settings().getBoolean("lock_is_set", false));
        typePin(a, "1234");
        assertTrue(a.isFinishing());
        assertEquals("lock_pin", settings().getString("lock_type"));
        assertEquals("1234", settings().getString("lock_pwd_pin"));

        // Reuses the same intent object, and putExtra overwrites type_pwd to 0, which opens the
        // pattern screen.
        ChangePwdActivity b = start(ChangePwdActivity.class, intent.putExtra("type_pwd", 0));
        View pattern = b.findViewById(R.id.patternView);
        // Three cells are refused with the size toast. Then 0367 followed by a differing 0125
        // starts over, and only 0367 twice is saved as "0367".
        draw(pattern, 0, 3, 6);
        assertEquals(b.getString(R.string.toast_set_lock_pattern_error_size), ShadowToast.getTextOfLatestToast());
        draw(pattern, 0, 3, 6, 7);
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 3, 6, 7);
        assertEquals("lock_pin", settings().getString("lock_type"));
        draw(pattern, 0, 3, 6, 7);
        assertTrue(b.isFinishing());
        assertEquals("lock_pattern", settings().getString("lock_type"));
        assertEquals("0367", settings().getString("lock_pwd_pattern"));
    }

    /** Locked app in front: lock screen; wrong PIN shakes, right one closes; no relock until another app. */
    @Test
    public void lockedAppIsCoveredUntilUnlocked() {
        setLock("lock_pin", "1234", "");
        app().getDaoSession().getLockAppDao().insert(new LockApp(1L, "Bank", BANK));
        grantUsageAccess();
        // The service is only created, not started, and foreground then gives it a usage event to
        // act on.
        Robolectric.buildService(LockAppService.class).create();
        foreground(BANK);
        Intent started = nextStarted();
        assertEquals(AppLockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BANK, started.getStringExtra("lockPackageName"));

        AppLockActivity a = start(AppLockActivity.class, started);
        assertNotNull(((ImageView) a.findViewById(R.id.appIconIv)).getDrawable());
        typePin(a, "1111");
        // Wrong PIN 1111 starts an animation on the title, and after settle the first step
        // indicator shows its normal image again, so the entry was cleared.
        assertFalse("no shake", shadowOf(a.<View>findViewById(R.id.pin_title_layout)).getAnimations().isEmpty());
        settle();
        ImageView step1 = a.findViewById(R.id.pin_step_1);
        assertEquals(R.mipmap.ic_pin_white_normal, shadowOf(step1.getDrawable()).getCreatedFromResId());
        assertFalse(a.isFinishing());
        typePin(a, "1234");
        assertTrue(a.isFinishing());

        // Straight after unlocking, Bank coming back starts nothing, while another app in front
        // first makes Bank lock again.
        foreground(BANK);
        assertNull("relocked right after unlocking", nextStarted());
        foreground(NOTES);
        foreground(BANK);
        assertEquals(BANK, nextStarted().getStringExtra("lockPackageName"));

        // Bank's lock screen left open (Home), then Notes comes up: the open screen takes Notes' intent.
        installLauncherApp(NOTES, "Notes");
        shadowOf(app().getPackageManager()).setUnbadgedApplicationIcon(NOTES, new ColorDrawable(Color.GREEN));
        app().getDaoSession().getLockAppDao().insert(new LockApp(2L, "Notes", NOTES));
        // A second lock screen for Bank is paused and stopped as if left open. Notes' lock intent
        // is then delivered to it through newIntent, and the green icon shows it switched to
        // Notes.
        ActivityController<AppLockActivity> open = Robolectric.buildActivity(AppLockActivity.class, started).setup();
        open.pause().stop();
        foreground(NOTES);
        open.newIntent(nextStarted()).restart().start().resume();
        ColorDrawable icon = (ColorDrawable) ((ImageView) open.get().findViewById(R.id.appIconIv)).getDrawable();
        assertEquals(Color.GREEN, icon.getColor());
        typePin(open.get(), "1111");
        settle();
        assertFalse(open.get().isFinishing());
        typePin(open.get(), "1234");
        assertTrue(open.get().isFinishing());
        // Unlocking Notes must not count for Bank: Bank coming to the front still starts its lock
        // screen.
        foreground(BANK);
        assertEquals("Bank let through", BANK, nextStarted().getStringExtra("lockPackageName"));
    }

    /** Pattern lock screen: wrong shakes, right closes; an enrolled fingerprint closes it too. */
    @Test
    public void patternAndFingerprintUnlock() {
        setLock("lock_pattern", "", "0367");
        Robolectric.buildService(LockAppService.class).create();
        // Fingerprint hardware and enrolment are faked before the lock screen opens, which is why
        // fingerprintIv is visible.
        ShadowFingerprintManager fp = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setHasEnrolledFingerprints(true);

        AppLockActivity a = lockScreen();
        View pattern = a.findViewById(R.id.patternView);
        draw(pattern, 0, 1, 2, 5);
        settle();
        assertFalse("no shake", shadowOf(pattern).getAnimations().isEmpty());
        assertFalse(a.isFinishing());
        draw(pattern, 0, 3, 6, 7);
        assertTrue(a.isFinishing());

        AppLockActivity b = lockScreen();
        assertEquals(View.VISIBLE, b.findViewById(R.id.fingerprintIv).getVisibility());
        fp.authenticationSucceeds();
        // After the success callback fires, 150 ms of looper time lets the activity finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(b.isFinishing());
    }

    /** "Forgot password": asks for GET_ACCOUNTS; a Google account is confirmed, then ChangePwdActivity. */
    @Test
    public void forgotPasswordConfirmsGoogleAccount() throws Exception {
        setLock("lock_pin", "1234", "");
        AppLockActivity a = lockScreen();
        a.findViewById(R.id.forgotPwdBt).performClick();
        Intent ask = nextStarted();
        // Forgot-password first asks for GET_ACCOUNTS through the permission library's
        // PermissionActivity, which carries the list in KEY_INPUT_PERMISSIONS.
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS"));

        // The com.google authenticator, an account and the granted permission are set up before
        // the result arrives with request code 1 and result 0 (PERMISSION_GRANTED).
        shadowOf(AccountManager.get(a)).addAuthenticator("com.google");
        shadowOf(AccountManager.get(a)).addAccount(new Account("me@gmail.com", "com.google"));
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        PermissionActivity p = start(PermissionActivity.class, ask);
        nextStarted(); // the host's permission dialog
        p.onRequestPermissionsResult(1, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{0});
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // A one-element array lets the lambda keep the intent it polled, since nextStarted removes
        // each intent it returns.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(ChangePwdActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, next[0].getIntExtra("type_pwd", -1));
    }

    /** Random keyboard: digits shuffled, Clear and Delete in place, each key enters what it shows. */
    @Test
    public void randomKeyboard() {
        setLock("lock_pin", "1234", "");
        settings().putBoolean("setting_turnon_randomkeyboard", true);
        Robolectric.buildService(LockAppService.class).create();
        AppLockActivity a = lockScreen();
        StringBuilder keys = new StringBuilder();
        // Collects each button's first key character in KEYS order. The first ten must sort to all
        // digits but not be in order, and the last two must be C then D.
        for (int id : KEYS) {
            keys.append(((PinEnterView) a.findViewById(id)).getKey().charAt(0));
        }
        char[] digits = keys.substring(0, 10).toCharArray();
        Arrays.sort(digits);
        assertEquals("0123456789", new String(digits));
        assertNotEquals("not shuffled", "0123456789CD", keys.toString());
        assertEquals("CD", keys.substring(10));
        // This types 5, clears it, types 1, 2 and 9, deletes the 9, then types 3 and 4, which
        // gives 1234.
        typePin(a, "5C129D34");
        assertTrue(a.isFinishing());
    }

    /** Intruder selfie: past the chosen count of errors a JPEG is saved, file_intruder_warn names it. */
    @Test
    @Config(shadows = FrontCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void intruderPhotoAfterTooManyErrors() throws Exception {
        setLock("lock_pin", "1234", "");
        settings().putBoolean("setting_turnon_intruder", true);
        // With a threshold of 1, the first wrong entry opens no camera and the second one does.
        settings().putInt("setting_intruder_error_times", 1);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing, the camera the lock screen looks for.
        ShadowCamera.addCameraInfo(0, front);
        ActivityController<AppLockActivity> lock = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app(), AppLockActivity.class).putExtra("lockPackageName", BANK)).setup();
        AppLockActivity a = lock.get();

        typePin(a, "1111");
        settle();
        assertNull(ReflectionHelpers.getField(a, "camera"));
        typePin(a, "2222");
        // Waits until the activity's private camera field is set and autofocus is requested. The
        // autofocus callback is then fired by hand, after which the shadowed takePicture supplies
        // the JPEG.
        waitUntil(() -> {
            Camera c = ReflectionHelpers.getField(a, "camera");
            return c != null && shadowOf(c).hasRequestedAutoFocus();
        });
        Camera camera = ReflectionHelpers.getField(a, "camera");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        File dir = new File(a.getFilesDir(), ".intruderPhoto");
        // Exactly one file should appear under files/.intruderPhoto, and file_intruder_warn is
        // polled until it holds that file's path.
        waitUntil(() -> dir.list() != null && dir.list().length == 1);
        File photo = dir.listFiles()[0];
        waitUntil(() -> photo.getPath().equals(settings().getString("file_intruder_warn")));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // The first two bytes must be the JPEG start-of-image marker.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        typePin(a, "1234");
        // Destroying the lock screen after the right PIN must release the camera.
        lock.pause().stop().destroy();
        waitUntil(() -> shadowOf(camera).isReleased());
    }

    /** A phone without a fingerprint service: the lock screen and Settings open, the PIN unlocks. */
    @Test
    public void noFingerprintService() {
        // With the fingerprint service marked unavailable, fingerprintIv and the settings'
        // fingerprint row are both GONE, and the PIN still unlocks.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        setLock("lock_pin", "1234", "");
        Robolectric.buildService(LockAppService.class).create();
        AppLockActivity a = lockScreen();
        assertEquals(View.GONE, a.findViewById(R.id.fingerprintIv).getVisibility());
        typePin(a, "1234");
        assertTrue(a.isFinishing());
        SettingsActivity settings = start(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
        assertEquals(View.GONE, settings.findViewById(R.id.fingerprintSettings).getVisibility());
    }

    /** The apps the open home screen lists, as "Name" or "Name [locked]". */
    private static String homeList(MainActivity home) {
        ListView list = home.findViewById(R.id.appListView);
        StringBuilder names = new StringBuilder();
        // Reads adapter items up to getCount instead of laid-out children, so off-screen rows
        // count too, giving for example "Chat [locked], Bank".
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            AppBean app = (AppBean) list.getItemAtPosition(i);
            names.append(names.length() > 0 ? ", " : "").append(app.getAppName()).append(app.isLocked() ? " [locked]" : "");
        }
        return names.toString();
    }

    /** New package: guide shows it, lock stores the row, cancel closes; the open home screen (mid-search)
     * lists each new app with its state; no guide for updates or with the setting off. */
    @Test
    public void newPackageInstallGuide() throws Exception {
        installLauncherApp(BANK, "Bank");
        Robolectric.buildService(LockAppService.class).create();
        MainActivity home = start(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil(() -> homeList(home).equals("Bank"));
        ((SearchView) home.findViewById(R.id.searchView)).setQuery("a", false);

        // The query "a" set above matches Bank, Chat and Maps, so the filtered list still shows
        // every new app.
        String pkg = "com.example.chat";
        installLauncherApp(pkg, "Chat");
        // A PACKAGE_ADDED broadcast with a package: URI leads to the guide being started with the
        // name in package_name.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        app().sendBroadcast(added);
        idle();
        Intent guide = nextStarted();
        assertEquals(LockInstallGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(pkg, guide.getStringExtra("package_name"));

        LockInstallGuideActivity g = start(LockInstallGuideActivity.class, guide);
        assertEquals("Chat", ((TextView) g.findViewById(R.id.appNameTv)).getText().toString());
        assertNotNull(((ImageView) g.findViewById(R.id.appIconIv)).getDrawable());
        // lockOnTv stores a lock row, and the text becomes the app name followed by the
        // has-been-locked string.
        g.findViewById(R.id.lockOnTv).performClick();
        assertEquals(pkg, app().getDaoSession().getLockAppDao().loadAll().get(0).getPkgName());
        assertEquals("Chat " + g.getString(R.string.lock_install_guide_has_been_locked), ((TextView) g.findViewById(R.id.lockTv)).getText().toString());
        // The open home screen updates by itself, with the newly locked app listed before Bank.
        waitUntil(() -> homeList(home).equals("Chat [locked], Bank"));

        installLauncherApp("com.example.maps", "Maps");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        idle();
        LockInstallGuideActivity c = start(LockInstallGuideActivity.class, nextStarted());
        // Cancel closes the guide, and Maps still joins the home list unlocked, after Bank.
        c.findViewById(R.id.cancelTv).performClick();
        assertTrue(c.isFinishing());
        waitUntil(() -> homeList(home).equals("Chat [locked], Bank, Maps"));

        // EXTRA_REPLACING marks an update, which gets no guide. With setting_turnon_remind_newapps
        // off, a fresh add gets none either, and one null check covers both broadcasts.
        app().sendBroadcast(new Intent(added).putExtra(Intent.EXTRA_REPLACING, true));
        idle();
        settings().putBoolean("setting_turnon_remind_newapps", false);
        app().sendBroadcast(added);
        idle();
        assertNull("guide shown for an update or with the setting off", nextStarted());
    }
}
