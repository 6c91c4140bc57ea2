package com.lorrenia.quasato.trend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.tweet.TweetBean;

/** One post of a feed page. */
public class TrendResponseItemModel implements Parcelable {
    @SerializedName("tweet")
    public TweetBean tweetBean;

    public TrendResponseItemModel() {
    }

    protected TrendResponseItemModel(Parcel in) {
        tweetBean = in.readParcelable(TweetBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tweetBean, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrendResponseItemModel> CREATOR = new Creator<TrendResponseItemModel>() {
        @Override
        public TrendResponseItemModel createFromParcel(Parcel in) {
            return new TrendResponseItemModel(in);
        }

        @Override
        public TrendResponseItemModel[] newArray(int size) {
            return new TrendResponseItemModel[size];
        }
    };
}
