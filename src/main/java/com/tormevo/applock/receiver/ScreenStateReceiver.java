/*
 * Receives screen on, screen off, user present and phone state broadcasts and forwards each to one
 * EmptyScreenListener method, turning phone states into call active and call ended. The owner must
 * call register before events arrive and unregister on the same context when done. setListener may
 * come before or after, and while no listener is set every broadcast is dropped.
 */
package com.tormevo.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Turns screen on/off, user-present and phone-state broadcasts into listener calls. Registered in
 * code by LockScreenService, since screen on/off broadcasts only reach receivers registered that way.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    private EmptyScreenListener listener;

    /**
     * Stores the listener and calls its onListenerAttached right away.
     */
    public void setListener(EmptyScreenListener listener) {
        // onListenerAttached runs synchronously on the caller's thread, before setListener
        // returns.
        this.listener = listener;
        if (listener != null) {
            listener.onListenerAttached();
        }
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // Throws IllegalArgumentException if this object is not registered on that context.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            listener.onUserPresent();
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            // Phone state extras other than the three known states, or a missing extra, call
            // nothing.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Ringing and off-hook both count as an active call.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                    || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                listener.onCallActive();
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                // Idle follows both an answered call and one that only rang, so onCallEnded can
                // come right after an onCallActive caused by ringing alone.
                listener.onCallEnded();
            }
        }
    }

    /**
     * Listener with empty callbacks; override only the ones needed.
     */
    public static class EmptyScreenListener {
        public void onScreenOn() {

        }

        public void onScreenOff() {

        }

        public void onUserPresent() {

        }

        public void onCallActive() {

        }

        public void onCallEnded() {

        }

        /**
         * Called once from setListener for each non-null listener passed in.
         */
        public void onListenerAttached() {

        }
    }
}
