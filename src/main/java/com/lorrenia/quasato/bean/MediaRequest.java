package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.Recording;

/**
 * Asks for the upload address(es) of a recording's file: which song and kind of media it is, and
 * for a multipart upload how many parts it has.
 */
public class MediaRequest {

    @SerializedName("song_id")
    public String songId;

    @SerializedName("media_type")
    public String mediaType;

    @SerializedName("duration")
    public Long duration;

    @SerializedName("multipart")
    public boolean multipart;

    @SerializedName("part_count")
    public int partCount;

    public MediaRequest(Recording recording) {
        this.songId = recording.getSongId();
        this.mediaType = recording.getMediaType();
        this.duration = recording.getDuration();
    }

    public MediaRequest(Recording recording, boolean multipart, int partCount) {
        this(recording);
        this.multipart = multipart;
        this.partCount = partCount;
    }
}
