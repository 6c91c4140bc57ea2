package com.lorrenia.quasato.trend.bean;


/** A recording tweet of the feed whose recording is a video. */
public class TrendTweetMusicVideoViewModel extends TrendTweetMusicViewModel {
}
