/*
 * Applies the single AppTheme style to any activity that calls it.
 */
package com.tormevo.applock.access;

import android.app.Activity;

import com.tormevo.applock.pro.R;

public class ThemeUtils {

    /**
     * Must run before setContentView.
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }
}
