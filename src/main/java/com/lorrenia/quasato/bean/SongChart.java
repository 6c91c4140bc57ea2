package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.Recordings;

import java.util.List;

/**
 * One page of a song's chart (hot, collab, friends or daily): the ranked recordings, the user's own
 * rank, when the daily ranking changes next, and the address of the next page.
 */
public class SongChart {

    @SerializedName("callback")
    public String callback;

    @SerializedName("recording_list")
    public List<Recordings> recordingList;

    @SerializedName("rank_detail")
    public RankDetail rankDetail;

    /** When the next daily ranking is made (ms). */
    @SerializedName("next_time_rank")
    public long nextTimeRank;
}
