/*
 * Wraps the greenDAO PlayHistoryBeanDao for play history: insert or replace, update the first
 * matching record, search by ANDed or ORed conditions, load all or clear. The constructor is
 * private, so instances come only from getInstance, which keeps the DAO of the first DaoSession
 * passed.
 */
package com.zenvavik.teach.utils;

import com.zenvavik.teach.beans.PlayHistoryBean;
import com.zenvavik.teach.db.DaoSession;
import com.zenvavik.teach.db.PlayHistoryBeanDao;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class MyHistoryDbHelper {

    private static MyHistoryDbHelper mDbController;
    private PlayHistoryBeanDao playHistoryBeanDao;

    /**
     * Later calls return the first helper whatever session they pass.
     */
    public static MyHistoryDbHelper getInstance(DaoSession daoSession) {
        if (mDbController == null) {
            synchronized (MyHistoryDbHelper.class) {
                if (mDbController == null) {
                    mDbController = new MyHistoryDbHelper(daoSession);
                }
            }
        }
        return mDbController;
    }

    private MyHistoryDbHelper(DaoSession daoSession) {
        playHistoryBeanDao = daoSession.getPlayHistoryBeanDao();
    }

    public void insertOrReplace(PlayHistoryBean historyBean) {
        // Replaces an existing record with the same primary key.
        playHistoryBeanDao.insertOrReplace(historyBean);
    }

    public void update(String vid, String title, boolean needContinue,
                       WhereCondition cond, WhereCondition ... condMore) {
        // Conditions are ANDed; only the first matching row has its vid, title and needContinue
        // overwritten, and no match leaves the table unchanged.
        List<PlayHistoryBean> list = playHistoryBeanDao.queryBuilder().where(cond, condMore).list();
        if (list.size() > 0) {
            PlayHistoryBean historyBean = list.get(0);
            historyBean.setVid(vid);
            historyBean.setTitle(title);
            historyBean.setNeedContinue(needContinue);
            playHistoryBeanDao.update(historyBean);
        }
    }

    public List<PlayHistoryBean> searchWhere(WhereCondition cond, WhereCondition ... condMore) {
        return playHistoryBeanDao.queryBuilder().where(cond, condMore).list();
    }

    public List<PlayHistoryBean> searchWhereOr(WhereCondition cond1, WhereCondition cond2, WhereCondition ... condMore) {
        return playHistoryBeanDao.queryBuilder().whereOr(cond1, cond2, condMore).list();
    }

    public List<PlayHistoryBean> searchAll() {
        return playHistoryBeanDao.loadAll();
    }

    public void clearTable() {
        playHistoryBeanDao.deleteAll();
    }
}
