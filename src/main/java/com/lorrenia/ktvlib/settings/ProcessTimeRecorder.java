package com.lorrenia.ktvlib.settings;

import java.util.HashMap;

/**
 * The log of one song's singing in a room: whether this user started it and the values put along
 * the way (such as the server's reason for ending it).
 */
public class ProcessTimeRecorder extends ParamsHolder {

    private static ProcessTimeRecorder instance;

    private boolean started;

    private ProcessTimeRecorder() {
    }

    public static ProcessTimeRecorder getInstance() {
        if (instance == null) {
            instance = new ProcessTimeRecorder();
        }
        return instance;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void put(String key, Object value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }
}
