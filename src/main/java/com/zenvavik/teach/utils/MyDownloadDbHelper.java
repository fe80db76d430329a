/*
 * Wraps the greenDAO DownloadInfoBeanDao for download records: insert, look up, change the status,
 * progress or title of a matching row, delete by condition, and count the current user's
 * unfinished tasks. Each condition method hands its conditions to where, which ANDs them, or to
 * whereOr, which ORs them. The shared instance comes from getInstance and keeps the DAO of the
 * first DaoSession it was given.
 */
package com.zenvavik.teach.utils;

import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.db.DaoSession;
import com.zenvavik.teach.db.DownloadInfoBeanDao;

import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.WhereCondition;

public class MyDownloadDbHelper {

    private static volatile MyDownloadDbHelper mDbController;
    private DownloadInfoBeanDao infoBeanDao;

    /**
     * Double-checked locking on the volatile field builds the helper once; a later call with a
     * different session still returns the first helper.
     */
    public static MyDownloadDbHelper getInstance(DaoSession daoSession) {
        if (mDbController == null) {
            synchronized (MyDownloadDbHelper.class) {
                if (mDbController == null) {
                    mDbController = new MyDownloadDbHelper(daoSession);
                }
            }
        }
        return mDbController;
    }

    public MyDownloadDbHelper(DaoSession daoSession) {
        infoBeanDao = daoSession.getDownloadInfoBeanDao();
    }

    public void insertOrReplace(DownloadInfoBean downloadInfoBean) {

        // Overwrites any row with the same primary key.
        infoBeanDao.insertOrReplace(downloadInfoBean);
    }

    public long insert(DownloadInfoBean downloadInfoBean) {

        // Plain insert returning the new row id; unlike insertOrReplace it does not overwrite an
        // existing key.
        return infoBeanDao.insert(downloadInfoBean);
    }

    public void updateStatus(int status, WhereCondition cond, WhereCondition ... condMore) {
        // Only the first matching row gets the new status, and with no match nothing is written;
        // updateProgress follows the same rule for percent.
        List<DownloadInfoBean> list = infoBeanDao.queryBuilder().where(cond, condMore).list();
        if (list.size() > 0) {
            DownloadInfoBean info = list.get(0);
            if (info != null) {
                info.setStatus(status);
                infoBeanDao.update(info);
            }
        }
    }

    public void updateProgress(int percent, WhereCondition cond, WhereCondition ... condMore) {
        List<DownloadInfoBean> list = infoBeanDao.queryBuilder().where(cond, condMore).list();
        if (list.size() > 0) {
            DownloadInfoBean info = list.get(0);
            if (info != null) {
                info.setPercent(percent);
                infoBeanDao.update(info);
            }
        }
    }

    public void updateWhere(String title, WhereCondition cond, WhereCondition ... condMore) {
        // unique returns null when nothing matches, leaving the table untouched, and throws when
        // more than one row matches.
        DownloadInfoBean beanUnique = infoBeanDao.queryBuilder()
                .where(cond, condMore).build().unique();
        if (beanUnique != null) {
            beanUnique.setTitle(title);
            infoBeanDao.update(beanUnique);
        }
    }

    public void updateWhereOr(String title, WhereCondition cond1, WhereCondition cond2, WhereCondition ... condMore) {
        // Same as updateWhere but with the conditions ORed; at least two must be given.
        DownloadInfoBean beanUnique = infoBeanDao.queryBuilder()
                .whereOr(cond1, cond2, condMore).build().unique();
        if (beanUnique != null) {
            beanUnique.setTitle(title);
            infoBeanDao.update(beanUnique);
        }
    }

    public List<DownloadInfoBean> searchWhere(WhereCondition cond, WhereCondition ... condMore) {
        return infoBeanDao.queryBuilder().where(cond, condMore).list();
    }

    public List<DownloadInfoBean> searchWhereOr(WhereCondition cond1, WhereCondition cond2, WhereCondition ... condMore) {
        return infoBeanDao.queryBuilder().whereOr(cond1, cond2, condMore).list();
    }

    public List<DownloadInfoBean> searchAll() {
        return infoBeanDao.loadAll();
    }

    public void deleteWhere(WhereCondition cond, WhereCondition ... condMore) {
        DeleteQuery<DownloadInfoBean> buildDelete = infoBeanDao.queryBuilder().where(cond, condMore).buildDelete();
        // Rows are deleted in SQL while entities already cached by the DAO stay attached, so those
        // objects remain in memory.
        buildDelete.executeDeleteWithoutDetachingEntities();
    }

    public void deleteWhereOr(WhereCondition cond1, WhereCondition cond2, WhereCondition cond3) {
        // Takes exactly three conditions, ORed together.
        DeleteQuery<DownloadInfoBean> buildDelete = infoBeanDao.queryBuilder().whereOr(cond1, cond2, cond3).buildDelete();
        buildDelete.executeDeleteWithoutDetachingEntities();
    }

    public boolean isAdded(WhereCondition cond, WhereCondition ... condMore) {
        // Loads every matching row just to test that the list is non-empty.
        List<DownloadInfoBean> list = searchWhere(cond, condMore);
        return list.size() > 0;
    }

    public int getTaskNum() {
        // statuses 2, 3 and 4 count as unfinished tasks
        List<DownloadInfoBean> list = searchWhere(
                DownloadInfoBeanDao.Properties.UserId.eq(MyUtils.getUserId()),
                DownloadInfoBeanDao.Properties.Status.in(2, 3, 4));
        return list.size();
    }

    public void clearTable() {
        // Deletes every download record, for all users.
        infoBeanDao.deleteAll();
    }
}
