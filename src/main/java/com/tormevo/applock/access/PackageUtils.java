/*
 * Looks up an installed package's metadata by name through the package manager. A null context or
 * empty name throws IllegalArgumentException, and a package that is not installed yields null.
 */
package com.tormevo.applock.access;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		if (context == null) {
			throw new IllegalArgumentException("context may not be null.");
		}
		if (TextUtils.isEmpty(packageName)) {
			throw new IllegalArgumentException("packageName may not be null or empty.");
		}
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Flags 0 asks for the basic PackageInfo fields only.
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// not installed: null is returned
		}
		return packageInfo;
	}

}
