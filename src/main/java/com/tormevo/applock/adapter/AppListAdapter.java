/*
 * Shows the app-lock list and lets the user lock or unlock each app with a tap. Rows are grouped
 * under "recommended" or "common" headers, chosen by isSuggest. allApps holds the full list and
 * displayedApps holds what is on screen; the filter replaces displayedApps and getView reads only
 * that list. A tap flips the bean's locked flag, animates the lock view and then tells an optional
 * listener. The tap does nothing unless the hosting MainActivity reports both usage access and
 * overlay permission. The context must therefore be a MainActivity, because the click handler
 * casts it.
 */
package com.tormevo.applock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevo.applock.activity.MainActivity;
import com.tormevo.applock.bean.AppBean;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.view.AppLockView;
import com.tormevo.applock.view.RippleView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * The full, unfiltered list; every filter pass rebuilds its result from this, so earlier
     * queries never narrow later ones.
     */
    private List<AppBean> allApps;
    /**
     * Starts as the same list object as allApps; after any filter pass it points to a new
     * ArrayList built in performFiltering.
     */
    private List<AppBean> displayedApps;
    private OnAppClickListener clickListener;

    public AppListAdapter(Context context, List<AppBean> appList) {
        this.context = context;
        this.allApps = appList;
        displayedApps = appList;
    }

    /**
     * Updates the bean as well as the view, so a later getView that rebinds this row shows the
     * same state without animating.
     */
    private void setAppLocked(AppLockView appLockView, AppBean bean, boolean lock) {
        bean.setLocked(lock);
        appLockView.setLock(lock);
        if (lock) {
            appLockView.animateToOn();
        } else {
            appLockView.animateToOff();
        }
    }

    @Override
    public int getCount() {
        return displayedApps.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the child views cached in the holder stored as the row's tag, which
        // avoids repeated findViewById calls.
        final AppViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_applist, null);
            viewHolder = new AppViewHolder();

            viewHolder.headerLayout = convertView.findViewById(R.id.headerRl);
            viewHolder.headerText = convertView.findViewById(R.id.headerTv);
            viewHolder.rippleView = convertView.findViewById(R.id.rippleView);
            viewHolder.appIcon = convertView.findViewById(R.id.appIconIv);
            viewHolder.appNameText = convertView.findViewById(R.id.appNameTv);
            viewHolder.appLockView = convertView.findViewById(R.id.appLockView);
            viewHolder.appSummaryText = convertView.findViewById(R.id.appSumTv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) convertView.getTag();
        }

        final AppBean appBean = (AppBean) getItem(position);
        // A section header is shown where the category changes from the previous row
        if (position == 0) {
            viewHolder.headerLayout.setVisibility(View.VISIBLE);
            viewHolder.headerText.setText(appBean.isSuggest() ? context.getString(R.string.app_sort_recommend_lock) : context.getString(R.string.app_sort_common));
        } else {
            // Headers compare label strings with the previous displayed row. For example, rows
            // [suggest, suggest, common] show a header on row 0, hide it on row 1 and show
            // "common" on row 2; after filtering, headers follow the filtered order.
            AppBean prev = displayedApps.get(position - 1);
            String prevLabel = prev.isSuggest() ? context.getString(R.string.app_sort_recommend_lock) : context.getString(R.string.app_sort_common);
            String currentLabel = appBean.isSuggest() ? context.getString(R.string.app_sort_recommend_lock) : context.getString(R.string.app_sort_common);
            if (prevLabel.equals(currentLabel)) {
                viewHolder.headerLayout.setVisibility(View.GONE);
            } else {
                viewHolder.headerLayout.setVisibility(View.VISIBLE);
                viewHolder.headerText.setText(currentLabel);
            }
        }

        // The icon is cached on the bean behind a SoftReference; when it was never loaded or the
        // GC has reclaimed it, it is reloaded through PackageManager and cached again.
        if (appBean.getIcon() == null || appBean.getIcon().get() == null) {
            if (appBean.getActInfo() != null) {
                Drawable appIcon = appBean.getActInfo().loadIcon(context.getPackageManager());
                viewHolder.appIcon.setImageDrawable(appIcon);
                appBean.setIcon(new SoftReference<>(appIcon));
            }
        } else {
            viewHolder.appIcon.setImageDrawable(appBean.getIcon().get());
        }
        viewHolder.appNameText.setText(appBean.getAppName());
        viewHolder.appSummaryText.setText(appBean.getSummary());
        // These calls set the icon state without animation, so scrolling a row back into view does
        // not replay the toggle animation.
        if (appBean.isLocked()) {
            viewHolder.appLockView.showOnIcon();
        } else {
            viewHolder.appLockView.showOffIcon();
        }
        // A new listener is set on every bind so it captures this row's bean and holder; a
        // recycled view loses the listener of its previous row.
        viewHolder.rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) context;
                // Either missing permission returns silently: nothing is toggled and the listener
                // is not called.
                if (!activity.hasUsageAccess()) {
                    return;
                }
                if (!activity.hasOverlayPermission()) {
                    return;
                }
                // The toggle runs before the callback, so the listener sees the new locked value.
                setAppLocked(viewHolder.appLockView, appBean, !appBean.isLocked());
                if (clickListener != null) {
                    clickListener.onAppClick(v, appBean);
                }
            }
        });
        return convertView;
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public Filter getFilter() {
        // Uses Android's Filter contract: performFiltering runs on a worker thread and
        // publishResults on the UI thread. The match is a case-insensitive substring test, so "ca"
        // keeps both "Calendar" and "Camera"; an empty query copies every app.
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence query) {
                String queryString = query.toString();
                List<AppBean> filteredApps = new ArrayList<>();
                if (queryString.isEmpty()) {
                    filteredApps.addAll(allApps);
                } else {
                    for (AppBean app : allApps) {
                        if (app.getAppName().toLowerCase().contains(queryString.toLowerCase()))
                            filteredApps.add(app);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredApps;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence query, FilterResults filterResults) {
                // The list is swapped on the UI thread, then notifyDataSetChanged rebinds rows
                // against the new list.
                displayedApps = (List<AppBean>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Called after a permitted tap has already changed the app's lock state.
     */
    public interface OnAppClickListener {
        void onAppClick(View view, AppBean app);
    }

    static class AppViewHolder {
        ImageView appIcon;
        TextView appNameText;
        TextView appSummaryText;
        TextView headerText;
        RelativeLayout headerLayout;
        RippleView rippleView;
        AppLockView appLockView;
    }
}
