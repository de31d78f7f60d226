/*
 * Dialog body for setting up a fingerprint: its cancel button only dismisses the caller's
 * ConfirmDialog, while its set-up button opens a system settings screen and then dismisses the
 * dialog.
 */
package com.tormevo.applock.view;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tormevo.applock.access.ScreenUtils;
import com.tormevo.applock.pro.R;

@SuppressLint("ViewConstructor")
public class FingerprintSetupView extends LinearLayout {

    /**
     * The view is built only from code, with the dialog it must close, so it has no XML-inflation
     * constructor; the ViewConstructor lint suppression on the class covers that.
     */
    public FingerprintSetupView(final Context context, final DialogCallbacks.ConfirmDialog dialog) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.dialog_setup_fingerprint, this, true);

        Button cancelBt = findViewById(R.id.cancelBt);
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button setUpBt = findViewById(R.id.setUpBt);
        setUpBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goSetting;
                // When ScreenUtils.useSecuritySettings() is true, the intent names the Settings
                // app's security activity explicitly; otherwise the generic ACTION_SETTINGS screen
                // opens. If startActivity throws, the dismiss below is not reached.
                if (ScreenUtils.useSecuritySettings()) {
                    goSetting = new Intent();
                    ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.SecuritySettings");
                    goSetting.setComponent(cn);
                    goSetting.setAction("android.intent.action.VIEW");
                } else {
                    goSetting = new Intent(Settings.ACTION_SETTINGS);
                }
                context.startActivity(goSetting);
                dialog.dismiss();
            }
        });
    }
}
