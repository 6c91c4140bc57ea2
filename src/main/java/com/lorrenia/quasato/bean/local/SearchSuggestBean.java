package com.lorrenia.quasato.bean.local;

/**
 * One search suggestion: its text, its kind (1 artist, 2 song, 3 user, 4 tag, 5 topic, 6 tag
 * group) and the server's request info to log with it.
 */
public class SearchSuggestBean {

    public String text;
    public int type;
    public String rInfo;

    public SearchSuggestBean(String text, int type, String rInfo) {
        this.text = text;
        this.type = type;
        this.rInfo = rInfo;
    }
}
