package com.lorrenia.quasato.trend.bean;


/** A tip row at the top of the feed (how many new posts there are). */
public class TrendDataNumViewModel {
    public String id;
    public String content;
}
