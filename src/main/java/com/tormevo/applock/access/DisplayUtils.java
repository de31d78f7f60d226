/*
 * Converts density-independent pixels to physical pixels using the display density from the
 * context's resources.
 */
package com.tormevo.applock.access;

import android.content.Context;

public class DisplayUtils {

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5,
		// which is 5.
		return (int)(dp * getDensity(context) + 0.5);
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}


}
