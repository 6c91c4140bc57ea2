package com.lorrenia.quasato.trend.bean;


/** The row that invites the user to record a song. */
public class TrendRecordEntranceViewModel {
    public int index;
    public String content;
}
