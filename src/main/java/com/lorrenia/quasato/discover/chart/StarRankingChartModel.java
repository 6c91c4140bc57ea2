/*
 * A chart item of users, created by ChartMapper for the star_ranking type. It adds no fields:
 * writeToParcel hands the parcel to writeBase, and CREATOR builds a new instance whose constructor
 * reads the same fields back with readBase.
 */
package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

/** The ranking of singers by the stars (gifts) they received. */
public class StarRankingChartModel extends ChartItem<UserModel> {

    public StarRankingChartModel() {
    }

    /**
     * This must read exactly what writeBase wrote, with nothing before or after it.
     */
    protected StarRankingChartModel(Parcel in) {
        readBase(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
    }

    public static final Parcelable.Creator<StarRankingChartModel> CREATOR = new Parcelable.Creator<StarRankingChartModel>() {
        @Override
        public StarRankingChartModel createFromParcel(Parcel in) {
            return new StarRankingChartModel(in);
        }

        @Override
        public StarRankingChartModel[] newArray(int size) {
            return new StarRankingChartModel[size];
        }
    };
}
