package com.lorrenia.recorderinterfacelib;

/**
 * What a save of a take to the device (SaveRecordingTask) tells its page.
 */
public class SaveTaskCallbacks {

    public interface SaveProgressListener {
        void onBegin();

        void onProgress(int progress);

        /** The take's file is kept at this path. */
        void onFileSaved(String path);

        /** The save of the recording with this local id has finished (off the main thread). */
        void onComplete(long id);
    }
}
