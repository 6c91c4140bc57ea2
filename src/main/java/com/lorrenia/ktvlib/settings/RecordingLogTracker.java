package com.lorrenia.ktvlib.settings;

import java.util.HashMap;

/**
 * The log of a room song's preparation (its "room_song" event): the values put while the song's
 * files are fetched, and how long that took.
 */
public class RecordingLogTracker extends ParamsHolder {

    private static RecordingLogTracker instance;

    private long startTime;

    private RecordingLogTracker() {
    }

    public static RecordingLogTracker getInstance() {
        if (instance == null) {
            instance = new RecordingLogTracker();
        }
        return instance;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Puts the time taken since the start, in milliseconds. */
    public void setEndTime(long endTime) {
        put("cost_time", endTime - startTime);
    }

    public void put(String key, Object value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }

    /** The next getInstance starts with no values. */
    public void reset() {
        instance = null;
    }
}
