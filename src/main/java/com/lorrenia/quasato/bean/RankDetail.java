package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.Recordings;

/** The current user's place on a song's chart: the ranked recording and the rank. */
public class RankDetail {

    @SerializedName("recording_detail")
    private Recordings recordingDetail;

    @SerializedName("rank")
    private Rank rank;

    public Recordings getRecordingDetail() {
        return recordingDetail;
    }

    public Rank getRank() {
        return rank;
    }

    public static class Rank {
        /** Whether the recording is at the top of the chart. */
        @SerializedName("is_top")
        private boolean top;

        @SerializedName("title")
        private String title;

        public boolean isTop() {
            return top;
        }

        public String getTitle() {
            return title;
        }
    }
}
