/*
 * Shows the themes stored in the local theme DAO in a grid. initViews fills the adapter's list
 * once, and onResume reloads it from the DAO each time the fragment resumes. While the view
 * exists, the fragment also listens to AppSettings and reloads when the "lock_theme_package_name"
 * key changes, for example after a theme is applied from the online preview.
 */
package com.tormevo.applock.theme2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.AppSettings;
import com.tormevo.applock.adapter.LocalThemeAdapter;
import com.tormevo.applock.bean.ThemeInfo;
import com.tormevo.applock.pro.R;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;

public class ThemeLocalFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private LocalThemeAdapter themeAdapter;
    /**
     * Shared with the adapter; every reload changes it in place and then notifies the adapter.
     */
    private List<ThemeInfo> themeList;

    private void initViews(View view) {

        GridView gridView = view.findViewById(R.id.themeGridView);
        themeList = new ArrayList<>();
        themeAdapter = new LocalThemeAdapter(getActivity(), themeList);
        gridView.setAdapter(themeAdapter);

        List<ThemeInfo> themeInfoList = AppLockApplication.getInstance().getDaoSession().getThemeInfoDao().loadAll();
        if (themeInfoList != null && themeInfoList.size() > 0) {
            themeList.addAll(themeInfoList);
            themeAdapter.notifyDataSetChanged();
        }

    }

    public static ThemeLocalFragment newInstance(String text) {

        ThemeLocalFragment fragment = new ThemeLocalFragment();
        Bundle args = new Bundle();
        args.putString("name", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Other keys are ignored. An empty DAO result leaves the old list in place here, unlike
        // onResume, which clears it.
        if (key.equals("lock_theme_package_name")) {
            List<ThemeInfo> themeInfoList = AppLockApplication.getInstance().getDaoSession().getThemeInfoDao().loadAll();
            if (themeInfoList != null && themeInfoList.size() > 0) {
                themeList.clear();
                themeList.addAll(themeInfoList);
                themeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent container.
        View view = inflater.inflate(R.layout.fragment_theme_local, null);

        initViews(view);

        // Registered after initViews, so the callback never sees a null themeList or adapter. It
        // is paired with the unregister in onDestroyView.
        AppSettings.getInstance().registerListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering along with the view stops AppSettings from calling back into a fragment
        // whose grid is gone.
        AppSettings.getInstance().unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null or empty result clears the grid; a non-empty one replaces its contents.
        List<ThemeInfo> themeInfoList = AppLockApplication.getInstance().getDaoSession().getThemeInfoDao().loadAll();
        if (themeInfoList != null && themeInfoList.size() > 0) {
            themeList.clear();
            themeAdapter.notifyDataSetChanged();
            themeList.addAll(themeInfoList);
        } else {
            themeList.clear();
        }
        themeAdapter.notifyDataSetChanged();
    }

}
