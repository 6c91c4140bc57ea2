package com.lorrenia.quasato.general.manager;

import com.lorrenia.framework.database.DaoProvider;
import com.lorrenia.quasato.MyRecordingsDao;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.RecordingEntry;
import com.lorrenia.quasato.SMCompressControllerDBEntryDao;

import java.util.List;

/**
 * The user's own recordings on this device (table MY_RECORDINGS), by their local id, and the saved
 * compose state of those not yet mixed into their file (table SMCOMPRESS_CONTROLLER_DBENTRY, under
 * the same id).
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
     * Opens the recordings' table before a song is fetched for a new recording.
     */
    public void prepare() {
        dao();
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
     * The recording on this device that the server knows under this id (the share pages' lookup), or
     * null.
     */
    public Recording getRecording(String recordingId) {
        return recordingId == null ? null : dao().queryBuilder()
                .where(MyRecordingsDao.Properties.RecordingId.eq(recordingId))
                .limit(1)
                .unique();
    }

    /**
     * Keeps the cover picked for the recording that the server knows under this id (its edit page's
     * cover), when this device holds it.
     */
    public void setCoverPath(String recordingId, String coverPath) {
        Recording recording = getRecording(recordingId);
        if (recording != null) {
            recording.setCoverImage(coverPath);
            saveRecording(recording);
        }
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
     * How many recordings this user made on this device: the saved ones (not in progress) when
     * saved is true, those still being saved or published when inProgress is true.
     */
    public int getRecordingCount(String userId, boolean saved, boolean inProgress) {
        int count = 0;
        for (Recording recording : getRecordings(userId)) {
            boolean unfinished = Boolean.TRUE.equals(recording.getInProgress());
            if (unfinished ? inProgress : saved) {
                count++;
            }
        }
        return count;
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

    /**
     * Marks the recording with this local id as published (no longer uploading) or as still being
     * published. Nothing happens when there is no such recording.
     */
    public void setPublished(long id, boolean published) {
        Recording recording = getRecording(id);
        if (recording != null) {
            recording.setInProgress(!published);
            saveRecording(recording);
        }
    }

    private SMCompressControllerDBEntryDao compressDao() {
        return DaoProvider.instance.getDaoSession().getSMCompressControllerDBEntryDao();
    }

    /** Keeps a recording's compose state (the SMCompressController as JSON) under its id. */
    public void saveRecordingEntry(RecordingEntry entry) {
        compressDao().insertOrReplace(entry);
    }

    /** The compose state saved for the recording with this local id, or null. */
    public RecordingEntry getCompressEntry(Long id) {
        return id == null ? null : compressDao().load(id);
    }

    public void deleteCompressEntry(Long id) {
        if (id != null) {
            compressDao().deleteByKey(id);
        }
    }

    /**
     * Drops the take under this local id whose save to the device was left unfinished (the save
     * overlay closed before it completed): its row and its compose state.
     */
    public void abortSave(long id) {
        deleteRecording(id);
        deleteCompressEntry(id);
    }
}
