/*
 * Holds one banner as Gson fills it from the server's JSON keys, and passes it between Android
 * components as a Parcelable. The Parcel constructor reads the six fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds the object from that stream.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A banner: its image, title, link and the event it belongs to.
 */
public class BannerBean implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("activity_id")
    public String activityId;

    @SerializedName("title")
    public String title;

    @SerializedName("banner_image")
    public String bannerImage;

    @SerializedName("url")
    public String url;

    @SerializedName("status")
    public int status;

    public BannerBean() {
    }

    /**
     * Each read must follow writeToParcel's order field for field. A new field must go in at the
     * same place in both methods, or every later read gets the wrong value.
     */
    protected BannerBean(Parcel in) {
        id = in.readString();
        activityId = in.readString();
        title = in.readString();
        bannerImage = in.readString();
        url = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(activityId);
        dest.writeString(title);
        dest.writeString(bannerImage);
        dest.writeString(url);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels a BannerBean, so it
     * must keep that name and stay public.
     */
    public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel in) {
            return new BannerBean(in);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
