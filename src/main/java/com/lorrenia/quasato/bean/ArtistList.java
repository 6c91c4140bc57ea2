package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of artists; callback is the address of the next page (empty at the end). */
public class ArtistList {

    @SerializedName("callback")
    public String callback;

    @SerializedName("artist_list")
    public List<Artist> artistList;

    /** The popular artists, shown in one row above the sorted list (none: no such row). */
    @SerializedName("hot_artist_list")
    public List<Artist> hotArtistList;
}
