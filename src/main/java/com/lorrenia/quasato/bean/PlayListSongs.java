package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of the songs of a playlist; callback is the address of the next page. */
public class PlayListSongs {

    @SerializedName("callback")
    public String callback;

    @SerializedName("song_list")
    public List<SongLists> song_list;

    /** One song of the list, as its row shows it. */
    public static class SongLists {
        public String id;
        public String title;
        public String artist;
        public String cover_image;
        public int sing_count;
    }
}
