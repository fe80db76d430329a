package com.sylevel.sketch.database;

import android.content.Context;

import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.db.DraftDataBeanDao;

import java.util.List;

/**
 * Keeps the drafts in the app's database; a draft is found by its save time.
 */
public class DraftDataBeanManager {

    private final DraftDataBeanDao mDao;

    private DraftDataBeanManager(Context context) {
        mDao = ((MyApplication) context.getApplicationContext()).getDaoSession().getDraftDataBeanDao();
    }

    public static DraftDataBeanManager newInstance(Context context) {
        return new DraftDataBeanManager(context);
    }

    public void insert(DraftDataBean dataBean) {
        mDao.insert(dataBean);
    }

    /**
     * Null when no draft has this save time.
     */
    public DraftDataBean find(long saveTime) {
        return mDao.load(saveTime);
    }

    public boolean retrieve(long saveTime) {
        return find(saveTime) != null;
    }

    /**
     * Rewrites the draft stored under saveTime.
     */
    public void update(String backBitmapPath, int backBitmapAlpha, String drawBitmapPath, String drawBitmapDataListPath,
                       String draftName, int boardSize, long saveTime, long updateTime) {
        mDao.update(new DraftDataBean(backBitmapPath, backBitmapAlpha, drawBitmapPath, drawBitmapDataListPath,
                draftName, boardSize, saveTime, updateTime));
    }

    public List<DraftDataBean> getAll() {
        return mDao.loadAll();
    }

    public void delete(DraftDataBean dataBean) {
        mDao.delete(dataBean);
    }
}
