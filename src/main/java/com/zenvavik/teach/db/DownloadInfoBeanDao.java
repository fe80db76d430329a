/*
 * Maps DownloadInfoBean objects to rows of a sixteen-column SQLite table and back for greenDAO's
 * AbstractDao, which calls these hooks during insert, update, load and query. Columns are
 * described once in Properties. Their ordinals are the cursor offsets read in readEntity, and,
 * plus one, the statement indexes written in bindValues, so the three must stay in the same order.
 * The row id _id is the key: it may be null on a new entity, SQLite assigns it on insert, and
 * updateKeyAfterInsert copies it back onto the entity.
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

import com.zenvavik.teach.beans.DownloadInfoBean;

/** 
 * DAO for table "DOWNLOAD_INFO_BEAN".
*/
public class DownloadInfoBeanDao extends AbstractDao<DownloadInfoBean, Long> {

    /**
     * The same name is written out inside the createTable and dropTable SQL, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "DOWNLOAD_INFO_BEAN";

    /**
     * Properties of entity DownloadInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, whether it is the primary key,
         * and the column name; the ordinal is the column's position in a full-entity cursor.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "VID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property CourseId = new Property(3, String.class, "courseId", false, "COURSE_ID");
        public final static Property CourseType = new Property(4, int.class, "courseType", false, "COURSE_TYPE");
        public final static Property ClassType = new Property(5, int.class, "classType", false, "CLASS_TYPE");
        public final static Property UniteId = new Property(6, String.class, "uniteId", false, "UNITE_ID");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property CourseTitle = new Property(9, String.class, "courseTitle", false, "COURSE_TITLE");
        public final static Property UniteTitle = new Property(10, String.class, "uniteTitle", false, "UNITE_TITLE");
        public final static Property Cover = new Property(11, String.class, "cover", false, "COVER");
        public final static Property BitRate = new Property(12, int.class, "bitRate", false, "BIT_RATE");
        public final static Property FileSize = new Property(13, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Percent = new Property(14, int.class, "percent", false, "PERCENT");
        /**
         * Booleans are stored as INTEGER 0 or 1, as bindValues and readEntity show.
         */
        public final static Property IsNew = new Property(15, boolean.class, "isNew", false, "IS_NEW");
    }


    public DownloadInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite pick a key larger than any used before when _id is
        // bound as NULL; the primitive fields are NOT NULL because a Java int, long or boolean
        // always holds a value.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_INFO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"VID\" TEXT," + // 1: vid
                "\"USER_ID\" TEXT," + // 2: userId
                "\"COURSE_ID\" TEXT," + // 3: courseId
                "\"COURSE_TYPE\" INTEGER NOT NULL," + // 4: courseType
                "\"CLASS_TYPE\" INTEGER NOT NULL," + // 5: classType
                "\"UNITE_ID\" TEXT," + // 6: uniteId
                "\"STATUS\" INTEGER NOT NULL," + // 7: status
                "\"TITLE\" TEXT," + // 8: title
                "\"COURSE_TITLE\" TEXT," + // 9: courseTitle
                "\"UNITE_TITLE\" TEXT," + // 10: uniteTitle
                "\"COVER\" TEXT," + // 11: cover
                "\"BIT_RATE\" INTEGER NOT NULL," + // 12: bitRate
                "\"FILE_SIZE\" INTEGER NOT NULL," + // 13: fileSize
                "\"PERCENT\" INTEGER NOT NULL," + // 14: percent
                "\"IS_NEW\" INTEGER NOT NULL);"); // 15: isNew
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadInfoBean entity) {
        // Clearing first matters because the statement is reused: any column skipped below for a
        // null value must end up NULL, not keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Index 1 is column 0 (_id), because statement indexes are one-based, so every column
            // binds at its Property ordinal plus one. A null id leaves _id NULL, so an insert gets
            // a new key from SQLite.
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

        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(4, courseId);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getCourseType());
        stmt.bindLong(6, entity.getClassType());

        String uniteId = entity.getUniteId();
        if (uniteId != null) {
            stmt.bindString(7, uniteId);
        }
        stmt.bindLong(8, entity.getStatus());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }

        String courseTitle = entity.getCourseTitle();
        if (courseTitle != null) {
            stmt.bindString(10, courseTitle);
        }

        String uniteTitle = entity.getUniteTitle();
        if (uniteTitle != null) {
            stmt.bindString(11, uniteTitle);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(12, cover);
        }
        stmt.bindLong(13, entity.getBitRate());
        stmt.bindLong(14, entity.getFileSize());
        stmt.bindLong(15, entity.getPercent());
        // isNew is written as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(16, entity.getIsNew() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadInfoBean entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the entity's column range; a NULL _id reads as a null key rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadInfoBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor, so it can be read from a
        // row that carries other columns first. Each value is read at offset plus its Property
        // ordinal: with offset 3, COVER is at 14.
        DownloadInfoBean entity = new DownloadInfoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // courseId
            cursor.getInt(offset + 4), // courseType
            cursor.getInt(offset + 5), // classType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // uniteId
            cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // courseTitle
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // uniteTitle
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // cover
            cursor.getInt(offset + 12), // bitRate
            cursor.getLong(offset + 13), // fileSize
            cursor.getInt(offset + 14), // percent
            cursor.getShort(offset + 15) != 0 // isNew
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadInfoBean entity, int offset) {
        // Refills an existing entity in place, such as when refreshing it from the database, with
        // the same null rules as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCourseId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCourseType(cursor.getInt(offset + 4));
        entity.setClassType(cursor.getInt(offset + 5));
        entity.setUniteId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCourseTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUniteTitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCover(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBitRate(cursor.getInt(offset + 12));
        entity.setFileSize(cursor.getLong(offset + 13));
        entity.setPercent(cursor.getInt(offset + 14));
        entity.setIsNew(cursor.getShort(offset + 15) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadInfoBean entity, long rowId) {
        // Called after an insert with the row id SQLite returned, so the entity carries its new
        // key and later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadInfoBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadInfoBean entity) {
        // False for an entity not yet inserted; unlike getKey this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
