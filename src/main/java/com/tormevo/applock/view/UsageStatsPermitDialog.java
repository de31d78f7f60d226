/*
 * Dialog content that sends the user to the system screen for usage access. Any click notifies the
 * listener first. Only OK then opens the settings screen and, 400 ms later on the main thread,
 * PermissionSettingTipsActivity.
 */
package com.tormevo.applock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tormevo.applock.access.AccountStoreHelper;
import com.tormevo.applock.activity.PermissionSettingTipsActivity;
import com.tormevo.applock.pro.R;

@SuppressLint("ViewConstructor")
public class UsageStatsPermitDialog extends LinearLayout implements View.OnClickListener {

    private Context context;
    private DialogCallbacks.ConfirmDialog listener;

    public UsageStatsPermitDialog(Context context, DialogCallbacks.ConfirmDialog listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.dialog_permitusagestats, this, true);

        Button cancelBt = findViewById(R.id.cancelBt);
        cancelBt.setOnClickListener(this);

        Button okBt = findViewById(R.id.okBt);
        okBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        listener.onConfirm();

        switch (view.getId()) {
            case R.id.okBt:
                Intent intent;
                // One device model gets the general security settings screen instead of the usage
                // access screen, and every other model opens usage access.
                if (Build.MODEL.equals("SM-G900F")) {
                    intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                } else {
                    intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                }
                AccountStoreHelper.safeStartActivity(context, intent);

                // The tips screen is scheduled 400 ms after the settings intent is sent; unlike
                // the overlay dialog, it passes no tip extra.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, PermissionSettingTipsActivity.class);
                        // Needed because the stored context may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, 400);
                break;
            default:
                break;
        }
    }
}
