package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of the singers page: either a list of artists with its title and "more" address, or
 * a list of labels.
 */
public class SingArtistBean {

    @SerializedName("container_title")
    public String container_title;

    @SerializedName("action_url")
    public String action_url;

    @SerializedName("artist_list")
    public List<Artist> artistList;

    @SerializedName("label_list")
    public List<Label> labelList;

    /** A singer label (genre, region ...): its name and the address of its singers. */
    public static class Label {
        @SerializedName("text")
        public String text;

        @SerializedName("url")
        public String url;
    }
}
