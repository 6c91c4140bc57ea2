package com.lorrenia.quasato.trend.bean;


/** A row that folds older posts; tapping it loads them from its callback URL. */
public class TrendClickSplitLineViewModel {
    public int index;
    public String id;
    public String content;
    public String link;
    public String callback;
    public String tag;
    public boolean isLoading;
}
