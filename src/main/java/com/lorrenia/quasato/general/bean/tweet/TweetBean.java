/*
 * Holds a post as Gson reads it and parcels every field by hand. writeToParcel and the Parcel
 * constructor walk the same 25 fields in the same order, so a field added to one must go at the
 * same place in the other. Nested parts go through their own parcel code: images and videos as
 * typed lists through the CREATORs of ImageRespBean and VideoRespBean, and the user, the recording
 * and a reposted post as Parcelables. The setters change flags and counters on this object in
 * place.
 */
package com.lorrenia.quasato.general.bean.tweet;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.user.model.UserModel;

/**
 * A post (tweet): text, images, videos or a recording, or a repost of another post, with its counters and flags.
 */
public class TweetBean implements Parcelable {

    @SerializedName("tweet_id")
    public String tweetId;

    /** "text", "image", "video", "record", "repost" */
    @SerializedName("tweet_type")
    public String tweetType;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("user")
    public UserModel user;

    @SerializedName("text")
    public String text;

    @SerializedName("images")
    public List<ImageRespBean> images;

    @SerializedName("videos")
    public List<VideoRespBean> videos;

    @SerializedName("recording")
    public Recordings recoding;

    /**
     * A repost nests the whole reposted post, which is parcelled recursively through this same
     * class.
     */
    @SerializedName("repost")
    public TweetBean repost;

    /** false when the reposted post was deleted */
    @SerializedName("valid")
    public boolean valid;

    @SerializedName("grade")
    public String grade;

    @SerializedName("r_info")
    public String rInfo;

    /** why the feed recommends it */
    @SerializedName("r_reason")
    public String rReason;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("is_public")
    public boolean isPublic;

    @SerializedName("is_top")
    public boolean isTop;

    @SerializedName("is_favored")
    public boolean isFavored;

    @SerializedName("is_liked")
    public boolean liked;

    @SerializedName("is_adult")
    public boolean isAdult;

    /** 1: comments open, 2: closed */
    @SerializedName("comment_status")
    public int commentStatus;

    @SerializedName("comment_num")
    public int commentNum;

    @SerializedName("like_num")
    public int likeNum;

    @SerializedName("repost_num")
    public int repostNum;

    @SerializedName("share_num")
    public int shareNum;

    @SerializedName("display_num")
    public long displayNum;

    public TweetBean() {
    }

    protected TweetBean(Parcel in) {
        tweetId = in.readString();
        tweetType = in.readString();
        userId = in.readString();
        // readParcelable needs UserModel's class loader to find its CREATOR; a user written as
        // null reads back as null.
        user = in.readParcelable(UserModel.class.getClassLoader());
        text = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a post with no
        // image list keeps null here, not an empty list.
        images = in.createTypedArrayList(ImageRespBean.CREATOR);
        videos = in.createTypedArrayList(VideoRespBean.CREATOR);
        recoding = in.readParcelable(Recordings.class.getClassLoader());
        // Each nested repost calls this constructor again, so a chain of reposts is read in full.
        repost = in.readParcelable(TweetBean.class.getClassLoader());
        // Booleans travel as one byte each; any non-zero byte reads as true.
        valid = in.readByte() != 0;
        grade = in.readString();
        rInfo = in.readString();
        rReason = in.readString();
        // createTime goes as a long; reading it with readInt would shift every field read after
        // it.
        createTime = in.readLong();
        isPublic = in.readByte() != 0;
        isTop = in.readByte() != 0;
        isFavored = in.readByte() != 0;
        liked = in.readByte() != 0;
        isAdult = in.readByte() != 0;
        // commentStatus is a plain int, so values other than 1 and 2 pass through unchanged.
        commentStatus = in.readInt();
        commentNum = in.readInt();
        likeNum = in.readInt();
        repostNum = in.readInt();
        shareNum = in.readInt();
        displayNum = in.readLong();
    }

    public boolean getValid() {
        return valid;
    }

    public TweetBean getRepost() {
        return repost;
    }

    public String getTweetId() {
        return tweetId;
    }

    public String getTweetType() {
        return tweetType;
    }

    public String getUserId() {
        return userId;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the field itself, so a caller that changes the list changes this post.
     */
    public List<VideoRespBean> getVideos() {
        return videos;
    }

    public Recordings getRecoding() {
        return recoding;
    }

    public String getGrade() {
        return grade;
    }

    public String getRInfo() {
        return rInfo;
    }

    public String getRReason() {
        return rReason;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean value) {
        this.isPublic = value;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean value) {
        this.isTop = value;
    }

    public boolean isFavored() {
        return isFavored;
    }

    public void setFavored(boolean value) {
        this.isFavored = value;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Changes only the flag; likeNum has no setter and keeps its value unless the public field is
     * set directly.
     */
    public void setLiked(boolean value) {
        this.liked = value;
    }

    public void setCommentStatus(int value) {
        this.commentStatus = value;
    }

    public void setCommentNum(int value) {
        this.commentNum = value;
    }

    public void setRepostNum(int value) {
        this.repostNum = value;
    }

    public void setShareNum(int value) {
        this.shareNum = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tweetId);
        dest.writeString(tweetType);
        dest.writeString(userId);
        // Passes the write flags on, so nested Parcelables are written with the same flags.
        dest.writeParcelable(user, flags);
        dest.writeString(text);
        dest.writeTypedList(images);
        dest.writeTypedList(videos);
        dest.writeParcelable(recoding, flags);
        // A null repost is written as null and reads back as null in the constructor.
        dest.writeParcelable(repost, flags);
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeString(grade);
        dest.writeString(rInfo);
        dest.writeString(rReason);
        dest.writeLong(createTime);
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeByte((byte) (isFavored ? 1 : 0));
        dest.writeByte((byte) (liked ? 1 : 0));
        // The five flag bytes must keep this order (isPublic, isTop, isFavored, liked, isAdult); a
        // swap would not throw but would exchange their values.
        dest.writeByte((byte) (isAdult ? 1 : 0));
        dest.writeInt(commentStatus);
        dest.writeInt(commentNum);
        dest.writeInt(likeNum);
        dest.writeInt(repostNum);
        dest.writeInt(shareNum);
        dest.writeLong(displayNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TweetBean> CREATOR = new Creator<TweetBean>() {
        @Override
        public TweetBean createFromParcel(Parcel in) {
            return new TweetBean(in);
        }

        @Override
        public TweetBean[] newArray(int size) {
            return new TweetBean[size];
        }
    };
}
