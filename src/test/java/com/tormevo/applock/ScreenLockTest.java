/*
 * Robolectric tests that drive the screen-lock service with broadcasts and synthetic touches, then
 * check which lock views sit on the window manager. Each test begins with startService, which
 * writes the lock settings, posts a sticky battery state and grants overlay access before the
 * service is created, so the service sees them from its first callback. Screen-off, phone-state
 * and battery broadcasts go through send, which idles afterwards so receivers have run before any
 * assertion. shown narrows the shadow window manager's views to LockScreenView instances. dragUp,
 * pin and pattern feed input into a shown view; the 600 ms looper advances let the slide and any
 * reset after a wrong entry finish before the next step.
 */
package com.tormevo.applock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormevo.applock.activity.ChangePwdActivity;
import com.tormevo.applock.activity.SettingsActivity;
import com.tormevo.applock.bean.ThemeInfo;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.service.LockScreenService;
import com.tormevo.applock.view.LockScreenView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen lock (LockScreenService, LockScreenView, ScreenStateReceiver). */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenLockTest extends AppTestBase {

    /** Sets the password and switch, the battery state and the overlay grant, then starts the service. */
    private static void startService(String type, String pwd, boolean switchOn, boolean charging) {
        AppSettings s = AppSettings.getInstance();
        // lock_is_set follows whether a password was given, but lock_type is written either way,
        // so a null pwd leaves a type with no stored secret.
        s.putBoolean("lock_is_set", pwd != null);
        s.putString("lock_type", type);
        if (pwd != null) {
            // Any type other than "lock_pin" stores its secret under the pattern key.
            s.putString(type.equals("lock_pin") ? "lock_pwd_pin" : "lock_pwd_pattern", pwd);
        }
        s.putBoolean("setting_turnon_screen_lock", switchOn);
        // Level 50 of scale 100 is what the lock later shows as "Charging 50%"; the plugged source
        // is AC only when charging and 0 otherwise.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, charging
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        // Sticky, so a receiver registered later, such as the lock view reading the battery, still
        // gets this state at once.
        app().sendStickyBroadcast(battery);
        grantOverlay(true);
        // create() only runs onCreate; no start command is delivered, so everything the tests need
        // must be set up at creation.
        Robolectric.buildService(LockScreenService.class).create();
        idle();
    }

    private static void send(Intent intent) {
        // The broadcast is followed by idle(), so by the time send returns the receivers have run
        // and callers can assert on the result.
        app().sendBroadcast(intent);
        idle();
    }

    private static void phone(String state) {
        // OFFHOOK stands for an active call and IDLE for no call; the tests send only these two
        // states.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    /** The lock views on the window manager (activities' windows left out). */
    private static List<View> shown() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The shadow's views are copied into a new list, so removeIf filters this copy and not the
        // list the shadow keeps.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        // Activity windows are dropped here, which keeps the counts in the tests to lock views
        // only.
        views.removeIf(view -> !(view instanceof LockScreenView));
        return views;
    }

    /** Screen off, then the one lock view that must now be on the window manager. */
    private static LockScreenView screenOff() {
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        List<View> views = shown();
        // Exactly one view is required, so a second screen-off that added a duplicate lock would
        // fail here.
        assertEquals(1, views.size());
        assertTrue(views.get(0).isAttachedToWindow());
        return (LockScreenView) views.get(0);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and event time are the same instant and the meta state is 0; coordinates are in
        // pixels of the 720 x 1280 px screen that the xhdpi qualifier gives.
        MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Drags up from y 1100 by dy in 100 px steps, lifts, and runs the 500 ms slide. */
    private static void dragUp(View v, int dy) {
        touch(v, MotionEvent.ACTION_DOWN, 360, 1100);
        // For dy 800 the moves land at 1000, 900, … 300 and the lift at 300; for dy 200 they land
        // only at 1000 and 900, with the lift at 900. x 360 is the horizontal centre.
        for (int y = 1000; y >= 1100 - dy; y -= 100) {
            touch(v, MotionEvent.ACTION_MOVE, 360, y);
        }
        touch(v, MotionEvent.ACTION_UP, 360, 1100 - dy);
        // 600 ms covers the 500 ms slide, so the panel's final state is settled when the caller
        // checks it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void pin(View lock, String digits) {
        int[] ids = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
                R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9};
        for (char c : digits.toCharArray()) {
            // c - '0' maps a digit character to its index in ids, e.g. '3' to R.id.pin_btn3; any
            // non-digit character would index outside the array.
            lock.findViewById(ids[c - '0']).performClick();
        }
        idle();
    }

    /** Draws the cells (row*3+column) on the 300dp pattern grid, whose cells are 200 px apart. */
    private static void pattern(View patternView, int... cells) {
        // Cell centres fall at 100, 300 and 500 px on each axis (300dp is 600 px at xhdpi, split
        // into three cells), so cell 5 is at (500, 300).
        touch(patternView, MotionEvent.ACTION_DOWN, 100 + 200 * (cells[0] % 3), 100 + 200 * (cells[0] / 3));
        // The loop also moves over the first cell again, right after the down on it.
        for (int c : cells) {
            touch(patternView, MotionEvent.ACTION_MOVE, 100 + 200 * (c % 3), 100 + 200 * (c / 3));
        }
        int last = cells[cells.length - 1];
        touch(patternView, MotionEvent.ACTION_UP, 100 + 200 * (last % 3), 100 + 200 * (last / 3));
        idle();
    }

    private static String text(View lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    /** PIN lock: screen-off shows time, date and charge line; a short drag bounces back, a long one
     * opens the PIN pad; a wrong PIN is refused and the right one removes the lock. */
    @Test
    public void pinLockShowsOnScreenOffAndUnlocksWithRightPin() {
        startService("lock_pin", "1234", true, true);
        // Starting the service alone adds no lock view; only the screen-off broadcast does.
        assertTrue(shown().isEmpty());
        LockScreenView lock = screenOff();

        assertTrue(text(lock, R.id.timeTv).matches("\\d\\d:\\d\\d"));
        // The leading space makes endsWith match the day number as the last word of the date text,
        // so day 1 cannot match a date ending in 21.
        String day = " " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertTrue(text(lock, R.id.dateTv), text(lock, R.id.dateTv).endsWith(day));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.chargeInfoTv).getVisibility());
        assertTrue(text(lock, R.id.chargeInfoTv).startsWith("Charging 50%"));
        // This update has no plugged extra, only the charging status; the line still has to read
        // as charging and move to 80%, showing the view follows later battery broadcasts.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertTrue(text(lock, R.id.chargeInfoTv).startsWith("Charging 80%"));
        View panel = lock.findViewById(R.id.unLockLl);
        assertEquals(View.GONE, panel.getVisibility());

        // A 200 px drag is too short: the panel stays hidden and the content's scroll returns to
        // 0.
        dragUp(lock, 200);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, lock.findViewById(R.id.contentFl).getScrollY());

        // An 800 px drag passes the threshold; the PIN panel shows and the clock content is
        // hidden.
        dragUp(lock, 800);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.contentFl).getVisibility());

        pin(lock, "1111");
        // The wrong PIN leaves the single lock view in place.
        assertEquals(1, shown().size());
        // The looper is advanced 600 ms between the two entries, so anything the wrong entry
        // scheduled has run before the right one starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        pin(lock, "1234");
        assertTrue(shown().isEmpty());
        assertFalse(lock.isAttachedToWindow());
        // The name-prefix match also catches nested and anonymous receiver classes such as
        // LockScreenView$1, so no receiver owned by the view may stay registered after unlock.
        assertTrue("receivers left registered", shadowOf(app()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver.getClass().getName().startsWith(LockScreenView.class.getName())));
    }

    /** Calls: an active call hides the lock, screen-off during it adds nothing, its end brings it back. */
    @Test
    public void callHidesLockAndItsEndBringsItBack() {
        startService("lock_pin", "1234", true, false);
        screenOff();
        // Going off-hook removes the lock that screen-off had added.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(shown().isEmpty());
        // Screen-off during the call must not add a lock.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shown().isEmpty());
        // The call's end restores exactly one attached lock view, even though screen-off arrived
        // twice.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(1, shown().size());
        assertTrue(shown().get(0).isAttachedToWindow());
    }

    /** Pattern lock: the pattern layout is inflated, no charge line when not charging, a wrong
     * pattern is refused and the right one (patternToString digits) removes the lock. */
    @Test
    public void patternLockUnlocksWithRightPattern() {
        // "0125" is the stored pattern as digits: cells 0, 1, 2, 5, i.e. the top row and then the
        // middle-right cell.
        startService("lock_pattern", "0125", true, false);
        LockScreenView lock = screenOff();
        // No PIN view in this layout shows that lock_type chose the pattern layout.
        assertNull(lock.findViewById(R.id.pinView));
        View patternView = lock.findViewById(R.id.patternView);
        assertNotNull(patternView);
        assertEquals(View.GONE, lock.findViewById(R.id.chargeInfoTv).getVisibility());

        dragUp(lock, 800);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.unLockLl).getVisibility());
        // Cells 0, 3, 6 (the left column) differ from the stored pattern, so the lock stays.
        pattern(patternView, 0, 3, 6);
        assertEquals(1, shown().size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        pattern(patternView, 0, 1, 2, 5);
        assertTrue(shown().isEmpty());
    }

    /** Password and theme chosen after the service built its view: screen-off uses them. */
    @Test
    public void lockChosenAfterServiceStartIsUsed() throws Exception {
        // The pattern type is set but no password is stored; the PIN chosen afterwards must still
        // take effect on the next screen-off.
        startService("lock_pattern", null, true, false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ChangePwdActivity change = changePassword(settings, R.id.digitalModeItem);
        // The PIN is entered twice, once to set it and once to confirm it, with 600 ms after each
        // entry for its transitions.
        for (int i = 0; i < 2; i++) {
            pin(change.getWindow().getDecorView(), "1234");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        LockScreenView lock = screenOff();
        dragUp(lock, 800);
        // The old "1111" is refused and the new "1234" unlocks, so the lock view built at
        // screen-off read the newly saved PIN.
        pin(lock, "1111");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, shown().size());
        pin(lock, "1234");
        assertTrue(shown().isEmpty());

        // Switching to pattern mode: the same four-cell pattern is drawn twice to set and confirm
        // it.
        change = changePassword(settings, R.id.gestureModeItem);
        LockingTest.draw(change.findViewById(R.id.patternView), 0, 3, 6, 7);
        LockingTest.draw(change.findViewById(R.id.patternView), 0, 3, 6, 7);
        ThemeInfo theme = new ThemeInfo(null, "com.tormevo.theme.cobalt", "Cobalt", "", "", "/themes/cobalt.png",
                new ArrayList<>(), "", "", "");
        // The row gives the wallpaper path that the lock view loads once the package name below is
        // marked as applied.
        app().getDaoSession().getThemeInfoDao().insert(theme);
        AppSettings.getInstance().putString("lock_theme_package_name", theme.getPackageName());
        lock = screenOff();
        // Picasso only holds the request here, so the check is on the requested file URI, not on a
        // drawn bitmap.
        assertEquals(Uri.fromFile(new File("/themes/cobalt.png")), ThemesTest.picassoRequest(lock.findViewById(R.id.wallpaperIv)).uri);
        dragUp(lock, 800);
        View patternView = lock.findViewById(R.id.patternView);
        // After the switch to pattern mode, the old "0125" pattern is refused and only the new 0,
        // 3, 6, 7 unlocks.
        pattern(patternView, 0, 1, 2, 5);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, shown().size());
        pattern(patternView, 0, 3, 6, 7);
        assertTrue(shown().isEmpty());
    }

    /** Settings > change password > the given mode: the ChangePwdActivity it starts. */
    private static ChangePwdActivity changePassword(SettingsActivity settings, int mode) {
        settings.findViewById(R.id.changePasswordSettings).performClick();
        // The mode dialog is the latest one shown; mode is the id of its gesture or digital item.
        ShadowDialog.getLatestDialog().findViewById(mode).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), intent.getComponent().getClassName());
        // The intent Settings started is replayed into a real activity, so its extras decide which
        // mode the activity runs in.
        return Robolectric.buildActivity(ChangePwdActivity.class, intent).setup().get();
    }

    /** With the screen-lock switch off, or with no password set, screen-off shows nothing. */
    @Test
    public void screenOffShowsNothingWithoutSwitchOrPassword() {
        // The switch is off while a PIN is set, so screen-off adds nothing.
        startService("lock_pin", "1234", false, false);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shown().isEmpty());

        AppSettings.getInstance().putBoolean("setting_turnon_screen_lock", true);
        // The switch is now on but no password is marked as set, which alone also keeps the lock
        // from showing.
        AppSettings.getInstance().putBoolean("lock_is_set", false);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shown().isEmpty());
    }
}
