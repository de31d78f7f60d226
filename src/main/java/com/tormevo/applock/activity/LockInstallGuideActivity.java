/*
 * Offers to lock an app named by the "package_name" intent extra, showing its label and icon, and
 * then confirms the lock on a second layout. processIntent looks up the package and finishes when
 * it is not found; it stores packageInfo and appName, which onClick and showLockedResult both
 * read. Locking adds a LockApp record unless an equal one is already stored, then asks the shared
 * app list to reload.
 */
package com.tormevo.applock.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.access.PackageUtils;
import com.tormevo.applock.applist.AppListManager;
import com.tormevo.applock.bean.LockApp;
import com.tormevo.applock.bean.greendao.LockAppDao;
import com.tormevo.applock.pro.R;

import java.util.List;

public class LockInstallGuideActivity extends BaseActivity {
    private PackageInfo packageInfo;
    private String appName;
    private LockAppDao lockAppDao;

    /**
     * Replaces the guide layout with the result layout in the same activity.
     */
    private void showLockedResult() {
        setContentView(R.layout.activity_lock_install_result);
        ImageView appIconIv = findViewById(R.id.appIconIv);
        appIconIv.setImageDrawable(packageInfo.applicationInfo.loadIcon(getPackageManager()));
        ImageView closeIv = findViewById(R.id.closeIv);
        closeIv.setOnClickListener(this);
        findViewById(R.id.closeIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Spannable span = new SpannableString(appName + " " +
                getString(R.string.lock_install_guide_has_been_locked));
        // The span runs from 0 to appName.length(), so only the app name is colored, not the
        // appended message.
        span.setSpan(new ForegroundColorSpan(-12404635),
                0, appName.length(), 0);
        TextView lockTv = findViewById(R.id.lockTv);
        lockTv.setText(span);
    }

    /**
     * The guide layout is set only after the lookup succeeds, so a missing package never shows an
     * empty guide.
     */
    private void processIntent(Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        packageInfo = PackageUtils.getPackageInfo(this, packageName);
        if (packageInfo == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_lock_install_guide);
        TextView appNameTv = findViewById(R.id.appNameTv);
        appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        appNameTv.setText(appName);
        ImageView appIconIv = findViewById(R.id.appIconIv);
        appIconIv.setImageDrawable(packageInfo.applicationInfo.loadIcon(getPackageManager()));
        TextView lockOnTv = findViewById(R.id.lockOnTv);
        lockOnTv.setOnClickListener(this);

        TextView cancelTv = findViewById(R.id.cancelTv);
        cancelTv.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before processIntent so the DAO is ready for the lock click.
        lockAppDao = AppLockApplication.getInstance().getDaoSession().getLockAppDao();
        Intent intent = getIntent();
        processIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lockOnTv:
                // contains compares by LockApp equality. A new id is one past the id of the last
                // loaded row: rows with ids 1, 2 and 4 give 5, and an empty table gives 1.
                List<LockApp> locks = lockAppDao.loadAll();
                LockApp lock = new LockApp(appName, packageInfo.packageName);
                if (!locks.contains(lock)) {
                    lock.setId(locks.size() > 0 ? locks.get(locks.size() - 1).getId() + 1 : 1);
                    lockAppDao.insert(lock);
                    // Reloads the shared list so its cached data picks up the new lock.
                    AppListManager.getInstance(this).reload();
                }
                // The result is shown even when the app was already locked.
                showLockedResult();
                Toast.makeText(this, R.string.toast_lock_install_guide_success, Toast.LENGTH_LONG).show();
                break;

            case R.id.cancelTv:
                Toast.makeText(this, R.string.toast_lock_install_guide_close, Toast.LENGTH_LONG).show();
                finish();
                break;

            case R.id.closeIv:
                finish();
                break;
        }
    }
}
