/*
 * Loads the device's launchable apps on a background thread, marks each one as locked, suggested,
 * system or user, and gives it a summary. The list goes to a callback on the main thread, sorted.
 * A single instance is built by getInstance, and its constructor starts the first load. loadApps
 * fills a local list, publishes it to appList and posts message 1. The handler then calls
 * notifyCallback, which sorts a copy and passes it on. setCallback delivers at once if a load has
 * already finished. The search query methods handle nothing.
 */
package com.tormevo.applock.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.bean.AppBean;
import com.tormevo.applock.bean.LockApp;
import com.tormevo.applock.bean.SuggestLockApp;
import com.tormevo.applock.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListManager implements AppListProvider {
    /**
     * Guards only the thread start; loads themselves are serialized because loadApps is
     * synchronized on the instance.
     */
    private final Object lock = new Object();
    private static AppListManager instance;
    /**
     * Kept in load order and replaced whole by each successful load; it is only sorted as a copy.
     */
    private List<AppBean> appList;
    private Context context;
    private Handler handler;
    /**
     * True only after a load finishes without an exception; setCallback reads it to decide whether
     * to deliver right away.
     */
    private boolean loaded;
    /**
     * Only the latest callback is kept; while it is null, a loaded list waits here until one is
     * set.
     */
    private AppListCallback<AppBean> callback;
    private static final String TAG = AppListManager.class.getSimpleName();

    private AppListManager(Context context) {
        this.context = context;
        // Bound to the main looper, so the callback runs on the UI thread even though loading runs
        // on a worker thread.
        this.handler = new MessageHandler(context.getMainLooper());
        startLoading();
    }

    // Delivers the loaded list to the callback on the main thread.
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                notifyCallback();
            }
        }
    }

    /**
     * Linear match on package name; a null or empty list, or an empty name, gives false.
     */
    private boolean isPkgLocked(List<LockApp> lockApps, String pkgName) {
        if (lockApps == null || lockApps.size() == 0 || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        for (LockApp lockApp : new ArrayList<>(lockApps)) {
            if (lockApp.getPkgName().equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    private void notifyCallback() {
        if (this.callback != null) {
            // Sorting a copy leaves appList in load order and gives each delivery its own list.
            List<AppBean> appBeanList = new ArrayList<>(appList);
            sortApps(appBeanList);
            this.callback.onListReady(appBeanList);
        }
    }

    /**
     * Returns null only if no instance exists yet and the context is null; once an instance
     * exists, the context argument is ignored.
     */
    public static synchronized AppListProvider getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            // The application context is stored so the singleton does not hold on to an activity
            // passed in.
            instance = new AppListManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each call starts a new thread, so overlapping reloads queue up on the loadApps monitor.
     */
    private void startLoading() {
        synchronized (lock) {
            Thread th = new Thread() {
                @Override
                public void run() {
                    loadApps();
                }
            };
            th.start();
        }
    }

    // Updated system apps and non-system apps count as user apps.
    private boolean isUserApp(ApplicationInfo appInfo) {
        // Example: FLAG_SYSTEM together with FLAG_UPDATED_SYSTEM_APP gives a user app, FLAG_SYSTEM
        // alone gives a system app, and neither flag gives a user app.
        int flags = appInfo.flags;
        if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        }
        if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }
        return false;
    }

    private synchronized void loadApps() {
        try {
            // Cleared during a load, so a callback set meanwhile waits for the handler message
            // instead of getting the previous list.
            this.loaded = false;
            // Filled here and published whole at the end, so the main thread never copies a list
            // that is still being filled.
            List<AppBean> appList = new ArrayList<>();
            final PackageManager pm = this.context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only launcher activities are listed; an app with two of them yields two entries
            // unless AppBean equality merges them at the contains check.
            List<ResolveInfo> rInfoList = pm.queryIntentActivities(mainIntent, 0);
            // Lock state is read once per load; later lock changes show only after reload.
            List<LockApp> lockedApps = AppLockApplication.getInstance().getDaoSession().getLockAppDao().loadAll();
            List<String> suggestList = SuggestLockApp.getSuggestList();
            for (ResolveInfo rInfo : rInfoList) {
                AppBean info = new AppBean();
                ApplicationInfo appInfo = rInfo.activityInfo.applicationInfo;
                info.setActInfo(rInfo.activityInfo);
                String loadLabel = rInfo.activityInfo.loadLabel(pm).toString();
                if (loadLabel.isEmpty()) {
                    continue;
                }
                info.setAppName(loadLabel);
                if (appInfo.packageName == null || appInfo.packageName.isEmpty()) {
                    continue;
                }
                // The app's own package is left out of the list.
                if (appInfo.packageName.equals(this.context.getPackageName())) {
                    continue;
                }
                info.setPkgName(appInfo.packageName);
                // The summary below depends on the type unless the app is suggested.
                info.setAppType(isUserApp(appInfo) ? AppBean.NORMAL_APP : AppBean.SYSTEM_APP);
                if (isPkgLocked(lockedApps, appInfo.packageName)) {
                    info.setLocked(true);
                } else {
                    info.setLocked(false);
                }
                if (suggestList.contains(appInfo.packageName)) {
                    info.setSuggest(true);
                    info.setSummary(SuggestLockApp.getSummary(appInfo.packageName));
                } else {
                    if (info.getAppType() == AppBean.SYSTEM_APP) {
                        info.setSummary(this.context.getString(R.string.system_app));
                    } else {
                        info.setSummary(this.context.getString(R.string.third_app));
                    }
                }
                if (!appList.contains(info)) {
                    appList.add(info);
                }
            }
            this.appList = appList;
            handler.sendEmptyMessage(1);
            this.loaded = true;
        } catch (Exception e) {
            this.loaded = false;
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Orders suggested apps first, then locked ones within each group, then by the first letter of
     * the name.
     */
    private void sortApps(List<AppBean> appBeanList) {
        Collections.sort(appBeanList, new Comparator<AppBean>() {
            // Compares first letters case-insensitively by upper-casing lowercase codes.
            private int compareChars(char a, char b) {
                // 97 is 'a', and subtracting 32 maps a-z onto A-Z; for example, 'b' (98) becomes
                // 'B' (66), and against 'C' (67) the result is -1.
                if (a >= 97) {
                    a -= 32;
                }
                if (b >= 97) {
                    b -= 32;
                }
                return a - b;
            }

            @Override
            public int compare(AppBean lhs, AppBean rhs) {
                if (lhs.isSuggest() == rhs.isSuggest()) {
                    if (lhs.isLocked() == rhs.isLocked()) {
                        // Empty names sort last; when both are empty the result is still 1.
                        if (TextUtils.isEmpty(lhs.getAppName())) {
                            return 1;
                        }
                        if (TextUtils.isEmpty(rhs.getAppName())) {
                            return -1;
                        }
                        // Only the first character is compared, so names with the same first
                        // letter compare equal and keep load order because Collections.sort is
                        // stable.
                        return compareChars(lhs.getAppName().charAt(0), rhs.getAppName().charAt(0));
                    }
                    return lhs.isLocked() ? -1 : 1;
                }
                return lhs.isSuggest() ? -1 : 1;
            }
        });
    }

    @Override
    public void reload() {
        startLoading();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the query to the SearchView's default handling.
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setCallback(AppListCallback<?> callback) {
        // Erasure lets a callback of any element type through; a mismatch only fails when that
        // callback uses the elements.
        this.callback = (AppListCallback<AppBean>) callback;
        // Here delivery runs on the caller's thread; if no load has finished, the handler message
        // delivers later.
        if (loaded) {
            notifyCallback();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
