/*
 * Holds one entry of the picture chart and parcels it by hand, because the nested Image is not
 * itself Parcelable. The parcel holds a presence byte, then the image's id and URL only when that
 * byte is 1, then the user, then the url. The writer and the Parcel constructor keep this same
 * order.
 */
package com.lorrenia.quasato.discover.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

/** A picture of the picture chart: the image, who posted it, and the URL that opens it. */
public class PictureItemBean implements Parcelable {
    @SerializedName("image")
    public Image image;
    @SerializedName("user")
    public UserModel user;
    @SerializedName("url")
    public String url;

    /** The picture post: its id and the image URL. */
    public static class Image {
        @SerializedName("id")
        public String id;
        @SerializedName("picture_url")
        public String pictureUrl;
    }

    public PictureItemBean() {
    }

    protected PictureItemBean(Parcel in) {
        // Any non-zero byte means the writer had an image. With 0, no image strings follow and
        // image stays null.
        if (in.readByte() != 0) {
            image = new Image();
            image.id = in.readString();
            image.pictureUrl = in.readString();
        }
        // writeParcelable records the user's class, so a null user comes back as null. The class
        // loader lets UserModel be found when reading.
        user = in.readParcelable(UserModel.class.getClassLoader());
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (image != null ? 1 : 0));
        if (image != null) {
            dest.writeString(image.id);
            dest.writeString(image.pictureUrl);
        }
        dest.writeParcelable(user, flags);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PictureItemBean> CREATOR = new Creator<PictureItemBean>() {
        @Override
        public PictureItemBean createFromParcel(Parcel in) {
            return new PictureItemBean(in);
        }

        @Override
        public PictureItemBean[] newArray(int size) {
            return new PictureItemBean[size];
        }
    };
}
