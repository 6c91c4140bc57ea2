/*
 * A chart item of users for the wealth_ranking type, filled by ChartMapper. With no fields of its
 * own, it parcels through writeBase and readBase, and CREATOR's newArray only makes typed arrays.
 */
package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

/** The ranking of users by the gifts they sent. */
public class WealthRankingChartModel extends ChartItem<UserModel> {

    public WealthRankingChartModel() {
    }

    protected WealthRankingChartModel(Parcel in) {
        readBase(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
    }

    public static final Parcelable.Creator<WealthRankingChartModel> CREATOR = new Parcelable.Creator<WealthRankingChartModel>() {
        @Override
        public WealthRankingChartModel createFromParcel(Parcel in) {
            return new WealthRankingChartModel(in);
        }

        @Override
        public WealthRankingChartModel[] newArray(int size) {
            return new WealthRankingChartModel[size];
        }
    };
}
