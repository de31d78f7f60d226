package com.tormevo.applock.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tormevo.applock.AppSettings;
import com.tormevo.applock.access.BlurTransformation;
import com.tormevo.applock.access.DisplayUtils;
import com.tormevo.applock.access.ScreenUtils;
import com.tormevo.applock.pro.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 主题详情
 */

public class DefaultThemeViewerActivity extends BaseActivity {

    private RelativeLayout topLayout;
    private LinearLayout previewLayout;
    private Button applyButton;

    private void initViews() {
        ImageView previewIv = findViewById(R.id.previewIv);
        RequestCreator requestPreviewIv = Picasso.with(this).load(R.mipmap.ic_theme_default_perview);
        requestPreviewIv.config(Bitmap.Config.RGB_565);
        requestPreviewIv.into(previewIv);

        //设置preview背景为毛玻璃样式
        ImageView mainBgIv = findViewById(R.id.mainBgIv);
        RequestCreator requestMainBgIv = Picasso.with(this).load(R.mipmap.ic_theme_default_perview);
        requestMainBgIv.resize(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        requestMainBgIv.config(Bitmap.Config.RGB_565);
        requestMainBgIv.transform(new BlurTransformation(this));
        requestMainBgIv.into(mainBgIv);


        topLayout = findViewById(R.id.top_layout);
        previewLayout = findViewById(R.id.preview_layout);
        applyButton = findViewById(R.id.apply_btn);
        applyButton.setOnClickListener(this);

        // This must run after topLayout and previewLayout are assigned above, because it reads and
        // rewrites their layout params.
        adjustLayoutSizes();
    }

    private void adjustLayoutSizes() {
        // 105 dp of the screen height is kept out of the frame. At density 3 on a 1920 px screen
        // that is 315 px, leaving 1605 px.
        int padding = DisplayUtils.dpToPx(this, 105);

        int height = getResources().getDisplayMetrics().heightPixels - padding;

        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        // Width is height / 1.932, which keeps the frame at a fixed aspect ratio. For example,
        // 1605 px high gives about 830 px wide.
        relativeParams.width = (int) (height / 1.932);
        relativeParams.height = height;
        topLayout.setLayoutParams(relativeParams);

        // The vertical margin is 1/15.5 of the frame height, so 1605 px gives 103 px top and
        // bottom.
        int marginVertical = (int) (height / 15.5);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        int marginHorizontal = DisplayUtils.dpToPx(this, 3);
        layoutParams.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        previewLayout.setLayoutParams(layoutParams);
    }

    private long lastApplyClickTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.apply_btn:
                // Taps within 1000 ms of the last accepted tap are ignored. lastApplyClickTime
                // starts at 0, so the first tap always passes.
                if (System.currentTimeMillis() - lastApplyClickTime < 1000) {
                    return;
                }
                lastApplyClickTime = System.currentTimeMillis();
                //默认主题：主题包名置空
                AppSettings.getInstance().putString("lock_theme_package_name", "");
                Toast.makeText(this,R.string.toast_apply_theme_success,Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_default_themeviewer);


        // initViews looks up views, so it must run after setContentView.
        initViews();
    }

}
