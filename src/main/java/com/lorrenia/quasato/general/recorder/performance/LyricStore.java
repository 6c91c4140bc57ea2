package com.lorrenia.quasato.general.recorder.performance;

import java.util.HashMap;
import java.util.Map;

/**
 * What the recorder's pages hand each other by key (the preview's media bean and note info, a
 * take's lyrics under its key), kept for the app's run.
 */
public class LyricStore {

    private static final Map<String, Object> CACHE = new HashMap<>();

    public static Map<String, Object> getCache() {
        return CACHE;
    }
}
