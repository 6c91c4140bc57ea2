package com.lorrenia.quasato.discover.bean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * A section of the discover page (or one chart) as the server sends it: its kind ({@code type}),
 * its texts and links, and its entries as raw JSON, which the mappers read as the kind's entries.
 */
public class DiscoverBean {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("action_text")
    public String actionText;
    @SerializedName("url")
    public String url;
    @SerializedName("callback")
    public String callback;
    @SerializedName("cover")
    public String cover;
    @SerializedName("chart_key")
    public String chartKey;
    @SerializedName("region")
    public String region;
    @SerializedName("location")
    public String location;
    @SerializedName("period")
    public String period;
    @SerializedName("country_code")
    public String countryCode;
    @SerializedName("summary")
    public String summary;
    @SerializedName("list")
    public JsonElement list;
}
