/*
 * Maps TimeHistoryBean objects to a four-column SQLite table and back for greenDAO's AbstractDao.
 * The row holds a nullable Long key in _id that SQLite assigns on insert, two nullable strings and
 * a NOT NULL long time. Property ordinals fix the column order that createTable, bindValues
 * (ordinal plus one) and readEntity (offset plus ordinal) all rely on, so they must change
 * together.
 */
package com.zenvavik.teach.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import com.zenvavik.teach.beans.TimeHistoryBean;

/** 
 * DAO for table "TIME_HISTORY_BEAN".
*/
public class TimeHistoryBeanDao extends AbstractDao<TimeHistoryBean, Long> {

    public static final String TABLENAME = "TIME_HISTORY_BEAN";

    /**
     * Properties of entity TimeHistoryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "VID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        /**
         * time is a primitive long, so its column is NOT NULL and always bound.
         */
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
    }


    public TimeHistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists the create is skipped for an existing table instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "\"TIME_HISTORY_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"VID\" TEXT," + // 1: vid
                "\"USER_ID\" TEXT," + // 2: userId
                "\"TIME\" INTEGER NOT NULL);"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIME_HISTORY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TimeHistoryBean entity) {
        // Clearing keeps a null vid or userId from inheriting a value bound for an earlier entity
        // on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so an insert gets _id from AUTOINCREMENT.
            stmt.bindLong(1, id);
        }

        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(2, vid);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        // Index 4 is column 3, TIME.
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TimeHistoryBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TimeHistoryBean readEntity(Cursor cursor, int offset) {
        // Reads the columns at offset through offset plus 3: with offset 5, TIME is at 8.
        TimeHistoryBean entity = new TimeHistoryBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.getLong(offset + 3) // time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TimeHistoryBean entity, int offset) {
        // Refreshes an existing object from the row with the same null handling.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TimeHistoryBean entity, long rowId) {
        // Copies SQLite's new row id onto the entity so it can be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TimeHistoryBean entity) {
        if(entity != null) {
            // Null for a null entity.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TimeHistoryBean entity) {
        // False until the entity has been inserted or given an id; a null entity is not allowed
        // here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
