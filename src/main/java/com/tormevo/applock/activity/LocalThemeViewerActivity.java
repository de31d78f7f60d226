/*
 * Shows a saved theme's preview images in a pager that advances by itself, over a blurred copy of
 * the theme's wallpaper, and lets the user apply or delete that theme. onCreate reads the
 * ThemeInfo extra, then loadWallpaper binds the frame, indicator and buttons that setupViewPager
 * and setupScreenIndicator use, so that order matters. One Handler runnable drives auto-scroll:
 * startAutoScroll cancels any pending post before posting again, touches pause and resume it, and
 * onStop clears the handler. Apply and delete each finish the activity, after writing this theme's
 * package name to settings or after removing the theme record.
 */
package com.tormevo.applock.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.AppSettings;
import com.tormevo.applock.access.BlurTransformation;
import com.tormevo.applock.access.DisplayUtils;
import com.tormevo.applock.access.ScreenUtils;
import com.tormevo.applock.bean.ThemeInfo;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.theme2.LocalThemePreviewFragment;
import com.tormevo.applock.view.ScreenNumView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class LocalThemeViewerActivity extends BaseActivity {
    private ViewPager viewPager;
    private ScreenNumView screenIndicator;
    private RelativeLayout topLayout;
    private LinearLayout previewLayout;
    private Button deleteButton;
    private Button applyButton;

    /**
     * Index of the first page shown, passed to both the pager and the indicator; nothing here
     * changes it after setup.
     */
    private int currentPosition = 0;
    /**
     * Set from previewPaths in setupViewPager; it is also the modulus that wraps auto-scroll back
     * to the first page.
     */
    private int previewCount;
    private List<String> previewPaths;
    private ThemeInfo themeInfo;

    /**
     * Time in ms of the last apply click that was accepted, used for the 1000 ms debounce in
     * onClick.
     */
    private long lastApplyTime;

    private Handler handler = new Handler();
    /**
     * Advances one page and posts itself again, so it repeats every 2000 ms until removed from the
     * handler. With fewer than two pages it does nothing and stops, which also keeps the modulo
     * below off a zero count.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                // Wraps past the last page: with 3 previews and page 2 showing, (2 + 1) % 3 = 0.
                int nextPosition = (viewPager.getCurrentItem() + 1) % previewCount;
                viewPager.setCurrentItem(nextPosition, true);
                screenIndicator.setCurrentPage(nextPosition);
                startAutoScroll();
            }
        }
    };

    /**
     * Sizes the preview frame from the screen height: totalH is the height minus 105 dp, the width
     * keeps a 1.932 height-to-width ratio, and the inner layout gets vertical margins of totalH /
     * 15.5. For example, a 1920 px screen at 3x density gives totalH = 1920 - 315 = 1605, a width
     * of 830 px and margins of 103 px after int truncation.
     */
    private void adjustLayoutSizes() {
        int totalH = getResources().getDisplayMetrics().heightPixels - DisplayUtils.dpToPx(this, 105);
        RelativeLayout.LayoutParams topLayoutLParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        topLayoutLParams.width = (int) (totalH / 1.932);
        topLayoutLParams.height = totalH;
        topLayout.setLayoutParams(topLayoutLParams);

        int marginVertical = (int) (totalH / 15.5);
        RelativeLayout.LayoutParams previewLayoutLParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        previewLayoutLParams.setMargins(DisplayUtils.dpToPx(this, 3), marginVertical,
                DisplayUtils.dpToPx(this, 3), marginVertical);
        previewLayout.setLayoutParams(previewLayoutLParams);
    }

    /**
     * Builds one preview fragment per path, in list order, each given its path under the "path"
     * key.
     */
    private List<Fragment> buildPreviewItems() {
        List<Fragment> fragments = new ArrayList<>(previewCount);
        for (String path : previewPaths) {
            Bundle args = new Bundle();
            args.putString("path", path);
            LocalThemePreviewFragment fragment = LocalThemePreviewFragment.newInstance(args);
            fragments.add(fragment);
        }
        return fragments;
    }

    /**
     * Reads previewCount, so it must run after setupViewPager has set it.
     */
    private void setupScreenIndicator() {
        screenIndicator.initIndicator(previewCount, currentPosition);
        int gap = getResources().getDimensionPixelSize(R.dimen.screennum_gap);
        screenIndicator.setIndicatorImages(
                R.mipmap.ic_localtheme_other_page_indicator,
                R.mipmap.ic_localtheme_current_page_indicator,
                gap);
    }

    /**
     * Pages are the fragments built up front, so count and order follow previewPaths.
     */
    private class ThemePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> items;

        public ThemePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.items = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * Removing first keeps at most one post pending, even though both onCreate and onResume start
     * the scroll.
     */
    private void startAutoScroll() {
        stopAutoScroll();
        handler.postDelayed(autoScrollRunnable, 2000);
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);

        previewPaths = themeInfo.getPreviewList();
        previewCount = previewPaths.size();

        List<Fragment> items = buildPreviewItems();
        ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager(), items);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        // Keeps the indicator in step when the user swipes rather than the runnable moving the
        // page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                screenIndicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Pauses auto-scroll on the first move of a drag and restarts the 2-second delay on
        // release; returning false lets the pager still handle the touch itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            boolean isScrolling = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!isScrolling) {
                            isScrolling = true;
                            stopAutoScroll();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isScrolling = false;
                        startAutoScroll();
                        break;
                }
                return false;
            }
        });

        // topLayout and previewLayout are bound in loadWallpaper, which has to run before this.
        adjustLayoutSizes();
        startAutoScroll();
    }

    private void stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * The wallpaper file is scaled to the screen size, decoded as RGB_565 (2 bytes per pixel, no
     * alpha) and blurred before it is shown. The same method binds the frame, indicator and
     * buttons, with both buttons routed to onClick.
     */
    private void loadWallpaper() {
        ImageView bgIv = findViewById(R.id.mainBgIv);
        RequestCreator request = Picasso.with(this).load(new File(themeInfo.getWallpaperPath()));
        request.resize(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        request.config(Bitmap.Config.RGB_565);
        request.transform(new BlurTransformation(this));
        request.into(bgIv);

        topLayout = findViewById(R.id.top_layout);
        previewLayout = findViewById(R.id.preview_layout);
        screenIndicator = findViewById(R.id.screen_indicator);

        applyButton = findViewById(R.id.apply_btn);
        applyButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_local_themeviewer);
        // Without the extra the screen finishes at once; the return keeps every later setup step
        // off a null themeInfo.
        themeInfo = getIntent().getParcelableExtra("themeInfo");
        if (themeInfo == null) {
            finish();
            return;
        }

        loadWallpaper();
        setupViewPager();
        setupScreenIndicator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the scroll that onStop cleared when the screen was hidden.
        startAutoScroll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the pending auto-scroll post so the pager does not keep advancing while the screen
        // is not visible.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_btn:
                long currentTime = System.currentTimeMillis();
                // Debounce: clicks at 5000 ms and 5600 ms are 600 ms apart, under 1000, so the
                // second is ignored.
                if (currentTime - lastApplyTime < 1000) {
                    return;
                }
                lastApplyTime = currentTime;

                AppSettings.getInstance().putString("lock_theme_package_name", themeInfo.getPackageName());
                Toast.makeText(this, R.string.toast_apply_theme_success, Toast.LENGTH_SHORT).show();
                break;

            case R.id.delete_btn:
                String packageName = AppSettings.getInstance().getString(
                        "lock_theme_package_name");
                // If the theme being deleted is the selected one, the selection is reset to an
                // empty string before the record goes.
                if (!TextUtils.isEmpty(packageName) &&
                        packageName.equals(themeInfo.getPackageName())) {
                    AppSettings.getInstance().putString("lock_theme_package_name", "");
                }
                AppLockApplication.getInstance().getDaoSession().getThemeInfoDao().delete(themeInfo);
                break;

            // Any other view returns here, so only apply and delete close the screen.
            default:
                return;
        }
        finish();
    }

}
