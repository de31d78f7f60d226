/*
 * Settings screen in which each SettingItemView row mirrors a boolean in AppSettings. initViews
 * loads the stored values into the rows, passing false as setChecked's second argument. Clicks
 * flip a row, passing true, and then write the row's new state back under the same key, so after a
 * click the row decides what is stored. Screen lock and weather widget change only inside the
 * granted callback of an overlay permission request. Fingerprint changes only when fingerprints
 * are enrolled. The activity also listens to AppSettings so that a change of lock type swaps which
 * of the pattern and keyboard rows is shown.
 */
package com.tormevo.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.tormevo.applock.AppSettings;
import com.tormevo.applock.access.AccountStoreHelper;
import com.tormevo.applock.access.PermissionChecker;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.view.FingerprintSetupView;
import com.tormevo.applock.view.SettingItemView;
import com.tormevo.applock.view.TitleView;
import com.tormevo.applock.view.UnlockModeView;
import com.tormevo.applock.view.ConfirmDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.overlay.OverlayRequest;

/**
 * Registered as an AppSettings listener in onCreate, so onSharedPreferenceChanged runs for every
 * key written there, including keys this screen writes itself.
 */
public class SettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Rows are kept as fields because onClick and the permission callbacks flip them long after
     * initViews has run.
     */
    private SettingItemView appLockSwitch;
    private SettingItemView screenLockItem;
    private SettingItemView fingerprintItem;
    private SettingItemView visiblePatternItem;
    private SettingItemView randomKeyboardItem;
    private SettingItemView weatherWidgetItem;
    private SettingItemView notificationItem;
    private SettingItemView remindNewAppsItem;

    /**
     * Opens an UnlockModeView inside a ConfirmDialog and hands the view the dialog. Nothing here
     * changes a row or a key.
     */
    private void changePassword() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        UnlockModeView unlockModeView = new UnlockModeView(this, dialog);
        dialog.showView(unlockModeView);
    }

    private void initViews() {
        TitleView titleView = findViewById(R.id.titleBar);
        titleView.setOnBackClickListener(this);

        appLockSwitch = findViewById(R.id.appLockSettings);
        // The app lock row counts as on when the key has never been written.
        boolean isAppLockSettingEnabled = AppSettings.getInstance().getBoolean("setting_turnon_applock", true);
        appLockSwitch.setChecked(isAppLockSettingEnabled, false);
        appLockSwitch.setOnClickListener(this);

        screenLockItem = findViewById(R.id.screenLockSettings);
        // From Android M, the screen lock row is checked only when the overlay permission is held
        // and the stored flag is true. A stored true without the permission shows as unchecked,
        // and the default is false. Below M, the stored value alone is used, with a default of
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isScreenLockSettingEnabled = AppSettings.getInstance().getBoolean("setting_turnon_screen_lock", false);
            if ((PermissionChecker.hasOverlayPermission(this)) && isScreenLockSettingEnabled) {
                screenLockItem.setChecked(true, false);
            }else {
                screenLockItem.setChecked(false, false);
            }
        }else {
            boolean isScreenLockSettingEnabled = AppSettings.getInstance().getBoolean("setting_turnon_screen_lock", true);
            screenLockItem.setChecked(isScreenLockSettingEnabled, false);
        }
        screenLockItem.setOnClickListener(this);

        fingerprintItem = findViewById(R.id.fingerprintSettings);
        fingerprintItem.setOnClickListener(this);
        // The fingerprint row is made visible only from Android M, and only when hardware is
        // present. Otherwise it keeps the layout's visibility. Its checked state is loaded only
        // when fingerprints are enrolled, and the default for that is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (manager != null && manager.isHardwareDetected()) {
                fingerprintItem.setVisibility(View.VISIBLE);
                if (manager.hasEnrolledFingerprints()) {
                    boolean isFingerprintUnlockEnabled = AppSettings.getInstance().getBoolean("setting_turnon_fingerprint", true);
                    fingerprintItem.setChecked(isFingerprintUnlockEnabled, false);
                }
            }
        }

        visiblePatternItem = findViewById(R.id.visiblePatternSettings);
        randomKeyboardItem = findViewById(R.id.randomKeyboardSettings);
        //according to current lock mode,setup different view.
        String passwordMode = AppSettings.getInstance().getString("lock_type", "");
        if (passwordMode.equals("lock_pattern")) {
            visiblePatternItem.setVisibility(View.VISIBLE);
            randomKeyboardItem.setVisibility(View.GONE);
        }else if(passwordMode.equals("lock_pin")) {
            visiblePatternItem.setVisibility(View.GONE);
            randomKeyboardItem.setVisibility(View.VISIBLE);
        }

        // Both rows get their stored state whichever one is visible, so switching the lock type
        // later shows a row that is already correct.
        boolean isVisiblePatternEnabled = AppSettings.getInstance().getBoolean("lock_instealthmode", true);
        visiblePatternItem.setChecked(isVisiblePatternEnabled, false);
        visiblePatternItem.setOnClickListener(this);
        boolean isRandomKeyboardEnabled = AppSettings.getInstance().getBoolean("setting_turnon_randomkeyboard", false);
        randomKeyboardItem.setChecked(isRandomKeyboardEnabled, false);
        randomKeyboardItem.setOnClickListener(this);

        remindNewAppsItem = findViewById(R.id.remindNewAppsSettings);
        boolean isRemindNewAppsEnabled = AppSettings.getInstance().getBoolean("setting_turnon_remind_newapps", true);
        remindNewAppsItem.setChecked(isRemindNewAppsEnabled, false);
        remindNewAppsItem.setOnClickListener(this);

        notificationItem = findViewById(R.id.notificationSettings);
        boolean isNotificationEnabled = AppSettings.getInstance().getBoolean("setting_turnon_notification", true);
        notificationItem.setChecked(isNotificationEnabled, false);
        notificationItem.setOnClickListener(this);

        weatherWidgetItem = findViewById(R.id.weatherWidgetSettings);
        // The weather row follows the screen lock rule on Android M and above: it is checked only
        // when the permission is held and the flag is true. Unlike screen lock, it defaults to
        // false on every version.
        boolean isWeatherSettingEnabled = AppSettings.getInstance().getBoolean("setting_turnon_weatherwidget", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((PermissionChecker.hasOverlayPermission(this)) && isWeatherSettingEnabled) {
                weatherWidgetItem.setChecked(true, false);
            }else {
                weatherWidgetItem.setChecked(false, false);
            }
        }else {
            weatherWidgetItem.setChecked(isWeatherSettingEnabled, false);
        }
        weatherWidgetItem.setOnClickListener(this);

        SettingItemView changePasswordItem = findViewById(R.id.changePasswordSettings);
        changePasswordItem.setOnClickListener(this);

        SettingItemView intruderItem = findViewById(R.id.intruderSettings);
        intruderItem.setOnClickListener(this);

        SettingItemView rateItem = findViewById(R.id.rateSettings);
        rateItem.setOnClickListener(this);

        SettingItemView otherAppsItem = findViewById(R.id.allAppsSettings);
        otherAppsItem.setOnClickListener(this);

    }

    /**
     * With no enrolled fingerprints, this opens the setup dialog and leaves both the row and the
     * key as they were. Otherwise it flips the row and stores the result.
     */
    private void toggleFingerprint() {
        FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if(!manager.hasEnrolledFingerprints()) {
            showFingerprintSetupDialog();
        }else{
            //change the current state
            fingerprintItem.setChecked(!fingerprintItem.isChecked(), true);
            AppSettings.getInstance().putBoolean("setting_turnon_fingerprint", fingerprintItem.isChecked());
        }
    }

    private void showFingerprintSetupDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        FingerprintSetupView fingerprintSetupView = new FingerprintSetupView(this, dialog);
        dialog.showView(fingerprintSetupView);
    }

    /**
     * The weather widget is toggled through a permission request. The switch flips and the key is
     * written only in the callback given to onGranted. The callback given to onDenied only shows a toast and
     * leaves both unchanged.
     */
    private void toggleWeatherWidget() {
        // A new overlay request is built on every click, so the callbacks below belong to this one
        // toggle.
        OverlayRequest permissionRequest = AndPermission.with(this).overlay();
        permissionRequest.rationale(new Rationale<Void>() {

            @Override
            public void showRationale(Context context, Void data, RequestExecutor executor) {
                // After executor.execute(), the tips screen is posted on the main looper 400 ms
                // later rather than started here.
                executor.execute();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SettingsActivity.this, PermissionSettingTipsActivity.class);
                        intent.putExtra("tip", getString(R.string.permission_setting_tips_content_default));
                        // The tip screen gets the default tip text, so it shows the same message
                        // for both overlay toggles.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, 400);
            }
        });
        permissionRequest.onGranted(new Action<Void>() {

            @Override
            public void onAction(Void data) {
                //proceed
                weatherWidgetItem.setChecked(!weatherWidgetItem.isChecked(), true);
                AppSettings.getInstance().putBoolean("setting_turnon_weatherwidget", weatherWidgetItem.isChecked());
            }
        });
        permissionRequest.onDenied(new Action<Void>() {
            @Override
            public void onAction(Void data) {
                // A denial only shows a toast; the row and the stored key keep their old values.
                Toast.makeText(SettingsActivity.this, R.string.toast_request_permissions, Toast.LENGTH_SHORT).show();
            }
        });
        permissionRequest.start();
    }

    /**
     * Works like toggleWeatherWidget, with the same rationale and tip screen, but acts on the
     * screen lock row and the "setting_turnon_screen_lock" key.
     */
    private void toggleScreenLock() {
        OverlayRequest permissionRequest = AndPermission.with(this).overlay();
        permissionRequest.rationale(new Rationale<Void>() {

            @Override
            public void showRationale(Context context, Void data, RequestExecutor executor) {
                executor.execute();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SettingsActivity.this, PermissionSettingTipsActivity.class);
                        intent.putExtra("tip", getString(R.string.permission_setting_tips_content_default));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, 400);
            }
        });
        permissionRequest.onGranted(new Action<Void>() {

            @Override
            public void onAction(Void data) {
                //proceed
                screenLockItem.setChecked(!screenLockItem.isChecked(), true);
                AppSettings.getInstance().putBoolean("setting_turnon_screen_lock", screenLockItem.isChecked());
            }
        });
        permissionRequest.onDenied(new Action<Void>() {
            @Override
            public void onAction(Void data) {
                Toast.makeText(SettingsActivity.this, R.string.toast_request_permissions, Toast.LENGTH_SHORT).show();
            }
        });
        permissionRequest.start();
    }

    @Override
    public void onClick(View view) {
        // Plain rows flip and save right away in this method. Screen lock and weather widget defer
        // to permission callbacks, and fingerprint may open a dialog instead.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.appLockSettings:
                // Each plain case flips the row first and then stores isChecked(), so the stored
                // value always equals what the row now shows.
                appLockSwitch.setChecked(!appLockSwitch.isChecked(), true);
                //save the state
                AppSettings.getInstance().putBoolean("setting_turnon_applock", appLockSwitch.isChecked());
                break;
            case R.id.screenLockSettings:
                toggleScreenLock();
                break;
            case R.id.fingerprintSettings:
                toggleFingerprint();
                break;
            case R.id.visiblePatternSettings:
                visiblePatternItem.setChecked(!visiblePatternItem.isChecked(),true);
                //save the state
                AppSettings.getInstance().putBoolean("lock_instealthmode", visiblePatternItem.isChecked());
                break;
            case R.id.randomKeyboardSettings:
                randomKeyboardItem.setChecked(!randomKeyboardItem.isChecked(),true);
                //save the state
                AppSettings.getInstance().putBoolean("setting_turnon_randomkeyboard", randomKeyboardItem.isChecked());
                break;
            case R.id.remindNewAppsSettings:
                remindNewAppsItem.setChecked(!remindNewAppsItem.isChecked(), true);
                //save the state
                AppSettings.getInstance().putBoolean("setting_turnon_remind_newapps", remindNewAppsItem.isChecked());
                break;
            case R.id.weatherWidgetSettings:
                toggleWeatherWidget();
                break;
            case R.id.notificationSettings:
                notificationItem.setChecked(!notificationItem.isChecked(), true);
                //save the state
                AppSettings.getInstance().putBoolean("setting_turnon_notification", notificationItem.isChecked());
                break;
            case R.id.changePasswordSettings:
                changePassword();
                break;
            case R.id.intruderSettings:
                Intent intent = new Intent(this, IntruderActivity.class);
                startActivity(intent);
                break;
            case R.id.rateSettings:
                // Opens the store listing for this app's own package name.
                AccountStoreHelper.openInPlayStore(this, getPackageName());
                break;
            case R.id.allAppsSettings:
                // Opens a developer page for the fixed id given here, not one derived from the
                // app.
                AccountStoreHelper.openDeveloperPage(this, "DEVELOPER_ID_PLACEHOLDER");
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initViews must run before the listener is registered, because the callback uses the row
        // fields that initViews assigns.
        initViews();

        AppSettings.getInstance().registerListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change to "lock_type", such as one made through the change password dialog,
        // affects this screen. Every other key is ignored here.
        if (key.equals("lock_type")) {
            String passwordMode = AppSettings.getInstance().getString("lock_type", "");
            if (passwordMode.equals("lock_pattern")) {
                visiblePatternItem.setVisibility(View.VISIBLE);
                randomKeyboardItem.setVisibility(View.GONE);
            }else if(passwordMode.equals("lock_pin")) {
                visiblePatternItem.setVisibility(View.GONE);
                randomKeyboardItem.setVisibility(View.VISIBLE);
            }
        }
    }
}
