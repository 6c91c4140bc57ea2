package com.lorrenia.live;

import com.lorrenia.live.model.GiftBoxInfo;
import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.model.GiftPropsInfo;
import com.lorrenia.live.module.drawer.bean.DrawerGroupEntity;
import com.lorrenia.live.module.emoji.bean.EmojiInfoEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the live part keeps in memory between screens: the gift list and its free gifts, the lucky
 * boxes, the kinds of backpack props, the room drawer and whether the effects are loaded. Each is
 * null until it is loaded ({@link LiveGiftHelper} loads the gift list).
 */
public class LiveGiftCache {

    /** The gifts of the gift panel's gift tab. */
    public static volatile List<GiftInfoModel> giftList;

    /** The free gifts among them (the free gift tab). */
    public static volatile List<GiftInfoModel> freeGifts;

    public static volatile List<GiftBoxInfo> giftBoxList;

    public static volatile List<GiftPropsInfo> propsInfos;

    public static volatile List<DrawerGroupEntity> drawerGroups;

    public static volatile boolean effectLoaded;

    /** The rooms' emojis, as the emoji config last gave them. */
    public static volatile List<EmojiInfoEntity> emojiList;

    /** Whether a room's red packet config turns on the gift and room entrances. */
    public static volatile boolean giftEnterEnabled;
    public static volatile boolean roomEnterEnabled;

    /** The gift lists as last shown for each source (a room kind), filtered for it. */
    public static final Map<String, List<GiftInfoModel>> cachedGifts = new HashMap<>();

    /** Sources whose gift panel is locked: the first gift of such a panel is not selected by default. */
    public static final Set<String> lockedSources = new HashSet<>();

    private LiveGiftCache() {
    }

    public static boolean isLockedFor(String source) {
        return lockedSources.contains(source);
    }

    /** The danmaku gift of the gift list (its type {@link GiftInfoModel#TYPE_DANMU}), or null. */
    public static GiftInfoModel getDanmuGift() {
        return giftOfType(GiftInfoModel.TYPE_DANMU);
    }

    /** The first gift of the gift list whose type is [type], or null. */
    private static GiftInfoModel giftOfType(int type) {
        List<GiftInfoModel> gifts = giftList;
        if (gifts == null) {
            return null;
        }
        for (GiftInfoModel gift : gifts) {
            if (gift.type == type) {
                return gift;
            }
        }
        return null;
    }

    /** The first gift that the server cached for [source] (the live room's quick gift for "live"), or null. */
    public static GiftInfoModel getCachedGift(String source) {
        List<GiftInfoModel> gifts = cachedGifts.get(source);
        return gifts == null || gifts.isEmpty() ? null : gifts.get(0);
    }

    /** The comment gift of the gift list (its type {@link GiftInfoModel#TYPE_COMMENT}), or null. */
    public static GiftInfoModel getCommentGift() {
        return giftOfType(GiftInfoModel.TYPE_COMMENT);
    }

    /** The gift of this id in the gift list, or null. */
    public static GiftInfoModel getGiftById(int giftId) {
        List<GiftInfoModel> gifts = giftList;
        if (gifts == null) {
            return null;
        }
        for (GiftInfoModel gift : gifts) {
            if (gift.gift_id == giftId) {
                return gift;
            }
        }
        return null;
    }

    /** The lucky box of that id in the box list, null when the list does not hold it. */
    public static GiftBoxInfo getGiftBoxInfo(int boxId) {
        List<GiftBoxInfo> boxes = giftBoxList;
        if (boxes == null) {
            return null;
        }
        for (GiftBoxInfo box : boxes) {
            if (box.box_id == boxId) {
                return box;
            }
        }
        return null;
    }
}
