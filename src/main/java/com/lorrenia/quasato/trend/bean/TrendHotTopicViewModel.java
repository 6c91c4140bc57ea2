package com.lorrenia.quasato.trend.bean;

import com.lorrenia.quasato.general.bean.TopicModel;

import java.util.List;

/** A row of hot topics in the feed. */
public class TrendHotTopicViewModel {
    public String id;
    public String containerType;
    public String title;
    public String actionText;
    public String actionUrl;
    public List<TopicModel> recommendList;
    /** Whether the row's exposure was logged. */
    public boolean isShow;
}
