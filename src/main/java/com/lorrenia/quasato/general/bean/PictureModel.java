/*
 * Holds one picture post as Gson fills it, including its categories and its linked tweet. To
 * parcel it, the whole object is written as one JSON string through JsonUtils, and CREATOR parses
 * that string back into a new instance. Any field added here therefore crosses the Parcel only as
 * far as the JSON conversion carries it. No per-field Parcel code has to be kept in order.
 */
package com.lorrenia.quasato.general.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.framework.utils.JsonUtils;

import java.util.List;
import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.bean.tweet.TweetBean;

/**
 * A picture post: the image, its description and categories, its counters and flags.
 * It travels in a Parcel as its JSON.
 */
public class PictureModel implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("image_id")
    public String imageId;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("picture_url")
    public String pictureUrl;

    @SerializedName("link_url")
    public String linkUrl;

    @SerializedName("desc")
    public String pictureDesc;

    /** the description as shown, built once */
    public transient CharSequence pictureDescSpannable;

    /**
     * Starts as an empty list, so a PictureModel built in code has a list to add to rather than
     * null.
     */
    @SerializedName("categories")
    public List<Category> categories = new ArrayList<>();

    @SerializedName("share_count")
    public int shareCount;

    @SerializedName("like_num")
    public int likeNum;

    @SerializedName("view_count")
    public int viewCount;

    @SerializedName("comment_count")
    public int commentCount;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("is_liked")
    public boolean isLiked;

    @SerializedName("is_public")
    public boolean isPublic;

    @SerializedName("is_favored")
    public boolean isFavored;

    @SerializedName("comment_open")
    public boolean commentOpen;

    @SerializedName("tweet")
    public TweetBean tweetBean;

    public boolean isCommentOpen() {
        return commentOpen;
    }

    public void setCommentOpen(boolean value) {
        this.commentOpen = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes in as a single string, and createFromParcel must read exactly that
        // one string back.
        dest.writeString(JsonUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PictureModel> CREATOR = new Creator<PictureModel>() {
        @Override
        public PictureModel createFromParcel(Parcel in) {
            // Parses the JSON string written by writeToParcel into a new PictureModel; nothing
            // else is read from the Parcel.
            return JsonUtils.fromJson(in.readString(), PictureModel.class);
        }

        @Override
        public PictureModel[] newArray(int size) {
            return new PictureModel[size];
        }
    };
}
