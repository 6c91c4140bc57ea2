package com.lorrenia.quasato.bean.RequestBean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.bean.RecordingVoiceInfo;

/**
 * Creates a recording on the server before its file is uploaded: what was sung, how (effects,
 * filter, template), by which device, in which activity, its cover and the voice track.
 */
public class CreateRecordingRequest {

    /** 1 public, 0 private. */
    @SerializedName("is_public")
    public int isPublic;

    @SerializedName("song_id")
    public String songId;

    /** Seconds. */
    @SerializedName("duration")
    public long duration;

    @SerializedName("song_type")
    public int songType;

    @SerializedName("device_model")
    public String deviceModel;

    @SerializedName("description")
    public String description;

    @SerializedName("activity_id")
    public String activityId;

    @SerializedName("extra_info")
    public String extraInfo;

    @SerializedName("audio_effect")
    public String audioEffect;

    @SerializedName("video_effect")
    public String videoEffect;

    @SerializedName("filter_name")
    public String filterName;

    @SerializedName("template_name")
    public String templateName;

    @SerializedName("cover_time")
    public Long coverTime;

    @SerializedName("source")
    public String source;

    @SerializedName("voice")
    public RecordingVoiceInfo voiceInfo;

    @SerializedName("cover")
    public String cover;

    @SerializedName("media_type")
    public String mediaType;

    /** The recorded media (as the recorder described it), or null. */
    @SerializedName("media")
    public MediaInfo media;

    @SerializedName("recording_width")
    public int recordingWidth;

    @SerializedName("recording_height")
    public int recordingHeight;

    public CreateRecordingRequest(int isPublic, String songId, long duration, int songType, String deviceModel,
                                  String description, String activityId, String extraInfo, String audioEffect,
                                  String videoEffect, String filterName, String templateName, Long coverTime,
                                  String source, RecordingVoiceInfo voiceInfo) {
        this.isPublic = isPublic;
        this.songId = songId;
        this.duration = duration;
        this.songType = songType;
        this.deviceModel = deviceModel;
        this.description = description;
        this.activityId = activityId;
        this.extraInfo = extraInfo;
        this.audioEffect = audioEffect;
        this.videoEffect = videoEffect;
        this.filterName = filterName;
        this.templateName = templateName;
        this.coverTime = coverTime;
        this.source = source;
        this.voiceInfo = voiceInfo;
    }

    /** Takes the media type and the media description (JSON) from the recording. */
    public void update(Recording recording) {
        mediaType = recording.getMediaType();
        String json = recording.getMediaInfo();
        if (!TextUtils.isEmpty(json)) {
            try {
                media = new Gson().fromJson(json, MediaInfo.class);
            } catch (JsonSyntaxException e) {
                media = null;
            }
        }
    }

    /** The recorded media: its resolution as width and height joined by the recorder's tag. */
    public static class MediaInfo {
        @SerializedName("resolution")
        public String resolution;
    }
}
