/*
 * Maps DraftDataBean objects to an eight-column SQLite table and back for greenDAO's AbstractDao.
 * Unlike the other tables here, the key is the primitive long saveTime, stored in _id without
 * AUTOINCREMENT. The caller therefore supplies it and it is always bound, and a plain insert of a
 * saveTime already present violates the primary key. The Property ordinals fix the column order
 * used by createTable, bindValues (ordinal plus one) and readEntity (offset plus ordinal).
 */
package com.zenvavik.teach.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sylevel.sketch.database.DraftDataBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DRAFT_DATA_BEAN".
 */
public class DraftDataBeanDao extends AbstractDao<DraftDataBean, Long> {

    public static final String TABLENAME = "DRAFT_DATA_BEAN";

    /**
     * Properties of entity DraftDataBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * saveTime is the key and lands in _id; because it is a long, not a Long, there is no
         * unset state, and 0 is a key like any other.
         */
        public final static Property SaveTime = new Property(0, long.class, "saveTime", true, "_id");
        public final static Property BackBitmapPath = new Property(1, String.class, "backBitmapPath", false, "BACK_BITMAP_PATH");
        public final static Property BackBitmapAlpha = new Property(2, int.class, "backBitmapAlpha", false, "BACK_BITMAP_ALPHA");
        public final static Property DrawBitmapPath = new Property(3, String.class, "drawBitmapPath", false, "DRAW_BITMAP_PATH");
        public final static Property DrawBitmapDataListPath = new Property(4, String.class, "drawBitmapDataListPath", false, "DRAW_BITMAP_DATA_LIST_PATH");
        public final static Property DraftName = new Property(5, String.class, "draftName", false, "DRAFT_NAME");
        public final static Property BoardSize = new Property(6, int.class, "boardSize", false, "BOARD_SIZE");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public DraftDataBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so SQLite uses it as the row id: the bound saveTime
        // becomes the row id directly.
        db.execSQL("CREATE TABLE " + constraint + "\"DRAFT_DATA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: saveTime
                "\"BACK_BITMAP_PATH\" TEXT," + // 1: backBitmapPath
                "\"BACK_BITMAP_ALPHA\" INTEGER NOT NULL ," + // 2: backBitmapAlpha
                "\"DRAW_BITMAP_PATH\" TEXT," + // 3: drawBitmapPath
                "\"DRAW_BITMAP_DATA_LIST_PATH\" TEXT," + // 4: drawBitmapDataListPath
                "\"DRAFT_NAME\" TEXT," + // 5: draftName
                "\"BOARD_SIZE\" INTEGER NOT NULL ," + // 6: boardSize
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 7: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DRAFT_DATA_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DraftDataBean entity) {
        // Clearing first makes a null string field land as NULL instead of the last bound value.
        stmt.clearBindings();
        // Always bound, as _id takes the caller's saveTime rather than a generated value.
        stmt.bindLong(1, entity.getSaveTime());
        String backBitmapPath = entity.getBackBitmapPath();
        if (backBitmapPath != null) {
            stmt.bindString(2, backBitmapPath);
        }
        stmt.bindLong(3, entity.getBackBitmapAlpha());
        String drawBitmapPath = entity.getDrawBitmapPath();
        if (drawBitmapPath != null) {
            stmt.bindString(4, drawBitmapPath);
        }
        String drawBitmapDataListPath = entity.getDrawBitmapDataListPath();
        if (drawBitmapDataListPath != null) {
            stmt.bindString(5, drawBitmapDataListPath);
        }
        String draftName = entity.getDraftName();
        if (draftName != null) {
            stmt.bindString(6, draftName);
        }
        stmt.bindLong(7, entity.getBoardSize());
        stmt.bindLong(8, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DraftDataBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Read without a null check because the column is NOT NULL, so a stored row always has it.
        return cursor.getLong(offset + 0);
    }

    @Override
    public DraftDataBean readEntity(Cursor cursor, int offset) {
        // The constructor takes saveTime seventh, not first, so the arguments do not follow column
        // order; each value still comes from offset plus its Property ordinal.
        DraftDataBean entity = new DraftDataBean( //
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // backBitmapPath
            cursor.getInt(offset + 2), // backBitmapAlpha
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // drawBitmapPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // drawBitmapDataListPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // draftName
            cursor.getInt(offset + 6), // boardSize
            cursor.getLong(offset + 0), // saveTime
            cursor.getLong(offset + 7) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DraftDataBean entity, int offset) {
        entity.setSaveTime(cursor.getLong(offset + 0));
        // Same offsets as the constructor path, but assigned in column order.
        entity.setBackBitmapPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBackBitmapAlpha(cursor.getInt(offset + 2));
        entity.setDrawBitmapPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDrawBitmapDataListPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDraftName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBoardSize(cursor.getInt(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(DraftDataBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the row id SQLite returns is the _id just bound, so
        // this writes back the same saveTime.
        entity.setSaveTime(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DraftDataBean entity) {
        if(entity != null) {
            // Boxes the primitive saveTime; a null entity gives null.
            return entity.getSaveTime();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DraftDataBean entity) {
        // Always throws UnsupportedOperationException; the key is a primitive long that cannot be
        // null, so there is no unset state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
