/*
 * Builds one DAO for each of the four entity tables on a shared database and registers each under
 * its entity class, so the session's generic insert, load and delete calls can find the right DAO.
 * Each DAO gets its own clone of the template config from daoConfigMap, with an identity scope of
 * the given type, so entity caches belong to this session alone. The getters hand out those same
 * DAO instances for table-specific queries.
 */
package com.zenvavik.teach.db;

import com.sylevel.sketch.database.DraftDataBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.PlayHistoryBean;
import com.zenvavik.teach.beans.TimeHistoryBean;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DraftDataBeanDao draftDataBeanDao;
    private final DownloadInfoBeanDao downloadInfoBeanDao;
    private final PlayHistoryBeanDao playHistoryBeanDao;
    private final TimeHistoryBeanDao timeHistoryBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for every DAO class used here; a missing key makes get return
        // null and clone throw. Cloning keeps the shared template free of this session's identity
        // scope.
        DaoConfig draftDataBeanDaoConfig = daoConfigMap.get(DraftDataBeanDao.class).clone();
        draftDataBeanDaoConfig.initIdentityScope(type);

        DaoConfig downloadInfoBeanDaoConfig = daoConfigMap.get(DownloadInfoBeanDao.class).clone();
        downloadInfoBeanDaoConfig.initIdentityScope(type);

        DaoConfig playHistoryBeanDaoConfig = daoConfigMap.get(PlayHistoryBeanDao.class).clone();
        playHistoryBeanDaoConfig.initIdentityScope(type);

        DaoConfig timeHistoryBeanDaoConfig = daoConfigMap.get(TimeHistoryBeanDao.class).clone();
        timeHistoryBeanDaoConfig.initIdentityScope(type);

        draftDataBeanDao = new DraftDataBeanDao(draftDataBeanDaoConfig, this);
        downloadInfoBeanDao = new DownloadInfoBeanDao(downloadInfoBeanDaoConfig, this);
        playHistoryBeanDao = new PlayHistoryBeanDao(playHistoryBeanDaoConfig, this);
        timeHistoryBeanDao = new TimeHistoryBeanDao(timeHistoryBeanDaoConfig, this);

        // Registration ties each entity class to its DAO; without it the session's class-keyed
        // methods could not find the DAO.
        registerDao(DraftDataBean.class, draftDataBeanDao);
        registerDao(DownloadInfoBean.class, downloadInfoBeanDao);
        registerDao(PlayHistoryBean.class, playHistoryBeanDao);
        registerDao(TimeHistoryBean.class, timeHistoryBeanDao);
    }

    public DraftDataBeanDao getDraftDataBeanDao() {
        return draftDataBeanDao;
    }

    public DownloadInfoBeanDao getDownloadInfoBeanDao() {
        return downloadInfoBeanDao;
    }

    public PlayHistoryBeanDao getPlayHistoryBeanDao() {
        return playHistoryBeanDao;
    }

    public TimeHistoryBeanDao getTimeHistoryBeanDao() {
        return timeHistoryBeanDao;
    }
}
