/*
 * Shows a full-screen, swipeable preview of online themes passed in through the intent, opening on
 * a chosen index, with a top bar that can slide away and back. onCreate reads the "position" and
 * "themeList" extras and ends the activity before any view is wired if the list is absent. From
 * then on, setupViews and the pager adapter can rely on the list being non-null. The adapter
 * builds one preview fragment per theme. hideTopBar and showTopBar are public so code outside the
 * activity can call them, and they need topLayout, which setupViews assigns.
 */
package com.tormevo.applock.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormevo.applock.bean.ThemeResponse;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.theme2.OnlineThemePreviewFragment;

import java.util.ArrayList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class OnlineThemeViewerActivity extends BaseActivity {

    /**
     * Theme list from the intent. It is non-null whenever onCreate reaches setupViews, and the
     * adapter reads it each time it counts pages or builds one.
     */
    private ArrayList<ThemeResponse.DataBean.ThemesBean> themes;

    /**
     * Page to open first, taken from the "position" extra, or 0 when the extra is missing. It is
     * not range-checked here.
     */
    private int position;

    /**
     * Top bar, assigned in setupViews. hideTopBar and showTopBar both animate it, so they only
     * work after onCreate has finished.
     */
    private RelativeLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_online_themeviewer);

        position = getIntent().getIntExtra("position", 0);
        themes = getIntent().getParcelableArrayListExtra("themeList");
        // Finishing and returning here stops setupViews from building an adapter whose getCount
        // would read a null list.
        if (themes == null) {
            finish();
            return;
        }

        setupViews();
    }

    private void setupViews() {
        ViewPager viewPager = findViewById(R.id.displayPicturePager);
        // The adapter is set before setCurrentItem, since the pager cannot move to an index while
        // it has no pages.
        viewPager.setAdapter(new ThemePagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(position);

        topLayout = findViewById(R.id.topRl);
        ImageView back = findViewById(R.id.back);
        // The activity is the click listener, so taps reach onClick and are told apart by view id.
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * FragmentPagerAdapter keeps each page's fragment in the given FragmentManager after its first
     * creation. getItem is only asked for pages it does not already hold.
     */
    private class ThemePagerAdapter extends FragmentPagerAdapter {

        public ThemePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // page for the given position
        @Override
        public Fragment getItem(int position) {
            return OnlineThemePreviewFragment.newInstance(themes.get(position));
        }

        // number of pages
        @Override
        public int getCount() {
            return themes.size();
        }
    }

    public void hideTopBar() {
        // Moves the bar from its own place to 300 px above it, changing only the y offset from 0
        // to -300, over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(0,0,0,-300);
        animation.setDuration(500);
        // Fill-after holds the bar at -300 after the animation ends, so it does not flash back
        // before it is set to GONE.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is hidden only once the slide has finished, so it stays drawn while it
                // moves.
                topLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topLayout.startAnimation(animation);
    }

    public void showTopBar() {
        // The reverse of hideTopBar: it starts 300 px above and slides back to its own place over
        // 400 ms, slightly faster than hiding.
        TranslateAnimation animation = new TranslateAnimation(0,0, -300,0);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is set VISIBLE only when the slide-in ends, so both methods change
                // visibility only at the end of their animation.
                topLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topLayout.startAnimation(animation);
    }
}
