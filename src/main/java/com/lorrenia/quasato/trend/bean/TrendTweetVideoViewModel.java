package com.lorrenia.quasato.trend.bean;

import com.lorrenia.quasato.general.bean.tweet.VideoRespBean;

/** A video tweet of the feed. */
public class TrendTweetVideoViewModel extends TrendBaseTweetViewModel {
    public VideoRespBean video;
    /** A video that this user just posted, shown before the server lists it. */
    public boolean isLocalAddedItem;
    /** How many times the video was played. */
    public Long displayNum;
}
