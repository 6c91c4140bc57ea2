package com.lorrenia.quasato.discover.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One group (a continent) of the chart countries. */
public class CountriesBean {
    @SerializedName("title")
    public String title;
    @SerializedName("countries")
    public List<CountryBean> countries;
}
