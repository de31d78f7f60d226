/*
 * Shared Robolectric base for the app's tests. Before each test it clears the static instance
 * field of AppListManager. Its static helpers set up the simulated host: launcher activities with
 * labels, a usage-access settings screen and app-op, and the overlay permission. Other helpers
 * drive the main looper. Tests call the install and grant helpers before starting an activity or
 * service, and waitUntil then polls the looper for results produced on other threads.
 */
package com.tormevo.applock;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.tormevo.applock.applist.AppListManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host's part (installed apps, granted permissions) and a fresh start of
 * the app's process-wide singletons for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetSingletons() {
        // Clears the static field by reflection before every test, so a value stored by an earlier
        // test in the same JVM does not carry over.
        ReflectionHelpers.setStaticField(AppListManager.class, "instance", null);
    }

    public static AppLockApplication app() {
        return AppLockApplication.getInstance();
    }

    /** Installs a package with one launcher activity named label. */
    public static void installLauncherApp(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The launcher activity is always the package name plus ".Main"; for example,
        // com.example.bank gets com.example.bank.Main.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            pm.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            // Any failure in registering the filter is rethrown unchecked, so the helpers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
        // Both the application label and the first activity's label are set, so the given name
        // shows whichever label is read.
        PackageInfo info = pm.getInternalMutablePackageInfo(packageName);
        info.applicationInfo.nonLocalizedLabel = label;
        info.activities[0].nonLocalizedLabel = label;
    }

    /** A usage-access settings screen exists and the usage-stats op is allowed for this app. */
    public static void grantUsageAccess() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A DEFAULT-category filter for ACTION_USAGE_ACCESS_SETTINGS is what lets an implicit
        // intent to the usage-access screen resolve.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        pm.addActivityIfNotPresent(settings);
        try {
            IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(settings, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Usage access is the GET_USAGE_STATS app-op set to MODE_ALLOWED for this app's own uid
        // and package name.
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                RuntimeEnvironment.getApplication().getApplicationInfo().uid,
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    public static void grantOverlay(boolean granted) {
        ShadowSettings.setCanDrawOverlays(granted);
    }

    public static void idle() {
        // Runs everything already queued on the main looper without moving the clock forward.
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work done on other threads included). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 tries with 25 ms sleeps, about five seconds, and the sleep gives other
        // threads time to post work before the next idle.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // The last check after the loop turns a timeout into a test failure instead of a silent
        // return.
        assertTrue("condition not reached", condition.call());
    }
}
