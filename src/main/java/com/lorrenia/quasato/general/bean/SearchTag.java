package com.lorrenia.quasato.general.bean;

import java.io.Serializable;

/**
 * A song tag in search results.
 */
public class SearchTag implements Serializable {

    public String id;

    public String name;

    public String profileImage;

    public int songNum;

    public String rInfo;

    public boolean show;

    public int page;

    public int pos;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** The index the tag is logged with: its place in the list. */
    public int getLogIndex() {
        return pos;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
