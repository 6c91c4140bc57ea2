package com.lorrenia.quasato.trend.bean;

/** The blank space above the first card of the feed. */
public class TrendTopCardPaddingViewModel {
    public String id;
}
