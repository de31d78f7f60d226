/*
 * Exposes a lazily created shared instance; init receives a context and does nothing.
 */
package com.tormevo.applock.bootstrap;

import android.content.Context;

public class AppInitializer {

    private static AppInitializer instance;

    public AppInitializer() {
    }

    public static AppInitializer getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed it from each creating one.
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null)
                    instance = new AppInitializer();
            }
        }
        return instance;
    }

    public void init(Context ctx) {

    }
}
