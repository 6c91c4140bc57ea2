package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.trend.bean.LivePartyItem;

import java.util.List;

/** The live parties singing a song. */
public class SongPartyRecommendBean {

    @SerializedName("party_list")
    public List<LivePartyItem> partyItemList;
}
