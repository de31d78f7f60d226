/*
 * Gives a ViewPager a fixed list of fragments, with each tab title taken from the string resource
 * id at the same index. getCount uses only the fragment list, so titleIds must be at least as long
 * as pages.
 */
package com.tormevo.applock.adapter;

import android.content.Context;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<Fragment> pages;
    private List<Integer> titleIds;

    public TabPagerAdapter(Context context, FragmentManager fm, List<Fragment> list
            , List<Integer> titleIds) {
        super(fm);
        this.context = context;
        this.titleIds = titleIds;
        this.pages = list;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps the default behavior, which leaves existing fragments in place when
        // notifyDataSetChanged is called.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titleIds.get(position));
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the existing instance from the list; FragmentPagerAdapter calls this only when
        // it has no fragment already attached for that position.
        return pages.get(position);
    }
}
