/*
 * Main screen that lists installed apps with a lock toggle per row, a search box that filters the
 * list, and header entries for intruder photos and themes. onCreate checks permissions, builds the
 * views, then registers a callback with the shared app list manager; onListReady refills the
 * adapter's list and applies the current query again. Lock toggles write straight to the LockApp
 * table. A pending intruder photo path kept in settings is shown once, the next time the window
 * gains focus, and then cleared.
 */
package com.tormevo.applock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.AppSettings;
import com.tormevo.applock.access.PermissionChecker;
import com.tormevo.applock.adapter.AppListAdapter;
import com.tormevo.applock.bean.AppBean;
import com.tormevo.applock.bean.LockApp;
import com.tormevo.applock.bean.greendao.LockAppDao;
import com.tormevo.applock.applist.AppListCallback;
import com.tormevo.applock.applist.AppListManager;
import com.tormevo.applock.applist.AppListProvider;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.view.IntruderWarnDialog;
import com.tormevo.applock.view.PermissionRequestDialog;
import com.tormevo.applock.view.UsageStatsPermitDialog;
import com.tormevo.applock.view.ConfirmDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    private SearchView searchView;
    private AppListAdapter appAdapter;
    private SearchView.SearchAutoComplete searchText;
    private ListView appListView;
    private TextView appNameView;
    private ImageView logoView;
    private ImageView loadingView;
    // 所有app信息
    private List<AppBean> appBeans;

    /**
     * Inflated without a parent and added as a list header, so the intruder and theme entries
     * scroll with the apps.
     */
    private View headerView;
    private LinearLayout intruderLayout;
    private LinearLayout themeLayout;

    /**
     * Overlay permission is checked only when usage access is already granted, so each call opens
     * at most one permission dialog.
     */
    private void checkPermissions() {
        if (hasUsageAccess()) {
            hasOverlayPermission();
        }
    }

    /**
     * Empties the query and calls the SearchView's private onCloseClicked by reflection to close
     * it; any failure is only printed. Nothing happens when the text field is not shown.
     */
    private void clearSearch() {
        if (searchText.isShown()) {
            try {
                searchText.setText("");
                Method method = searchView.getClass().getDeclaredMethod("onCloseClicked");
                method.setAccessible(true);
                method.invoke(searchView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        logoView = findViewById(R.id.logoIv);
        logoView.setOnClickListener(this);

        appNameView = findViewById(R.id.appNameTv);
        headerView = LayoutInflater.from(this).inflate(R.layout.view_applist_header, null);
        intruderLayout = headerView.findViewById(R.id.intruderLl);
        intruderLayout.setOnClickListener(this);
        themeLayout = headerView.findViewById(R.id.themeLl);
        themeLayout.setOnClickListener(this);

        appListView = findViewById(R.id.appListView);
        searchView = findViewById(R.id.searchView);
        // While the search has focus the logo becomes a back arrow, the title is hidden and the
        // search view moves right of the logo; losing focus undoes this and clears the search.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    logoView.setImageResource(R.mipmap.ic_back);
                    appNameView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.logoIv);
                    searchView.setLayoutParams(layoutParams);
                } else {
                    logoView.setImageResource(R.mipmap.ic_app);
                    appNameView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                    searchView.setLayoutParams(layoutParams);
                    clearSearch();
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                Log.d(TAG, "onQueryTextChange: " + s);
                if (appListView != null && appAdapter != null) {
                    // An empty query is passed as "" so the filter shows every app.
                    if (TextUtils.isEmpty(s)) {
                        appAdapter.getFilter().filter("");
                    } else {
                        appAdapter.getFilter().filter(s);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's own handling.
                return false;
            }
        });
        searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(Color.parseColor("#80ffffff"));
        searchText.setTextColor(getResources().getColor(android.R.color.white));
        searchText.setTextSize(14);

        ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.mipmap.ic_searchview_clear);

        // Expanded and then set iconified, so the view starts out as its icon.
        searchView.onActionViewExpanded();
        searchView.setIconified(true);

        // Tints the private mSearchPlate background with MULTIPLY by reflection; if the field is
        // not found the failure is printed and the default background stays.
        try {
            Class<?> searchviewClass = searchView.getClass();
            Field field = searchviewClass.getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            View view = (View) field.get(searchView);
            view.getBackground().setColorFilter(Color.parseColor("#0890f1"), PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RelativeLayout settingLayout = findViewById(R.id.settingRl);
        settingLayout.setOnClickListener(this);

        loadingView = findViewById(R.id.loadingIv);
        // The spinner stays until onListReady hides it.
        showLoading(loadingView);

        // The adapter is given this list instance, so onListReady refills it in place rather than
        // replacing it.
        appBeans = new ArrayList<>();
        appAdapter = new AppListAdapter(this, appBeans);
        // isLocked is taken as the state to store: when locked, a row is inserted unless an equal
        // one exists; when not, the stored equal row is deleted.
        appAdapter.setOnAppClickListener(new AppListAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(View view, AppBean appBean) {
                AppLockApplication app = AppLockApplication.getInstance();
                LockAppDao lockAppDao = app.getDaoSession().getLockAppDao();
                List<LockApp> locks = lockAppDao.loadAll();
                LockApp lock = new LockApp(appBean.getAppName(), appBean.getPkgName());
                if (appBean.isLocked()) {
                    if (!locks.contains(lock)) {
                        // New id is one past the last loaded row's id, or 1 when the table is
                        // empty.
                        lock.setId(locks.size() > 0 ? locks.get(locks.size() - 1).getId() + 1 : 1);
                        lockAppDao.insert(lock);
                    }
                } else {
                    if (locks.contains(lock)) {
                        // Copies the id of the last stored equal row so the delete targets that
                        // row.
                        lock.setId(locks.get(locks.lastIndexOf(lock)).getId());
                        lockAppDao.delete(lock);
                    }
                }
            }
        });
        appListView.addHeaderView(headerView);
        appListView.setAdapter(appAdapter);
    }

    private void hideLoading(ImageView imageView) {
        imageView.setVisibility(View.GONE);
        imageView.clearAnimation();
    }

    private void showOverlayPermissionDialog() {
        ConfirmDialog callbacks = new ConfirmDialog(this);
        PermissionRequestDialog dialog = new PermissionRequestDialog(this, callbacks);
        callbacks.showView(dialog);
    }

    /**
     * Results arrive later through onListReady; until then the list stays empty behind the
     * spinner.
     */
    private void loadApps() {
        AppListProvider appListManager = AppListManager.getInstance(this);
        appListManager.setCallback(new AppListCallback<AppBean>() {
            @Override
            public void onListReady(List<AppBean> resultList) {
                hideLoading(loadingView);
                appListView.setVisibility(View.VISIBLE);

                appBeans.clear();
                appAdapter.notifyDataSetChanged();
                appBeans.addAll(resultList);
                appAdapter.notifyDataSetChanged();
                // A search leaves the adapter showing its own filtered list, so the query is applied
                // again to the new one.
                appAdapter.getFilter().filter(searchView.getQuery());
            }
        });
    }

    private void showIntruderPhoto(String path) {
        ConfirmDialog callbacks = new ConfirmDialog(this);
        IntruderWarnDialog dialog = new IntruderWarnDialog(this, callbacks);
        dialog.setIntruderPhoto(path);
        callbacks.showView(dialog);
    }

    private void showLoading(ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading);
        imageView.setAnimation(animation);
    }

    private void showUsageAccessDialog() {
        ConfirmDialog callbacks = new ConfirmDialog(this);
        UsageStatsPermitDialog dialog = new UsageStatsPermitDialog(this, callbacks);
        callbacks.showView(dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkPermissions();
        initViews();
        loadApps();
    }

    /**
     * Shows the overlay dialog and returns false when the permission is missing.
     */
    public boolean hasOverlayPermission() {
        if (!PermissionChecker.hasOverlayPermission(this)) {
            showOverlayPermissionDialog();
            return false;
        }
        return true;
    }

    /**
     * Shows the usage access dialog and returns false when access is missing.
     */
    public boolean hasUsageAccess() {
        if (!PermissionChecker.hasUsageAccess(this)) {
            showUsageAccessDialog();
            return false;
        }
        return true;
    }

    /**
     * Each focus gain checks for a pending intruder photo; clearing the path after showing it
     * keeps the dialog from reappearing on the next focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            String photoPath = AppSettings.getInstance().getString("file_intruder_warn", "");
            if (!TextUtils.isEmpty(photoPath)) {
                showIntruderPhoto(photoPath);
                AppSettings.getInstance().putString("file_intruder_warn", "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for the logo and for unknown ids, so only the intruder, theme and settings
        // entries open a screen.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.logoIv:
                // The logo shows a back arrow while searching, and tapping it closes the search.
                clearSearch();
                break;

            case R.id.intruderLl:
                intent = new Intent(this, IntruderActivity.class);
                break;

            case R.id.themeLl:
                intent = new Intent(this, ThemeActivity.class);
                break;

            case R.id.settingRl:
                intent = new Intent(this, SettingsActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }
}
