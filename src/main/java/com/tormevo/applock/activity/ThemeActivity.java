/*
 * Shows a titled screen whose ViewPager holds two theme fragments. They are built once in onCreate
 * and handed to TabPagerAdapter together with their title resources, and the title bar's back view
 * reports to this activity's onClick.
 */
package com.tormevo.applock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tormevo.applock.adapter.TabPagerAdapter;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.theme2.OnlineThemeFragment;
import com.tormevo.applock.theme2.ThemeLocalFragment;
import com.tormevo.applock.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme screen: a pager with the local themes tab and the online themes tab.
 */
public class ThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up the title bar and pager in it.
        setContentView(R.layout.activity_theme);

        initViews();
    }

    private void initViews() {
        TitleView titleView = findViewById(R.id.titleBar);
        titleView.setOnBackClickListener(this);

        // Page order and title order must match: local first, online second.
        List<Fragment> fragments = new ArrayList<>();
        // Each fragment receives the same title text that the adapter later gets as a resource id.
        fragments.add(ThemeLocalFragment.newInstance(getString(R.string.theme_local)));
        fragments.add(OnlineThemeFragment.newInstance(getString(R.string.theme_online)));
        List<Integer> titleIds = new ArrayList<>();
        titleIds.add(R.string.theme_local);
        titleIds.add(R.string.theme_online);

        ViewPager viewPager = findViewById(R.id.themeViewPager);
        viewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager(), fragments, titleIds));
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id are ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
