package com.lorrenia.quasato.trend.bean;

import java.util.List;

/** A row of people you may know in the feed. */
public class TrendPYMKViewModel {
    public String id;
    public String containerType;
    public String title;
    public String actionUrl;
    public String actionText;
    public List<TrendRecommendItem> recommendList;
    /** Whether the row's exposure was logged. */
    public boolean isShow;
}
