/*
 * A chart item whose list holds PictureItemBean entries, built by ChartMapper for the image_list
 * type. writeToParcel and the Parcel constructor only call writeBase and readBase; each
 * PictureItemBean inside the list parcels itself, including its own presence byte for the image.
 */
package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;


/** The chart of the most liked pictures. */
public class PictureChartModel extends ChartItem<com.lorrenia.quasato.discover.bean.PictureItemBean> {

    public PictureChartModel() {
    }

    protected PictureChartModel(Parcel in) {
        readBase(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
    }

    public static final Parcelable.Creator<PictureChartModel> CREATOR = new Parcelable.Creator<PictureChartModel>() {
        @Override
        public PictureChartModel createFromParcel(Parcel in) {
            return new PictureChartModel(in);
        }

        @Override
        public PictureChartModel[] newArray(int size) {
            return new PictureChartModel[size];
        }
    };
}
