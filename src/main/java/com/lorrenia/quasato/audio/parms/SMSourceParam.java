package com.lorrenia.quasato.audio.parms;

/**
 * An audio source for the engine: its file, whether the file must be decrypted first, and the part
 * of it to play: from startTime for duration (ms; a negative duration plays to the end), with the
 * first preludeTime ms being the prelude. Built with {@link #build()}.
 */
public class SMSourceParam implements java.io.Serializable {

    private String path;
    private boolean needDecrypt;
    private long startTime;
    private long duration = -1;
    private long preludeTime;
    private long endTime;
    private long startInRecordTime;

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

    public boolean isNeedDecrypt() {
        return needDecrypt;
    }

    public SMSourceParam setNeedDecrypt(boolean needDecrypt) {
        this.needDecrypt = needDecrypt;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public SMSourceParam setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public SMSourceParam setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getPreludeTime() {
        return preludeTime;
    }

    public SMSourceParam setPreludeTime(long preludeTime) {
        this.preludeTime = preludeTime;
        return this;
    }

    /** Where the part to play ends in the file (ms; 0 for its end). */
    public SMSourceParam setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    /** When, in the recording's time (ms), a group material starts to play. */
    public SMSourceParam setStartInRecordTime(long startInRecordTime) {
        this.startInRecordTime = startInRecordTime;
        return this;
    }
}
