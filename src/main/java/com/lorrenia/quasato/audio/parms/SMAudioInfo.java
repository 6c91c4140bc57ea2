package com.lorrenia.quasato.audio.parms;

/**
 * What the engine learned about an audio source: its file and length (ms).
 */
public class SMAudioInfo {

    private final String path;
    private final long duration;

    public SMAudioInfo(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
