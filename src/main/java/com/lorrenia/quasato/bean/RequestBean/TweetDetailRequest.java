/*
 * Every field is a String or a wrapper type that stays null until its setter runs, which keeps an
 * unset flag or number apart from false or 0. One instance is filled with only the setters that a
 * given post call needs, so calls that send different keys share this one class.
 */
package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/**
 * The body of the post (tweet) calls (like, pin, comment, share ...): the post and whichever of the
 * other fields the call sets; unset fields are left out.
 */
public class TweetDetailRequest {

    @SerializedName("tweet_id")
    private String tweetId;

    @SerializedName("comment_id")
    private String commentId;

    /**
     * Held as commentText, but written under the plain comment key.
     */
    @SerializedName("comment")
    private String commentText;

    @SerializedName("reply_id")
    private String replyId;

    @SerializedName("reply_user_id")
    private String replyUserId;

    @SerializedName("tweet_type")
    private String tweetType;

    @SerializedName("channel")
    private Integer channel;

    @SerializedName("grade")
    private Integer grade;

    /** 2 public, 1 private. */
    @SerializedName("private")
    private Integer privateStatus;

    @SerializedName("is_like")
    private Boolean like;

    @SerializedName("is_top")
    private Boolean top;

    @SerializedName("is_open")
    private Boolean open;

    @SerializedName("is_favorite")
    private Boolean favorite;

    public void setTweetId(String tweetId) {
        this.tweetId = tweetId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public void setTweetType(String tweetType) {
        this.tweetType = tweetType;
    }

    /**
     * setChannel, setGrade and setPrivate take a primitive int and box it, so once one of them
     * runs, that field cannot go back to null through this class.
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    /**
     * Writes under the private key even though the name drops the Status suffix, and it passes on
     * any int without a range check.
     */
    public void setPrivate(int privateStatus) {
        this.privateStatus = privateStatus;
    }

    /**
     * setLike, setTop, setOpen and setFavorite take a Boolean, so passing null clears that flag
     * again.
     */
    public void setLike(Boolean like) {
        this.like = like;
    }

    public void setTop(Boolean top) {
        this.top = top;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }
}
