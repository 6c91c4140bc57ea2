package com.lorrenia.quasato.bean;

/**
 * The title row above a chart section; a daily chart also shows when its ranking changes next
 * (timestamp, or null).
 */
public class RankTitleBean {

    public String title;
    public boolean showTime;
    public Long timestamp;

    public RankTitleBean(String title, boolean showTime, Long timestamp) {
        this.title = title;
        this.showTime = showTime;
        this.timestamp = timestamp;
    }
}
