package com.lorrenia.quasato.general.bean;

import java.io.Serializable;

/**
 * What the publish screens show of a recording being published: its ids, song, cover, text and score.
 */
public class PublishRecordBean implements Serializable {

    /** the local (database) id */
    public long recordingDbId;

    /** the server id, once saved */
    public String recordingId;

    public String coverImage;

    public String description;

    /** "public" or "private" */
    public String privacy;

    public String songId;

    public String mediaType;

    public String songName;

    public String artist;

    /** the collab this recording joins */
    public String startRecordingId;

    public String startRecordingUserAvatar;

    /** The cover of the starter's recording that this one joins. */
    public String startRecordingCover;

    /** for display */
    public String duration;

    public int score;

    public PublishRecordBean(long recordingDbId, String recordingId, String coverImage, String description,
                             String privacy, String songId, String mediaType) {
        this.recordingDbId = recordingDbId;
        this.recordingId = recordingId;
        this.coverImage = coverImage;
        this.description = description;
        this.privacy = privacy;
        this.songId = songId;
        this.mediaType = mediaType;
    }
}
