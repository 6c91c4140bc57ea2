package com.lorrenia.quasato.trend.bean;

import java.util.List;

/** A vertical row of people you may know in the feed. */
public class TrendPYMKVerticalViewModel {
    public String id;
    public String containerType;
    public String title;
    public String actionText;
    public String actionUrl;
    public List<TrendRecommendItem> recommendList;
    /** Whether the row's exposure was logged. */
    public boolean isShow;
}
