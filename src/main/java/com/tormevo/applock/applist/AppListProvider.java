/*
 * Supplies an app list to a callback, reloads it, and listens for search queries.
 */
package com.tormevo.applock.applist;

import android.support.v7.widget.SearchView;

public interface AppListProvider extends SearchView.OnQueryTextListener {
    void setCallback(AppListCallback<?> callback);
    void reload();
}
