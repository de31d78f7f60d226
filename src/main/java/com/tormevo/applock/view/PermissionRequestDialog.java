/*
 * Dialog content that asks for the overlay permission through AndPermission. Any button click
 * first notifies the listener; only the OK button then builds an overlay request with a rationale
 * and a denial handler and starts it. The rationale step continues the request and, 400 ms later
 * on the main thread, opens PermissionSettingTipsActivity with a default tip text.
 */
package com.tormevo.applock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tormevo.applock.activity.PermissionSettingTipsActivity;
import com.tormevo.applock.pro.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.overlay.OverlayRequest;

@SuppressLint("ViewConstructor")
public class PermissionRequestDialog extends LinearLayout implements View.OnClickListener {

    private Context context;
    private DialogCallbacks.ConfirmDialog listener;

    public PermissionRequestDialog(Context context, DialogCallbacks.ConfirmDialog listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.dialog_alert_window, this, true);

        Button cancelBt = findViewById(R.id.cancelBt);
        cancelBt.setOnClickListener(this);

        Button okBt = findViewById(R.id.okBt);
        okBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Runs for both buttons, so cancel does nothing beyond notifying the listener.
        listener.onConfirm();

        switch (view.getId()) {
            case R.id.okBt:
                OverlayRequest request = AndPermission.with(context).overlay();
                request.rationale(new Rationale<Void>() {
                    @Override
                    public void showRationale(Context context, Void data, RequestExecutor executor) {
                        // The request is continued right away instead of waiting on an
                        // explanation, and the tips screen is scheduled after it.
                        executor.execute();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The outer field is used through PermissionRequestDialog.this
                                // because the callback's own context parameter shadows it.
                                Intent intent = new Intent(PermissionRequestDialog.this.context, PermissionSettingTipsActivity.class);
                                intent.putExtra("tip", PermissionRequestDialog.this.context.getString(R.string.permission_setting_tips_content_default));
                                // Required when starting an activity from a context that may not
                                // be an Activity, such as the one a view holds.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PermissionRequestDialog.this.context.startActivity(intent);
                            }
                        }, 400);
                    }
                });
                // If the permission is denied, only a short toast is shown here.
                request.onDenied(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                        Toast.makeText(PermissionRequestDialog.this.context, R.string.toast_request_permissions, Toast.LENGTH_SHORT).show();
                    }
                });
                request.start();
                break;
        }
    }

}
