/*
 * A chart item with users as entries, created by ChartMapper for the friend_chart type. Its state
 * is only the base fields and list, so writeToParcel and CREATOR's createFromParcel go straight to
 * writeBase and readBase.
 */
package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

/** The friends of the user, shown as a chart to invite more of them. */
public class FriendChartData extends ChartItem<UserModel> {

    public FriendChartData() {
    }

    /**
     * readBase restores the list with this class's class loader.
     */
    protected FriendChartData(Parcel in) {
        readBase(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
    }

    public static final Parcelable.Creator<FriendChartData> CREATOR = new Parcelable.Creator<FriendChartData>() {
        @Override
        public FriendChartData createFromParcel(Parcel in) {
            return new FriendChartData(in);
        }

        @Override
        public FriendChartData[] newArray(int size) {
            return new FriendChartData[size];
        }
    };
}
