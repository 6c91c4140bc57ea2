package com.lorrenia.quasato.trend.bean;

/** An audio row of the nearby feed. */
public class TrendNearByAudioViewModel {
    public String id;
}
