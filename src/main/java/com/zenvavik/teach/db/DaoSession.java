package com.zenvavik.teach.db;

import com.sylevel.sketch.database.DraftDataBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig draftDataBeanDaoConfig;

    private final DraftDataBeanDao draftDataBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        draftDataBeanDaoConfig = daoConfigMap.get(DraftDataBeanDao.class).clone();
        draftDataBeanDaoConfig.initIdentityScope(type);

        draftDataBeanDao = new DraftDataBeanDao(draftDataBeanDaoConfig, this);

        registerDao(DraftDataBean.class, draftDataBeanDao);
    }

    public void clear() {
        draftDataBeanDaoConfig.clearIdentityScope();
    }

    public DraftDataBeanDao getDraftDataBeanDao() {
        return draftDataBeanDao;
    }
}
