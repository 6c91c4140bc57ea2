/*
 * A chart item whose entries are recordings, built by ChartMapper for the collab_chart type.
 * Parceling adds nothing of its own: writeToParcel calls writeBase and the Parcel constructor
 * calls readBase, and the two share one field order.
 */
package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.Recordings;

/** The chart of collaborations (duets) that most people joined. */
public class CollabChartItem extends ChartItem<Recordings> {

    public CollabChartItem() {
    }

    /**
     * The rebuilt instance gets a fresh legoIndex, since that field is not parceled.
     */
    protected CollabChartItem(Parcel in) {
        readBase(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
    }

    public static final Parcelable.Creator<CollabChartItem> CREATOR = new Parcelable.Creator<CollabChartItem>() {
        @Override
        public CollabChartItem createFromParcel(Parcel in) {
            return new CollabChartItem(in);
        }

        @Override
        public CollabChartItem[] newArray(int size) {
            return new CollabChartItem[size];
        }
    };
}
