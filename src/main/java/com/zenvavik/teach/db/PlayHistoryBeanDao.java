/*
 * Maps PlayHistoryBean objects to a nine-column SQLite table and back for greenDAO's AbstractDao,
 * which calls these hooks on insert, update, load and query. The key is a nullable Long in _id
 * with AUTOINCREMENT: a new entity leaves it null, SQLite assigns it, and updateKeyAfterInsert
 * stores it on the entity. Property ordinals set the shared order: createTable lists the columns
 * in it, bindValues writes at ordinal plus one, and readEntity reads at offset plus ordinal.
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

import com.zenvavik.teach.beans.PlayHistoryBean;

/** 
 * DAO for table "PLAY_HISTORY_BEAN".
*/
public class PlayHistoryBeanDao extends AbstractDao<PlayHistoryBean, Long> {

    public static final String TABLENAME = "PLAY_HISTORY_BEAN";

    /**
     * Properties of entity PlayHistoryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "VID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property CourseId = new Property(4, String.class, "courseId", false, "COURSE_ID");
        public final static Property UniteId = new Property(5, String.class, "uniteId", false, "UNITE_ID");
        public final static Property CourseType = new Property(6, int.class, "courseType", false, "COURSE_TYPE");
        public final static Property ClassType = new Property(7, int.class, "classType", false, "CLASS_TYPE");
        /**
         * needContinue is kept as INTEGER 0 or 1.
         */
        public final static Property NeedContinue = new Property(8, boolean.class, "needContinue", false, "NEED_CONTINUE");
    }


    public PlayHistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Strings are nullable TEXT; the two ints and the boolean are NOT NULL, as Java primitives
        // always hold a value.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_HISTORY_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"VID\" TEXT," + // 1: vid
                "\"TITLE\" TEXT," + // 2: title
                "\"USER_ID\" TEXT," + // 3: userId
                "\"COURSE_ID\" TEXT," + // 4: courseId
                "\"UNITE_ID\" TEXT," + // 5: uniteId
                "\"COURSE_TYPE\" INTEGER NOT NULL," + // 6: courseType
                "\"CLASS_TYPE\" INTEGER NOT NULL," + // 7: classType
                "\"NEED_CONTINUE\" INTEGER NOT NULL);"); // 8: needContinue
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_HISTORY_BEAN\"";
        // Without ifExists, dropping a table that is not there fails.
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayHistoryBean entity) {
        // Fields skipped below for being null stay NULL only because every binding is cleared
        // first; the statement is reused between entities.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, and on insert SQLite then picks a fresh AUTOINCREMENT
            // key.
            stmt.bindLong(1, id);
        }

        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(2, vid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }

        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(5, courseId);
        }

        String uniteId = entity.getUniteId();
        if (uniteId != null) {
            stmt.bindString(6, uniteId);
        }
        stmt.bindLong(7, entity.getCourseType());
        stmt.bindLong(8, entity.getClassType());
        // true becomes 1 and false becomes 0, at index 9, which is the ninth column,
        // NEED_CONTINUE.
        stmt.bindLong(9, entity.getNeedContinue() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayHistoryBean entity) {
        // Adapts the platform SQLiteStatement to the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id becomes a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PlayHistoryBean readEntity(Cursor cursor, int offset) {
        // Each argument reads offset plus its ordinal, in column order; the offset lets the entity
        // start partway through a cursor row, so offset 2 puts NEED_CONTINUE at 10.
        PlayHistoryBean entity = new PlayHistoryBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // courseId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uniteId
            cursor.getInt(offset + 6), // courseType
            cursor.getInt(offset + 7), // classType
            cursor.getShort(offset + 8) != 0 // needContinue
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlayHistoryBean entity, int offset) {
        // Overwrites every field of the given entity from the row, to refresh an object already in
        // memory.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCourseId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUniteId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCourseType(cursor.getInt(offset + 6));
        entity.setClassType(cursor.getInt(offset + 7));
        // Any nonzero stored value reads as true.
        entity.setNeedContinue(cursor.getShort(offset + 8) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PlayHistoryBean entity, long rowId) {
        // Gives the newly inserted entity the row id SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PlayHistoryBean entity) {
        // Null for a null entity rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayHistoryBean entity) {
        // Tells a stored entity from one never inserted; the entity itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
