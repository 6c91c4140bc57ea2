package com.lorrenia.quasato.audio.parms;

/**
 * The parameters a recording was made with, stored as JSON with the recording: the singer's
 * avatar and the accompaniment source.
 */
public class RecordEntry {

    private String avatar;
    private SMSourceParam sourceParam;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public SMSourceParam getSourceParam() {
        return sourceParam;
    }

    public void setSourceParam(SMSourceParam sourceParam) {
        this.sourceParam = sourceParam;
    }
}
