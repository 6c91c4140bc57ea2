package com.lorrenia.framework.database;

import com.lorrenia.framework.App;
import com.lorrenia.framework.db.upgrade.DbUpgradeHelper;
import com.lorrenia.quasato.DaoMaster;
import com.lorrenia.quasato.DaoSession;
import com.lorrenia.quasato.MuiltiPartDBEntityDao;
import com.lorrenia.quasato.SongDataEntityDao;

/**
 * The app's one database session (greenDAO): the "quasato" database, opened on first use with the
 * running application and upgraded by DbUpgradeHelper, and the tables' DAOs from it.
 */
public class DaoProvider {

    public static final DaoProvider instance = new DaoProvider();

    private volatile DaoSession daoSession;

    private DaoProvider() {
    }

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            synchronized (this) {
                if (daoSession == null) {
                    DbUpgradeHelper helper = new DbUpgradeHelper(App.INSTANCE);
                    daoSession = new DaoMaster(helper.getWritableDb()).newSession();
                }
            }
        }
        return daoSession;
    }

    public MuiltiPartDBEntityDao getMuiltiPartDBEntityDao() {
        return getDaoSession().getMuiltiPartDBEntityDao();
    }

    public SongDataEntityDao getSongDataDao() {
        return getDaoSession().getSongDataEntityDao();
    }
}
