/*
 * Keeps a full-screen LockScreenView that is added as a system overlay window when the screen
 * turns off. The view is removed on unlock, while a call is active, or, below Android O, when the
 * user passes the system keyguard. ScreenStateReceiver, registered in onCreate, delivers screen
 * and call events; the lock view reports unlocks and theme, lock type or locale changes.
 * lockerShown records whether the window is attached, and restoreLocker records that a call hid
 * it. The service stays alive through START_STICKY, a repeating alarm and, on O and later, a
 * foreground notification.
 */
package com.tormevo.applock.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.tormevo.applock.AppSettings;
import com.tormevo.applock.receiver.ScreenStateReceiver;
import com.tormevo.applock.view.LockScreenView;

public class LockScreenService extends Service {
    private static final String TAG = LockScreenService.class.getSimpleName();
    /**
     * Set true only after addView succeeds; addLocker checks it so the same window is never added
     * twice.
     */
    private boolean lockerShown = false;
    // Set when the locker was hidden for a call and must come back once it ends
    private boolean restoreLocker = false;
    private LockScreenView lockView;
    private ScreenStateReceiver screenStateReceiver;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate, so repeated start commands, including the alarm's, only
        // keep the service running.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleRepeatingAlarm();
        initWindowParams(this);
        screenStateReceiver = new ScreenStateReceiver();
        screenStateReceiver.setListener(new ScreenStateReceiver.EmptyScreenListener() {
            @Override
            public void onScreenOn() {
                super.onScreenOn();
                // Refreshes the clock and battery display of the current lock view as the screen
                // comes on.
                lockView.updateTime();
                lockView.updateCharge();
            }

            @Override
            public void onScreenOff() {
                super.onScreenOff();
                boolean lockAuto;
                // The auto-lock default differs by platform: off on M and later, on for older
                // releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    lockAuto = AppSettings.getInstance().getBoolean("setting_turnon_screen_lock",false);
                }else {
                    lockAuto = AppSettings.getInstance().getBoolean("setting_turnon_screen_lock",true);
                }
                boolean isLockerValid = AppSettings.getInstance().getBoolean("lock_is_set", false);
                // Skipped while restoreLocker is set, because the call-end handler will re-add the
                // locker, and skipped when no lock has been set up.
                if (lockAuto && !restoreLocker && isLockerValid) {
                    addLocker();
                }
            }

            @Override
            public void onCallActive() {
                super.onCallActive();
                // For example, a call arriving while the locker is shown removes it and sets the
                // flag; when the call ends, the locker is added back and the flag cleared. If the
                // locker was not showing, call end does nothing.
                if (lockerShown) {
                    removeLocker();
                    restoreLocker = true;
                }
            }

            @Override
            public void onCallEnded() {
                super.onCallEnded();
                if (restoreLocker) {
                    addLocker();
                    restoreLocker = false;
                }
            }

            @Override
            public void onListenerAttached() {
                super.onListenerAttached();
                createLockView();
            }

            @Override
            public void onUserPresent() {
                super.onUserPresent();

                // On O and later the locker stays until its own unlock callback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    removeLocker();

            }
        });
        screenStateReceiver.register(this);

        // On O and later the service runs in the foreground, which needs a notification channel;
        // the package name serves as both channel id and channel name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = getPackageName();

            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .build();
            startForeground(6666666, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Announces the destruction by broadcast before the screen receiver is unregistered.
        sendBroadcast(new Intent(
                "com.tormevo.applock.service.LockScreenService.destroy"));
        screenStateReceiver.unregister(this);
        super.onDestroy();
    }

    private void addLocker() {
        if (lockerShown) return;
        // A fresh view is built for every show, so the shown locker reflects the current theme and
        // settings.
        createLockView();
        lockView.reset();
        try {
            windowManager.addView(lockView, layoutParams);
            lockerShown = true;
        } catch (Exception e) {
            Log.e(TAG, "createLocker," + e.getMessage());
            lockerShown = false;
        }
    }

    private void removeLocker() {
        try {
            // removeView throws when the view is not attached; the exception is caught and logged,
            // and lockerShown keeps its value.
            windowManager.removeView(lockView);
            lockerShown = false;
        } catch (Exception e) {
            Log.e(TAG, "destroyLocker," + e.getMessage());
        }
    }

    /**
     * Replaces lockView with a new view and listener. Theme, lock type and locale changes rebuild
     * the view, and unlock removes the window.
     */
    private void createLockView() {
        lockView = new LockScreenView(this);
        lockView.setScreenLockListener(new LockScreenView.EmptyScreenLockListener() {
            @Override
            public void onLockTypeChanged() {
                super.onLockTypeChanged();
                createLockView();
            }

            @Override
            public void onThemeChanged() {
                super.onThemeChanged();
                createLockView();
            }

            @Override
            public void onLocaleChanged() {
                super.onLocaleChanged();
                createLockView();
            }

            @Override
            public void onUnlock() {
                super.onUnlock();
                removeLocker();
            }
        });
    }

    private void initWindowParams(Context context) {
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Apps cannot use the older system window types on O and later, so
        // TYPE_APPLICATION_OVERLAY is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // Full screen, drawn under translucent system bars and not limited to the screen bounds,
        // so the locker covers everything.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
    }

    // Restarts this service every 10 minutes so the locker stays alive
    private void scheduleRepeatingAlarm() {
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // call, so setRepeating replaces the earlier alarm instead of adding another.
        final PendingIntent syncServicePendingIntent = PendingIntent.getService(this, 2457,
                new Intent(this, LockScreenService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            // RTC_WAKEUP can wake the device; the first alarm is due immediately, then repeats
            // every 600000 ms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    10 * 60 * 1000, syncServicePendingIntent);
        }
    }
}
