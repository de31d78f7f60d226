/*
 * Receives a finished list of items of type T in a single call.
 */
package com.tormevo.applock.applist;

import java.util.List;

public interface AppListCallback<T> {
    void onListReady(List<T> appList);
}
