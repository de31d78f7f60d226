/*
 * Dialog content that lets the user pick the value 1, 2 or 3 stored under
 * setting_intruder_error_times. The constructor reads the stored value, defaulting to 3, and
 * checks the matching item without animation. Each click tells the listener, moves the check to
 * the tapped item and writes that item's value back. The three items act as one radio group kept
 * by hand, so every branch sets the state of all three.
 */
package com.tormevo.applock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tormevo.applock.AppSettings;
import com.tormevo.applock.pro.R;

@SuppressLint("ViewConstructor")
public class IntruderTimesDialog extends LinearLayout implements View.OnClickListener {

    private DialogCallbacks.ConfirmDialog listener;

    private SettingItemView onceItem, twiceItem, thriceItem;

    public IntruderTimesDialog(Context context, DialogCallbacks.ConfirmDialog listener) {
        super(context);

        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.dialog_intruder_setting_times, this, true);

        onceItem = findViewById(R.id.onceItem);
        onceItem.setOnClickListener(this);
        twiceItem = findViewById(R.id.twiceItem);
        twiceItem.setOnClickListener(this);
        thriceItem = findViewById(R.id.thriceItem);
        thriceItem.setOnClickListener(this);

        // init state
        int defaultTime = AppSettings.getInstance().getInt("setting_intruder_error_times", 3);
        // A stored value other than 1, 2 or 3 matches no case, so every item keeps the checked
        // state its layout attributes gave it.
        switch (defaultTime) {
            case 1:
                onceItem.setChecked(true, false);
                twiceItem.setChecked(false, false);
                thriceItem.setChecked(false, false);
                break;
            case 2:
                onceItem.setChecked(false, false);
                twiceItem.setChecked(true, false);
                thriceItem.setChecked(false, false);
                break;
            case 3:
                onceItem.setChecked(false, false);
                twiceItem.setChecked(false, false);
                thriceItem.setChecked(true, false);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.onceItem:
                // The listener is told first, before the item states and the setting change; the
                // rest of the branch still runs afterward in the same call.
                listener.onConfirm();

                // Only the tapped item animates, and SettingItemView plays the animation only if
                // that item was not already checked.
                onceItem.setChecked(true, true);
                twiceItem.setChecked(false, false);
                thriceItem.setChecked(false, false);

                AppSettings.getInstance().putInt("setting_intruder_error_times", 1);
                break;
            case R.id.twiceItem:
                listener.onConfirm();

                onceItem.setChecked(false, false);
                twiceItem.setChecked(true, true);
                thriceItem.setChecked(false, false);

                AppSettings.getInstance().putInt("setting_intruder_error_times", 2);
                break;
            case R.id.thriceItem:
                listener.onConfirm();

                onceItem.setChecked(false, false);
                twiceItem.setChecked(false, false);
                thriceItem.setChecked(true, true);
                AppSettings.getInstance().putInt("setting_intruder_error_times", 3);
                break;
        }
    }
}
