/*
 * Dialog body for choosing between pattern and PIN unlock. It marks the current mode on two
 * setting items. Tapping either item marks that one, dismisses the caller's ConfirmDialog, and
 * opens ChangePwdActivity with "type_pwd" set to 0 for the gesture item or 1 for the digital item.
 */
package com.tormevo.applock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tormevo.applock.AppSettings;
import com.tormevo.applock.activity.ChangePwdActivity;
import com.tormevo.applock.pro.R;

@SuppressLint("ViewConstructor")
public class UnlockModeView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private DialogCallbacks.ConfirmDialog listener;
    private SettingItemView gestureModeItem;
    private SettingItemView digitalModeItem;

    public UnlockModeView(final Context context, final DialogCallbacks.ConfirmDialog listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.dialog_unlock_mode, this, true);
        gestureModeItem = findViewById(R.id.gestureModeItem);
        gestureModeItem.setOnClickListener(this);

        digitalModeItem = findViewById(R.id.digitalModeItem);
        digitalModeItem.setOnClickListener(this);

        // Only the exact values "lock_pattern" and "lock_pin" check an item; any other value,
        // including the empty default, sets neither item. The constructor passes false as the
        // second setChecked argument, where clicks pass true.
        if (AppSettings.getInstance().getString("lock_type", "").equals("lock_pattern")) {
            gestureModeItem.setChecked(true, false);
            digitalModeItem.setChecked(false, false);
        } else if (AppSettings.getInstance().getString("lock_type", "").equals("lock_pin")) {
            gestureModeItem.setChecked(false, false);
            digitalModeItem.setChecked(true, false);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.gestureModeItem:
                gestureModeItem.setChecked(true, true);
                digitalModeItem.setChecked(false, true);
                listener.dismiss();

                intent = new Intent(context, ChangePwdActivity.class);
                // The "type_pwd" extra is all that tells ChangePwdActivity which mode was picked:
                // 0 here for the gesture item, 1 below for the digital one.
                intent.putExtra("type_pwd", 0);
                context.startActivity(intent);
                break;
            case R.id.digitalModeItem:
                gestureModeItem.setChecked(false, true);
                digitalModeItem.setChecked(true, true);
                listener.dismiss();

                intent = new Intent(context, ChangePwdActivity.class);
                intent.putExtra("type_pwd", 1);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
