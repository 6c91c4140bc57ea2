package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.Recordings;

import java.util.List;

/** The music list that the floating player plays. */
public class MusicPlayListBean {

    @SerializedName("items")
    public List<Recordings> items;
}
