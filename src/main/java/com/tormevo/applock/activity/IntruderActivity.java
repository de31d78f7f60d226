package com.tormevo.applock.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormevo.applock.AppSettings;
import com.tormevo.applock.access.ThemeUtils;
import com.tormevo.applock.adapter.IntruderPhotoAdapter;
import com.tormevo.applock.bean.IntruderPhoto;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.view.EmptyTipsView;
import com.tormevo.applock.view.IntruderTimesDialog;
import com.tormevo.applock.view.SettingItemView;
import com.tormevo.applock.view.TitleView;
import com.tormevo.applock.view.ConfirmDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 入侵者相册界面
 */

public class IntruderActivity extends BaseActivity {

    private SettingItemView intruderSetting;
    private SettingItemView timesSetting;
    private ImageView loadingImage;
    private Handler handler;
    private ArrayList<IntruderPhoto> photos;
    private IntruderPhotoAdapter photoAdapter;

    /**
     * This runs on every onResume, so photos deleted in the viewer disappear on return. The
     * handler is created once, on the main thread, so handleMessage may update the adapter.
     */
    private void loadPhotos() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // A message of 1 carries a loaded list and falls through to hide the spinner.
                    // A message of 2 means there is nothing to load and only hides it.
                    switch (msg.what) {
                        case 1:
                            // The old entries are cleared before the null check, so a message
                            // without a list still empties the grid.
                            photos.clear();
                            photoAdapter.notifyDataSetChanged();
                            ArrayList<IntruderPhoto> list = msg.getData().getParcelableArrayList("intruderPhotos");
                            if (list == null) {
                                return;
                            }
                            // This flips whatever order listFiles returned. No sort by time is
                            // done here.
                            Collections.reverse(list);//倒序
                            photos.addAll(list);
                            photoAdapter.notifyDataSetChanged();
                            // fall through
                        case 2:
                            hideLoading(loadingImage);
                            break;
                    }
                }
            };
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every file in the hidden ".intruderPhoto" folder under the app's files dir is
                // treated as a photo, and its time comes from lastModified.
                File photoDir = new File(getFilesDir(), ".intruderPhoto");
                if (photoDir.exists() && photoDir.isDirectory()) {
                    File[] files = photoDir.listFiles();
                    // listFiles returns null on an I/O error. Message 2 then only hides the
                    // spinner and leaves the grid unchanged.
                    if (files == null) {
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    ArrayList<IntruderPhoto> list = new ArrayList<>();
                    for (File file : files) {
                        IntruderPhoto photo = new IntruderPhoto();
                        photo.setFilePath(file.getAbsolutePath());
                        photo.setTime(file.lastModified());
                        list.add(photo);
                    }
                    // The list is built on this worker thread and handed to the main thread inside
                    // a Bundle, so the two threads never share it.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("intruderPhotos", list);
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void showLoading(ImageView loadingView) {
        loadingView.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.loading);
        loadingView.setAnimation(rotate);
    }

    private void hideLoading(ImageView loadingView) {
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.intruderSettings:
                // The switch flips and is saved only once CAMERA is granted. On denial it keeps
                // its old state and a toast asks for the permission.
                if (!AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
                    AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA).onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Flip first, then persist the new checked state, so the stored flag
                            // always matches the switch.
                            intruderSetting.setChecked(!intruderSetting.isChecked(), true);
                            AppSettings.getInstance().putBoolean("setting_turnon_intruder", intruderSetting.isChecked());
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Toast.makeText(IntruderActivity.this, R.string.toast_request_permissions, Toast.LENGTH_SHORT).show();
                            AndPermission.hasAlwaysDeniedPermission(IntruderActivity.this, Manifest.permission.CAMERA);
                        }
                    }).start();
                }else{
                    intruderSetting.setChecked(!intruderSetting.isChecked(), true);
                    AppSettings.getInstance().putBoolean("setting_turnon_intruder", intruderSetting.isChecked());
                }

                break;
            case R.id.settingTimes:
                showTimesPicker();
                break;
        }
    }

    private void showTimesPicker() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.showView(new IntruderTimesDialog(this, dialog));
    }

    private void initViews() {
        TitleView titleView = findViewById(R.id.titleBar);
        titleView.setOnBackClickListener(this);

        intruderSetting = findViewById(R.id.intruderSettings);
        boolean isIntruderOpen = AppSettings.getInstance().getBoolean("setting_turnon_intruder", false);
        intruderSetting.setChecked(isIntruderOpen, false);
        intruderSetting.setOnClickListener(this);

        timesSetting = findViewById(R.id.settingTimes);
        timesSetting.setOnClickListener(this);

        GridView gridView = findViewById(R.id.intruderGridView);

        loadingImage = findViewById(R.id.loadingIv);
        this.showLoading(loadingImage);

        photos = new ArrayList<>();
        photoAdapter = new IntruderPhotoAdapter(this, photos);
        gridView.setAdapter(photoAdapter);
        EmptyTipsView emptyTipsView = new EmptyTipsView(this);
        emptyTipsView.setTips(getString(R.string.empty_intruder));
        // The tips view is attached to the grid's parent so the GridView can show it whenever the
        // adapter is empty.
        emptyTipsView.attachTo((ViewGroup) gridView.getParent());
        gridView.setEmptyView(emptyTipsView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IntruderActivity.this, IntruderViewerActivity.class);
                // The whole list and the tapped position are sent. The viewer finishes if either
                // is missing.
                intent.putParcelableArrayListExtra("intruderPhotos", photos);
                intent.putExtra("intruderPhotos_currentIndex", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_intruder);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending messages are dropped so handleMessage never touches views after destroy. A
        // running loader thread still finishes and posts.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPhotos();
    }
}
