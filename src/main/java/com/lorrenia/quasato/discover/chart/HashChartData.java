/*
 * A chart item holding HashItemBean entries, made by ChartMapper for the hashtag_chart type.
 * Parceling defers to the base class, and writeList can carry the entries because HashItemBean is
 * Parcelable.
 */
package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;


/** The chart of trending hashtags. */
public class HashChartData extends ChartItem<com.lorrenia.quasato.discover.bean.HashItemBean> {

    public HashChartData() {
    }

    protected HashChartData(Parcel in) {
        readBase(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
    }

    public static final Parcelable.Creator<HashChartData> CREATOR = new Parcelable.Creator<HashChartData>() {
        @Override
        public HashChartData createFromParcel(Parcel in) {
            return new HashChartData(in);
        }

        @Override
        public HashChartData[] newArray(int size) {
            return new HashChartData[size];
        }
    };
}
