package com.lorrenia.quasato.trend.bean;


/** The header of a moments list: how many posts it has. */
public class MomentsHeaderCountViewModel {
    public int totalCount;
    public boolean isSupportSearch;
    public String userID;

    public MomentsHeaderCountViewModel(int totalCount) {
        this.totalCount = totalCount;
    }
}
