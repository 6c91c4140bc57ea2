package com.lorrenia.quasato.trend.bean;


/** A recording tweet of the feed whose recording is audio. */
public class TrendTweetMusicAudioViewModel extends TrendTweetMusicViewModel {
}
