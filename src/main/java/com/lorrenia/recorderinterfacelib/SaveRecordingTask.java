package com.lorrenia.recorderinterfacelib;

import android.os.AsyncTask;

import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.general.event.SaveCompletedEvent;
import com.lorrenia.quasato.general.manager.RecordingManager;

/**
 * Finishes keeping a take on the device: the recording that the preview kept under its local id
 * while saving is marked saved, and the save overlay hears it (SaveCompletedEvent).
 */
public class SaveRecordingTask extends AsyncTask<Long, Integer, Long> {

    private final long recordingId;
    private SaveTaskCallbacks.SaveProgressListener listener;

    public SaveRecordingTask(long recordingId) {
        this.recordingId = recordingId;
    }

    public void setListener(SaveTaskCallbacks.SaveProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected Long doInBackground(Long... ids) {
        long id = ids.length > 0 && ids[0] != null ? ids[0] : recordingId;
        if (listener != null) {
            listener.onBegin();
        }
        Recording recording = RecordingManager.getInstance().getRecording(id);
        if (recording != null) {
            recording.setInProgress(false);
            RecordingManager.getInstance().saveRecording(recording);
            if (listener != null) {
                listener.onProgress(100);
                listener.onFileSaved(recording.getFilePath());
            }
        }
        RxBus.getInstance().post(new SaveCompletedEvent());
        if (listener != null) {
            listener.onComplete(id);
        }
        return id;
    }
}
