package com.lorrenia.quasato.general.manager;

import com.lorrenia.framework.database.DaoProvider;
import com.lorrenia.quasato.MyRecordingsDao;
import com.lorrenia.quasato.Recording;

import java.util.List;

/**
 * Queries over the user's own recordings on this device (table MY_RECORDINGS).
 */
public class RecordingDbManager {

    private static final RecordingDbManager INSTANCE = new RecordingDbManager();

    public static RecordingDbManager getInstance() {
        return INSTANCE;
    }

    private MyRecordingsDao dao() {
        return DaoProvider.instance.getDaoSession().getMyRecordingsDao();
    }

    /**
     * Drafts: recordings not yet mixed into their final file, whose source files must be kept.
     */
    public List<Recording> getUncomposedRecordings() {
        return dao().queryBuilder().where(MyRecordingsDao.Properties.Draft.eq(true)).list();
    }

    /**
     * This user's finished recordings whose publishing failed: no draft, not uploading now, and no
     * server id.
     */
    public List<Recording> getFailedRecordings(String userId) {
        return dao().queryBuilder()
                .where(MyRecordingsDao.Properties.RecordingUserId.eq(userId),
                        MyRecordingsDao.Properties.Draft.notEq(true),
                        MyRecordingsDao.Properties.InProgress.notEq(true),
                        MyRecordingsDao.Properties.RecordingId.isNull())
                .list();
    }

    /**
     * As {@link #getFailedRecordings(String)}, less the recording with this local id.
     */
    public List<Recording> getFailedRecordingsExcept(String userId, long id) {
        return dao().queryBuilder()
                .where(MyRecordingsDao.Properties.RecordingUserId.eq(userId),
                        MyRecordingsDao.Properties.Draft.notEq(true),
                        MyRecordingsDao.Properties.InProgress.notEq(true),
                        MyRecordingsDao.Properties.RecordingId.isNull(),
                        MyRecordingsDao.Properties.Id.notEq(id))
                .list();
    }
}
