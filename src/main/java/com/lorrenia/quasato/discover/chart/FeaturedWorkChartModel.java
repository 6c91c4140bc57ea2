/*
 * A chart item of recordings that ChartMapper creates for the recording_chart type. It keeps only
 * the base fields, so writeBase and readBase carry its whole state, and CREATOR rebuilds it
 * through the protected constructor.
 */
package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.Recordings;

/** The chart of featured recordings. */
public class FeaturedWorkChartModel extends ChartItem<Recordings> {

    public FeaturedWorkChartModel() {
    }

    protected FeaturedWorkChartModel(Parcel in) {
        readBase(in);
    }

    /**
     * flags is not passed on; writeBase writes the base fields and the list as they are.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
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
