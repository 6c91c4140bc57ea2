package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The playlists offered to the user. */
public class PlayLists {

    @SerializedName("playlist")
    public List<PlaylistBean> playlist;

    /** One playlist as its card shows it; its songs load by its id. */
    public static class PlaylistBean {
        public String id;
        public String title;
        public String cover;
        public int tracks;
    }
}
