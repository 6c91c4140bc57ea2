package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of creating a recording on the server: the recording (in a "recording" container),
 * a reward (in a "reward" container) and, when the file is to be uploaded by the app itself, the
 * address to upload it to.
 */
public class CreateARecordingBean {

    @SerializedName("recording_container")
    public RecordWrapBean recordWrapBean;

    @SerializedName("reward_container")
    public RewardWrapBean rewardWrapBean;

    @SerializedName("self_upload_url")
    public String selfUploadUrl;

    public static class RecordWrapBean {
        @SerializedName("container_type")
        public String containerType;

        @SerializedName("recording")
        public CreatedRecording recording;
    }

    /** The server's ids, page and cover of the new recording. */
    public static class CreatedRecording {
        @SerializedName("id")
        public String id;

        @SerializedName("sm_id")
        public String smId;

        @SerializedName("web_url")
        public String webUrl;

        @SerializedName("cover_image")
        public String coverImage;
    }

    public static class RewardWrapBean {
        @SerializedName("container_type")
        public String containerType;

        @SerializedName("reward")
        public Object rewardBean;
    }
}
