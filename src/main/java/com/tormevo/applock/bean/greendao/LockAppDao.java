/*
 * Maps LockApp objects to rows of the LOCK_APP table with columns _id, APP_NAME and PKG_NAME.
 * Property ordinals, bind indexes and cursor offsets all follow that column order: ordinal n is
 * bound at index n+1 and read at offset+n. A null field is left unbound and stored as NULL, and a
 * NULL column reads back as null.
 */
package com.tormevo.applock.bean.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tormevo.applock.bean.LockApp;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCK_APP", in the form that greenDAO generates.
 */
public class LockAppDao extends AbstractDao<LockApp, Long> {

    public static final String TABLENAME = "LOCK_APP";

    /**
     * Properties of entity LockApp.
     */
    public static class Properties {
        /**
         * Id is the primary key and maps to the _id column rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppName = new Property(1, String.class, "appName", false, "APP_NAME");
        public final static Property PkgName = new Property(2, String.class, "pkgName", false, "PKG_NAME");
    }

    public LockAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so inserting with a null id lets SQLite
        // pick the key.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_APP\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_NAME\" TEXT," + // 1: appName
                "\"PKG_NAME\" TEXT);"); // 2: pkgName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_APP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockApp entity) {
        // Statements are reused between entities, so clearing first keeps a value from the
        // previous row from filling a field that is null now.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(2, appName);
        }
        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(3, pkgName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LockApp entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LockApp readEntity(Cursor cursor, int offset) {
        return new LockApp(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // pkgName
        );
    }

    @Override
    public void readEntity(Cursor cursor, LockApp entity, int offset) {
        // Fills an existing object in place with the same column mapping as the constructor path
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPkgName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(LockApp entity, long rowId) {
        // Example: a LockApp with a null id and appName set is bound only at index 2; if SQLite
        // assigns rowid 7, that is written back into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LockApp entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LockApp entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
