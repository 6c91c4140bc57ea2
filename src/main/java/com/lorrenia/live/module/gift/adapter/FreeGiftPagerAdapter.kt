/*
 * Pager over free gifts whose cells are GiftItemModel entries. Counts from a server response or
 * from a single model overwrite the counts on the existing page models, and the pages are then
 * redrawn.
 */
package com.lorrenia.live.module.gift.adapter

import android.content.Context
import com.quavarex.lego.c_2
import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.model.response.GiftBackpackResponse
import com.lorrenia.live.module.gift.adapter2.GiftItemAdapter
import com.lorrenia.live.module.gift.listener.GiftPanelActions
import com.lorrenia.live.module.gift.model.BaseGiftComponentModel

class FreeGiftPagerAdapter(context: Context?, listener: GiftPanelActions?) : GiftPagerAdapter(context, listener) {
    private val tag: String = FreeGiftPagerAdapter::class.java.simpleName

    override fun createAdapter(context: Context?): c_2 {
        return GiftAdapter()
    }

    override fun createComponentModel(gift: GiftInfoModel): BaseGiftComponentModel {
        return GiftItemAdapter.GiftItemModel(gift.gift_id, gift, false)
    }

    /**
     *  更新免费礼物列表
     */
    fun updateFreeGifts(response: GiftBackpackResponse?) {
        if (response?.free_gifts == null) {
            return
        }

        // Gifts in the response that are on no page are skipped. All page adapters are notified
        // once after the loop, not once per gift.
        response.free_gifts.forEach {
            val model = findComponentModelById(it.gift_id)
            model?.let { gift ->
                gift.gift.gift_num = it.gift_num
            }
        }
        notifyAdapters()
    }

    fun syncFreeGiftCount(model: GiftInfoModel?) {
        if (model == null) {
            return
        }
        // 同步礼物计数
        findComponentModel(model)?.let {
            it.gift.gift_num = model.gift_num
        }
        // This runs even when no model matched. notifyGiftChanged then falls back to redrawing
        // page 0.
        notifyGiftChanged(model.gift_id)
    }

    fun refreshGifts() {
        notifyAdapters()
    }
}
