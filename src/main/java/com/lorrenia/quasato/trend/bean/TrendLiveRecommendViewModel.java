package com.lorrenia.quasato.trend.bean;

import java.util.List;

/** A row of live and party rooms recommended in the feed. */
public class TrendLiveRecommendViewModel {
    public Long id;
    public Integer containerType;
    public List<LivePartyItem> livePartyList;
    public boolean isShow;
}
