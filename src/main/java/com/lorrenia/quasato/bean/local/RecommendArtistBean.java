package com.lorrenia.quasato.bean.local;

/** An artist that the user opened from search, kept locally to recommend again. */
public class RecommendArtistBean {

    public String id;
    public String profileImage;
    public String name;

    public RecommendArtistBean(String id, String profileImage, String name) {
        this.id = id;
        this.profileImage = profileImage;
        this.name = name;
    }
}
