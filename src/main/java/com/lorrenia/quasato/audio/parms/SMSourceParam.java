package com.lorrenia.quasato.audio.parms;

/**
 * An audio source for the engine: its file. Built with {@link #build()}.
 */
public class SMSourceParam {

    private String path;

    public static SMSourceParam build() {
        return new SMSourceParam();
    }

    public SMSourceParam setPath(String path) {
        this.path = path;
        return this;
    }

    public String getPath() {
        return path;
    }
}
