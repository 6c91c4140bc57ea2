package com.lorrenia.quasato.trend.bean;


/** The row shown when the followed users posted nothing. */
public class TrendNoContentViewModel {
    public String content;
    /** Whether the row's exposure was logged. */
    public boolean hasRecord;
}
