package com.lorrenia.quasato.general.bean;

import java.io.Serializable;

/**
 * An artist in search results.
 */
public class SearchArtist implements Serializable {

    public String id;

    public String name;

    public String profileImage;

    /** false for a plain user shown among artists */
    public boolean isArtist;

    public String rInfo;

    public int page;

    public int pos;

    public boolean recommend;

    public boolean withSuggest;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public boolean isWithSuggest() {
        return withSuggest;
    }

    public void setWithSuggest(boolean withSuggest) {
        this.withSuggest = withSuggest;
    }
}
