package com.lorrenia.live.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.live.module.gift.manager.GiftResourceManager;

/**
 * One gift of the gift panel, as the gift list and the backpack give it.
 * <p>
 * A gift costs gold or silver (or nothing, a free gift the user holds {@link #gift_num} of). Its
 * {@link #category} tells a normal gift from a backpack prop, a debris piece that is exchanged once
 * {@link #getDebrisMergeNumber()} are held, and lucky coins. {@link #giftType} is the tag the panel
 * shows on it (1 rebate, 2 VIP only, 3 hot), each valid between {@link #startTime} and
 * {@link #endTime} (seconds; 0 for no bound).
 */
public class GiftInfoModel {

    public static final int CATEGORY_NORMAL = 0;
    public static final int CATEGORY_FREE = 1;
    public static final int CATEGORY_BACKPACK = 2;
    public static final int CATEGORY_DEBRIS = 3;
    public static final int CATEGORY_LUCKY_COINS = 4;
    public static final int CATEGORY_REDUCE_SCORE = 5;

    /** Full-screen animation kinds of {@link #animType}. */
    public static final int ANIM_NONE = 0;
    public static final int ANIM_FULL_SCREEN = 1;
    public static final int ANIM_SVGA_FULL = 2;

    /** The props id of the party-room experience card. */
    /** The gift that a danmaku (a paid comment that flies over the room) is sent as. */
    public static final int TYPE_DANMU = 1;
    /** The gift that a live room's comment sent with a danmaku is counted as. */
    public static final int TYPE_COMMENT = 2;

    public static final String PROPS_KTV_ROOM_EXP_CARD = "ktv_room_exp_card";

    @SerializedName("gift_id")
    public int gift_id;
    @SerializedName("name")
    public String giftName;
    @SerializedName("icon")
    private String iconUrl;
    /** Address of the gift's animation (a .mp4, .webp or .svga file, or a zip of one). */
    @SerializedName("anim_url")
    public String animUrl;
    @SerializedName("anim_type")
    public int animType;
    @SerializedName("category")
    public int category;
    @SerializedName("gift_num")
    public int gift_num;
    @SerializedName("gold")
    public int gold;
    @SerializedName("silver")
    public int silver;
    @SerializedName("starlight")
    public int starlight;
    /** The tag of the gift: 1 rebate, 2 VIP only, 3 hot (spread); 0 none. */
    @SerializedName("gift_type")
    public int giftType;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;
    /** Gold given back for each rebate gift sent. */
    @SerializedName("rebate_price")
    public int rebatePrice;
    /** When a backpack item expires (seconds since the epoch), and the seconds left until then. */
    @SerializedName("expire_time")
    public long expire_time;
    @SerializedName("remaining_time")
    public long remaining_time;
    /** Ids of the backpack items this entry stands for, comma separated. */
    @SerializedName("ids")
    public String ids;
    /** For a backpack prop: its props id (what kind of prop it is). */
    @SerializedName("props_id")
    public String propsId;
    @SerializedName("merge_number")
    public int mergeNumber;
    /** A prop's art and kind, set when a prop (not a gift of the list) is played. */
    @SerializedName("play_image_url")
    public String playImageUrl;
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("img_bag")
    public String img_bag;
    /** What the gift is for besides the panel: {@link #TYPE_DANMU} the danmaku gift, {@link #TYPE_COMMENT} the comment gift. */
    @SerializedName("type")
    public int type;
    /** Activity ids that the gift is limited to, comma separated (empty: shown everywhere). */
    @SerializedName("activity_ids")
    public String activityIds;
    /** Sources (rooms) that the gift is shown in, comma separated (empty: everywhere). */
    @SerializedName("sources")
    public String sources;

    /** How the gift is sent: 0 free, 1 bought, 2 from the backpack. Set on the way out. */
    private int send_type;
    private transient GiftPropsInfo.PropsFormat propsFormat;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public String getIds() {
        return ids;
    }

    public GiftPropsInfo.PropsFormat getPropsFormat() {
        return propsFormat;
    }

    public void setPropsFormat(GiftPropsInfo.PropsFormat propsFormat) {
        this.propsFormat = propsFormat;
    }

    public boolean isFreeGift() {
        return category == CATEGORY_FREE;
    }

    public boolean isBackPack() {
        return category == CATEGORY_BACKPACK;
    }

    public boolean isDesbrisGift() {
        return category == CATEGORY_DEBRIS;
    }

    public boolean isLuckyCoins() {
        return category == CATEGORY_LUCKY_COINS;
    }

    public boolean isReduceScoreGift() {
        return category == CATEGORY_REDUCE_SCORE;
    }

    /** A gift of the list that plays no full-screen animation. */
    public boolean isNormalGift() {
        return category == CATEGORY_NORMAL && !isFullScreenGift();
    }

    /** How many pieces make one gift; never less than 1. */
    public int getDebrisMergeNumber() {
        return Math.max(mergeNumber, 1);
    }

    public boolean isKtvRoomExpCard() {
        return isBackPack() && PROPS_KTV_ROOM_EXP_CARD.equals(propsId);
    }

    /** Paid in silver rather than gold. */
    public boolean isSilverGift() {
        return gold <= 0 && silver > 0;
    }

    /** What one gift costs: its gold, or its silver for a silver gift. */
    public int getGiftPrice() {
        return isSilverGift() ? silver : gold;
    }

    public boolean isFullScreenGift() {
        return animType == ANIM_FULL_SCREEN || animType == ANIM_SVGA_FULL;
    }

    public boolean isSVGAFullGift() {
        return animType == ANIM_SVGA_FULL;
    }

    /** Where the gift's animation is kept once downloaded; null without an animation. */
    public String getLocalFilePath() {
        if (TextUtils.isEmpty(animUrl)) {
            return null;
        }
        return GiftResourceManager.getInstance().getFilePath(animUrl);
    }

    /** The same gift: the same id, and for backpack items also the same expiry. */
    public boolean isSameGift(GiftInfoModel other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        return gift_id == other.gift_id && category == other.category && expire_time == other.expire_time;
    }

    /** Within the tag's time window now. */
    public boolean isValidTime() {
        long now = System.currentTimeMillis() / 1000;
        return (startTime <= 0 || now >= startTime) && (endTime <= 0 || now < endTime);
    }

    public boolean isValidVipGift() {
        return giftType == 2 && isValidTime();
    }

    public boolean isValidSpreadGift() {
        return giftType == 3 && isValidTime();
    }

    public boolean isValidRebate() {
        return giftType == 1 && rebatePrice > 0 && gold > 0 && isValidTime();
    }
}
