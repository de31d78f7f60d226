/*
 * Robolectric tests of the home screen. Each test installs launcher apps through the base helpers,
 * starts MainActivity and waits for the list to fill. It then reads rows or taps them, and checks
 * the dialogs shown, the activities started and what the lock table and AppSettings hold. The rows
 * and tap helpers work on the ListView's laid-out children, so a forced tall layout keeps all five
 * apps on screen at once. restartApplication builds a second application on the same base context
 * to check that stored locks and settings survive.
 */
package com.tormevo.applock;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevo.applock.activity.IntruderActivity;
import com.tormevo.applock.activity.MainActivity;
import com.tormevo.applock.activity.PermissionSettingTipsActivity;
import com.tormevo.applock.bean.LockApp;
import com.tormevo.applock.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen (MainActivity) and what it stores. */
@Config(qualifiers = "w360dp-h2000dp")
public class HomeScreenTest extends AppTestBase {

    private MainActivity startHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.appListView);
        // The list fills after startup work finishes, and more children than headers means at
        // least one app row exists.
        waitUntil(() -> list.getChildCount() > list.getHeaderViewsCount());
        return activity;
    }

    private static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.appListView);
        // Measuring and laying out at 720x4000 makes the ListView create a child view for every
        // row now, since it only keeps views for positions that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> names = new ArrayList<>();
        // Children after the headers become strings such as "Zed [locked]: Keep its content
        // private", where locked means the iv_on icon is visible.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.appNameTv)).getText().toString();
            boolean locked = row.findViewById(R.id.iv_on).getVisibility() == View.VISIBLE;
            String summary = ((TextView) row.findViewById(R.id.appSumTv)).getText().toString();
            names.add(name + (locked ? " [locked]" : "") + ": " + summary);
        }
        return names;
    }

    private static void tap(MainActivity activity, String appName) {
        ListView list = activity.findViewById(R.id.appListView);
        // All children are scanned, headers included, and the null check skips views without an
        // appNameTv. The click goes to the row's rippleView.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.appNameTv);
            if (name != null && name.getText().toString().equals(appName)) {
                list.getChildAt(i).findViewById(R.id.rippleView).performClick();
                return;
            }
        }
        // Fails the test when no laid-out row carries that name.
        throw new AssertionError("no row " + appName);
    }

    private static void restartApplication() {
        // The new application object is attached to the existing base context, so files written
        // before the restart are still there. Its onCreate runs startup again, and the list
        // singleton is cleared as in resetSingletons.
        AppLockApplication fresh = new AppLockApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, fresh, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        fresh.onCreate();
        ReflectionHelpers.setStaticField(com.tormevo.applock.applist.AppListManager.class, "instance", null);
    }

    private static void installApps() {
        installLauncherApp("com.whatsapp", "WhatsApp");
        installLauncherApp("com.android.settings", "Settings");
        installLauncherApp("com.example.notes", "notes");
        installLauncherApp("com.example.bank", "Bank");
        installLauncherApp("com.example.zed", "Zed");
    }

    /** Suggested apps first with their summaries, then locked ones, then by first letter. */
    @Test
    public void listsLauncherAppsSuggestedThenLockedThenByLetter() throws Exception {
        installApps();
        // Only Zed is locked beforehand, so the expected order shows a locked app ahead of Bank
        // and notes even though it sorts last by letter.
        app().getDaoSession().getLockAppDao().insert(new LockApp(1L, "Zed", "com.example.zed"));

        MainActivity activity = startHome();

        // The two suggested apps come first with their own summaries, then locked Zed, then the
        // rest by letter, with "notes" after "Bank" despite its lowercase initial.
        List<String> expected = new ArrayList<>();
        expected.add("Settings: Stop others from changing settings");
        expected.add("WhatsApp: Protect your chats");
        expected.add("Zed [locked]: Keep its content private");
        expected.add("Bank: Keep its content private");
        expected.add("notes: Keep its content private");
        assertEquals(expected, rows(activity));
    }

    /** The search box (its plate tinted) filters by name, case aside; clearing it brings every app back. */
    @Test
    public void searchFiltersAndClearingRestores() throws Exception {
        installApps();
        MainActivity activity = startHome();
        android.support.v7.widget.SearchView searchView = activity.findViewById(R.id.searchView);
        // The plate needs a background for the screen to have tinted it.
        assertNotNull("search plate has no background to tint", activity.findViewById(R.id.search_plate).getBackground());

        // An uppercase "NOT" still matches "notes", showing the filter ignores case. The list may
        // change only after queued work runs, hence waitUntil.
        searchView.setQuery("NOT", false);
        waitUntil(() -> rows(activity).size() == 1);
        assertEquals("notes: Keep its content private", rows(activity).get(0));

        searchView.setQuery("", false);
        // An empty query brings all five installed apps back.
        waitUntil(() -> rows(activity).size() == 5);
    }

    /** Without usage access a tap asks for it; OK opens its settings, then the tips screen. */
    @Test
    public void tapWithoutUsageAccessAsksForIt() throws Exception {
        installApps();
        MainActivity activity = startHome();
        // Without usage access a dialog is already up when home opens. Cancel closes it and starts
        // nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancelBt).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, "Bank");
        dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.okBt));
        ((TextView) dialog.findViewById(R.id.okBt)).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // 400 ms of looper time lets the delayed start run, so the tips screen is the next intent
        // after the settings one.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(PermissionSettingTipsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No lock row is written while usage access is missing.
        assertTrue(app().getDaoSession().getLockAppDao().loadAll().isEmpty());

        // With usage access but no overlay permission, a tap now shows the overlay dialog
        // (alert_window_ok) and still stores nothing.
        grantUsageAccess();
        tap(activity, "Bank");
        View overlay = ShadowDialog.getLatestDialog().findViewById(R.id.okBt);
        assertEquals(activity.getString(R.string.alert_window_ok), ((TextView) overlay).getText().toString());
        assertTrue(app().getDaoSession().getLockAppDao().loadAll().isEmpty());
    }

    /** Taps lock and unlock; the locks outlive a restart of the app. */
    @Test
    public void tapsLockAndUnlockAndLocksSurviveRestart() throws Exception {
        installApps();
        grantUsageAccess();
        grantOverlay(true);
        MainActivity activity = startHome();

        // Tapping notes twice locks it and then unlocks it, so only Bank and the other suggested
        // app stay stored.
        tap(activity, "Bank");
        tap(activity, "WhatsApp");
        tap(activity, "notes");
        tap(activity, "notes");
        List<String> locked = new ArrayList<>();
        for (LockApp lock : app().getDaoSession().getLockAppDao().loadAll()) {
            locked.add(lock.getPkgName());
        }
        assertEquals(2, locked.size());
        assertTrue(locked.contains("com.example.bank") && locked.contains("com.whatsapp"));
        AppSettings.getInstance().putString("lock_theme_package_name", "com.tormevo.theme.aurora");

        // The activity is finished and the application rebuilt before the second home screen
        // starts.
        activity.finish();
        restartApplication();
        MainActivity again = startHome();
        // After the restart the locked suggested app leads the list and locked Bank is third,
        // after the unlocked suggested app.
        assertEquals("WhatsApp [locked]: Protect your chats", rows(again).get(0));
        assertEquals("Bank [locked]: Keep its content private", rows(again).get(2));
        assertEquals("com.tormevo.theme.aurora", AppSettings.getInstance().getString("lock_theme_package_name"));
    }

    /** A stored intruder photo shows once when the window gains focus. */
    @Test
    public void intruderPhotoWarningShowsOnceAndOpensIntruderScreen() throws Exception {
        installApps();
        // An empty file under files/.intruderPhoto, named in file_intruder_warn, is enough for the
        // warning here.
        File photo = new File(app().getFilesDir(), ".intruderPhoto/1.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        AppSettings.getInstance().putString("file_intruder_warn", photo.getAbsolutePath());
        MainActivity activity = startHome();
        // Dismisses the usage-access dialog shown at start (access is not granted here), so the
        // next latest dialog is the warning.
        ShadowDialog.getLatestDialog().dismiss();

        activity.onWindowFocusChanged(true);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning.findViewById(R.id.photoIv));
        warning.findViewById(R.id.viewBt).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntruderActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(warning.isShowing());

        // A second gain of focus shows no new dialog, because the latest dialog is still the first
        // warning.
        activity.onWindowFocusChanged(true);
        assertTrue(ShadowDialog.getLatestDialog() == warning);
    }
}
