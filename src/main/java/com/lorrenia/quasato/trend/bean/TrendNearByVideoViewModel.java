package com.lorrenia.quasato.trend.bean;

/** A video row of the nearby feed. */
public class TrendNearByVideoViewModel {
    public String id;
}
