package com.lorrenia.quasato.trend.bean;

/** A divider row of the feed with a title and a line of description under it. */
public class TrendSplitViewModel {
    public String id;
    public String title;
    public String desc;
}
