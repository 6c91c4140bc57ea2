package com.lorrenia.quasato.general.bean.tweet;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A video of a post: its file and cover.
 */
public class VideoRespBean implements Parcelable {

    @SerializedName("media_url")
    public String mediaUrl;

    @SerializedName("cover")
    public String cover;

    public VideoRespBean() {
    }

    protected VideoRespBean(Parcel in) {
        mediaUrl = in.readString();
        cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaUrl);
        dest.writeString(cover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoRespBean> CREATOR = new Creator<VideoRespBean>() {
        @Override
        public VideoRespBean createFromParcel(Parcel in) {
            return new VideoRespBean(in);
        }

        @Override
        public VideoRespBean[] newArray(int size) {
            return new VideoRespBean[size];
        }
    };
}
