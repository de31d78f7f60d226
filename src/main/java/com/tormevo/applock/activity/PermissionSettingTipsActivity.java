/*
 * Shows a one-screen tip whose OK button closes it. The "tip" extra, when non-empty, replaces the
 * text the layout gives the tip view.
 */
package com.tormevo.applock.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormevo.applock.pro.R;

public class PermissionSettingTipsActivity extends BaseActivity{

    private void setupViews() {
        findViewById(R.id.okBt).setOnClickListener(this);

        String tipString = getIntent().getStringExtra("tip");
        // A missing or empty extra leaves the layout's own text in place.
        if (!TextUtils.isEmpty(tipString)) {
            TextView tipTv = findViewById(R.id.tipTv);
            tipTv.setText(tipString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okBt:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because its findViewById calls need these
        // views to exist.
        setContentView(R.layout.activity_permission_setting_tips);
        setupViews();
    }
}
