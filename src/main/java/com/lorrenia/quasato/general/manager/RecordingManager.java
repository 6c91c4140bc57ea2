package com.lorrenia.quasato.general.manager;

import com.lorrenia.framework.database.DaoProvider;
import com.lorrenia.quasato.MyRecordingsDao;
import com.lorrenia.quasato.Recording;

import java.util.List;

/**
 * The user's own recordings on this device (table MY_RECORDINGS), by their local id.
 */
public class RecordingManager {

    private static final RecordingManager INSTANCE = new RecordingManager();

    public static RecordingManager getInstance() {
        return INSTANCE;
    }

    private MyRecordingsDao dao() {
        return DaoProvider.instance.getDaoSession().getMyRecordingsDao();
    }

    /**
     * The recording with this local id, or null.
     */
    public Recording getRecording(long id) {
        return dao().load(id);
    }

    public Recording findRecording(long id) {
        return getRecording(id);
    }

    /**
     * The recordings that this user made on this device, newest first.
     */
    public List<Recording> getRecordings(String userId) {
        return dao().queryBuilder()
                .where(MyRecordingsDao.Properties.RecordingUserId.eq(userId))
                .orderDesc(MyRecordingsDao.Properties.Id)
                .list();
    }

    /**
     * Stores the recording, as a new row when it has no id yet (which it then gets).
     */
    public void saveRecording(Recording recording) {
        dao().insertOrReplace(recording);
    }

    public void deleteRecording(long id) {
        dao().deleteByKey(id);
    }
}
