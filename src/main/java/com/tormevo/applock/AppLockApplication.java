/*
 * Process-wide entry point: on creation it records itself as the shared instance, opens the
 * greenDAO session on the app database, starts the two lock services and then runs the app
 * initializer. Static access through getInstance and getContext works only after onCreate has run.
 */
package com.tormevo.applock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tormevo.applock.bean.greendao.DaoMaster;
import com.tormevo.applock.bean.greendao.DaoSession;
import com.tormevo.applock.bootstrap.AppInitializer;
import com.tormevo.applock.service.LockAppService;
import com.tormevo.applock.service.LockScreenService;

/**
 * Opens the database and starts the app lock and screen lock services.
 */
public class AppLockApplication extends Application {
    private static AppLockApplication instance;
    private DaoSession daoSession;

    public static AppLockApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "applock.db");
        // The session is built once and kept for the life of the process.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();

        startService(new Intent(this, LockAppService.class));
        startService(new Intent(this, LockScreenService.class));

        AppInitializer.getInstance().init(this);
    }
}
