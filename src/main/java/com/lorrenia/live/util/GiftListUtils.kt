package com.lorrenia.live.util

import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.model.GiftBoxInfo
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.module.gift.event.GiftChangeEvent
import com.lorrenia.live.module.gift.listener.GiftFilter
import com.lorrenia.framework.utils.rx.RxBus

/**
 * Builds the lists that the gift panel's tabs show: the gifts of a source and activity, the
 * backpack, the lucky boxes.
 */
object GiftListUtils {

    /**
     * The gifts to show for an activity in a source: those limited to no activity or to this one,
     * shown in every source or in this one, and not left out by filter.
     */
    @JvmStatic
    fun getGiftsForActivity(gifts: List<GiftInfoModel>?, activityId: String?, source: String?, filter: GiftFilter?): MutableList<GiftInfoModel> {
        return (gifts ?: emptyList()).filter { gift ->
            inList(gift.activityIds, activityId) && inList(gift.sources, source) && filter?.needFilter(gift) != true
        }.toMutableList()
    }

    /** An empty list takes every value; else the value must be one of its comma-separated items. */
    private fun inList(list: String?, value: String?): Boolean {
        if (list.isNullOrEmpty()) {
            return true
        }
        return !value.isNullOrEmpty() && list.split(",").any { it.trim() == value }
    }

    /** Keeps the list as shown for source; the panels that show gifts hear of the change. */
    @JvmStatic
    fun cacheGifts(source: String, gifts: List<GiftInfoModel>) {
        synchronized(LiveGiftCache.cachedGifts) {
            LiveGiftCache.cachedGifts[source] = gifts
        }
        RxBus.getInstance().post(GiftChangeEvent())
    }

    /** Gives the free gifts of the list the counts that the backpack holds (0 for none held). */
    @JvmStatic
    fun applyBackpack(gifts: MutableList<GiftInfoModel>, backpack: GiftBackpackResponse?): MutableList<GiftInfoModel> {
        val freeGifts = backpack?.free_gifts ?: return gifts
        gifts.filter { it.isFreeGift }.forEach { gift ->
            gift.gift_num = freeGifts.firstOrNull { it.gift_id == gift.gift_id }?.gift_num ?: 0
        }
        return gifts
    }

    /**
     * The backpack tab's items that there are some of: gifts (shown as the gift of the gift list),
     * props (named and drawn as their kind says) and debris.
     */
    @JvmStatic
    fun fromBackpack(backpack: GiftBackpackResponse): MutableList<GiftInfoModel> {
        val items = ArrayList<GiftInfoModel>()
        backpack.gifts?.filter { it.gift_num > 0 }?.forEach { item ->
            LiveGiftCache.getGiftById(item.gift_id)?.let { gift ->
                item.giftName = gift.giftName
                item.iconUrl = gift.iconUrl
                item.gold = gift.gold
                item.silver = gift.silver
                item.starlight = gift.starlight
                item.animUrl = gift.animUrl
                item.animType = gift.animType
            }
            item.category = GiftInfoModel.CATEGORY_NORMAL
            items.add(item)
        }
        backpack.props?.filter { it.gift_num > 0 }?.forEach { item ->
            LiveGiftCache.propsInfos?.firstOrNull { it.props_id == item.propsId }?.let { info ->
                item.giftName = info.name
                item.iconUrl = info.icon
                item.propsFormat = info.format
            }
            item.category = GiftInfoModel.CATEGORY_BACKPACK
            items.add(item)
        }
        backpack.debris?.filter { it.gift_num > 0 }?.forEach { item ->
            item.category = GiftInfoModel.CATEGORY_DEBRIS
            items.add(item)
        }
        return items
    }

    /** The lucky boxes as gifts of the box tab (the box id as gift id). */
    @JvmStatic
    fun fromBoxes(boxes: List<GiftBoxInfo>?): MutableList<GiftInfoModel> {
        return (boxes ?: emptyList()).map { box ->
            GiftInfoModel().apply {
                gift_id = box.box_id
                giftName = box.name
                iconUrl = box.icon
                gold = box.gold
            }
        }.toMutableList()
    }

    /** The items of list that predicate keeps (none for a null list). */
    @JvmStatic
    fun <T> filter(list: List<T>?, predicate: (T) -> Boolean): List<T> = list?.filter(predicate) ?: emptyList()
}
