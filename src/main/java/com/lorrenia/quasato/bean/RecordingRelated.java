package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.playdetail.adapter.RecordingItem;

import java.util.List;

/** The recordings to play after (related to) a recording. */
public class RecordingRelated {

    @SerializedName("recording_list")
    public List<RecordingItem> recording_list;
}
