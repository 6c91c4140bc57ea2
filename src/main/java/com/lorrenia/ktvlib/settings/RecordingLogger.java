/*
 * Lazily created, process-wide holder for a recording flag and start time, which stores the
 * recording length in whole seconds in the inherited params map.
 */
package com.lorrenia.ktvlib.settings;

import java.util.HashMap;

/**
 * 记录录制时长
 */
public class RecordingLogger extends ParamsHolder {

    private static RecordingLogger instance;

    private boolean recording = false;
    private long startTime;

    private RecordingLogger() {
    }

    public static RecordingLogger getInstance() {
        if (instance == null) {
            instance = new RecordingLogger();
        }
        return instance;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Integer division truncates: start 2000 and end 9999 store 7.
     */
    public void recordLength(long endTime) {
        putParam("recording_length", (endTime - startTime) / 1000);
    }

    /**
     * Only the singleton is dropped; the next getInstance starts with recording false and no
     * params.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Creates params on first use, as putAll in ParamsHolder does, and replaces any existing value
     * for the key.
     */
    public void putParam(String key, Object value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }
}
