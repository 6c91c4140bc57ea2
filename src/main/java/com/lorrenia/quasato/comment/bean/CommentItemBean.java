/*
 * Models one comment, either filled by Gson from the fields named in SerializedName or built
 * locally by the assemble factories. A locally built comment gets a nonzero fakeId from
 * System.nanoTime and no commentId, so isFake is true. When the server answers, merge copies the
 * server's fields over it, including its fakeId, and clears the resend state. The transient fields
 * are skipped by Gson and hold only view state: the send outcome, whether the text is expanded,
 * and the display text that buildCommentContent caches until merge clears it.
 */
package com.lorrenia.quasato.comment.bean;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.hashtag.HashtagSpan;
import com.lorrenia.quasato.user.model.UserModel;

/**
 * One comment on a recording or a picture, as the server sends it, or as added locally before the
 * server answers (then fakeId marks it, and needResend / errorMessage tell a failed send).
 */
public class CommentItemBean {

    @SerializedName("comment_id")
    private String commentId;
    @SerializedName("recording_id")
    private String recordingId;
    @SerializedName("image_id")
    private String pictureId;
    @SerializedName("comment")
    private String comment;
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("like_count")
    private int likeCount;
    @SerializedName("is_liked")
    private boolean liked;
    @SerializedName("is_hot")
    private boolean hot;
    @SerializedName("user")
    private UserModel user;
    @SerializedName("reply_user")
    private UserModel replyUser;

    /**
     * Zero for a comment from the server; for one built here, the nanoTime stamp that marks it
     * while it has no commentId.
     */
    private transient long fakeId;
    private transient boolean needResend;
    private transient String errorMessage;
    private transient boolean commentExpanded;
    /**
     * Cached display text; null means it must be built again, which is what
     * isNeedBuildCommentContent reports.
     */
    private transient CharSequence commentContent;

    /** A recording comment written here, shown until the server's copy replaces it. */
    public static CommentItemBean assembleCommonBean(String recordingId, long createTime, String content,
                                                     String userId, String stageName, String avatar) {
        CommentItemBean bean = assemble(createTime, content, userId, stageName, avatar);
        bean.recordingId = recordingId;
        return bean;
    }

    /** A picture comment written here, shown until the server's copy replaces it. */
    public static CommentItemBean assemblePictureCommonBean(String pictureId, long createTime, String content,
                                                            String userId, String stageName, String avatar) {
        CommentItemBean bean = assemble(createTime, content, userId, stageName, avatar);
        bean.pictureId = pictureId;
        return bean;
    }

    /**
     * A reply to a recording's comment written here, shown with the replied-to user's name until
     * the server's copy (which carries the link to parentId) replaces it.
     */
    public static CommentItemBean assembleReplyBean(String recordingId, long createTime, String content, String userId,
                                                    String stageName, String avatar, String parentId, String replyUsername) {
        CommentItemBean bean = assembleCommonBean(recordingId, createTime, content, userId, stageName, avatar);
        bean.replyUser = replyUser(replyUsername);
        return bean;
    }

    /** The same as assembleReplyBean, for a picture's comment. */
    public static CommentItemBean assemblePictureReplyBean(String pictureId, long createTime, String content, String userId,
                                                           String stageName, String avatar, String parentId, String replyUsername) {
        CommentItemBean bean = assemblePictureCommonBean(pictureId, createTime, content, userId, stageName, avatar);
        bean.replyUser = replyUser(replyUsername);
        return bean;
    }

    /**
     * A user with only a stage name, which is enough for buildCommentContent to show the reply
     * target; its id and avatar stay unset.
     */
    private static UserModel replyUser(String stageName) {
        UserModel user = new UserModel();
        user.stageName = stageName;
        return user;
    }

    private static CommentItemBean assemble(long createTime, String content, String userId, String stageName, String avatar) {
        CommentItemBean bean = new CommentItemBean();
        bean.createTime = createTime;
        bean.comment = content;
        // isFake and the later match with the server's copy go by this stamp. It is not a
        // wall-clock time; createTime holds that.
        bean.fakeId = System.nanoTime();
        UserModel user = new UserModel();
        user.userID = userId;
        user.stageName = stageName;
        user.avatar = avatar;
        bean.user = user;
        return bean;
    }

    /**
     * Takes the server's copy of this (placeholder) comment: its ids, text, time, likes and users;
     * the placeholder is no longer waiting for a resend.
     */
    public void merge(CommentItemBean other) {
        commentId = other.commentId;
        recordingId = other.recordingId;
        pictureId = other.pictureId;
        comment = other.comment;
        createTime = other.createTime;
        likeCount = other.likeCount;
        liked = other.liked;
        hot = other.hot;
        user = other.user;
        replyUser = other.replyUser;
        // After this, fakeId holds whatever the server's copy had. isFake turns false anyway once
        // other brings a nonempty commentId.
        fakeId = other.fakeId;
        needResend = false;
        errorMessage = null;
        // Dropping the cached text makes isNeedBuildCommentContent true, so the row rebuilds the
        // text from the merged comment and replyUser.
        commentContent = null;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getRecordingId() {
        return recordingId;
    }

    public String getPictureId() {
        return pictureId;
    }

    /** The recording or picture that the comment is on. */
    public String getTargetId() {
        // A recording id wins when both ids are set. A null or empty recording id falls through to
        // pictureId, which may itself be null.
        return !TextUtils.isEmpty(recordingId) ? recordingId : pictureId;
    }

    public String getComment() {
        return comment;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isHot() {
        return hot;
    }

    public UserModel getUser() {
        return user;
    }

    public String getUserId() {
        return user != null ? user.userID : null;
    }

    public UserModel getReplyUser() {
        return replyUser;
    }

    public long getFakeId() {
        return fakeId;
    }

    public void setFakeId(long fakeId) {
        this.fakeId = fakeId;
    }

    /**
     * Both parts are needed: a server comment has fakeId 0, and a placeholder that got its
     * commentId is no longer fake. Example: fakeId 123456 with a null commentId gives true, and
     * the same fakeId with commentId "c1" gives false.
     */
    public boolean isFake() {
        return fakeId != 0 && TextUtils.isEmpty(commentId);
    }

    public boolean needResend() {
        return needResend;
    }

    public void setNeedResend(boolean needResend) {
        this.needResend = needResend;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isCommentExpanded() {
        return commentExpanded;
    }

    public void setCommentExpanded(boolean commentExpanded) {
        this.commentExpanded = commentExpanded;
    }

    public boolean isNeedBuildCommentContent() {
        return commentContent == null;
    }

    public CharSequence getCommentContent() {
        return commentContent;
    }

    /**
     * This is the plain form, for a comment with no reply target: the text as it is, or empty when
     * the text is null.
     */
    public void buildCommentContent(Context context) {
        commentContent = comment != null ? comment : "";
    }

    /** "Reply @name: text", the name tappable through onNameClick. */
    public void buildCommentContent(Context context, HashtagSpan.HashtagClickListener onNameClick) {
        String name = replyUser != null && replyUser.stageName != null ? replyUser.stageName : "";
        // The span covers only "@name". If the prefix is 6 characters long, start is 6, and for
        // the name "Ann" the span runs from 6 to 10, so the prefix and ": text" cannot be tapped.
        SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(R.string.player_comment_reply_prefix));
        int start = builder.length();
        builder.append("@").append(name);
        builder.setSpan(new HashtagSpan("@" + name, onNameClick), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This is appended after setSpan. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing
        // onto text that is inserted at its end.
        builder.append(": ").append(comment != null ? comment : "");
        commentContent = builder;
    }
}
