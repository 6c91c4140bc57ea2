/*
 * Holds one video of a post as Gson reads it, with its music as a nested VideoBgmBean, and parcels
 * its 13 fields in the order the Parcel constructor reads them back. TweetBean carries its videos
 * through this CREATOR as a typed list. VideoBgmBean can in turn hold a whole TweetBean, so
 * parcelling one video may parcel a second post nested inside it.
 */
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

    @SerializedName("cover_url")
    public String coverUrl;

    /**
     * The video's own size; the cover's size is kept apart in coverWidth and coverHeight.
     */
    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("cover_width")
    public int coverWidth;

    @SerializedName("cover_height")
    public int coverHeight;

    /** ms */
    @SerializedName("duration")
    public Long duration;

    /** shot in the app's camera */
    @SerializedName("is_shoot")
    public boolean isShoot;

    @SerializedName("tag_name")
    public String tagName;

    @SerializedName("bgm_url")
    public String bgmUrl;

    @SerializedName("bgm_use_num")
    public int bgmUseNum;

    @SerializedName("cover")
    public String cover;

    /** The music the video was made with; null for none. */
    @SerializedName("bgm")
    public VideoBgmBean videoBgmBean;

    public VideoRespBean() {
    }

    protected VideoRespBean(Parcel in) {
        mediaUrl = in.readString();
        coverUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        coverWidth = in.readInt();
        coverHeight = in.readInt();
        // duration is a boxed Long written with writeValue, which records a type tag, so a null
        // duration reads back as null rather than 0.
        duration = (Long) in.readValue(Long.class.getClassLoader());
        isShoot = in.readByte() != 0;
        tagName = in.readString();
        bgmUrl = in.readString();
        bgmUseNum = in.readInt();
        cover = in.readString();
        // Uses VideoBgmBean's class loader to find its CREATOR; a video without music reads back
        // with null here.
        videoBgmBean = in.readParcelable(VideoBgmBean.class.getClassLoader());
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public VideoBgmBean getVideoBgmBean() {
        return videoBgmBean;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaUrl);
        dest.writeString(coverUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(coverWidth);
        dest.writeInt(coverHeight);
        dest.writeValue(duration);
        dest.writeByte((byte) (isShoot ? 1 : 0));
        dest.writeString(tagName);
        dest.writeString(bgmUrl);
        dest.writeInt(bgmUseNum);
        dest.writeString(cover);
        // Written last, so the nested music and any post inside it come after all of the plain
        // fields.
        dest.writeParcelable(videoBgmBean, flags);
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
