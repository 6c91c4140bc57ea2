/*
 * Holds one image of a post as Gson reads it, and parcels its four fields in a fixed order. The
 * Parcel constructor reads url, width, height and isGif in the order writeToParcel writes them.
 * TweetBean parcels its image list through this CREATOR.
 */
package com.lorrenia.quasato.general.bean.tweet;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * An image of a post: its address and size.
 */
public class ImageRespBean implements Parcelable {

    @SerializedName("url")
    public String url;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("is_gif")
    public boolean isGif;

    public ImageRespBean() {
    }

    protected ImageRespBean(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        // A boolean travels as one byte; any non-zero byte reads as true.
        isGif = in.readByte() != 0;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        // Writes 1 for true and 0 for false, the pair the constructor's byte check expects.
        dest.writeByte((byte) (isGif ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageRespBean> CREATOR = new Creator<ImageRespBean>() {
        @Override
        public ImageRespBean createFromParcel(Parcel in) {
            return new ImageRespBean(in);
        }

        @Override
        public ImageRespBean[] newArray(int size) {
            return new ImageRespBean[size];
        }
    };
}
