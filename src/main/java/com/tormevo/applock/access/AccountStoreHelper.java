/*
 * Static helpers that look up the device's Google account and open Play Store pages.
 * getGoogleAccount and hasNoGoogleAccount both build on getGoogleAccountName, which gives the
 * first account of type com.google or null. The two open methods first try an intent aimed at the
 * Play Store app's own activity. When safeStartActivity reports failure, they retry the same URI
 * as a plain view intent that any handler may take.
 */
package com.tormevo.applock.access;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * 处理账户及账号的帮助类
 */

public class AccountStoreHelper {
    /**
     * Log tag, the simple class name, used when an activity start fails.
     */
    private static final String TAG = AccountStoreHelper.class.getSimpleName();

    // 获取google账号
    public static Account getGoogleAccount(Context context) {
        String accountName = getGoogleAccountName(context);
        // A null or empty name means there is no account, so null is returned instead of an
        // Account with an empty name.
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        return new Account(accountName, "com.google");
    }

    /**
     * Returns the name of the first com.google account in AccountManager order, or null when there
     * is none or the lookup throws, since every exception is swallowed.
     */
    public static String getGoogleAccountName(Context context) {
        String accountName = null;
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] gmailAccounts = accountManager.getAccountsByType("com.google");
            if (gmailAccounts.length > 0) {
                accountName = gmailAccounts[0].name;
            }
        } catch (Exception e) {
        }
        return accountName;
    }

    /**
     * True when getGoogleAccountName yields null or an empty string.
     */
    public static boolean hasNoGoogleAccount(Context context) {
        return TextUtils.isEmpty(getGoogleAccountName(context));
    }

    public static void openInPlayStore(Context context, String packageName) {
        String app = "market://details?id=" + packageName;
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(app));
            // Pinning the Play Store component makes the start fail, rather than resolve
            // elsewhere, when that app is missing.
            marketIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");

            if (safeStartActivity(context, marketIntent)) {
                return; // Success - can't inspect further, so assume we go there
            }

        } catch (Exception e) {
        }

        // Reached when the pinned start threw or returned false; the implicit intent lets any app
        // that handles market URIs open it, and its own failure is only logged.
        safeStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(app)));
    }

    // 打开开发者的作品
    public static void openDeveloperPage(Context context, String developerId) {
        // Same two-step approach as openInPlayStore, but with an https URI, so the fallback can
        // open in a browser.
        String app = "https://play.google.com/store/apps/dev?id=" + developerId;
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app));
            marketIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");

            if (safeStartActivity(context, marketIntent)) {
                return; // Success - can't inspect further, so assume we go there
            }
        } catch (Exception ignored) {
        }

        // Failed - so try via browser
        safeStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(app)));
    }

    /**
     * Returns true once startActivity returns without throwing, and false after logging any
     * exception, such as no activity matching the intent.
     */
    public static boolean safeStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }
}
