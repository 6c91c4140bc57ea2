package com.lorrenia.quasato.trend.bean;

/** An audio row of the feed, keyed by its place in the list. */
public class TrendAudioViewModel {
    public int index;
}
