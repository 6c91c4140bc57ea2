package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The playlists offered to the user. */
public class PlayLists {

    @SerializedName("playlist")
    public List<PlaylistBean> playlist;

    /** One entry; the start reads none of its fields. */
    public static class PlaylistBean {
    }
}
