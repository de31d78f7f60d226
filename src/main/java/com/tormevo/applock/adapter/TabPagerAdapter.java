package com.tormevo.applock.adapter;

import android.content.Context;

import java.util.List;

import lib.ui.fragment.pager.FragmentHost;
import lib.ui.fragment.pager.FragmentPageAdapter;
import lib.ui.fragment.pager.PageFragment;

/**
 * Fixed tab pages with titles from string resources; titleIds needs an entry for every page index.
 */
public class TabPagerAdapter extends FragmentPageAdapter {
    private Context context;
    private List<PageFragment> pages;
    private List<Integer> titleIds;

    public TabPagerAdapter(Context context, FragmentHost fm, List<PageFragment> list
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
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titleIds.get(position));
    }

    @Override
    public PageFragment getItem(int position) {
        // Returns the pre-built fragment for a position rather than creating a new one.
        return pages.get(position);
    }
}
