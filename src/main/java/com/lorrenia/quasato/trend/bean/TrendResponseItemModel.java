package com.lorrenia.quasato.trend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.tweet.TweetBean;
import com.lorrenia.quasato.hastagvideo.model.HashtagSummaryViewModel;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.List;

/** One post of a feed page, or (on the nearby page) a user with the recordings they posted, or (on the hashtag square) a hashtag. */
public class TrendResponseItemModel implements Parcelable {
    @SerializedName("tweet")
    public TweetBean tweetBean;

    @SerializedName("user")
    public UserModel user;

    @SerializedName("records")
    public List<TrendResponseItemModel> records;

    /** A hashtag of the hashtag square (/sm/topic/square), which holds no post. */
    @SerializedName("topic")
    public HashtagSummaryViewModel topic;

    public TrendResponseItemModel() {
    }

    protected TrendResponseItemModel(Parcel in) {
        tweetBean = in.readParcelable(TweetBean.class.getClassLoader());
        user = in.readParcelable(UserModel.class.getClassLoader());
        records = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tweetBean, flags);
        dest.writeParcelable(user, flags);
        dest.writeTypedList(records);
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
