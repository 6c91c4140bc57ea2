package com.lorrenia.quasato.general.bean;

import java.io.Serializable;
import com.lorrenia.quasato.user.model.NobleUserModel;
import com.lorrenia.quasato.user.model.VerifiedInfoModel;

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

    public boolean isNoble;

    public boolean isNobleVisiable;

    public transient NobleUserModel nobleUserModel;

    public transient VerifiedInfoModel verifiedInfoModel;

    /** The result was reported as shown. */
    public boolean show;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /** The index the artist is logged with: its place in the list. */
    public int getLogIndex() {
        return pos;
    }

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
