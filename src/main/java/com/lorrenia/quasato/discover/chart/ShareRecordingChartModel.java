/*
 * A chart item of recordings, created by ChartMapper when the type is share_chart. All its state
 * lives in the base class, so parceling is writeBase out and readBase in, in one fixed field
 * order. Adding a field here means adding matching writes and reads on both sides.
 */
package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.Recordings;

/** The chart of the most shared recordings. */
public class ShareRecordingChartModel extends ChartItem<Recordings> {

    public ShareRecordingChartModel() {
    }

    protected ShareRecordingChartModel(Parcel in) {
        readBase(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
    }

    public static final Parcelable.Creator<ShareRecordingChartModel> CREATOR = new Parcelable.Creator<ShareRecordingChartModel>() {
        @Override
        public ShareRecordingChartModel createFromParcel(Parcel in) {
            return new ShareRecordingChartModel(in);
        }

        @Override
        public ShareRecordingChartModel[] newArray(int size) {
            return new ShareRecordingChartModel[size];
        }
    };
}
