package com.lorrenia.quasato.trend.bean;


/** A text tweet of the feed. */
public class TrendTweetTextViewModel extends TrendBaseTweetViewModel {
}
