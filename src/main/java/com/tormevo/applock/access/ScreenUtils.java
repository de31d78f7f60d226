/*
 * Static lookups for the current display size in pixels and for which settings screen the running
 * release can open.
 */
package com.tormevo.applock.access;

import android.content.Context;
import android.os.Build;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        // Read from the resources' display metrics, so width and height follow the current
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * From Honeycomb on, com.android.settings.SecuritySettings is a settings fragment rather than
     * an activity, so only older releases open it directly; the rest get the general settings.
     */
    public static boolean useSecuritySettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
