package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One song category of the sing page: its name and what it lists, artists (type 1) or songs
 * (any other type).
 */
public class SingCategoriesBean {

    @SerializedName("type")
    public int type;

    @SerializedName("name")
    public String name;

    @SerializedName("artists")
    public List<Artist> artists;

    @SerializedName("infos")
    public List<Info> infos;

    /** An artist of the category. */
    public static class Artist {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("profile_image")
        public String profileImage;
    }

    /** A song of the category. */
    public static class Info {
        @SerializedName("id")
        public long id;

        @SerializedName("name")
        public String name;

        @SerializedName("cover")
        public String cover;
    }
}
