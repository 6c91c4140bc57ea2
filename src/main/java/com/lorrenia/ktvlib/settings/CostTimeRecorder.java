/*
 * Lazily created, process-wide recorder that holds a start time and stores the elapsed time in
 * whole seconds under cost_time in its own extras map.
 */
package com.lorrenia.ktvlib.settings;

import java.util.HashMap;

/**
 * 记录耗时
 */
public class CostTimeRecorder extends ParamsHolder {
    private static CostTimeRecorder instance;

    private long startTime;

    private HashMap<String, Object> extras;

    private CostTimeRecorder() {
    }

    public static CostTimeRecorder getInstance() {
        if (instance == null) {
            instance = new CostTimeRecorder();
        }
        return instance;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void recordCostTime(long elapsed) {
        // Integer division truncates and assumes milliseconds: start 1000 and elapsed 3500 store
        // 2.
        putExtra("cost_time", (elapsed - startTime) / 1000);
    }

    /**
     * Drops only the singleton; the next getInstance builds a fresh recorder with no start time or
     * extras, while references already held keep the old one.
     */
    public void reset() {
        instance = null;
    }

    public void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }
}
