package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.entity.ListEntity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One chart of the discover page (and the first page of its own list screen): its id, texts, the
 * URL that opens it, the URL of its next page, the key that names it in the logs, the region it
 * covers and its entries in {@code list}. Each kind of chart is a
 * subclass; writeBase/readBase parcel the fields kept here, in the same order.
 */
public abstract class ChartItem<E> extends ListEntity<E> {

    private static final AtomicInteger ID_PROVIDER = new AtomicInteger(1);

    /** This instance's own key in lego lists (not parceled: a copy gets a new one). */
    public final transient int legoIndex = ID_PROVIDER.getAndIncrement();

    @SerializedName("id")
    public String chartId;
    @SerializedName("type")
    public String chartType;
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
    public String nextUrl;
    @SerializedName("chart_key")
    public String chartKey;
    @SerializedName("region")
    public String region;
    @SerializedName("text1")
    public String text1;
    @SerializedName("text2")
    public String text2;
    @SerializedName("text3")
    public String text3;
    @SerializedName("text4")
    public String text4;
    @SerializedName("text5")
    public String text5;
    @SerializedName("text6")
    public String text6;
    @SerializedName("text7")
    public String text7;

    protected void writeBase(Parcel dest) {
        dest.writeString(chartId);
        dest.writeString(chartType);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(actionText);
        dest.writeString(url);
        dest.writeString(nextUrl);
        dest.writeString(chartKey);
        dest.writeString(region);
        dest.writeString(text1);
        dest.writeString(text2);
        dest.writeString(text3);
        dest.writeString(text4);
        dest.writeString(text5);
        dest.writeString(text6);
        dest.writeString(text7);
        dest.writeList(list);
    }

    @SuppressWarnings("unchecked")
    protected void readBase(Parcel in) {
        chartId = in.readString();
        chartType = in.readString();
        name = in.readString();
        title = in.readString();
        subtitle = in.readString();
        actionText = in.readString();
        url = in.readString();
        nextUrl = in.readString();
        chartKey = in.readString();
        region = in.readString();
        text1 = in.readString();
        text2 = in.readString();
        text3 = in.readString();
        text4 = in.readString();
        text5 = in.readString();
        text6 = in.readString();
        text7 = in.readString();
        list = in.readArrayList(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
