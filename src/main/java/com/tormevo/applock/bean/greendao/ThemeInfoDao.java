/*
 * Maps ThemeInfo objects to the THEME_INFO table: an _id key plus nine TEXT columns for package,
 * title, author, icon and wallpaper paths, preview paths and three path-line colours. Every column
 * is bound at its property ordinal plus one and read at offset plus ordinal. The preview list is
 * the one non-string field; PreviewListConverter turns it into a single newline-joined string on
 * write and splits it back on read. Null fields are left unbound, so they are stored as NULL and
 * come back as null.
 */
package com.tormevo.applock.bean.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tormevo.applock.bean.ThemeInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.converter.PropertyConverter;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DAO for table "THEME_INFO", in the form that greenDAO generates.
 */
public class ThemeInfoDao extends AbstractDao<ThemeInfo, Long> {

    public static final String TABLENAME = "THEME_INFO";

    /**
     * Properties of entity ThemeInfo.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 must stay in the same order as the CREATE TABLE columns and the
         * constructor arguments in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property IconPath = new Property(4, String.class, "iconPath", false, "ICON_PATH");
        public final static Property WallpaperPath = new Property(5, String.class, "wallpaperPath", false, "WALLPAPER_PATH");
        /**
         * Declared as String because the column holds the converted text, not the list.
         */
        public final static Property PreviewList = new Property(6, String.class, "previewList", false, "PREVIEW_LIST");
        public final static Property PathLineColor = new Property(7, String.class, "pathLineColor", false, "PATH_LINE_COLOR");
        public final static Property PathLineWrongColor = new Property(8, String.class, "pathLineWrongColor", false, "PATH_LINE_WRONG_COLOR");
        public final static Property PathLineTraceColor = new Property(9, String.class, "pathLineTraceColor", false, "PATH_LINE_TRACE_COLOR");
    }

    /**
     * It holds no fields, so one instance serves every bind and read.
     */
    private final PreviewListConverter previewListConverter = new PreviewListConverter();

    public ThemeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Adding a column here needs a matching Property, bind index and cursor offset, and a
        // SCHEMA_VERSION rise in DaoMaster for existing databases to get it.
        db.execSQL("CREATE TABLE " + constraint + "\"THEME_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PACKAGE_NAME\" TEXT," + // 1: packageName
                "\"TITLE\" TEXT," + // 2: title
                "\"AUTHOR\" TEXT," + // 3: author
                "\"ICON_PATH\" TEXT," + // 4: iconPath
                "\"WALLPAPER_PATH\" TEXT," + // 5: wallpaperPath
                "\"PREVIEW_LIST\" TEXT," + // 6: previewList
                "\"PATH_LINE_COLOR\" TEXT," + // 7: pathLineColor
                "\"PATH_LINE_WRONG_COLOR\" TEXT," + // 8: pathLineWrongColor
                "\"PATH_LINE_TRACE_COLOR\" TEXT);"); // 9: pathLineTraceColor
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THEME_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ThemeInfo entity) {
        // Clears values left by the entity last bound to this reused statement, so a now-null
        // field is stored as NULL.
        stmt.clearBindings();
        // A null id stays unbound, so the insert lets SQLite choose it.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(5, iconPath);
        }
        String wallpaperPath = entity.getWallpaperPath();
        if (wallpaperPath != null) {
            stmt.bindString(6, wallpaperPath);
        }
        List<String> previewList = entity.getPreviewList();
        if (previewList != null) {
            // Example: the list a.png, b.png is stored as a.png, a newline, then b.png; an empty
            // list is stored as an empty string, not as NULL.
            stmt.bindString(7, previewListConverter.convertToDatabaseValue(previewList));
        }
        String pathLineColor = entity.getPathLineColor();
        if (pathLineColor != null) {
            stmt.bindString(8, pathLineColor);
        }
        String pathLineWrongColor = entity.getPathLineWrongColor();
        if (pathLineWrongColor != null) {
            stmt.bindString(9, pathLineWrongColor);
        }
        String pathLineTraceColor = entity.getPathLineTraceColor();
        if (pathLineTraceColor != null) {
            // Index 10 is the last column, ordinal 9 plus one.
            stmt.bindString(10, pathLineTraceColor);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ThemeInfo entity) {
        // Wraps the platform statement so both overloads share the one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, under the same offset rule as readEntity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ThemeInfo readEntity(Cursor cursor, int offset) {
        // A NULL preview column gives a null list while an empty string gives an empty list, so
        // null and empty survive a round trip as different values.
        return new ThemeInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // author
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconPath
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // wallpaperPath
                cursor.isNull(offset + 6) ? null : previewListConverter.convertToEntityProperty(cursor.getString(offset + 6)), // previewList
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pathLineColor
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // pathLineWrongColor
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // pathLineTraceColor
        );
    }

    @Override
    public void readEntity(Cursor cursor, ThemeInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWallpaperPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Same null-versus-empty rule as the constructor path in readEntity above.
        entity.setPreviewList(cursor.isNull(offset + 6) ? null : previewListConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setPathLineColor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPathLineWrongColor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPathLineTraceColor(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(ThemeInfo entity, long rowId) {
        // The rowid SQLite chose for a null id is copied into the entity, so after insert its id
        // is set.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ThemeInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ThemeInfo entity) {
        // Unlike getKey, a null entity here throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Keeps the preview paths in one column, one path a line.
     */
    public static class PreviewListConverter implements PropertyConverter<List<String>, String> {
        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            // Null or empty text gives a new empty list, never null.
            if (TextUtils.isEmpty(databaseValue)) {
                return new ArrayList<>();
            }
            // split drops trailing empty strings, so text ending in newlines loses those empty
            // entries, and a path that itself contains a newline comes back as two entries. The
            // copy into a new ArrayList makes the result resizable, unlike the fixed-size list
            // from Arrays.asList.
            return new ArrayList<>(Arrays.asList(databaseValue.split("\n")));
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            // Joins with no trailing separator: one element gives the element itself, none gives
            // an empty string.
            return TextUtils.join("\n", entityProperty);
        }
    }
}
