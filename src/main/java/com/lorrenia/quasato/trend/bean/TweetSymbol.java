package com.lorrenia.quasato.trend.bean;


/** The mark (icon and words) a tweet carries, such as "pinned". */
public class TweetSymbol {
    private String symBolIcon;
    private String symBolDesc;

    public String getSymBolIcon() {
        return symBolIcon;
    }

    public String getSymBolDesc() {
        return symBolDesc;
    }
}
