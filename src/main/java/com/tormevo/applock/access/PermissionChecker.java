/*
 * Reports whether the app holds the overlay permission and usage access, each depending on the
 * platform level. Usage access needs two checks to pass. A settings screen that can grant it must
 * exist, and the usage-stats app op must be in the allowed mode for this app's uid. Both private
 * helpers are used only by hasUsageAccess.
 */
package com.tormevo.applock.access;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class PermissionChecker {

    public static boolean hasOverlayPermission(Context context) {
        // Before Android M, overlay permission is granted at install time, so no runtime check is
        // made and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 判断是否设置了应用使用情况对应的对话框（显示有没有）
     */
    private static boolean hasUsageAccessSettings(Context context) {
        // Below Lollipop this returns false, so hasUsageAccess is false there even though
        // hasUsageStatsOp would return true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * 判断是否真正开启了应用使用情况的权限（开没开启）
     */
    private static boolean hasUsageStatsOp(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // checkOpNoThrow reports a mode without throwing; only MODE_ALLOWED passes, so
                // default or ignored modes count as not granted.
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        info.uid, info.packageName);
                return (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when looking up this package or the op throws.
            return false;
        }
        return true;
    }

    public static boolean hasUsageAccess(Context context) {
        return hasUsageAccessSettings(context) && hasUsageStatsOp(context);
    }


}
