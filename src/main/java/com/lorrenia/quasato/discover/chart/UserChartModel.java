/*
 * A chart item of users that also carries a location, period, country code and summary, which
 * ChartMapper copies from the server's section for user_starlight_chart. The parcel holds the base
 * fields first and then these four strings, so the subclass data always follows the shared data.
 */
package com.lorrenia.quasato.discover.chart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

/** A chart of users (by their starlight) for one place and period. */
public class UserChartModel extends ChartItem<UserModel> {

    @SerializedName("location")
    public String location;
    @SerializedName("period")
    public String period;
    @SerializedName("country_code")
    public String countryCode;
    @SerializedName("summary")
    public String summary;

    public UserChartModel() {
    }

    protected UserChartModel(Parcel in) {
        // readBase must run first because writeBase wrote first. Reading location before it would
        // pick up chartId's value instead.
        readBase(in);
        location = in.readString();
        period = in.readString();
        countryCode = in.readString();
        summary = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBase(dest);
        // The order here is location, period, countryCode, summary, the same order the constructor
        // reads them.
        dest.writeString(location);
        dest.writeString(period);
        dest.writeString(countryCode);
        dest.writeString(summary);
    }

    public static final Parcelable.Creator<UserChartModel> CREATOR = new Parcelable.Creator<UserChartModel>() {
        @Override
        public UserChartModel createFromParcel(Parcel in) {
            return new UserChartModel(in);
        }

        @Override
        public UserChartModel[] newArray(int size) {
            return new UserChartModel[size];
        }
    };
}
