package com.lorrenia.quasato.trend.bean;

/** A video row of the feed, keyed by its place in the list. */
public class TrendVideoViewModel {
    public int index;
}
