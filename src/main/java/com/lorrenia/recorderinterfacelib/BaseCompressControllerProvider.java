package com.lorrenia.recorderinterfacelib;

import android.util.Log;

import com.lorrenia.quasato.controller.ComposeResult;
import com.lorrenia.quasato.controller.SMCompressController;

/**
 * The compose task of one recording: a subclass finds the recording's compose job, which composes
 * it here; the composed file's path is the task's result (null when it could not be composed).
 */
public abstract class BaseCompressControllerProvider extends CompressTask {

    private final String tag;
    protected final long recordingId;

    public BaseCompressControllerProvider(String tag, long recordingId) {
        this.tag = tag;
        this.recordingId = recordingId;
    }

    /** The compose job of the recording with this id, or null. */
    public abstract SMCompressController getCompressController(long compressCaseId);

    @Override
    protected String doInBackground(Long... ids) {
        long id = ids.length > 0 && ids[0] != null ? ids[0] : recordingId;
        SMCompressController controller = getCompressController(id);
        if (controller == null) {
            Log.w(tag, "no compose job for recording " + id);
            return null;
        }
        controller.setProgressListener(this::publishProgress);
        ComposeResult result = controller.compose();
        if (!result.isSuccess()) {
            Log.w(tag, "compose failed: " + result.getError());
            return null;
        }
        return result.getPath();
    }
}
