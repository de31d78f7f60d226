/*
 * One session wires each entity class to its DAO: it copies the master's per-DAO config, gives the
 * copy the requested identity scope, builds the DAO on it and registers the pair, so generic
 * session calls route by entity class.
 */
package com.tormevo.applock.bean.greendao;

import com.tormevo.applock.bean.LockApp;
import com.tormevo.applock.bean.ThemeInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, in the form that greenDAO generates.
 */
public class DaoSession extends AbstractDaoSession {

    private final LockAppDao lockAppDao;
    private final ThemeInfoDao themeInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope apart from other sessions built on the
        // same map; a DAO missing from the map throws NullPointerException here.
        DaoConfig lockAppDaoConfig = daoConfigMap.get(LockAppDao.class).clone();
        lockAppDaoConfig.initIdentityScope(type);

        DaoConfig themeInfoDaoConfig = daoConfigMap.get(ThemeInfoDao.class).clone();
        themeInfoDaoConfig.initIdentityScope(type);

        lockAppDao = new LockAppDao(lockAppDaoConfig, this);
        themeInfoDao = new ThemeInfoDao(themeInfoDaoConfig, this);

        registerDao(LockApp.class, lockAppDao);
        registerDao(ThemeInfo.class, themeInfoDao);
    }

    public LockAppDao getLockAppDao() {
        return lockAppDao;
    }

    public ThemeInfoDao getThemeInfoDao() {
        return themeInfoDao;
    }
}
