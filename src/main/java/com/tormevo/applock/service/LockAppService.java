/*
 * Runs a 500 ms polling loop on a Handler: each tick asks UsageStatsManager for the newest
 * move-to-foreground event and, when the foreground app changes, decides whether to start
 * AppLockActivity over it. That decision reads two AppSettings flags and the LockApp table through
 * the DAO session. setUnlockedPackage, reachable through getInstance, exempts one package until a
 * different app comes forward. A receiver for ACTION_PACKAGE_ADDED reloads AppListManager and may
 * open LockInstallGuideActivity for the new package. onCreate starts both the loop and the
 * receiver, and onDestroy undoes both.
 */
package com.tormevo.applock.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.AppSettings;
import com.tormevo.applock.activity.AppLockActivity;
import com.tormevo.applock.activity.LockInstallGuideActivity;
import com.tormevo.applock.applist.AppListManager;
import com.tormevo.applock.bean.LockApp;

import java.util.List;

/**
 * Watches which app comes to the foreground (through usage access) and covers locked apps with
 * AppLockActivity. Also offers to lock newly installed apps.
 */
public class LockAppService extends Service {
    /**
     * Poll period in milliseconds; checkRunnable reposts itself with this delay, so checks run
     * about twice a second while the service lives.
     */
    private static final long CHECK_INTERVAL = 500;
    // Only the latest foreground event matters, so a few seconds of history are enough.
    private static final long QUERY_WINDOW = 5000;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this object, so
     * destroying an older instance never wipes a newer one.
     */
    private static LockAppService instance;

    /**
     * Created in onCreate on the thread that runs it, so checkRunnable and every foreground check
     * run on that thread's looper.
     */
    private Handler handler;
    /**
     * Stays null below API 21; getForegroundPackage then always returns null and nothing is ever
     * locked.
     */
    private UsageStatsManager usageStatsManager;
    // Last foreground app other than this one, so each app switch is handled once
    private String foregroundPackage;
    // Unlocked through AppLockActivity; stays unlocked until another app comes to the foreground
    private String unlockedPackage;
    private BroadcastReceiver packageAddedReceiver;

    /**
     * Runs one check and reschedules itself; the chain starts once in onCreate and is broken only
     * by removeCallbacks in onDestroy.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    /**
     * The running service, or null when it is not running.
     */
    public static LockAppService getInstance() {
        return instance;
    }

    /**
     * Because this app's own screens never count as a switch, returning from the lock screen to
     * the unlocked app is not a new switch; the value is cleared on the next switch to any other
     * package.
     */
    public void setUnlockedPackage(String packageName) {
        unlockedPackage = packageName;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // restarts the polling and the receiver.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind; the service is only driven through start and its
        // static instance.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler();

        // Usage events exist from API 21; the constant Context.USAGE_STATS_SERVICE only from 22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            usageStatsManager = (UsageStatsManager) getSystemService("usagestats");
        }

        // Runs on the main thread once per installed package; the package name arrives as the
        // scheme-specific part of the package: data URI.
        packageAddedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An update of an installed app is not a new app.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    return;
                }
                // The reload comes before the settings check, so the app list stays current even
                // when the new-app reminder is off.
                AppListManager.getInstance(context).reload();
                if (!AppSettings.getInstance().getBoolean("setting_turnon_remind_newapps", true)) {
                    return;
                }
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }
                Intent guide = new Intent(context, LockInstallGuideActivity.class);
                // NEW_TASK is required because the activity is started from a service context, not
                // from an activity.
                guide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                guide.putExtra("package_name", data.getSchemeSpecificPart());
                startActivity(guide);
            }
        };
        // ACTION_PACKAGE_ADDED is sent with a package: URI, so without the data scheme the filter
        // would match none of these broadcasts.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(packageAddedReceiver, filter);

        // The first check runs as soon as the looper is free, then every CHECK_INTERVAL.
        handler.post(checkRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling chain; otherwise the runnable would keep running against the destroyed
        // service.
        handler.removeCallbacks(checkRunnable);
        unregisterReceiver(packageAddedReceiver);
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Example: X comes forward and is locked, so the lock screen starts; while it shows, its own
     * package is ignored, and when X returns foregroundPackage is still X, so X is not locked a
     * second time.
     */
    private void checkForegroundApp() {
        String packageName = getForegroundPackage();
        // This app's own screens (the lock screen among them) do not count as a switch.
        if (packageName == null || packageName.equals(getPackageName())
                || packageName.equals(foregroundPackage)) {
            return;
        }
        // Recorded before the settings checks, so a switch made while locking is off is consumed
        // and does not lock that app later when locking is turned on.
        foregroundPackage = packageName;
        if (!packageName.equals(unlockedPackage)) {
            unlockedPackage = null;
        }

        // Locking needs both the on switch (default on) and a saved lock (default off).
        if (!AppSettings.getInstance().getBoolean("setting_turnon_applock", true)
                || !AppSettings.getInstance().getBoolean("lock_is_set", false)) {
            return;
        }
        if (packageName.equals(unlockedPackage) || !isLocked(packageName)) {
            return;
        }
        Intent intent = new Intent(this, AppLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("lockPackageName", packageName);
        startActivity(intent);
    }

    /**
     * The package of the latest move-to-foreground event in the recent window, or null when
     * there is none (no switch, or no usage access). ACTIVITY_RESUMED has the same value as
     * MOVE_TO_FOREGROUND.
     */
    private String getForegroundPackage() {
        if (usageStatsManager == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        // Only the last five seconds are queried; a switch older than that yields null, which the
        // caller treats as no change.
        UsageEvents events = usageStatsManager.queryEvents(now - QUERY_WINDOW, now);
        if (events == null) {
            return null;
        }
        String packageName = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // Later events overwrite earlier ones, so the result is the newest foreground move in
            // the window.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }

    private boolean isLocked(String packageName) {
        // Loads every locked app on each switch and compares package names one by one, so the cost
        // grows with the number of locked apps.
        List<LockApp> lockApps = AppLockApplication.getInstance().getDaoSession().getLockAppDao().loadAll();
        if (lockApps == null) {
            return false;
        }
        for (LockApp app : lockApps) {
            if (packageName.equals(app.getPkgName())) {
                return true;
            }
        }
        return false;
    }
}
