package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.Recordings;

/** The chart of featured recordings; chartKey names it in the logs. */
public class FeaturedWorkChartModel extends ChartItem<Recordings> {

    @SerializedName("chart_key")
    public String chartKey;

    public FeaturedWorkChartModel() {
    }

    protected FeaturedWorkChartModel(Parcel in) {
        readBase(in);
        chartKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
        dest.writeString(chartKey);
    }

    public static final Parcelable.Creator<FeaturedWorkChartModel> CREATOR = new Parcelable.Creator<FeaturedWorkChartModel>() {
        @Override
        public FeaturedWorkChartModel createFromParcel(Parcel in) {
            return new FeaturedWorkChartModel(in);
        }

        @Override
        public FeaturedWorkChartModel[] newArray(int size) {
            return new FeaturedWorkChartModel[size];
        }
    };
}
