package com.lorrenia.quasato.trend.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.RecommendFriendItem;
import com.lorrenia.quasato.user.model.PortraitPendantInfo;
import com.lorrenia.quasato.user.model.VerifiedInfoModel;

/** One person you may know: who, why, and whether the viewer follows them. */
public class TrendRecommendItem {
    @SerializedName("user_id")
    public long id;
    @SerializedName("stage_name")
    public String stageName;
    @SerializedName("profile_image")
    public String profileImage;
    @SerializedName("reason")
    public String reason;
    @SerializedName("recommend_source")
    public String recommendSource;
    @SerializedName("r_info")
    public String rInfo;
    @SerializedName("is_follow")
    public boolean isFollow;
    @SerializedName("verified_info")
    public VerifiedInfoModel verifiedInfoModel;
    @SerializedName("portrait_pendant_info")
    public PortraitPendantInfo portraitInfo;
    /** A follow request is on its way. */
    public transient boolean doingFollow;
    /** Whether the item's exposure was logged. */
    public transient boolean isShowed;

    /** The same person as the find-friend list gives them (an id that is not a number becomes 0). */
    public static TrendRecommendItem fromUserBean(RecommendFriendItem user) {
        TrendRecommendItem item = new TrendRecommendItem();
        Long id = user.userId == null ? null : kotlin.text.StringsKt.toLongOrNull(user.userId);
        item.id = id == null ? 0L : id;
        item.stageName = user.userName;
        item.profileImage = user.avatarUrl;
        item.reason = user.reason;
        item.recommendSource = user.source;
        item.isFollow = user.isFollow;
        item.verifiedInfoModel = user.verifiedInfo;
        return item;
    }
}
