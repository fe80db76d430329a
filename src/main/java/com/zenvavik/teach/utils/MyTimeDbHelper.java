/*
 * Wraps the greenDAO TimeHistoryBeanDao in the same shape as the play-history helper: a
 * getInstance singleton tied to the first DaoSession, insert or replace, a time update, searches
 * and clear.
 */
package com.zenvavik.teach.utils;

import com.zenvavik.teach.beans.TimeHistoryBean;
import com.zenvavik.teach.db.DaoSession;
import com.zenvavik.teach.db.TimeHistoryBeanDao;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class MyTimeDbHelper {

    private static MyTimeDbHelper mDbController;
    private TimeHistoryBeanDao timeHistoryBeanDao;

    public static MyTimeDbHelper getInstance(DaoSession daoSession) {
        if (mDbController == null) {
            synchronized (MyTimeDbHelper.class) {
                if (mDbController == null) {
                    mDbController = new MyTimeDbHelper(daoSession);
                }
            }
        }
        return mDbController;
    }

    private MyTimeDbHelper(DaoSession daoSession) {
        timeHistoryBeanDao = daoSession.getTimeHistoryBeanDao();
    }

    public void insertOrReplace(TimeHistoryBean timeHistoryBean) {
        // Overwrites a record with the same primary key.
        timeHistoryBeanDao.insertOrReplace(timeHistoryBean);
    }

    public void update(long time,
                       WhereCondition cond, WhereCondition ... condMore) {
        // Only the first row matching all conditions gets the new time; nothing is written when
        // none match.
        List<TimeHistoryBean> list = timeHistoryBeanDao.queryBuilder().where(cond, condMore).list();
        if (list.size() > 0) {
            TimeHistoryBean historyBean = list.get(0);
            historyBean.setTime(time);
            timeHistoryBeanDao.update(historyBean);
        }
    }

    public List<TimeHistoryBean> searchWhere(WhereCondition cond, WhereCondition ... condMore) {
        return timeHistoryBeanDao.queryBuilder().where(cond, condMore).list();
    }

    public List<TimeHistoryBean> searchWhereOr(WhereCondition cond1, WhereCondition cond2, WhereCondition ... condMore) {
        // Returns rows matching any of the conditions; at least two must be given.
        return timeHistoryBeanDao.queryBuilder().whereOr(cond1, cond2, condMore).list();
    }

    public List<TimeHistoryBean> searchAll() {
        return timeHistoryBeanDao.loadAll();
    }

    public void clearTable() {
        // Removes every time record.
        timeHistoryBeanDao.deleteAll();
    }
}
