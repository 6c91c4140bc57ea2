package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** The uploaded voice track of a recording: its address, storage key and size in bytes. */
public class RecordingVoiceInfo {

    @SerializedName("voice_url")
    public String voiceUrl;

    @SerializedName("voice_key")
    public String voiceKey;

    @SerializedName("voice_size")
    public Long voiceSize;

    public RecordingVoiceInfo(String voiceUrl, String voiceKey, Long voiceSize) {
        this.voiceUrl = voiceUrl;
        this.voiceKey = voiceKey;
        this.voiceSize = voiceSize;
    }
}
